package com.draletor.DraleTor.net.http.domain.back;

/**
 * The API's reply: a code (1 for success) and its data.
 */
public class HttpBackBase<T> {

    /**
     * code starts at 0, not the success code, and data starts null.
     */
    private int code;

    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
