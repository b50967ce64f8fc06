/*
 * Shows a bottom-anchored, full-screen share card for one cleaning run: a map picture built by a
 * MapPresenter from SweepShareInfo, area and time stats, an editable number, a server notice with
 * a QR code, and four buttons that capture the card as a bitmap and send it to WeChat or Weibo or
 * save it as a JPEG. showDialog parks the SweepShareInfo in SweepShareHolder and passes the rest
 * as arguments, and onCreate takes it back. onViewCreated builds the content and registers a
 * share-result receiver, which onDestroyView removes. Launching a share sets awaitingShareResult,
 * and the first later result reports the channel to the server and clears the flag.
 */
package com.qihoo.smarthome.sweeper.ui.sharemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AreaUnits;
import com.qihoo.smarthome.sweeper.common.BaseActivity;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.common.ShareHelper;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.ShareInfo;
import com.qihoo.smarthome.sweeper.entity.ShareNotice;
import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper.user.SweepShareHolder;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButton;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase;
import com.qihoo.smarthome.sweeper.ui.panels.StatValueView;
import com.qihoo.smarthome.sweeper2.R;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 地图分享界面
 */
public class ShareMapDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        SweeperListener, ControlButtonBase.OnItemClickListener {

    private ImageView closeImage;
    private ImageView numberEditTip;
    private TextView noDisplayText;
    private TextView titleText;
    private TextView fromText;
    private TextView shareMessageText;
    private TextView shareNoticeText;
    private ImageView mapImage;
    private ImageView qrCodeImage;
    private View mapLayout;
    private View worthLayout;
    private View worthContainer;
    private EditText houseWorthEdit;
    private ControlButton wechatFriendButton;
    private ControlButton wechatCircleButton;
    private ControlButton weiboButton;
    private ControlButton savePicButton;
    private StatValueView sweepAreaItem;
    private StatValueView estimateAreaItem;
    private StatValueView sweepTimeItem;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Serial used to create the presenter, look up the sweeper model and request the area rank.
     */
    private String sn;
    private String title; // 界面标题
    private PointF sweeperPosition;
    private boolean showSmartArea;
    /**
     * Stays null until the share notice arrives, and is only sent as text with the Weibo share.
     */
    private String weiboContent; // 微博分享内容

    /**
     * Created in initContent and stopped in onDestroyView.
     */
    private MapPresenter sharePresenter;
    /**
     * Handed to the presenter through getMapManager.
     */
    private MapManager mapState = new MapManager();
    private SweepShareInfo shareInfo;
    /**
     * True only between launching a WeChat or Weibo share and reporting its result, so each launch
     * is reported at most once.
     */
    private boolean awaitingShareResult = false;
    /**
     * -1 leaves the presenter's mode untouched, 2 selects split mode, 1 selects share mode, and
     * any other value selects normal mode.
     */
    private int mapMode = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, shareInfo is never taken and stays null, so the dialog closes.
        Bundle args = getArguments();
        if (args != null) {
            sn = args.getString("sn");
            title = args.getString("title");

            sweeperPosition = args.getParcelable("sweeperPos");
            showSmartArea = args.getBoolean("showSmartArea", false);
            mapMode = args.getInt("mapMode", -1);
            try {
                // The share info travels through the holder, not the arguments, and showDialog
                // stores it before showing. If reading it throws, shareInfo stays null and the
                // dialog closes below.
                shareInfo = SweepShareHolder.INSTANCE.takeShareInfo();
            } catch (Exception e) {
                Logger.error("SweepShareInfoHelper.INSTANCE.remove() exception=" + e);
            }
        }

        if (shareInfo == null) {
            dismiss();
            return;
        }

        // Fixed scale set on the map manager before the presenter reads it.
        mapState.setScale(0.001f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_map, null);

        // Taps on the root view outside the child handlers close the dialog.
        view.setOnClickListener(this::dismissOnClick);

