/*
 * Declares the backend's HTTP GET requests for the call-show service, each returning a single
 * Response wrapper of theme or recommended-app data.
 */
package com.example.telshow.network;

import com.example.telshow.bean.Response;
import com.example.telshow.bean.SelfAppData;
import com.example.telshow.bean.ThemeData;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface CallShowService {

    String HOST = "https://callshow-api.example/";

    /**
     * 获取主题封面
     */
    @GET("xuancai.cc")
    Single<Response<ThemeData>> getThemes();

    /**
     * 获取自定义广告
     */
    @GET("self_app_recommend.cc")
    Single<Response<SelfAppData>> getSelfAppRecommend();

    /**
     * 获取热门主题
     */
    @GET("v2hottheme.cc")
    Single<Response<ThemeData>> getHotThemes();

    /**
     * 获取最新主题
     */
    @GET("v2newtheme.cc")
    Single<Response<ThemeData>> getNewThemes();

    /**
     * 获取推荐主题
     */
    @GET("v2rectheme.cc")
    Single<Response<ThemeData>> getRecommendThemes();
}
