// Stand-in for OkGo's Progress: only the fields this app reads.
package com.lzy.okgo.model;

public class Progress {

    /** currentSize / totalSize, 0 while the length is unknown (totalSize -1). */
    public float fraction;

    public Progress(long totalSize, long currentSize) {
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
