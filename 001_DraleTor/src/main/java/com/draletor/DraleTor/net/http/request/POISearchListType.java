package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;
import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIPoint;

import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the reply's full generic type.
 */
final class POISearchListType extends TypeToken<HttpBackBaseList<HttpBackPOIPoint>> {

    POISearchListType() {
    }
}
