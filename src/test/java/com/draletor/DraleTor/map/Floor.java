package com.draletor.DraleTor.map;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes a floor in SoMapParse's layout: magic, flags, then the header and counted records. */
final class Floor {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * DataOutputStream writes ints and floats big-endian.
	 */
	final DataOutputStream out = new DataOutputStream(bytes);

	Floor ints(int... values) throws IOException {
		for (int v : values) {
			out.writeInt(v);
		}
		return this;
	}

	Floor floats(float... values) throws IOException {
		for (float v : values) {
			out.writeFloat(v);
		}
		return this;
	}

	Floor points(float... xy) throws IOException {
		// Writes the count of floats, then the floats, so four corners give 8.
		return ints(xy.length).floats(xy);
	}
}
