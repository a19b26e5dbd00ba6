// Stand-in for OkGo's FileCallback: only the members this app calls. Every callback runs on the
// main thread.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback {

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String destFileDir;
    private final String destFileName;

    /**
     * The body is saved to destFileName inside destFileDir (created when missing).
     */
    public FileCallback(String destFileDir, String destFileName) {
        // OkGo itself falls back to a default folder and a name taken from the response when these
        // are empty; this stub uses them as given, so a null folder or name throws when the
        // download starts.
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onStart(Request<File, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
        Log.e("FileCallback", "download failed", response.getException());
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    /**
     * Streams the body into the file on the calling (OkHttp) thread and posts the progress to
     * handler.
     */
    public File convertResponse(okhttp3.Response response, Handler handler) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long totalSize = response.body().contentLength();
        long currentSize = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= PROGRESS_INTERVAL_MS || currentSize == totalSize) {
                    lastReport = now;
                    postProgress(handler, new Progress(totalSize, currentSize));
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(Handler handler, final Progress progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
