/*
 * Subclassing TypeToken records HttpBackBaseList<HttpBackAccreditCity> in the superclass
 * signature, which getType reads despite erasure.
 */
package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackAccreditCity;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBaseList;

import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the reply's full generic type.
 */
final class AccreditCityListType extends TypeToken<HttpBackBaseList<HttpBackAccreditCity>> {

    /**
     * Package-private, so only this package can create one.
     */
    AccreditCityListType() {
    }
}
