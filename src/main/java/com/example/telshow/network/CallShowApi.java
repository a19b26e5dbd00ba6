/*
 * Wraps the Retrofit client for the call-show backend and lets callers fetch theme lists or the
 * app-recommendation list with one call each. Retrofit builds the request methods from
 * CallShowService and decodes JSON bodies with Gson into Response wrappers. Each public method
 * takes a SingleObserver, runs the request on the RxJava IO scheduler and sends the single result
 * or error to the observer on the Android main thread. One eagerly created instance is shared
 * through getInstance.
 */
package com.example.telshow.network;

import com.example.telshow.bean.Response;
import com.example.telshow.bean.SelfAppData;
import com.example.telshow.bean.ThemeData;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CallShowApi {

    private CallShowService myService;
    private Retrofit retrofit;

    /**
     * Created when the class loads, so the Retrofit client is built on first use of CallShowApi.
     */
    private static final CallShowApi instance = new CallShowApi();

    /**
     * The constructor is public, so other code can build extra clients besides the shared
     * instance.
     */
    public CallShowApi() {
        retrofit = new Retrofit.Builder()
                .baseUrl(CallShowService.HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The CallShowService implementation comes from this Retrofit instance, so its base URL
        // and converters apply to every request method.
        myService = retrofit.create(CallShowService.class);
    }

    public static CallShowApi getInstance() {
        return instance;
    }

    /**
     * 获取主题封面
     *
     * @param observer 结果回调
     */
    public void getThemes(SingleObserver<Response<ThemeData>> observer) {
        // subscribeOn puts the network call on an IO thread wherever it sits in the chain, and
        // observeOn moves the callbacks to the main thread, so the observer may touch views.
        myService.getThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * 获取广告列表
     *
     * @param observer 结果回调
     */
    public void getSelfAppRecommend(SingleObserver<Response<SelfAppData>> observer) {
        myService.getSelfAppRecommend()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * 获取热门主题
     *
     * @param observer 结果回调
     */
    public void getHotThemes(SingleObserver<Response<ThemeData>> observer) {
        myService.getHotThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * 获取最新主题
     *
     * @param observer 结果回调
     */
    public void getNewThemes(SingleObserver<Response<ThemeData>> observer) {
        myService.getNewThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * 获取推荐主题
     *
     * @param observer 结果回调
     */
    public void getRecommendThemes(SingleObserver<Response<ThemeData>> observer) {
        myService.getRecommendThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }
}
