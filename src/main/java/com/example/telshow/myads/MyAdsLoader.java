/*
 * Fetches a JSON list of ads with a 30-minute cache in preferences, picks one by a rotating index,
 * and hands it to a subclass. loadMyAds uses the cached JSON while it is fresh; otherwise it calls
 * the network through OkHttp, stores the JSON and a timestamp on HTTP 200, and falls back to the
 * cache on failure. loadMyAd posts to a shared Handler, reads the stored index and wraps it to 0
 * when it is out of range, then calls onLoadMyAd, or onRemoveMyAd for an empty list. nextIndex
 * advances the shared index between loads, and clickMyAd opens a market page for a package.
 */
package com.example.telshow.myads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.telshow.R;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.myads.bean.MyAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class MyAdsLoader {

    private static final String url = "https://myads.example/myads_v14.cc";

    /**
     * Shared by every loader; new Handler() binds to the Looper of the thread that first
     * initializes this class, and every subclass callback runs there.
     */
    private static Handler handler = new Handler();

    protected Context context;

    public MyAdsLoader(Application application) {
        // Keeps the application context rather than the caller's, so the loader holds no Activity.
        this.context = application.getApplicationContext();
    }

    public void start() {
        loadMyAds();
    }

    /**
     * Empty here; subclasses override it to detach their views.
     */
    public void release() {
    }

    /**
     * 载入广告
     */
    private void loadMyAds() {
        //1、缓存30分钟
        final String localAdsJson = PreferencesHelper.getString(context, "my_ads_json");
        long updateAt = PreferencesHelper.getLong(context, "my_ads_update_at", 0);
        // Example: with the cache saved 20 minutes ago, 1,200,000 < 1,800,000 ms, so the cache is
        // used with no request. At 31 minutes the network is used, and a missing timestamp
        // defaults to 0, so it also forces a request.
        if (!TextUtils.isEmpty(localAdsJson) && System.currentTimeMillis() - updateAt < 30 * 60 * 1000) {
            loadMyAd(parseMyAds(context, localAdsJson));
        } else {
            //2、进行网络请求

            Request request = new Request.Builder().url(url).get().build();
            // enqueue runs the callback on an OkHttp background thread, which is why loadMyAd
            // posts to the handler.
            new OkHttpClient.Builder().build()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //3、请求失败:本地json
                            if (!TextUtils.isEmpty(localAdsJson)) {
                                loadMyAd(parseMyAds(context, localAdsJson));
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Starts empty, so a non-200 code or a parse exception delivers an
                            // empty list, which leads to onRemoveMyAd while the cache stays as it
                            // was.
                            List<MyAd> ads = new ArrayList<>();
                            try {
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    //4、解析json->更新缓存数据
                                    String adsJson = response.body().string();
                                    ads = parseMyAds(context, adsJson);
                                    //4.1 存储json
                                    PreferencesHelper.putString(context, "my_ads_json", adsJson);
                                    //4.2 更新时间
                                    PreferencesHelper.putLong(context, "my_ads_update_at", System.currentTimeMillis());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block closes the response and delivers the list
                                // exactly once per response, whether or not parsing succeeded.
                                response.close();
                                loadMyAd(ads);
                            }
                        }
                    });
        }
    }

    private void loadMyAd(final List<MyAd> myAds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (myAds.size() > 0) {
                    //5、轮播展示
                    int index = PreferencesHelper.getInt(context, "my_ads_index", 0);
                    // Wraps the index advanced by nextIndex. Example: a stored 5 with 3 ads is
                    // reset to 0 and saved, while a stored 2 picks the third ad.
                    if (index >= myAds.size()) {
                        index = 0;
                        PreferencesHelper.putInt(context, "my_ads_index", 0);
                    }
                    //6、展示广告
                    MyAd myAd = myAds.get(index);
                    onLoadMyAd(myAd);
                } else {
                    onRemoveMyAd();
                }
            }
        });
    }

    protected abstract void onRemoveMyAd();

    protected abstract void onLoadMyAd(MyAd myAd);

    /**
     * Go to app market to perform an application subscribe
     *
     * @param context A context object.
     * @param pkn     A string represents the package name of app.
     */
    public static void clickMyAd(Context context, String pkn) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkn);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the context may be a non-Activity, such as the stored application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // The catch covers the case where no installed app handles market: URIs, and the user
            // then gets a toast instead of a crash.
            Toast.makeText(context, R.string.not_install_market, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Instance form that uses the stored context; subclasses override it to record the click.
     */
    void clickMyAd(String pkn) {
        clickMyAd(context, pkn);
    }

    private List<MyAd> parseMyAds(Context context, String json) {
        List<MyAd> myAds = new ArrayList<>();
        // Empty or null JSON yields an empty list. Ads whose package equals this app's own package
        // are dropped, so the app is never offered itself.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<MyAd>>() {
            }.getType();
            List<MyAd> allAds = new Gson().fromJson(json, type);
            for (MyAd ad : allAds) {
                if (!TextUtils.equals(context.getPackageName(), ad.getPkn())) {
                    myAds.add(ad);
                }
            }
        }
        return myAds;
    }

    /**
     * 下一个广告
     */
    public static void nextIndex(Context context) {
        // Defaults to -1, so the first call stores 0. After that it increments without bound, and
        // loadMyAd wraps it back to 0.
        int index = PreferencesHelper.getInt(context, "my_ads_index", -1);
        PreferencesHelper.putInt(context, "my_ads_index", index + 1);
    }
}
