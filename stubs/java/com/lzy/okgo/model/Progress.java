// Stand-in for OkGo's Progress: only the fields this app reads.
package com.lzy.okgo.model;

public class Progress {

    /** Body length in bytes, or -1 when the server does not say. */
    public long totalSize;
    public long currentSize;
    /** currentSize / totalSize, 0 while the length is unknown. */
    public float fraction;

    public Progress(long totalSize, long currentSize) {
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
