/*
 * Turns the history map into an MP4 by serving as the frame source for VideoEncoder. Once the map
 * has loaded, it allocates one ARGB bitmap the size of the map view and starts encoding. The
 * encoder then pulls frames through nextFrame. Each frame moves the position a further step along
 * the stored path and redraws the map onto that same bitmap. When encoding finishes, the callback
 * broadcasts a share intent that carries the video file path.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;

import com.qihoo.common.log.Logger;
import com.qihoo.video.FrameSource;
import com.qihoo.video.callback.EncodeCallback;
import com.qihoo.video.encoder.VideoEncoder;

public class HistoryMapVideoFragment extends HistoryMapFragment implements FrameSource {

    private int frameIndex = 0;

    Bitmap bitmap;

    @Override
    public int getFrameCount() {
       // 100 frames at a step of 0.01 per frame cover path fractions 0.00 through 0.99 in
       // drawNextFrame.
       return 100;
    }

    @Override
    public Object nextFrame() {
        Bitmap bitmap = drawNextFrame();
        return bitmap;
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        //这里同时也要初始化bitmap对象
        bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        //保存MP4文件路径
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "1_video_" + sweepId + ".mp4";

        // The bitmap and path above must be ready before this call, because the encoder pulls
        // frames from this fragment, and each frame draws into that bitmap.
        VideoEncoder.encode(this, 10, new ShareCallback(filePath), filePath);
    }

    // 按帧序号沿路径移动位置，并把地图绘制到同一个bitmap上
    public Bitmap drawNextFrame(){

        Logger.error("next()=" + frameIndex);
        // The fraction grows by 0.01 per frame; for example, frameIndex 25 gives rate 0.25, which
        // is passed to getPointAt.
        float rate = frameIndex * 0.01F;
        PointF pointF = mapPresenter.getPathProvider().getPointAt(rate);
        mapPresenter.setPosition(pointF.x, pointF.y);
        // The canvas wraps the shared field, so every returned frame is the same Bitmap object,
        // overwritten on each call.
        Canvas canvas = new Canvas(this.bitmap);
        canvas.drawColor(Color.parseColor("#ff674fc9"));
        mapRenderer.draw(canvas);
        mapView.postInvalidate();
        frameIndex += 1;

        return bitmap;
    }

    /**
     * Packs the share fields into a broadcast on the share action; format is always "jpeg", even
     * when bytes is null, and nothing is sent once the fragment has no context.
     */
    private void doShare(String type, byte[] bytes, String text, String videoPath) {
        Logger.error("doShare(type=" + type + ", text=" + text + ")");
        Intent intent = new Intent("com.qihoo.smarthome.share.ACTION");
        intent.putExtra("from","sweeper");
        intent.putExtra("type", type);
        intent.putExtra("format", "jpeg");
        intent.putExtra("bitmap",bytes);
        intent.putExtra("text",text);
        intent.putExtra("videoPath",videoPath);
        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Keeps the output path so that onFinish can share the finished video; every other callback
     * only logs.
     */
    class ShareCallback implements EncodeCallback {
        private String sharePath;

        public ShareCallback(String path) {
            this.sharePath = path;
        }

        @Override
        public void onSuccess(Object o) {
            Logger.error("onSuccess(message=" + o + ")");
        }

        @Override
        public void onProgress(Object o) {
            Logger.error("onProgress(message=" + o + ")");
        }

        @Override
        public void onFailure(Object o) {
            Logger.error("onFailure(message=" + o + ")");
        }

        @Override
        public void onStart() {
            Logger.error("onStart()");
        }

        @Override
        public void onFinish() {
            // Encoding is done at this point, so the video is shared with null image bytes and the
            // saved path.
            Logger.error("onFinish()");
            //测试分享到微信视频聊天
            doShare("wechat_talk", null,"sharetext",sharePath);
        }
    }

}
