package com.draletor.DraleTor.map;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes a floor in SoMapParse's layout: magic, flags, then the header and counted records. */
class FloorBytes {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(bytes);

	FloorBytes ints(int... values) throws IOException {
		for (int v : values) {
			out.writeInt(v);
		}
		return this;
	}

	FloorBytes floats(float... values) throws IOException {
		for (float v : values) {
			out.writeFloat(v);
		}
		return this;
	}

	FloorBytes points(float... xy) throws IOException {
		return ints(xy.length).floats(xy);
	}
}
