/*
 * Shows a device's invite code as a QR image. When the view is created, a timer fires at once and
 * then every ten minutes. Each tick fetches the invite code, appends a fixed suffix, renders it
 * with ZXing at the ImageView's current size, and sets the bitmap. The timer and each request are
 * tied to the DESTROY_VIEW event.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.InviteCode;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.api.ResponseCallback;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.ui.BaseTitleFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.util.concurrent.TimeUnit;

public class MyQRCodeFragment extends BaseTitleFragment {

    /**
     * The device serial from the "sn" argument. It stays null when no arguments were given.
     */
    private String sn;
    private ImageView qrCodeView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sn = bundle.getString("sn");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_qr_code, container, false);
        setupTitleBar(view, getString(R.string.my_qr_code), false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // reload the invite code every ten minutes until the view is destroyed
        io.reactivex.Observable.interval(0L, 10L, TimeUnit.MINUTES)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribe(interval -> onRefreshTick(interval));
    }

    /**
     * The interval's first value is emitted with zero delay, so the first load happens as soon as
     * the view is created. The tick value itself is unused.
     */
    void onRefreshTick(Long interval) {
        loadInviteCode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        qrCodeView = (ImageView) view.findViewById(R.id.image_qr_code);
    }

    private void loadInviteCode() {
        // Each load is a separate request, bound to the same DESTROY_VIEW event as the timer that
        // triggers it.
        LoginApi.getInstance().getInviteCode(sn)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<InviteCode>() {

                    @Override
                    public void onSuccess(Head<InviteCode> data) {
                        super.onSuccess(data);
                        Logger.error("errorInfoHead=" + data);
                        String inviteCode = data.getData().getInviteCode();
                        // The size is read from the ImageView when the response arrives, so it
                        // depends on layout having happened by then. The payload is the invite
                        // code with "&acmesweeper" appended.
                        Bitmap qrCode = encodeAsBitmap(qrCodeView.getWidth(), qrCodeView.getHeight(), TextUtils.concat(inviteCode, "&acmesweeper").toString());
                        // A failed or empty encoding leaves the previous image in place.
                        if (qrCode != null) {
                            qrCodeView.setImageBitmap(qrCode);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        // A failure is only logged, and the next tick retries.
                        Logger.error("errorInfo=" + errorInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    Bitmap encodeAsBitmap(int width, int height, String str) {
        Logger.error("encodeAsBitmap(width=" + width + ", height=" + height + ", str=" + str + ")");
        // Empty input returns null before any encoding work.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            // The matrix can be larger than requested when that size is too small for the code, so
            // the bitmap is sized from the matrix, not from width and height.
            com.google.zxing.common.BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height);
            int tempWidth = matrix.getWidth();
            int tempHeight = matrix.getHeight();
            bitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
            long start = System.currentTimeMillis();
            int[] pixels = new int[tempWidth * tempHeight];
            for (int y = 0; y < tempHeight; ++y) {
                // Pixels are stored row-major. With a width of 200, the module at x=5, y=3 goes to
                // index 3*200+5=605.
                int offset = y * tempWidth;
                for (int x = 0; x < tempWidth; ++x) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap.setPixels(pixels, 0, tempWidth, 0, 0, tempWidth, tempHeight);
            Logger.error("encodeAsBitmap cost time: " + (System.currentTimeMillis() - start) + "ms");
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

}
