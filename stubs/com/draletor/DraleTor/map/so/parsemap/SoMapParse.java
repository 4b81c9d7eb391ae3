package com.draletor.DraleTor.map.so.parsemap;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Stand-in for the map maker's native floor-map parser, which can't be had: it reads a floor from
 * a plain binary layout of this project's own, big-endian, in this order:
 * <pre>
 * u8[4] magic "DTM1"
 * i32   flags: bit 0 set when a header follows
 * [header] f32 x0, y0, x1, y1 (bounds), f32 northAngle
 * i32 nContour, each: i32 type (1 outline, 2 blank, 3 public, 4 river, 5 path), i32 n, f32[n] x,y pairs
 * i32 nPlan,    each: i32 id, i32 n, f32[n] x,y pairs
 * i32 nSchema,  each: i32 id, i32 n, f32[n] x,y pairs, f32 poiX, poiY, i32 nCover, i32[nCover] plan ids
 * i32 nPoi,     each: i32 id, f32 x, y
 * i32 nTuLi,    each: i32 id, i32 itype, f32 x, y (facilities)
 * </pre>
 * and nothing after. A buffer not in this layout gives no header and empty lists.
 */
public class SoMapParse {

    private static final byte[] MAGIC = {'D', 'T', 'M', '1'};

    private SoHead head;
    private ArrayList<SoContour> contours;
    private ArrayList<SoPlan> plans;
    private ArrayList<SoSchema> schemas;
    private ArrayList<SoPoi> pois;
    private ArrayList<SoTuLi> tuLis;

    public SoMapParse() {
        initsolib();
    }

    /**
     * Starts from an empty floor; lists handed out before keep their contents.
     */
    public void initsolib() {
        head = null;
        contours = new ArrayList<>();
        plans = new ArrayList<>();
        schemas = new ArrayList<>();
        pois = new ArrayList<>();
        tuLis = new ArrayList<>();
    }

    /**
     * Reads the first len bytes of buf; false, with an empty floor, when they are not in the layout.
     */
    public boolean solveMapBuffer(byte[] buf, int len) {
        initsolib();
        try {
            ByteBuffer in = ByteBuffer.wrap(buf, 0, len);
            for (byte b : MAGIC) {
                if (in.get() != b) {
                    return false;
                }
            }
            if ((in.getInt() & 1) != 0) {
                head = new SoHead(in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat());
            }
            for (int i = count(in, 8); i > 0; i--) {
                contours.add(new SoContour(in.getInt(), floats(in)));
            }
            for (int i = count(in, 8); i > 0; i--) {
                plans.add(new SoPlan(in.getInt(), floats(in)));
            }
            for (int i = count(in, 20); i > 0; i--) {
                int id = in.getInt();
                float[] points = floats(in);
                float[] poiPoint = {in.getFloat(), in.getFloat()};
                int[] cover = new int[count(in, 4)];
                for (int c = 0; c < cover.length; c++) {
                    cover[c] = in.getInt();
                }
                schemas.add(new SoSchema(id, points, poiPoint, cover));
            }
            for (int i = count(in, 12); i > 0; i--) {
                pois.add(new SoPoi(in.getInt(), in.getFloat(), in.getFloat()));
            }
            for (int i = count(in, 16); i > 0; i--) {
                tuLis.add(new SoTuLi(in.getInt(), in.getInt(), in.getFloat(), in.getFloat()));
            }
            if (!in.hasRemaining()) {
                return true;
            }
        } catch (BufferUnderflowException | IllegalArgumentException | IndexOutOfBoundsException e) {
            // not in the layout
        }
        initsolib();
        return false;
    }

    /**
     * Reads a count whose items take at least itemBytes each, refusing one the bytes left can't hold.
     */
    private static int count(ByteBuffer in, int itemBytes) {
        int n = in.getInt();
        if (n < 0 || (long) n * itemBytes > in.remaining()) {
            throw new IllegalArgumentException("count " + n);
        }
        return n;
    }

    private static float[] floats(ByteBuffer in) {
        float[] values = new float[count(in, 4)];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.getFloat();
        }
        return values;
    }

    public SoHead getMapHeadInfo() {
        return head;
    }

    public ArrayList<SoContour> getListSoContour() {
        return contours;
    }

    public ArrayList<SoPlan> getListSoPlan() {
        return plans;
    }

    public ArrayList<SoPoi> getListSoPoi() {
        return pois;
    }

    public ArrayList<SoTuLi> getListSoTuLi() {
        return tuLis;
    }

    public ArrayList<SoSchema> getListSoSchema() {
        return schemas;
    }
}
