package com.example.telshow.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every theme-server reply: the payload sits under "data".
 */
public class Response<T> {
    @SerializedName("data")
    private T data;

    /**
     * Null when the reply has no "data" field.
     */
    public T getData() {
        return data;
    }
}
