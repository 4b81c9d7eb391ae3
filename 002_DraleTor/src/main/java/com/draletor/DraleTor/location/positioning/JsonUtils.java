/*
 * Parses JSON into a given class through one shared Gson built when the class loads.
 */
package com.draletor.DraleTor.location.positioning;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class JsonUtils {
	private static Gson gson = null;

	static {
		if (gson == null) {
			gson = new Gson();
		}
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		T t = null;
		// Malformed JSON is swallowed here and the method returns null.
		try {
			if (gson != null) {
				t = gson.fromJson(json, classOfT);
			}
		} catch (JsonSyntaxException e) {

		}
		return t;
	}
}
