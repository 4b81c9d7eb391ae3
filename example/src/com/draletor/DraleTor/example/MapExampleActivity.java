package com.draletor.DraleTor.example;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.draletor.DraleTor.map.sdk.domain.overlay.PointOverlayer;
import com.draletor.DraleTor.map.sdk.util.MapParser;
import com.draletor.DraleTor.map.sdk.view.MapMainView;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIName;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows a small floor in a MapMainView that fills the screen, with a point where the visitor
 * stands and a route from there to the Books store, and logs each store tapped.
 */
public class MapExampleActivity extends Activity {

    static final String TAG = "MapExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapMainView mapView = new MapMainView(this);
        mapView.setBackgroundColor(Color.WHITE);
        setContentView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setMapData(MapParser.parseMap(floor(), names()));
        mapView.getStoreOverlay().setSelectable(true);
        mapView.getStoreOverlay().setPoiClickListener(poi -> Log.i(TAG, "store " + poi.getId() + " " + poi.getLabel()));

        PointOverlayer visitor = new PointOverlayer();
        visitor.setPointF(new PointF(8, 20));
        visitor.setRadius(12);
        visitor.setColor(0xFFE53935);
        mapView.getOverlayManager().addOverlay(visitor);
        mapView.getOverlayManager().setPolylines(Collections.singletonList(
                Arrays.asList(new PointF(8, 20), new PointF(45, 20), new PointF(45, 14))));
    }

    /** Four stores around a corridor, 60 x 40 m, in the floor layout the parser reads (see SoMapParse). */
    private static byte[] floor() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBytes("DTM1");
            out.writeInt(1);
            floats(out, 0, 0, 60, 40, 0);
            out.writeInt(2);
            shape(out, 1, 0, 0, 60, 0, 60, 40, 0, 40);
            shape(out, 3, 0, 16, 60, 16, 60, 24, 0, 24);
            out.writeInt(4);
            shape(out, 1, 2, 2, 28, 2, 28, 14, 2, 14);
            shape(out, 2, 32, 2, 58, 2, 58, 14, 32, 14);
            shape(out, 3, 2, 26, 28, 26, 28, 38, 2, 38);
            shape(out, 4, 32, 26, 58, 26, 58, 38, 32, 38);
            out.writeInt(0);
            out.writeInt(4);
            float[][] centres = {{15, 8}, {45, 8}, {15, 32}, {45, 32}};
            for (int i = 0; i < centres.length; i++) {
                out.writeInt(i + 1);
                floats(out, centres[i]);
            }
            out.writeInt(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void shape(DataOutputStream out, int idOrType, float... xy) throws IOException {
        out.writeInt(idOrType);
        out.writeInt(xy.length);
        floats(out, xy);
    }

    private static void floats(DataOutputStream out, float... values) throws IOException {
        for (float v : values) {
            out.writeFloat(v);
        }
    }

    private static List<HttpBackPOIName> names() {
        List<HttpBackPOIName> names = new ArrayList<>();
        String[] labels = {"Cafe", "Books", "Shoes", "Pharmacy"};
        for (int i = 0; i < labels.length; i++) {
            HttpBackPOIName name = new HttpBackPOIName();
            name.setPoiId(i + 1);
            name.setPoiName(labels[i]);
            names.add(name);
        }
        return names;
    }
}
