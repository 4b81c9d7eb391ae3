/*
 * Subclassing TypeToken records HttpBackBase<HttpBackBuildingInfo> in the superclass signature,
 * which getType reads despite erasure.
 */
package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackBase;
import com.draletor.DraleTor.net.http.domain.back.HttpBackBuildingInfo;

import com.google.gson.reflect.TypeToken;

/**
 * Gives Gson the reply's full generic type.
 */
final class BuildingInfoType extends TypeToken<HttpBackBase<HttpBackBuildingInfo>> {

    /**
     * Package-private, so only this package can create one.
     */
    BuildingInfoType() {
    }
}
