// Stand-in for the video encoder library's progress callback.
package com.qihoo.video.callback;

public interface EncodeCallback {
    void onStart();

    /** The percentage done, an Integer. */
    void onProgress(Object progress);

    /** The path of the finished video. */
    void onSuccess(Object path);

    /** The exception that stopped encoding. */
    void onFailure(Object error);

    void onFinish();
}
