package com.draletor.DraleTor.net.http.domain.back;

import java.util.List;

/**
 * The API's reply whose data is a list.
 */
public class HttpBackBaseList<T> {

    /**
     * data is null, not empty, until a parser sets it.
     */
    private int code;

    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
