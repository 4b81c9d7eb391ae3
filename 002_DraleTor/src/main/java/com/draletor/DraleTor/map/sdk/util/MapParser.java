/*
 * Turns a binary map plan into an Overlay by running it through the native SoMapParse reader. It
 * copies the header, contours, plans, schemas, POIs and legend items into the overlay's sub-models
 * and scales every coordinate by LengthConstants.metresPerMapUnit. POI names supplied separately
 * are joined to plans and schemas by id. Plans must be handled before schemas, because each schema
 * looks up the plans it covers in the id map built during the plan pass. POI positions are applied
 * near the end and set the centre of stores without covering plans. computeBounds fills in each
 * shape's or store's extent.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.constants.LengthConstants;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.Overlay;
import com.draletor.DraleTor.map.sdk.domain.ShapeData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreOverlayData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.StoreOverlayData;
import com.draletor.DraleTor.map.so.parsemap.SoContour;
import com.draletor.DraleTor.map.so.parsemap.SoHead;
import com.draletor.DraleTor.map.so.parsemap.SoMapParse;
import com.draletor.DraleTor.map.so.parsemap.SoPlan;
import com.draletor.DraleTor.map.so.parsemap.SoPoi;
import com.draletor.DraleTor.map.so.parsemap.SoSchema;
import com.draletor.DraleTor.map.so.parsemap.SoTuLi;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * High-level map parser that combines native geometry data with POI names.
 */
public final class MapParser {

