package com.example.telshow.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static Gson mGson;

    private GsonUtils(){}

    /**
     * Not synchronized; concurrent first calls may create separate Gson instances, which are
     * interchangeable.
     */
    public static Gson getInstance(){
        if (mGson==null){
            mGson = new Gson();
        }
        return mGson;
    }

}
