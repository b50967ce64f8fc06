// Stand-in for the video encoder library's frame source: how many frames, and each next frame (a Bitmap).
package com.qihoo.video;

public interface FrameSource {
    int getFrameCount();

    Object nextFrame();
}
