/*
 * Turns one binary map buffer into a MapInfo by running it through the native SoMapParse library,
 * then copying the header, contours, plans, schemas, POIs and legend items into the MapInfo's
 * layers. Every coordinate is multiplied by MapConfig.metresPerMapUnit, and when is3D is set each
 * shape is also normalised with unitLength, xLongSide and sideRatio, which come from the header.
 * The header must be handled first because those three values feed every later normalisation.
 * Plans are built before schemas because schemas look up their covered plans by id in
 * planStoreMap. The centre-point and triangulation pass then runs over the combined store list.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapInfo;
import com.draletor.DraleTor.map.sdk.domain.MeshData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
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
 * Stateless holder: the single public method keeps all working state in locals and returns a fresh
 * MapInfo on each call.
 */
public final class MapDataLoader {

    /**
     * mapBuf must be non-null, because its length is read before any parsing. A null poiNameList
     * or empty lists from the parser just leave the matching layers unfilled.
     */
    public static MapInfo parseMap(byte[] mapBuf, List<HttpBackPOIName> poiNameList,boolean is3D) {
        MapInfo mapInfo = new MapInfo();

        SoMapParse soMapParse = new SoMapParse();
        // The library is initialised before the buffer is solved, and all result lists are fetched
        // before the second initsolib call. Later steps use only these local references.
        soMapParse.initsolib();
        soMapParse.solveMapBuffer(mapBuf, mapBuf.length);

        //获取解析以后的地图信息
        SoHead soMapHead = soMapParse.getMapHeadInfo();
        ArrayList<SoContour> soContourList = soMapParse.getListSoContour();
        ArrayList<SoPlan> soPlanList = soMapParse.getListSoPlan();
        ArrayList<SoPoi> soPoiList = soMapParse.getListSoPoi();
        ArrayList<SoTuLi> soTuLiList = soMapParse.getListSoTuLi();
        ArrayList<SoSchema> soSchemaList = soMapParse.getListSoSchema();
        //重新初始化解析库
        soMapParse.initsolib();

        // These are the MapInfo's own layer objects, so filling them here fills the returned
        // MapInfo directly.
        OverlayParams bounds = mapInfo.getBounds();
        OverlayLayer outlines = mapInfo.getOutlines();
        GraphStoreLayer stores = mapInfo.getStores();
        FacilityList facilityList = mapInfo.getFacilities();
        MapOrientation orientation = mapInfo.getOrientation();
        //地图源数据和人可读的米数据的比例因子
        final float scale2Meter = MapConfig.metresPerMapUnit;
        // The id is simply the buffer's byte count; a 4096-byte buffer gives id 4096.
        mapInfo.setId(mapBuf.length);
        // These defaults stay in effect when the header is missing, and later normalization then
        // uses unitLength 1 and sideRatio 0.5.
        float unitLength = 1f;
        float sideRatio = 0.5f;
        boolean xLongSide = true;
        //地图头信息:边界、北向角和归一化参数
        if (soMapHead != null) {
            // The header bounds are scaled, so width is X1-X0 and height is Y1-Y0 in metres.
            bounds.setMinX(soMapHead.getX0()*scale2Meter);
            bounds.setMinY(soMapHead.getY0()*scale2Meter);
            bounds.setMaxX(soMapHead.getX1()*scale2Meter);
            bounds.setMaxY(soMapHead.getY1()*scale2Meter);

            orientation.setAngle(soMapHead.getNorthAngle());

            float width = bounds.getMaxX() - bounds.getMinX();
            float height = bounds.getMaxY() - bounds.getMinY();
            // The longer side becomes unitLength, and sideRatio is the short-to-long ratio, always
            // in [0,1]. For example, a 200 by 100 map gives unitLength 200, xLongSide true and
            // sideRatio 0.5. If both sides are 0, the division gives NaN.
            if (height > width) {
                unitLength = height;
                xLongSide = false;
                sideRatio = width/height;
            } else {
                unitLength = width;
                xLongSide = true;
                sideRatio = height/width;
            }
        }
        // These three are written even without a header, so the bounds always carry the same
        // values the shapes were normalised with.
        bounds.setSideRatio(sideRatio);
        bounds.setLongSide(unitLength);
        bounds.setXLongSide(xLongSide);

        // Outlines get a node list only when at least one contour was parsed; null contours are
        // skipped.
        if (!CollectionUtils.isEmpty(soContourList)) {
            List<MeshData> meshDataList = new ArrayList<>();
            outlines.setNodes(meshDataList);
            for (SoContour soContour : soContourList) {
                if (soContour == null) {
                    continue;
                }
                MeshData meshData = new MeshData();
                meshData.setKind(soContour.getType());

                List<PointF> vertexList = MeshBuilder.toPointList(soContour.getFloatArray(), scale2Meter);
                meshData.setVertices(vertexList);
                // In 3D the normalised copy is stored as the outlines and the mesh is
                // triangulated. Vertices and area stay in metres either way.
                if (is3D){//是三维的张才需要进行三角化
                    meshData.setOutlines(MeshBuilder.normalizePoints(vertexList,unitLength,  xLongSide, sideRatio,  bounds.getMinX(),  bounds.getMinY()));
                    MeshBuilder.triangulate(meshData);
                }
                //为轮廓求面积
                meshData.setArea(GeometryUtils.getPolygonArea(vertexList));
                // Passing null for the store makes computeBounds fill only the mesh's box.
                computeBounds(vertexList, null, meshData,is3D,unitLength, xLongSide, sideRatio, bounds.getMinX(), bounds.getMinY());

                meshDataList.add(meshData);
            }
        }
        // POI id 到名称信息的映射表
        Map<Object, HttpBackPOIName> poiMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(poiNameList)) {
            for (HttpBackPOIName p : poiNameList) {
                poiMap.put(p.getPoiId(), p);
            }
        }
        //处理地图的多边形
        Map<Integer, GraphStore> planStoreMap = null;
        if (!CollectionUtils.isEmpty(soPlanList)) {
            List<GraphStore> planStoreList = new ArrayList<>();
            planStoreMap = new HashMap<>();
            stores.setStores(planStoreList);
            for (SoPlan soPlan : soPlanList) {
                if (soPlan == null) {
                    continue;
                }
                GraphStore planStore = new GraphStore();
                int id = soPlan.getId();
                planStore.setId(id);
                List<PointF> pointList = MeshBuilder.toPointList(soPlan.getFloatArray(), scale2Meter);
                planStore.setPointList(pointList);
                if (is3D){
                    //是三维的张才需要取三维点坐标
                    planStore.setPoint3DList(MeshBuilder.normalizePoints(pointList,unitLength,  xLongSide, sideRatio,  bounds.getMinX(),  bounds.getMinY()));
                }
                computeBounds(pointList, planStore, null,is3D,unitLength, xLongSide, sideRatio, bounds.getMinX(), bounds.getMinY());

                // A plan with no matching POI keeps its default label and types.
                if (poiMap.get(id) != null) {
                    //如果在poiMap里面找到了对应的POI,就使用POIMap里的名字
                    planStore.setLabel(poiMap.get(id).getPoiName());
                    planStore.setType(poiMap.get(id).getPoiType());
                    planStore.setsType(poiMap.get(id).getPoiStypeId());
                }
                planStore.setArea(GeometryUtils.getPolygonArea(pointList));
                // With duplicate plan ids the map holds the last one, while the list keeps them
                // all.
                planStoreMap.put(planStore.getId(), planStore);
                planStoreList.add(planStore);
            }
        }
        //处理组合多边形
        if (!CollectionUtils.isEmpty(soSchemaList)) {
            List<GraphStore> schemaStoreList = new ArrayList<>();

            for (SoSchema soSchema : soSchemaList) {
                if (soSchema == null) {
                    continue;
                }
                GraphStore schemaStore = new GraphStore();
                int id = soSchema.getId();
                schemaStore.setId(id);
                // Schema outlines come from getArrPoint, not getFloatArray, and go through the
                // same scaling, normalising and bounds steps as plans.
                List<PointF> pointList = MeshBuilder.toPointList(soSchema.getArrPoint(), scale2Meter);
                schemaStore.setPointList(pointList);
                if (is3D){
                    //是三维的张才需要取三维点坐标
                    schemaStore.setPoint3DList(MeshBuilder.normalizePoints(pointList,unitLength,  xLongSide, sideRatio,  bounds.getMinX(),  bounds.getMinY()));
                }
                computeBounds(pointList, schemaStore, null,is3D,unitLength, xLongSide, sideRatio, bounds.getMinX(), bounds.getMinY());

                if (poiMap.get(id) != null) {
                    //如果在poiMap里面找到了对应的POI,就使用POIMap里的名字
                    schemaStore.setLabel(poiMap.get(id).getPoiName());
                    schemaStore.setType(poiMap.get(id).getPoiType());
                    schemaStore.setsType(poiMap.get(id).getPoiStypeId());
                }
                schemaStore.setArea(GeometryUtils.getPolygonArea(pointList));

                // The POI point must hold at least two values, x then y. It is scaled to metres
                // like the outline.
                PointF centerPoint = new PointF(soSchema.getPoiPoint()[0]*scale2Meter, soSchema.getPoiPoint()[1]*scale2Meter);
                schemaStore.setCenterPoint(centerPoint);
                if (is3D){
                    //是三维的张才需要取三维点坐标
                    schemaStore.setCenterPoint3D(MeshBuilder.normalizePoint(schemaStore.getCenterPoint(),unitLength,  xLongSide, sideRatio,  bounds.getMinX(),  bounds.getMinY()));
                }

                //收集被覆盖的多边形,按面积从大到小排序
                if (planStoreMap != null) {
                    List<GraphStore> childList = new ArrayList<>();
                    // Cover ids with no parsed plan are skipped, so the child list may be shorter
                    // than getCoverTopId, or empty.
                    for (int i = 0; i < soSchema.getCoverTopId().length; i++) {
                        if (planStoreMap.containsKey(soSchema.getCoverTopId()[i])) {
                            childList.add(planStoreMap.get(soSchema.getCoverTopId()[i]));
                        }
                    }
                    // Sorts by area, largest first, from the sign of the difference. Areas 10, 30,
                    // 20 end up as 30, 20, 10. Equal areas keep their order, since
                    // Collections.sort is stable.
                    Collections.sort(childList, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            GraphStore store1 = (GraphStore) lhs;
                            GraphStore store2 = (GraphStore) rhs;
                            if (store1.getArea() - store2.getArea() > 0) {
                                return -1;
                            } else if (store1.getArea() - store2.getArea() < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    schemaStore.setStoreList(childList);
                    schemaStore.setSchema(true);
                }
                schemaStoreList.add(schemaStore);
            }
            // With no plans parsed, this addAll goes to the layer's default empty list.
            stores.getStores().addAll(schemaStoreList);
        }

        // The triangulation step in this block runs once for
        // every store, plans and schemas alike, so it must come after both loops.
        if (stores.getStores() != null) {
            // POI positions by id, scaled to metres. With duplicate ids the last POI wins.
            Map<Integer, PointF> poiPointMap = new HashMap<>();
            for (SoPoi p : soPoiList) {
                if (p == null) {
                    continue;
                }
                PointF pointF = new PointF(p.getX()*scale2Meter, p.getY()*scale2Meter);
                poiPointMap.put(p.getId(), pointF);
            }

            for (GraphStore gStore : stores.getStores()) {
                //没有子多边形的才使用POI点作为中心点
                // A store with no POI of its id keeps the centre it has.
                if (CollectionUtils.isEmpty(gStore.getStoreList()) && poiPointMap.containsKey(gStore.getId())){
                    PointF poiPoint = poiPointMap.get(gStore.getId());
                    gStore.setCenterPoint(poiPoint);
                    if (is3D){
                        //是三维的张才需要取三维点坐标
                        gStore.setCenterPoint3D(MeshBuilder.normalizePoint(poiPoint,unitLength,  xLongSide, sideRatio,  bounds.getMinX(),  bounds.getMinY()));
                    }
                }
                if (is3D){
                    //是三维的张才需要进行三角化
                    MeshBuilder.triangulate(gStore);
                }
            }
        }

        // Each legend item becomes a facility with its id, type and position scaled to metres;
        // null items are skipped.
        if (!CollectionUtils.isEmpty(soTuLiList)) {
            List<FacilityBean> facilities = new ArrayList<>();
            facilityList.setFacilities(facilities);
            for (SoTuLi soTuLi : soTuLiList) {
                if (soTuLi == null) {
                    continue;
                }
                FacilityBean facility = new FacilityBean();
                facility.setId(soTuLi.getId());
                facility.setType(soTuLi.getItype());
                facility.setPosition(new PointF(soTuLi.getX()*scale2Meter, soTuLi.getY()*scale2Meter));
                facilities.add(facility);
            }
        }

        return mapInfo;
    }

    /**
     * 计算多边形最小 绑定框
     */
    private static void computeBounds(List<PointF> list, GraphStore graphStore, MeshData meshData, boolean is3D, float unitLength, boolean xLongSide, float sideRatio, float minX,float minY ) {
        // An empty or null list leaves the store's or mesh's box untouched.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The box starts at the first point and widens over the rest. Top is the smallest y and
        // bottom the largest. For points (0,5), (4,1), (2,9) this gives left 0, right 4, top 1,
        // bottom 9.
        float left = list.get(0).x;
        float right = list.get(0).x;
        float top = list.get(0).y;
        float bottom = list.get(0).y;

        for (int i = 1; i < list.size(); ++i) {
            if (list.get(i).x < left)
                left = list.get(i).x;
            if (list.get(i).x > right) {
                right = list.get(i).x;
            }

            if (list.get(i).y < top)
                top = list.get(i).y;
            if (list.get(i).y > bottom) {
                bottom = list.get(i).y;
            }
        }
        if (null != graphStore) {
            graphStore.setLeft(left);
            graphStore.setRight(right);
            graphStore.setTop(top);
            graphStore.setBottom(bottom);
            // The 3D box normalises two corners, left-top and right-bottom, with the same
            // parameters as the shapes. A single-point list gives a zero-size box.
            if (is3D){
                PointF pointFLeftTop = MeshBuilder.normalizePoint(new PointF(left, top), unitLength, xLongSide, sideRatio, minX, minY);
                graphStore.setLeft3D(pointFLeftTop.x);
                graphStore.setTop3D(pointFLeftTop.y);
                // The left-top values are stored first, so reusing this PointF for the
                // right-bottom corner does not change what was already set.
                pointFLeftTop.x = right;
                pointFLeftTop.y = bottom;
                PointF pointFRightBottom = MeshBuilder.normalizePoint(pointFLeftTop, unitLength, xLongSide, sideRatio, minX, minY);
                graphStore.setRight3D(pointFRightBottom.x);
                graphStore.setBottom3D(pointFRightBottom.y);
            }

        }
        // Meshes get only the metre-space box; computeBounds writes no 3D box for them, even when
        // is3D is set.
        if (null != meshData) {
            meshData.setLeft(left);
            meshData.setRight(right);
            meshData.setTop(top);
            meshData.setBottom(bottom);
        }
    }
}
