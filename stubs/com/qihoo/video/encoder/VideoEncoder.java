// Stand-in for the video encoder library: it takes the source's Bitmap frames one at a time on the caller's thread
// (frames are drawn from views), and writes them as a Motion-JPEG video in an AVI container at the given frame rate,
// whatever the file name's extension.
package com.qihoo.video.encoder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.video.FrameSource;
import com.qihoo.video.callback.EncodeCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VideoEncoder {
    public static void encode(final FrameSource source, final int fps, final EncodeCallback callback, final String path) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        final int count = source.getFrameCount();
        final List<byte[]> frames = new ArrayList<>();
        final int[] size = new int[2];
        callback.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (frames.size() < count) {
                        Bitmap bitmap = (Bitmap) source.nextFrame();
                        size[0] = bitmap.getWidth();
                        size[1] = bitmap.getHeight();
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
                        frames.add(jpeg.toByteArray());
                        callback.onProgress(frames.size() * 100 / count);
                        handler.post(this);
                        return;
                    }
                    writeAvi(path, frames, size[0], size[1], fps);
                    callback.onSuccess(path);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
                callback.onFinish();
            }
        });
    }

    private static void writeAvi(String path, List<byte[]> frames, int width, int height, int fps) throws IOException {
        int movi = 4;
        int largest = 0;
        for (byte[] f : frames) {
            movi += 8 + f.length + (f.length & 1);
            largest = Math.max(largest, f.length);
        }
        int idx1 = 16 * frames.size();
        int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        int riff = 4 + (8 + hdrl) + (8 + movi) + (8 + idx1);
        ByteBuffer b = ByteBuffer.allocate(8 + riff).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF").putInt(riff);
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hdrl);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56);
        b.putInt(1000000 / Math.max(fps, 1)).putInt(largest * fps).putInt(0).putInt(0x10).putInt(frames.size())
                .putInt(0).putInt(1).putInt(largest).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        fourcc(b, "strl");
        fourcc(b, "strh").putInt(56);
        fourcc(fourcc(b, "vids"), "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(1)
                .putInt(fps).putInt(0).putInt(frames.size()).putInt(largest).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        fourcc(b, "strf").putInt(40);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        fourcc(b, "MJPG").putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(movi);
        fourcc(b, "movi");
        for (byte[] f : frames) {
            fourcc(b, "00dc").putInt(f.length).put(f);
            if ((f.length & 1) != 0) {
                b.put((byte) 0);
            }
        }
        fourcc(b, "idx1").putInt(idx1);
        int offset = 4;
        for (byte[] f : frames) {
            fourcc(b, "00dc").putInt(0x10).putInt(offset).putInt(f.length);
            offset += 8 + f.length + (f.length & 1);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        }
    }

    private static ByteBuffer fourcc(ByteBuffer b, String code) {
        for (int i = 0; i < 4; i++) {
            b.put((byte) code.charAt(i));
        }
        return b;
    }
}
