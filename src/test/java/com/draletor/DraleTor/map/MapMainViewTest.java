/*
 * Draws MapFixture's 400 x 300 px view into bitmaps and checks single pixel colours, or counts of
 * dark text pixels, at screen points that are map points times 10. The tests cover areas, stores,
 * labels and legend icons, the size below which a store and its label are hidden, and drag, pinch
 * and turn gestures read back through getZoom and getMapRotation. They also cover store and
 * facility taps, selection and highlighting. Each test builds its own fixture, and the legend key
 * comes from loadLegendIcons.
 */
package com.draletor.DraleTor.map;

import static com.draletor.DraleTor.map.MapFixture.OUTLINE;
import static com.draletor.DraleTor.map.MapFixture.PUBLIC_AREA;
import static com.draletor.DraleTor.map.MapFixture.SELECTED;
import static com.draletor.DraleTor.map.MapFixture.STORE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.operation.FacilityOverlay;
import com.draletor.DraleTor.map.sdk.operation.StoreOverlay;
import com.draletor.DraleTor.map.sdk.util.MapParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapMainViewTest {

	@Test
	public void showsTheFloorWithItsAreasStoresLabelsAndFacilities() throws IOException {
		Bitmap map = new MapFixture(MapFixture.floor(true), MapFixture.loadLegendIcons()).draw();

		// (160, 160) is map (16, 16), between the Cafe and Shoes and above the corridor, so only
		// the outline colour shows there.
		assertEquals(OUTLINE, map.getPixel(160, 160));
		assertEquals(PUBLIC_AREA, map.getPixel(200, 260));
		assertEquals(STORE, map.getPixel(40, 40));
		assertEquals(STORE, map.getPixel(200, 40));
		// The 1 m² kiosk is too small to show at 10 px per metre.
		assertEquals(OUTLINE, map.getPixel(335, 45));
		// The 51 x 51 px boxes around the label points (8, 7) and (24, 7) must hold text, and map
		// (20, 17), where no label lies, must hold none.
		assertTrue(MapFixture.darkPixels(map, 80, 70, 25) > 20);
		assertTrue(MapFixture.darkPixels(map, 240, 70, 25) > 20);
		assertEquals(0, MapFixture.darkPixels(map, 200, 170, 25));
		// Facility 5 at (36, 16) and facility 6 at (10, 18) show their legend icons' colours at
		// their centres.
		assertEquals(MapFixture.LIFT, map.getPixel(360, 160));
		assertEquals(MapFixture.TOILET, map.getPixel(100, 180));
	}

	@Test
	public void zoomedOutPastAStoreItsLabelGoesWithIt() throws IOException {
		// One 4 x 4 m store, the Cafe, labelled at the floor's centre (20, 15).
		Floor f = new Floor();
		// Uses the layout of MapFixture.floor: magic, header, then counted areas, stores with an
		// empty count after them, label points and facilities.
		f.out.writeBytes("DTM1");
		f.ints(1).floats(0, 0, 40, 30, 0);
		f.ints(1, 1).points(0, 0, 40, 0, 40, 30, 0, 30);
		f.ints(1, 1).points(18, 13, 22, 13, 22, 17, 18, 17).ints(0);
		f.ints(1, 1).floats(20, 15).ints(0);
		MapFixture fixture = new MapFixture(f.bytes.toByteArray(), null);
		// At the starting 10 px per metre the 4 x 4 m store covers 40 x 40 = 1600 px², and its
		// label is drawn at (200, 150).
		assertTrue(MapFixture.darkPixels(fixture.draw(), 200, 150, 20) > 20);

		// At 5 px per metre its 400 px² are too few to show it.
		fixture.view.zoomMap(0.5f, 200, 150);
		// Zooming about (200, 150) keeps that point fixed, so it still lies over the store's
		// centre, yet only the outline colour shows there.
		Bitmap map = fixture.draw();
		assertEquals(OUTLINE, map.getPixel(200, 150));
		assertEquals(0, MapFixture.darkPixels(map, 200, 150, 20));
	}

	@Test
	public void aDragPansAPinchZoomsAndATwoFingerTurnRotates() throws IOException {
		MapFixture panned = new MapFixture();
		// Panning by (50, 30) px moves the Cafe's (4, 4) m from (40, 40) to (90, 70); (40, 40)
		// then shows map (-1, 1), off the floor, where nothing is drawn.
		panned.drag(200, 150, 250, 180);
		Bitmap map = panned.draw();
		assertEquals(STORE, map.getPixel(90, 70));
		assertEquals(0, map.getPixel(40, 40));

		// Twice the size about (80, 70): the Cafe's corner near (13, 11) m comes to (180, 150).
		MapFixture zoomed = new MapFixture();
		assertEquals(OUTLINE, zoomed.pixel(180, 150));
		// The gap between the fingers grows from 60 to 120 px about the fixed midpoint (80, 70),
		// so the scale doubles from 10 to 20 px per metre; before this, (180, 150) was map (18,
		// 15), outside every store.
		zoomed.twoFingers(new float[]{50, 70, 110, 70}, new float[]{20, 70, 140, 70});
		assertEquals(20f, zoomed.view.getZoom(), 0.01f);
		assertEquals(STORE, zoomed.pixel(180, 150));

		// A quarter turn back about (200, 150) brings the Cafe's (12, 4) m from (120, 40) to (90, 230).
		MapFixture turned = new MapFixture();
		assertEquals(PUBLIC_AREA, turned.pixel(90, 230));
		// The line between the fingers turns from pointing right to pointing up about its midpoint
		// (200, 150), which reads back as 270 degrees; before this, (90, 230) was map (9, 23), in
		// the corridor.
		turned.twoFingers(new float[]{170, 150, 230, 150}, new float[]{200, 180, 200, 120});
		assertEquals(270f, turned.view.getMapRotation(), 0.5f);
		assertEquals(STORE, turned.pixel(90, 230));
	}

	@Test
	public void aTapSelectsTheStoreAndTellsTheListener() throws IOException {
		MapFixture fixture = new MapFixture();
		StoreOverlay stores = fixture.view.getStoreOverlay();
		List<String> tapped = new ArrayList<>();
		stores.setSelectable(true);
		stores.setPoiClickListener(poi -> tapped.add(poi.getId() + " " + poi.getLabel()));

		// (40, 40) is the Cafe's (4, 4) m, and one tap both reports it as id and label and draws
		// it in the selected colour.
		fixture.tap(40, 40);
		assertEquals(Arrays.asList("1 Cafe"), tapped);
		assertEquals(SELECTED, fixture.pixel(40, 40));

		// Selecting by id moves the selection, so the Cafe goes back to the store colour.
		stores.selectStoreById(2);
		Bitmap map = fixture.draw();
		assertEquals(STORE, map.getPixel(40, 40));
		assertEquals(SELECTED, map.getPixel(200, 40));

		stores.selectStores(Arrays.asList(1, 2));
		map = fixture.draw();
		assertEquals(SELECTED, map.getPixel(40, 40));
		assertEquals(SELECTED, map.getPixel(200, 40));

		stores.clearSelection();
		map = fixture.draw();
		assertEquals(STORE, map.getPixel(40, 40));
		assertEquals(STORE, map.getPixel(200, 40));

		List<Integer> ids = new ArrayList<>();
		// getPois lists all three stores in id order, the kiosk included, though it is too small
		// to draw.
		for (POI poi : stores.getPois()) {
			ids.add(poi.getId());
		}
		assertEquals(Arrays.asList(1, 2, 3), ids);

		// A tap at map (16, 16), outside every store, reports nothing.
		fixture.tap(160, 160);
		assertEquals(1, tapped.size());
	}

	@Test
	public void aTapOnAFacilityTellsTheListenerAndHighlightingShowsOnlyTheChosen() throws IOException {
		String legendKey = MapFixture.loadLegendIcons();
		MapFixture fixture = new MapFixture(MapFixture.floor(true), legendKey);
		FacilityOverlay facilities = fixture.view.getFacilityOverlay();
		List<String> tapped = new ArrayList<>();
		facilities.setClickable(true);
		facilities.setClickListener(facility -> tapped.add(facility.getId() + " type " + facility.getType()));

		// (365, 155) is map (36.5, 15.5), on the lift icon; (200, 100) is map (20, 10), inside
		// Shoes but on no facility.
		fixture.tap(365, 155);
		fixture.tap(200, 100);
		assertEquals(Arrays.asList("5 type 7"), tapped);

		// Highlighting facility 6 leaves only the toilet drawn, and the hidden lift answers no
		// tap.
		facilities.highlightFacilities(Arrays.asList(6));
		Bitmap map = fixture.draw();
		assertEquals(OUTLINE, map.getPixel(360, 160));
		assertEquals(MapFixture.TOILET, map.getPixel(100, 180));
		fixture.tap(360, 160);
		assertEquals(1, tapped.size());

		facilities.clearHighlight();
		assertEquals(MapFixture.LIFT, fixture.pixel(360, 160));

		// Reloading the floor without facilities removes the lift's icon and its tap.
		fixture.view.setMapData(MapParser.parseMap(MapFixture.floor(false), MapFixture.names()), legendKey);
		assertEquals(OUTLINE, fixture.pixel(360, 160));
		fixture.tap(365, 155);
		assertEquals(1, tapped.size());
	}
}
