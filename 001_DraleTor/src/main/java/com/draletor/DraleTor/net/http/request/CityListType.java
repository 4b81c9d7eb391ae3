/*
 * Subclassing TypeToken records HttpBackBase<HttpBackCityListData> in the superclass signature,
 * which getType reads despite erasure.
 */
package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackCityListData;

import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the reply's full generic type.
 */
final class CityListType extends TypeToken<HttpBackBase<HttpBackCityListData>> {

    /**
     * Package-private, so only this package can create one.
     */
    CityListType() {
    }
}
