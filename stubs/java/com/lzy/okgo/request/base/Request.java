// Stand-in for OkGo's base Request: only the members this app calls. execute hands the call on
// to OkHttp and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    /**
     * OkGo.getInstance().cancelTag(tag) cancels this request.
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder newRequestBuilder();

    /**
     * Downloads the body into the callback's file: onStart, downloadProgress while reading, then
     * onSuccess or onError, and onFinish last.
     */
    @SuppressWarnings("unchecked")
    public void execute(final FileCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Request<File, ? extends Request> request = (Request<File, ? extends Request>) this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(request);
            }
        });
        okhttp3.Request httpRequest = newRequestBuilder().tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, callback, Response.<File>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response httpResponse) {
                try {
                    // Any status outside 2xx is an error here, while OkGo itself sends only 404
                    // and 500 or above to onError and hands other statuses to the converter.
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("HTTP " + httpResponse.code() + " for " + url);
                    }
                    deliver(handler, callback, Response.success(callback.convertResponse(httpResponse, handler)));
                } catch (IOException e) {
                    deliver(handler, callback, Response.<File>error(e));
                } finally {
                    httpResponse.close();
                }
            }
        });
    }

    private static void deliver(Handler handler, final FileCallback callback, final Response<File> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
