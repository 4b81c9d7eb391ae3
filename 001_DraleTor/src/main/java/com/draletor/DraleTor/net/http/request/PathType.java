package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPath;

import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the reply's full generic type.
 */
final class PathType extends TypeToken<HttpBackBase<HttpBackPath>> {
}
