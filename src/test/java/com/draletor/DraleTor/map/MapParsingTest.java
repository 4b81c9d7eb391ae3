/*
 * Builds small binary floors in memory and checks that MapParser.parseMap (2D) and
 * MapDataLoader.parseMap (2D and 3D) read the same stores, zone, facilities and outlines from
 * them. The floor builders write sections through Floor in a fixed order: a four-byte tag, then
 * header, outlines, plans, schemas, label points and facilities. assertStoresAndFacilities holds
 * the expectations that every parse of floor() must meet. The 3D checks trace how the loader
 * scales map points into world units. The last test gives both parsers a truncated buffer and an
 * untagged one, and checks that each returns an empty floor.
 */
package com.draletor.DraleTor.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.MapDataLoader;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapInfo;
import com.draletor.DraleTor.map.sdk.domain.MeshData;
import com.draletor.DraleTor.map.sdk.domain.Overlay;
import com.draletor.DraleTor.map.sdk.domain.ShapeData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.util.MapParser;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapParsingTest {

	/**
	 * Tolerance for every float comparison; it absorbs rounding in the 3D scaling, such as 40 *
	 * 0.01 - 1.
	 */
	private static final float D = 1e-4f;

	/**
	 * A 200 x 100 floor, north at 30 degrees: an outline and a blank area; plans 1 (40 x 30), 2 (20 x 10)
	 * and 3 (a triangle of area 600); schema 10 covering plans 2, 1 and a missing 99; label points;
	 * facilities 5 and 6.
	 */
	private static byte[] floor() throws IOException {
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		// Header section: a count of 1, then the bounds 0, 0 to 200, 100 and the north angle 30.
		f.ints(1).floats(0, 0, 200, 100, 30);
		// Outline section: 2 contours, each a kind then its points; kind 1 is the 200 x 100
		// outline (area 20000), and kind 2 is the 20 x 15 blank area with area 300 and bounds 10,
		// 30, 5, 20.
		f.ints(2, 1).points(0, 0, 200, 0, 200, 100, 0, 100).ints(2).points(10, 5, 30, 5, 30, 20, 10, 20);
		// Plan section: 3 plans, each an id then its points; plan 3's right triangle has area 40 *
		// 30 / 2 = 600.
		f.ints(3, 1).points(0, 0, 40, 0, 40, 30, 0, 30).ints(2).points(50, 0, 70, 0, 70, 10, 50, 10)
				.ints(3).points(100, 50, 140, 50, 100, 80);
		// Schema section: 1 schema, id 10, an 80 x 40 rectangle (area 3200), its own point 40, 20
		// and 3 covered ids 2, 1, 99. Id 99 names no plan and is dropped, and the store list comes
		// out as Cafe then Shoes, in plan order rather than in this order.
		f.ints(1, 10).points(0, 0, 80, 0, 80, 40, 0, 40).floats(40, 20).ints(3, 2, 1, 99);
		// Label point section: 4 entries of id then x, y. The entry for 10 at 1, 1 does not move
		// the zone, whose centre stays at its own point 40, 20.
		f.ints(4, 1).floats(20, 15).ints(2).floats(60, 5).ints(3).floats(110, 60).ints(10).floats(1, 1);
		// Facility section: a count of 2, then id, type and position for each: 5 of type 7 at 12,
		// 13, and 6 of type 8 at 150, 90.
		f.ints(2, 5, 7).floats(12, 13).ints(6, 8).floats(150, 90);
		return f.bytes.toByteArray();
	}

	private static List<HttpBackPOIName> names() {
		List<HttpBackPOIName> names = new ArrayList<>();
		// Each row is id, name and subtype; the id 10 row is what gives the zone its label.
		String[][] rows = {{"1", "Cafe", "food"}, {"2", "Shoes", "shop"}, {"3", "Books", "shop"},
				{"10", "East wing", "zone"}};
		for (String[] row : rows) {
			HttpBackPOIName name = new HttpBackPOIName();
			name.setPoiId(Integer.parseInt(row[0]));
			name.setPoiName(row[1]);
			name.setPoiStypeId(row[2]);
			names.add(name);
		}
		return names;
	}

	private static void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, D);
		assertEquals(y, p.y, D);
	}

	/** The stores, schema and facilities that both parsers give for the floor. */
	private static void assertStoresAndFacilities(List<GraphStore> stores, List<FacilityBean> facilities) {
		// The three plans come first in plan order and the schema is appended last, at index 3.
		assertEquals(4, stores.size());
		GraphStore cafe = stores.get(0);
		assertEquals("Cafe", cafe.getLabel());
		assertEquals("food", cafe.getsType());
		// Cafe's 40 x 30 rectangle at the origin gives bounds 0..40 by 0..30 and area 1200; its
		// centre 20, 15 is its label point.
		assertArrayEquals(new float[]{0, 40, 0, 30, 1200},
				new float[]{cafe.getLeft(), cafe.getRight(), cafe.getTop(), cafe.getBottom(), cafe.getArea()}, D);
		assertPoint(20, 15, cafe.getCenterPoint());
		GraphStore books = stores.get(2);
		assertEquals("Books", books.getLabel());
		assertEquals(600, books.getArea(), D);
		assertPoint(110, 60, books.getCenterPoint());

		GraphStore wing = stores.get(3);
		assertEquals(10, wing.getId());
		assertEquals("East wing", wing.getLabel());
		assertTrue(wing.isSchema());
		assertEquals(3200, wing.getArea(), D);
		assertPoint(40, 20, wing.getCenterPoint());
		// List equality checks both membership and order, so this also proves 99 was dropped and
		// that plan order is kept.
		assertEquals(Arrays.asList(cafe, stores.get(1)), wing.getStoreList());

		assertEquals(2, facilities.size());
		assertEquals(5, facilities.get(0).getId());
		assertEquals(7, facilities.get(0).getType());
		assertPoint(12, 13, facilities.get(0).getPosition());
		assertEquals(8, facilities.get(1).getType());
		assertPoint(150, 90, facilities.get(1).getPosition());
	}

	@Test
	public void mapParserGivesTheFloorFor2D() throws IOException {
		// Parses in 2D; outlines come back as ShapeData rather than MeshData.
		Overlay overlay = MapParser.parseMap(floor(), names());

		assertStoresAndFacilities(overlay.getStores().getGraphStores(),
				overlay.getFacilities().getFacilities());
		List<ShapeData> shapes = overlay.getOutlines().getStores();
		assertEquals(2, shapes.size());
		assertEquals(1, shapes.get(0).getKind());
		assertEquals(20000, shapes.get(0).getArea(), D);
		ShapeData blank = shapes.get(1);
		assertEquals(2, blank.getKind());
		assertEquals(4, blank.getPoints().size());
		assertArrayEquals(new float[]{300, 10, 30, 5, 20},
				new float[]{blank.getArea(), blank.getLeft(), blank.getRight(), blank.getTop(),
						blank.getBottom()}, D);
	}

	@Test
	public void mapDataLoaderGivesTheFloorFor2DAnd3D() throws IOException {
		MapInfo flat = MapDataLoader.parseMap(floor(), names(), false);
		assertStoresAndFacilities(flat.getStores().getStores(), flat.getFacilities().getFacilities());
		MeshData blank = flat.getOutlines().getNodes().get(1);
		assertEquals(2, blank.getKind());
		assertArrayEquals(new float[]{300, 10, 30, 5, 20},
				new float[]{blank.getArea(), blank.getLeft(), blank.getRight(), blank.getTop(),
						blank.getBottom()}, D);
		assertNull(blank.getOutlines());
		assertNull(flat.getStores().getStores().get(0).getTopIndex());

		// 3D: points scale by 2 / 200 (the long side) and shift by -1 in x, by -0.5 (100 / 200) in y.
		MapInfo solid = MapDataLoader.parseMap(floor(), names(), true);
		List<GraphStore> stores = solid.getStores().getStores();
		assertStoresAndFacilities(stores, solid.getFacilities().getFacilities());
		GraphStore cafe = stores.get(0);
		// Cafe's third point 40, 30 maps to 40 * 0.01 - 1 = -0.6 and 30 * 0.01 - 0.5 = -0.2.
		assertPoint(-0.6f, -0.2f, cafe.getPoint3DList().get(2));
		// The label point 20, 15 maps to 0.2 - 1 = -0.8 and 0.15 - 0.5 = -0.35.
		assertPoint(-0.8f, -0.35f, cafe.getCenterPoint3D());
		// A rectangle yields two triangles, which is six indices; Books' triangle yields three.
		assertEquals(6, cafe.getTriangleNum());
		assertEquals(6, cafe.getTopIndex().length);
		assertEquals(3, stores.get(2).getTopIndex().length);
		// The zone's point 40, 20 maps to -0.6, -0.3.
		assertPoint(-0.6f, -0.3f, stores.get(3).getCenterPoint3D());
		MeshData outline = solid.getOutlines().getNodes().get(0);
		assertEquals(1, outline.getKind());
		// The outline's corner 200, 100 maps to 2 - 1 = 1 and 1 - 0.5 = 0.5, the world's far
		// corner.
		assertPoint(1, 0.5f, outline.getOutlines().get(2));
		assertEquals(6, outline.getTriangleIndexCount());
		assertEquals(4 * 4 * 3, outline.getVertexBuffer().length);
	}

	/**
	 * A 200 x 100 floor: an outline and a contour of no points; plan 1 with its label point; zone 10
	 * covering nothing, with no label point of its id.
	 */
	private static byte[] floorWithAZoneWithoutALabelPoint() throws IOException {
		Floor f = new Floor();
		f.out.writeBytes("DTM1");
		// Header with bounds 0, 0 to 200, 100 and no rotation, so the 3D scale is again 0.01 with
		// shifts of -1 and -0.5.
		f.ints(1).floats(0, 0, 200, 100, 0);
		// The second contour is written with no points at all.
		f.ints(2, 1).points(0, 0, 200, 0, 200, 100, 0, 100).ints(2).points();
		f.ints(1, 1).points(0, 0, 40, 0, 40, 30, 0, 30);
		// Zone 10 with its own point 140, 20 and a covered-id count of 0.
		f.ints(1, 10).points(100, 0, 180, 0, 180, 40, 100, 40).floats(140, 20).ints(0);
		// A single label point, for plan 1 only, then a facility count of 0.
		f.ints(1, 1).floats(20, 15).ints(0);
		return f.bytes.toByteArray();
	}

	@Test
	public void aZoneWithoutALabelPointKeepsItsOwnCentreAndAnEmptyContourIsSkipped() throws IOException {
		byte[] floor = floorWithAZoneWithoutALabelPoint();
		// Index 1 is the zone, placed after the single plan.
		assertPoint(140, 20, MapParser.parseMap(floor, names()).getStores().getGraphStores().get(1).getCenterPoint());

		MapInfo solid = MapDataLoader.parseMap(floor, names(), true);
		List<GraphStore> stores = solid.getStores().getStores();
		assertPoint(20, 15, stores.get(0).getCenterPoint());
		assertPoint(140, 20, stores.get(1).getCenterPoint());
		// The zone's point 140, 20 maps to 1.4 - 1 = 0.4 and 0.2 - 0.5 = -0.3.
		assertPoint(0.4f, -0.3f, stores.get(1).getCenterPoint3D());
		assertEquals(2, solid.getOutlines().getNodes().size());
	}

	@Test
	public void aBufferNotInTheLayoutGivesAnEmptyFloor() throws IOException {
		byte[] whole = floor();
		// Dropping the final byte cuts the facility section short, and the ASCII text lacks the
		// leading tag.
		for (byte[] bytes : Arrays.asList(Arrays.copyOf(whole, whole.length - 1), "not a map".getBytes())) {
			Overlay overlay = MapParser.parseMap(bytes, names());
			assertTrue(overlay.getStores().getGraphStores().isEmpty());
			// MapParser leaves the outline and facility lists null, while its store list is empty
			// rather than null.
			assertNull(overlay.getOutlines().getStores());
			assertNull(overlay.getFacilities().getFacilities());
			MapInfo info = MapDataLoader.parseMap(bytes, names(), true);
			assertTrue(info.getStores().getStores().isEmpty());
			assertTrue(CollectionUtils.isEmpty(info.getOutlines().getNodes()));
			assertNull(info.getFacilities().getFacilities());
		}
	}
}