        bindViews(view);
        return view;
    }

    private void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This must come before super, because DialogFragment.onActivityCreated sets the dialog's
        // content view and window features must be requested before that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        // The window is anchored to the bottom, given a transparent background and stretched to
        // full size, so only the inflated layout is visible.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(View view) {
        closeImage = view.findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);

        numberEditTip = view.findViewById(R.id.image_number_can_edit_tip);

        worthContainer = view.findViewById(R.id.layout_show_worth_container);
        worthLayout = view.findViewById(R.id.layout_show_worth);
        // The edit and the no-display text are looked up inside their own containers rather than
        // the root.
        houseWorthEdit = worthLayout.findViewById(R.id.edit_house_worth);
        noDisplayText = worthContainer.findViewById(R.id.text_no_display);
        noDisplayText.setOnClickListener(this);

        mapLayout = view.findViewById(R.id.layout_share_map);
        mapImage = view.findViewById(R.id.image_map);
        // The software layer lets the PictureDrawable set in refreshMap draw, since Picture
        // drawing isn't supported with hardware acceleration on older API levels.
        mapImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        qrCodeImage = view.findViewById(R.id.image_qr_code);
        titleText = view.findViewById(R.id.text_title);

        fromText = view.findViewById(R.id.text_from);
        fromText.setText(R.string.from_360_sweeper);

        shareMessageText = view.findViewById(R.id.text_share_message);
        shareNoticeText = view.findViewById(R.id.text_share_notice);
        shareNoticeText.setVisibility(View.GONE);

        // Both area items use the user's area unit symbol, while time is always in minutes.
        String areaUnit = AreaUnits.getAreaUnitSymbol(getContext());
        sweepAreaItem = new StatValueView(view.findViewById(R.id.layout_sweep_area), getString(R.string.sweep_area), areaUnit);
        estimateAreaItem = new StatValueView(view.findViewById(R.id.layout_estimate_area), getString(R.string.estimate_the_area), areaUnit);
        sweepTimeItem = new StatValueView(view.findViewById(R.id.layout_sweep_time), getString(R.string.sweep_time), "min");

        // Each ControlButton reports clicks to onItemClick with itself, and onItemClick tells them
        // apart by reference.
        wechatFriendButton = new ControlButton(view.findViewById(R.id.layout_share_firend),
                R.drawable.button_share_wechat_friends_v3, getString(R.string.wechat_friend), this);
        wechatCircleButton = new ControlButton(view.findViewById(R.id.layout_share_circle_of_firends),
                R.drawable.button_share_wechat_circle_of_friends_v3, getString(R.string.wechat_friends), this);
        weiboButton = new ControlButton(view.findViewById(R.id.layout_share_sina_webo),
                R.drawable.button_share_sina_webo_v3, getString(R.string.sina_webo), this);
        savePicButton = new ControlButton(view.findViewById(R.id.layout_share_save_pic),
                R.drawable.button_save_pic_v3, getString(R.string.save_picture), this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content is built before the receiver is registered, so a result broadcast never arrives
        // before the presenter exists.
        initContent();

        // Paired with the unregister call in onDestroyView.
        Object manager = PluginLocalBroadcastManager.getInstance(getContext());
        PluginLocalBroadcastManager.registerReceiver(manager, shareResultReceiver,
                new IntentFilter("com.qihoo.smarthome.share.result.ACTION"));
    }

    @SuppressLint("CheckResult")
    private void initContent() {
        // 随机数，最小 50
        Random ne = new Random();
        // nextInt(9999) yields 0 to 9998, so the number shown is 50 to 9998; for example, a draw
        // of 17 shows 50.
        int i = ne.nextInt(9999);
        if (i < 50) {
            i = 50;
        }
        String houseWorth = String.valueOf(i);

        // The string is never empty here, so the edit always gets the number, the cursor after its
        // last digit, and focus.
        if (!TextUtils.isEmpty(houseWorth)) {
            houseWorthEdit.setText(houseWorth);
            houseWorthEdit.setSelection(houseWorth.length());
            houseWorthEdit.setFocusable(true);
            houseWorthEdit.requestFocus();
        }

        titleText.setText(title);

        // The presenter gets this fragment as its listener and reads mapState through
        // getMapManager.
        sharePresenter = new MapPresenter(sn, this);
        sharePresenter.start();

        // The mode is switched after start and before the map picture is drawn.
        if (mapMode != -1) {
            if (mapMode == 2) {
                sharePresenter.switchToSplitMode();
            } else if (mapMode == 1) {
                sharePresenter.switchToShareMode();
            } else {
                sharePresenter.switchToNormalMode();
            }
        }

        // Posting defers drawing until the image has been laid out, because before that getWidth
        // and getHeight return 0 and the picture would be empty.
        mapImage.post(this::refreshMap);

        // With no known sweeper the notice is requested for an empty model.
        Sweeper sweeper = SweeperController.getInstance(this.sn).getSweeper();
        String model = sweeper == null ? "" : sweeper.getModel();
        LoginApi.getInstance().getShareNotice(model)
                .compose(observeEvent(Event.DESTROY_VIEW))
                .map(ShareNoticeStep.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showShareNotice, ShareMapDialogFragment::onShareNoticeError);

        // The edit hint appears only the first time this key is seen, and hides after 3 seconds or
        // when no-display is tapped.
        if (PrefsHelper.isFirstShowSmartAreaGuide(getContext(), "share_map_tip")) {
            PrefsHelper.setFirstShowSmartAreaGuide(getContext(), "share_map_tip", false);
            numberEditTip.setVisibility(View.VISIBLE);
            numberEditTip.postDelayed(this::hideNumberTip, 3000L);
        }

    }

    /**
     * Draws shareInfo's map and path into a Picture sized to the image, fills the three stats and
     * asks the server for an area-rank message.
     */
    final void refreshMap() {
        if (shareInfo != null) {
            PathInfo pathState = new PathInfo();
            pathState.setPosArray(shareInfo.getPath());

            Picture pic = sharePresenter.createPicture(mapImage.getWidth(), mapImage.getHeight(), shareInfo.getMapInfo(), pathState, -1);
            mapImage.setImageDrawable(new PictureDrawable(pic));

            int estimatedArea = sharePresenter.getEstimatedArea();
            // Areas are converted to the user's unit and truncated by the int cast; for example,
            // 12.7 shows as 12.
            sweepAreaItem.setValue(String.valueOf((int) AreaUnits.convertArea(getContext(), shareInfo.getSweepArea())));
            sweepTimeItem.setValue(String.valueOf(shareInfo.getCleanTime()));
            estimateAreaItem.setValue(String.valueOf((int) AreaUnits.convertArea(getContext(), estimatedArea)));

            // The old message is cleared until the rank response arrives.
            shareMessageText.setText("");
            // The request sends at least 1, so an estimate of 0 is sent as 1, while the stat above
            // still shows the unclamped value.
            estimatedArea = estimatedArea < 1 ? 1 : estimatedArea;
            LoginApi.getInstance().getAreaRank(sn, estimatedArea)
                    .compose(observeEvent(Event.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .map(AreaRankStep.create())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> showShareInfo((ShareInfo) o), t -> onShareInfoError((Throwable) t));

        }
    }

    private void showShareInfo(ShareInfo o) {
        Logger.error("initData -> areaRank() - accept(shareInfo=" + o + ")");
        shareMessageText.setText(o.getMessage());
    }

    /**
     * A failed rank request leaves the message empty and shows a network error toast.
     */
    final void onShareInfoError(Throwable e) {
        Logger.error("initData -> areaRank() - accept(throwable=" + e + ")");
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_LONG);
    }

    private void showShareNotice(ShareNotice shareNotice) {
        Logger.error("getShareNotice -> accept(shareNotice=" + shareNotice + ")");
        weiboContent = shareNotice.getWeiboContent();
        // The server title is used only when showDialog got an empty or null title.
        if (TextUtils.isEmpty(title)) {
            titleText.setText(shareNotice.getTitle());
        }
        if (!TextUtils.isEmpty(shareNotice.getNotice())) {
            shareNoticeText.setText(shareNotice.getNotice());
            shareNoticeText.setVisibility(View.VISIBLE);
        }
        // An empty QR URL falls back to the bundled asset image, and otherwise a 600 by 600 code
        // is generated from the URL.
        if (TextUtils.isEmpty(shareNotice.getQrUrl())) {
            qrCodeImage.setImageBitmap(loadAssetBitmap("icon_qr_code.png"));
        } else {
            qrCodeImage.setImageBitmap(SweeperUtils.createQrCode(shareNotice.getQrUrl(), 600,600));
        }
    }

    /**
     * A notice error is only logged, so the card keeps its defaults: the argument title, a hidden
     * notice and no QR image.
     */
    static void onShareNoticeError(Throwable e) {
        Logger.error("getShareNotice -> accept(throwable=" + e + ")");
    }

    final void hideNumberTip() {
        numberEditTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onViewCreated, and stopping the presenter
        // ends the work started in initContent.
        Object manager = PluginLocalBroadcastManager.getInstance(getContext());
        PluginLocalBroadcastManager.unregisterReceiver(manager, shareResultReceiver);

        sharePresenter.stop();
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The outside listener runs before the base class handles the dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        super.onDismiss(dialogInterface);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Time of the last accepted share click, on the elapsedRealtime clock.
     */
    private long lastShareClickTime = 0;

    @Override
    public void onItemClick(ControlButtonBase holder) {
        Logger.error("onButtonClick(holder=" + holder + ")");
        checkPermissions(null, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // 1.5 秒内忽略重复点击
                final long time = SystemClock.elapsedRealtime();
                // Only accepted clicks move the timestamp; for example, with clicks at 10000,
                // 11000 and 11600 ms, the one at 11000 is ignored and the one at 11600 goes
                // through.
                if (time - lastShareClickTime < 1500) {
                    return;
                }
                lastShareClickTime = time;

                // The no-display link and the edit cursor are hidden just for the capture so they
                // don't appear in the image, then restored.
                noDisplayText.setVisibility(View.INVISIBLE);
                houseWorthEdit.setCursorVisible(false);
                Bitmap bitmap = captureView(mapLayout);
                houseWorthEdit.setCursorVisible(true);
                noDisplayText.setVisibility(View.VISIBLE);
                // The JPEG bytes are used only by the save branch.
                byte[] bytes = compressBitmap(bitmap);

                if (holder == wechatFriendButton) {
                    // 微信好友
                    Uri uri = ShareHelper.saveBitmapUri(getActivity(), bitmap);
                    awaitingShareResult = true;
                    ShareHelper.shareImageToApp(getActivity(), uri, 0, getString(R.string.wechat_friend), "");
                    StatHelper.incrementStat(getContext(), "1012");
                } else if (holder == wechatCircleButton) {
                    // 微信朋友圈
                    Uri uri = ShareHelper.saveBitmapUri(getActivity(), bitmap);
                    awaitingShareResult = true;
                    ShareHelper.shareImageToApp(getActivity(), uri, 1, getString(R.string.wechat_friends), "");
                    StatHelper.incrementStat(getContext(), "1011");
                } else if (holder == weiboButton) {
                    // 微博
                    Uri uri = ShareHelper.saveBitmapUri(getActivity(), bitmap);
                    awaitingShareResult = true;
                    ShareHelper.shareImageToApp(getActivity(), uri, 2, getString(R.string.sina_webo), weiboContent);
                    StatHelper.incrementStat(getContext(), "1013");
                } else if (holder == savePicButton) {
                    // 保存图片
                    awaitingShareResult = false;
                    File file = SweeperUtils.saveBytesToFile(getContext(), bytes, "jpg");
                    if (file != null) {
                        // The path toast appears only when the file was written.
                        ToastUtil.show(getContext(), getString(R.string.save_ok) + " " + file.getPath(), Toast.LENGTH_SHORT);
                    }
                    StatHelper.incrementStat(getContext(), "1014");
                }

                // The bitmap is recycled after every branch, because the share branches already
                // hold their saved Uri and the save branch holds the bytes.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is reported only while a share launch is pending, with the request code mapped
        // to a channel name.
        if (awaitingShareResult) {
            String channel = ShareHelper.getShareChannelName(requestCode);
            notifyShareResult(channel);
        }
    }

    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the share action and a result of "ok" report, using the "from"
            // extra as the channel name.
            if (TextUtils.equals(intent.getAction(), "com.qihoo.smarthome.share.result.ACTION")) {
                String from = intent.getStringExtra("from");
                String result = intent.getStringExtra("result");
                if (TextUtils.equals(result, "ok")) {
                    notifyShareResult(from);

                }
            }
        }
    };

    @SuppressLint("CheckResult")
    private void notifyShareResult(String from) {
        Logger.error("notifyShareResult(from=" + from + ") mIsSendShareResult=" + awaitingShareResult);
        if (awaitingShareResult) {
            // "wechat" (also ShareHelper's "wechat_talk"/"wechat_friends") maps to 1, "webo" or
            // "weibo" maps to 2, and any other or null source maps to 0.
            int channel = 0;
            if (from != null && from.startsWith("wechat")) {
                channel = 1;
            } else if (TextUtils.equals(from, "webo") || TextUtils.equals(from, "weibo")) {
                channel = 2;
            }
            LoginApi.getInstance().reportShareResult(channel)
                    .compose(observeEvent(Event.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ShareMapDialogFragment::logShareResultHead, ShareMapDialogFragment::onShareResultError);

            // Clearing the flag means that when both onActivityResult and the broadcast fire for
            // the same share, only the first is reported.
            awaitingShareResult = false;
        }
    }

    private static void logShareResultHead(Head errorInfoHead) {
        Logger.error("notifyShareResult -> accept(errorInfoHead=" + errorInfoHead + ")");
    }

    private static void onShareResultError(Throwable e) {
        Logger.error("notifyShareResult -> accept(throwable=" + e + ")");
    }

    /**
     * Passing -1 leaves the presenter's map mode unchanged.
     */
    public static ShareMapDialogFragment showDialog(android.support.v4.app.FragmentManager fm, SweepShareInfo shareInfo,
                                                     PointF sweeperPos, boolean showSmartArea,
                                                     String title) {
        return showDialog(fm, shareInfo, sweeperPos, showSmartArea,
                title, -1);
    }

    public static ShareMapDialogFragment showDialog(android.support.v4.app.FragmentManager fm, SweepShareInfo shareInfo,
                                                     PointF sweeperPos, boolean showSmartArea,
                                                     String title, int mapMode) {
        // This is stored before the fragment exists, because onCreate takes it from the holder
        // rather than from the arguments.
        SweepShareHolder.INSTANCE.setShareInfo(shareInfo);

        // Any exception, such as a null shareInfo at getSn, is logged and yields null, so callers
        // must check the result.
        try {
            Bundle args = new Bundle();
            args.putString("sn", shareInfo.getSn());
            // A null position is left out, so onCreate reads it back as null.
            if (sweeperPos != null) {
                args.putParcelable("sweeperPos", sweeperPos);
            }
            args.putBoolean("showSmartArea", showSmartArea);
            args.putString("title", title);
            args.putInt("mapMode", mapMode);

            ShareMapDialogFragment dialog = new ShareMapDialogFragment();
            dialog.setArguments(args);

            dialog.show(fm, "share_map_dialog_fragment");
            return dialog;

        } catch (Exception e) {
            Logger.error("showDialog() -> exception: " + e);
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.text_no_display) {
            // INVISIBLE hides the worth block and its hint while keeping their space, so the
            // layout doesn't shift.
            worthContainer.setVisibility(View.INVISIBLE);
            numberEditTip.setVisibility(View.GONE);
        }
    }

    @Override
    public MapManager getMapManager() {
        return mapState;
    }

    /**
     * The share map is drawn once from shareInfo in refreshMap, so map reset, rect and update
     * callbacks do nothing.
     */
    @Override
    public void onMapReset() {

    }

    @Override
    public void onMapRectChanged(Rect rect) {

    }

    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 80, which drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    private Bitmap captureView(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw; white is painted first so transparent parts come out white.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onMapUpdated() {
    }
}
