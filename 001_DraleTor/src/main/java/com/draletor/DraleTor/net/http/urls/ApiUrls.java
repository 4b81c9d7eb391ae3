package com.draletor.DraleTor.net.http.urls;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the provider's HTTP API is, its request paths, and what its reply codes mean.
 */
public class ApiUrls {

    /** The API's base address; the system property draletor.api or this field sets it. */
    public static String baseUrl = System.getProperty("draletor.api", "http://api.example");

    /** Host that the POI logos and legend icons are fetched from (property draletor.assets). */
    public static String assetHost = System.getProperty("draletor.assets", "http://poi-assets.example");

    /** The SDK version each request reports, checked by the API (170502, 170701). */
    public static final String SDK_VERSION = "1.0.0";

    /** A failed request is sent again up to this many times before its listener hears of it. */
    public static int maxRetries = 3;

    /**
     * Paths only, each with a leading slash; the host is kept apart in baseUrl, which can change
     * at run time while these stay fixed.
     */
    public static final String TOKEN = "/token";
    public static final String ACCREDIT_CITY_LIST = "/city/list";
    public static final String CITY_BUILDING_LIST = "/city/buildings";
    public static final String BUILDING_DETAIL = "/building/detail";
    public static final String POI_DETAIL = "/poi/detail";
    public static final String POI_SEARCH = "/poi/search";
    public static final String ID_POINT_CATEGORY = "/point/category";
    public static final String ID_POINT_FLOOR = "/point/floor";
    public static final String PATH_SEARCH = "/path/search";
    public static final String SHARE_INFO = "/share/create";
    public static final String SHARE_LOCATION = "/share/resolve";

    /** Messages of the reply codes that all requests share. */
    public static final Map<Integer, String> errorMessages = new HashMap<>();

    /** Messages of the codes only the share requests give; the API documents none yet. */
    public static final Map<Integer, String> shareErrorMessages = new HashMap<>();

    static {
        // PoiSearchCallback does not read this map: it writes the texts of 170000, 170405 and
        // 170701 out itself, so change both together.
        errorMessages.put(170000, "传入的参数为空");
        errorMessages.put(170405, "token失效");
        errorMessages.put(170502, "当前版本不存在");
        errorMessages.put(170701, "该版本已停用");
    }
}