	/**
	 * Parses a binary map plan and a POI-name list into a renderer-friendly overlay model.
	 *
	 * @param planData binary map plan data.
	 * @param poiNames POI names to attach to the parsed stores.
	 * @return parsed overlay ready for renderer consumption.
	 */
	public static Overlay parseMap(final byte[] planData, List<HttpBackPOIName> poiNames) {
		final Overlay overlay = new Overlay();
		SoMapParse soMapParse = new SoMapParse();
		soMapParse.initsolib();
		// planData must be non-null, since its length is read here and again for the overlay id.
		soMapParse.solveMapBuffer(planData, planData.length);

		SoHead head = soMapParse.getMapHeadInfo();
		ArrayList<SoContour> contourList = soMapParse.getListSoContour();
		ArrayList<SoPlan> planList = soMapParse.getListSoPlan();
		ArrayList<SoPoi> poiList = soMapParse.getListSoPoi();
		ArrayList<SoTuLi> legendList = soMapParse.getListSoTuLi();
		ArrayList<SoSchema> schemaList = soMapParse.getListSoSchema();
		soMapParse.initsolib();


        OverlayParams bounds = overlay.getBounds();
		StoreOverlayData outlines = overlay.getOutlines();
		GraphStoreOverlayData stores = overlay.getStores();
		FacilityList facilityList = overlay.getFacilities();
		MapOrientation orientation = overlay.getOrientation();
		float metresPerMapUnit = LengthConstants.metresPerMapUnit;

		// The id is just the byte length of the plan, so two plans of equal size get the same id.
		overlay.setId(planData.length);
		if (head != null) {

			// Header coordinates are scaled to metres, as in MapDataLoader.
			bounds.setMinX(head.getX0() * metresPerMapUnit);
			bounds.setMinY(head.getY0() * metresPerMapUnit);
			bounds.setMaxX(head.getX1() * metresPerMapUnit);
			bounds.setMaxY(head.getY1() * metresPerMapUnit);
			// The north angle is copied as is and is not scaled like the coordinates.
			orientation.setAngle(head.getNorthAngle());
		}

		if (!CollectionUtils.isEmpty(contourList)) {
			List<ShapeData> shapes = new ArrayList<>();
			outlines.setStores(shapes);
			for (SoContour cont : contourList) {
				if (cont != null) {
					ShapeData shape = new ShapeData();
					shape.setKind(cont.getType());
					List<PointF> pointFList = PointConverter.toScaledPoints(cont.getFloatArray(), metresPerMapUnit);
					shape.setPoints(pointFList);
					shape.setArea(GeometryUtil.polygonArea(pointFList));
					// Passing null for the store means only the shape receives the bounds.
					MapParser.computeBounds(pointFList, null, shape);
					shapes.add(shape);
				}
			}
		}

		// 用于搜索的名称图
		HashMap<Integer, GraphStore> planById = null;
		HashMap<Integer, HttpBackPOIName> nameMap = new HashMap<>();

		if (!CollectionUtils.isEmpty(poiNames)) {
			for (HttpBackPOIName name : poiNames) {
				// If two names share a POI id, the later one in the list replaces the earlier.
				nameMap.put(name.getPoiId(), name);
			}
		}

		//处理所有plan图
		if (!CollectionUtils.isEmpty(planList)) {
			List<GraphStore> storeList = new ArrayList<>();
			//用于搜索的名称图
			planById = new HashMap<>();
			// The list is attached to the overlay before it is filled. The schema pass later
			// appends to this same list through getGraphStores.
			stores.setGraphStores(storeList);

			for (SoPlan plan : planList) {
				if (plan != null) {
					GraphStore store = new GraphStore();
					int storeId = plan.getId();
					store.setId(storeId);
					List<PointF> points = PointConverter.toScaledPoints(plan.getFloatArray(), metresPerMapUnit);
					store.setPointList(points);
					computeBounds(points, store, null);

					if(nameMap.get(storeId) != null){
						store.setLabel(nameMap.get(storeId).getPoiName());
						store.setType(nameMap.get(storeId).getPoiType());
						store.setsType(nameMap.get(storeId).getPoiStypeId());
					}

					store.setArea(GeometryUtil.polygonArea(points));

					//store添加到segMap
					planById.put(store.getId(), store);
					storeList.add(store);
				}
			}
		}

		//处理完所有plan图后，再处理schema图（因为schema图中获取所属plan节点需要之前的plan节点map）
		if (!CollectionUtils.isEmpty(schemaList)) {
			List<GraphStore> storeList = new ArrayList<>();

			for (SoSchema schema : schemaList) {
				if (schema != null) {
					GraphStore store = new GraphStore();
					int storeId = schema.getId();
					store.setId(storeId);
					List<PointF> points = PointConverter.toScaledPoints(schema.getArrPoint(), metresPerMapUnit);
					store.setPointList(points);
					computeBounds(points, store, null);

					if(nameMap.get(storeId) != null){
						store.setLabel(nameMap.get(storeId).getPoiName());
						store.setType(nameMap.get(storeId).getPoiType());
						store.setsType(nameMap.get(storeId).getPoiStypeId());
					}

					store.setArea(GeometryUtil.polygonArea(points));

					// A schema's centre comes from its own POI point, scaled like the outline. The
					// POI pass below may replace it if the schema ends up with no covering plans.
					store.setCenterPoint(new PointF(schema.getPoiPoint()[0] * metresPerMapUnit, schema.getPoiPoint()[1] * metresPerMapUnit));

					//记录所属节点列表
					if (planById != null) {
						List<GraphStore> segList = new ArrayList<>();
						for (int i = 0; i < schema.getCoverTopId().length; i++) {
							// Covering ids that match no plan are dropped without notice.
							if (planById.containsKey(schema.getCoverTopId()[i])) {
								segList.add(planById.get(schema.getCoverTopId()[i]));
							}
						}
						// This orders covering plans from largest to smallest area, e.g. areas 40,
						// 120, 75 become 120, 75, 40. Equal areas keep their input order because
						// Collections.sort is stable.
						Collections.sort(segList, new Comparator<GraphStore>() {
							@Override
							public int compare(GraphStore a, GraphStore b) {
								if (a.getArea() - b.getArea() > 0) return -1;
								else if (a.getArea() - b.getArea() < 0) return 1;
								return 0;
							}
						});
						store.setStoreList(segList);
						store.setSchema(true);
					}
					storeList.add(store);
				}
			}
			stores.getGraphStores().addAll(storeList);
		}

		List<GraphStore> storeList;
		// storeList is assigned inside the condition and then holds plans and schemas together.
		if (!CollectionUtils.isEmpty(poiList) && (storeList = stores.getGraphStores()) != null) {
			Map<Integer, PointF> poiMap = new HashMap<>();
			for (SoPoi mark : poiList) {
				if (mark != null) {
					// If POIs repeat an id, the last one's position wins.
					poiMap.put(mark.getId(), new PointF(mark.getX() * metresPerMapUnit, mark.getY() * metresPerMapUnit));
				}
			}

			for (GraphStore store : storeList) {
				// Only stores without covering plans, meaning plans and schemas whose list is
				// empty, get their centre from the POI map. One with no POI of its id keeps its own.
				if (CollectionUtils.isEmpty(store.getStoreList()) && poiMap.containsKey(store.getId())) {
					store.setCenterPoint(poiMap.get(store.getId()));
				}
			}
		}

		//图例信息
		if(!CollectionUtils.isEmpty(legendList)){
		    List<FacilityBean> facilities = new ArrayList<>();

		    facilityList.setFacilities(facilities);
		    for(SoTuLi item : legendList) {
		        if(item != null){
		            FacilityBean bean = new FacilityBean();
		            bean.setId(item.getId());
		            bean.setType(item.getItype());
		            // Legend positions are scaled with the same factor as all other coordinates.
		            bean.setPosition(new PointF(item.getX() * metresPerMapUnit, item.getY() * metresPerMapUnit));
		            facilities.add(bean);
				}
			}
		}

		return overlay;
	}

	/**
	 * This computes the axis-aligned extent of the points and writes it to whichever of store and
	 * shape is non-null. top is the smallest y and bottom the largest, e.g. (2,5), (8,1), (4,9)
	 * give left 2, right 8, top 1, bottom 9. An empty or null list leaves both targets untouched.
	 */
	private static void computeBounds(List<PointF> pointFList, GraphStore store, ShapeData shape) {
		if (CollectionUtils.isEmpty(pointFList)) {
			return;
		}
		PointF pointFInit = pointFList.get(0);
		float left = pointFInit.x;
		float right = pointFInit.x;
		float top = pointFInit.y;
		float bottom = pointFInit.y;

		// The loop starts at index 1 because the first point already seeded all four bounds.
		for (int i = 1; i < pointFList.size(); i++) {
			PointF pointF = pointFList.get(i);
			if (pointF.x < left) {
				left = pointF.x;
			}
			if (pointF.x > right) {
				right = pointF.x;
			}
			if (pointF.y < top) {
				top = pointF.y;
			}
			if (pointF.y > bottom) {
				bottom = pointF.y;
			}
		}
		if (store != null) {
			store.setLeft(left);
			store.setRight(right);
			store.setTop(top);
			store.setBottom(bottom);
		}
		if (shape != null) {
			shape.setLeft(left);
			shape.setRight(right);
			shape.setTop(top);
			shape.setBottom(bottom);
		}
	}
}
