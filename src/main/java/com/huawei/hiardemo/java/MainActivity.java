/*
 * Runs an AR flow in which the user first points the camera at a sweeper, then at the floor, and
 * then picks a target spot; it broadcasts the sweeper pose and the target point as JSON. onResume
 * creates and configures the AR session once and resumes it. The GL renderer callbacks then draw
 * the camera background, point cloud, planes and the placed model on every frame. While in
 * SweeperDetecting, each frame sends the preview image to ArPoseClient and polls it for a pose.
 * Touch gestures are queued on the UI thread and consumed one per frame on the GL thread. All
 * state changes go through enterState, which posts the matching UI update to the main thread.
 */
package com.huawei.hiardemo.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Image;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hiar.ARAnchor;
import com.huawei.hiar.ARCamera;
import com.huawei.hiar.ARCameraIntrinsics;
import com.huawei.hiar.ARConfigBase;
import com.huawei.hiar.AREnginesApk;
import com.huawei.hiar.AREnginesSelector;
import com.huawei.hiar.ARFrame;
import com.huawei.hiar.ARHitResult;
import com.huawei.hiar.ARLightEstimate;
import com.huawei.hiar.ARPlane;
import com.huawei.hiar.ARPoint;
import com.huawei.hiar.ARPointCloud;
import com.huawei.hiar.ARPose;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.ARTrackable;
import com.huawei.hiar.ARWorldTrackingConfig;
import com.huawei.hiar.exceptions.ARUnSupportedConfigurationException;
import com.huawei.hiar.exceptions.ARUnavailableClientSdkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableDeviceNotCompatibleException;
import com.huawei.hiar.exceptions.ARUnavailableEmuiNotCompatibleException;
import com.huawei.hiar.exceptions.ARUnavailableServiceApkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableServiceNotInstalledException;
import com.huawei.hiar.exceptions.ARUnavailableUserDeclinedInstallationException;
import com.huawei.hiardemo.java.arpose.ArPoseClient;
import com.huawei.hiardemo.java.arpose.CameraPermissionHelper;
import com.huawei.hiardemo.java.arpose.DisplayRotationHelper;
import com.huawei.hiardemo.java.b.PlaneRenderer;
import com.huawei.hiardemo.java.b.PointCloudRenderer;
import com.huawei.hiardemo.java.b.VirtualObjectRenderer;
import com.huawei.hiardemo.java.b.BackgroundRenderer;
import com.huawei.hiardemo.java.c.ARUtils;
import com.huawei.hiardemo.java.c.FileLogger;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AR扫地开始页面
 */
public class MainActivity extends com.qihoo360.replugin.loader.a.a_2 implements
        GLSurfaceView.Renderer {

    /**
     * AR Engine会话对象
     */
    private ARSession arSession;

    /**
     * 用于计算扫地机位姿的客户端
     */
    private ArPoseClient sweepTracker;
    /**
     * Wall-clock milliseconds at which the last sweeper pose result was accepted, not the capture
     * time of the image. It is sent both inside the JSON and as the "timestamp" intent extra.
     */
    private long sweepTimestamp;

    //是否已经请求安装AR Engine
    private boolean installRequested;

    /**
     * Turns raw touches on the surface view into GestureEvents for the queue that the GL thread
     * drains.
     */
    private GestureDetector gestureDetector;

    /**
     * Paused and resumed together with the session, told the surface size, and asked every frame
     * to update the session before ARSession.update.
     */
    private DisplayRotationHelper displayHelper;

    /**
     * Renders continuously with this activity as its renderer, so onDrawFrame keeps polling
     * detection even when nothing moves.
     */
    private GLSurfaceView surfaceView;

    /**
     * Its texture id is handed to the session every frame so the camera image lands in the texture
     * it draws; its floor mode is switched on only in the two floor-detecting states.
     */
    private final BackgroundRenderer backgroundRenderer = new BackgroundRenderer(this);

    /**
     * Loads its model in onSurfaceCreated, draws every tracked RenderState, and also hit-tests
     * screen touches against those objects.
     */
    private final VirtualObjectRenderer virtualObjectRenderer = new VirtualObjectRenderer();

    /**
     * Draws planes only in the floor and anchor states, and only while at least one plane is
     * usable relative to sweepPose.
     */
    private final PlaneRenderer planeRenderer = new PlaneRenderer(this);

    /**
     * Point cloud is drawn in every state before AnchorSetup and hidden once a target has been
     * sent.
     */
    private final PointCloudRenderer pointCloudRenderer = new PointCloudRenderer();

    /**
     * Colour given to objects whose hit trackable is neither an ARPoint nor an ARPlane; every such
     * object gets this same static array.
     */
    private static final float[] defaultColor = new float[]{0f, 0f, 0f, 0f};

    // 当前配置的语义模式，0表示不支持
    private int semanticMode = 0;

    /**
     * Largest allowed absolute difference in height (ty) between the clicked pose and the sweeper
     * pose. Example: sweeper ty -1.20 and click ty -1.30 give 0.10, which is within the limit, so
     * the JSON is sent; a click at -1.40 gives 0.20, so nothing is sent.
     */
    private static final float pointDiff = 0.15f;

    // 手势事件队列，容量为2
    private final ArrayBlockingQueue<GestureEvent> gestureQueue = new ArrayBlockingQueue<GestureEvent>(2);

    // 渲染列表
    private final ArrayList<RenderState> virtualObjects = new ArrayList();

    /**
     * Set by selectVirtualObject. While non-null, a type-2 gesture places nothing, and type-3 and
     * type-5 gestures act on this object.
     */
    private RenderState selectedObject = null;

    /**
     * Cleared at the start of onResume. A non-null value makes handleSessionError show a toast and
     * abort resuming.
     */
    private String errorMessage = null;

    private TextView titleText;

    private ImageView closeButton;

    private TextView hintText;

    /**
     * Whole scan overlay; hidden when floor detection begins.
     */
    private RelativeLayout scanAllLayout;

    private View scanTopLayout;

    /**
     * Its height minus the scan line's height gives the distance the scan line animation travels.
     */
    private RelativeLayout scanCenterLayout;

    private View scanBottomLayout;

    private ImageView scanLine;

    /**
     * Fades in and then out on success, and that animation's end moves the flow on to floor
     * detection.
     */
    private ImageView recognizeSuccessImage;

    /**
     * Shown from FloorDetecting onward, once the scan overlay is gone.
     */
    private View titleShadow;

    /**
     * Zero until measured in onWindowFocusChanged; the scan line handler keeps re-posting every
     * 333 ms until it is positive.
     */
    private int scanLineDistance = 0;

    //识别到的扫地机位姿
    private ARPose sweepPose;

    //点击点的位姿
    private ARPose clickPose;

    /**
     * Written from the GL thread (pose result, plane checks, hit handling), from the main thread
     * (animation end, close broadcast) and from lifecycle callbacks, always through enterState.
     */
    private ARState state = ARState.AREngineNotStart;

    // 从Intent中读取的sweep_count，默认为1
    private int sweepCount = 1;

    /**
     * Flow order: NotStart, then SweeperDetecting on resume, SweeperDetected when a pose arrives,
     * FloorDetecting when the success animation ends, FloorDetected while a usable plane exists
     * (with a fall back to FloorDetecting if it is lost), AnchorSetup after the broadcast, and
     * AnchorSentAlready on the close broadcast; onPause returns to NotStart.
     */
    private enum ARState {
        AREngineNotStart,
        SweeperDetecting,
        SweeperDetected,
        FloorDetecting,
        FloorDetected,
        AnchorSetup,
        AnchorSentAlready
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it moves the flow to its final state,
     * which shows the close button.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLogger.log(MainActivity.this,"MainActivity__onReceive__action==" + action + "\n");
            // The action is checked again even though the registration filter uses the same action
            // string.
            if (TextUtils.equals(action, "com.qihoo.smarthome.ar.close.ACTION")) {
                enterState(ARState.AnchorSentAlready);
                FileLogger.log(MainActivity.this,"MainActivity__onReceive__enterState(ARState.AnchorSentAlready)\n");
            }
        }
    };

    /**
     * bindViews runs first because the later steps and the scan-line measurement rely on the bound
     * views and the sweep_count extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();

        displayHelper = new DisplayRotationHelper(this);

        // Every callback returns true. If onDown returned false, the touch listener would report
        // the DOWN as unhandled and the view would stop getting the rest of that gesture.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                queueGestureEvent(GestureEvent.singleTapUp(event));
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                queueGestureEvent(GestureEvent.down(event));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent now, float disX, float disY) {
                queueGestureEvent(GestureEvent.scroll(start, now, disX, disY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent now, float disX, float disY) {
                queueGestureEvent(GestureEvent.fling(start, now, disX, disY));
                return true;
            }
        });

        surfaceView = findViewById(R.id.surfaceview);
        // The detector's result is the touch listener's result, so only gestures it handles are
        // consumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Set up renderer.
        surfaceView.setPreserveEGLContextOnPause(true);
        // The EGL version and config chooser must be set before setRenderer, which GLSurfaceView
        // requires.
        surfaceView.setEGLContextClientVersion(2);
        // Eight bits each for RGBA, a 16-bit depth buffer and no stencil buffer.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // Alpha used for plane blending.
        surfaceView.setRenderer(this);
        // Continuous mode calls onDrawFrame repeatedly, which drives pose polling, plane checks
        // and gesture handling.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // Starting as false lets the first onResume ask AREnginesApk to prompt for installation.
        installRequested = false;

        // 接收关闭广播
        LocalBroadcastHelper.getInstance(getApplicationContext()).registerReceiver(closeReceiver,new IntentFilter("com.qihoo.smarthome.ar.close.ACTION"));
    }

    /**
     * The session is built only while arSession is null. Returning early for an install request or
     * a missing permission leaves it null, so the next onResume tries again from the start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Exception exception = null;
        errorMessage = null;
        if (arSession == null) {
            try {
                // The availability value is a bit set; a non-zero AND with the supported flag
                // means the engine is usable on this device.
                if ((AREnginesSelector.checkAllAvailableEngines(this).getKeyValues()&
                        AREnginesSelector.AREnginesAvaliblity.HWAR_ENGINE_SUPPORTED.getKeyValues()) != 0) {
                    // 设备支持时使用华为AR Engine
                    AREnginesSelector.setAREngine(AREnginesSelector.AREnginesType.HWAR_ENGINE);

                    Logger.debug("onResume isInstallRequested:" + installRequested);
                    // On a resume after an install was already requested, false is passed so the
                    // user is not prompted a second time; INSTALL_REQUESTED returns before any
                    // session is created.
                    switch (AREnginesApk.requestInstall(this,!installRequested)) {
                        case INSTALL_REQUESTED:
                            Logger.debug("onResume INSTALL_REQUESTED");
                            installRequested = true;
                            return;
                        default:
                            break;
                    }

                    // 相机权限请求
                    if (!CameraPermissionHelper.hasCameraPermission(this)) {
                        CameraPermissionHelper.requestCameraPermission(this);
                        return;
                    }

                    arSession = new ARSession(this);
                    ARWorldTrackingConfig config = new ARWorldTrackingConfig(arSession);
                    config.setPlaneFindingMode(ARConfigBase.PlaneFindingMode.HORIZONTAL_ONLY);

                    // Zero means no semantic mode is supported, so the config is left unchanged
                    // and semanticMode stays 0.
                    int mode = arSession.getSupportedSemanticMode();
                    Logger.debug("onResume supportedSemanticMode:" + mode);
                    if (mode != 0) {
                        Logger.debug("onResume supported mode:" + mode);
                        config.setSemanticMode(mode);
                        // The config's own value is stored rather than the requested one, so
                        // semanticMode reflects what the config accepted.
                        semanticMode = config.getSemanticMode();
                        Logger.debug("onResume supportedSemanticMode:" + semanticMode);
                    }

                    arSession.configure(config);
                } else {
                    errorMessage = "This device does not support Huawei AR Engine ";
                }

            } catch (Exception e) {
                exception = e;
                setErrorFromException(e);
            }
            //若因报错无法创建实例，则弹框提示用户，并不再执行后续操作
            if(!handleSessionError(exception)){
                return;
            }
        }

        // Reached both for a new session and for one kept from an earlier resume.
        arSession.resume();
        surfaceView.onResume();
        displayHelper.onResume();

        // onPause resets the state to AREngineNotStart, so every resume after a pause restarts at
        // sweeper detection and earlier progress in the flow is lost.
        if(state == ARState.AREngineNotStart) {
            enterState(ARState.SweeperDetecting);
            FileLogger.log(this,"MainActivity__onResume__enterState(ARState.SweeperDetecting)\n");
        }

        // 初始化并启动位姿计算客户端
        if (sweepTracker == null) {
            sweepTracker = new ArPoseClient();
        }
        if (sweepTracker != null) {
            // A token is requested on every resume, including when the client already exists.
            sweepTracker.requestAppToken();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is paused if no session was ever created, for example when permission was
        // missing.
        if (arSession != null) {
            displayHelper.onPause();
            surfaceView.onPause();
            arSession.pause();
            // This reset is what makes the next onResume restart at SweeperDetecting.
            enterState(ARState.AREngineNotStart);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot fire on a destroyed activity.
        LocalBroadcastHelper.getInstance(getApplicationContext()).unregisterReceiver(closeReceiver);
        if (arSession != null) {
            //关闭AR Engine服务
            arSession.stop();
            arSession = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] results) {
        // The passed arrays are ignored; the real permission is checked again. If it is still
        // missing, the activity finishes, and it opens the app settings first when the system will
        // no longer show the rationale.
        if (!CameraPermissionHelper.hasCameraPermission(this)) {
            Toast.makeText(this, "This application needs camera permission.", Toast.LENGTH_LONG).show();

            if (!CameraPermissionHelper.shouldShowRationale(this)) {
                // 用户已选择不再提示时打开应用设置
                CameraPermissionHelper.openAppSettings(this);
            }
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Measured only once, because the heights are non-zero only after layout. Example: a 1080
        // px centre area and a 20 px line give 1060 px of travel.
        if(scanLineDistance == 0){
            scanLineDistance = scanCenterLayout.getHeight() - scanLine.getHeight();
        }
    }

    /**
     * Runs on the GL thread, which is why every GL-backed renderer is created here rather than in
     * onCreate.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

        // Exceptions are only logged, so frames are still drawn afterwards with whatever was
        // created before the failure.
        try {
            backgroundRenderer.createOnGlThread(this);
            virtualObjectRenderer.loadModel(this, "clean.obj","clean.png");
            virtualObjectRenderer.setMaterial(0f, 3.5f, 1f, 6f);
            planeRenderer.createOnGlThread(this, "trigrid.png");
            pointCloudRenderer.createOnGlThread(this);
        } catch (IOException e) {
            Logger.error("onSurfaceCreated Failed to read plane texture");
        } catch (Exception e) {
            Logger.error("onSurfaceCreated Failed to create renderer on GL thread");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport, the rotation helper and the object renderer all receive the same surface
        // size.
        GLES20.glViewport(0, 0, width, height);
        displayHelper.onSurfaceChanged(width, height);
        virtualObjectRenderer.setScreenSize(width, height);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDrawFrame(GL10 gl) {

        // Clearing happens before the session check, so a frame without a session shows only the
        // clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (arSession == null) {
            return;
        }

        // Done before update so the session sees the current rotation and viewport.
        displayHelper.updateSessionIfNeeded(arSession);

        try {
            // The texture id is set before update so the new camera image goes into the texture
            // the background renderer draws.
            arSession.setCameraTextureName(backgroundRenderer.getTextureId());

            ARFrame arFrame = arSession.update();
            ARCamera arCamera = arFrame.getCamera();

            // Pose requests go out only in this state; later states reuse the stored sweepPose.
            if (state == ARState.SweeperDetecting) {
                updateObjectPose(arFrame,arCamera);
            }

            Logger.debug("onDrawFrame before handle gesture virtual objects size: " + virtualObjects.size());
            // At most one queued gesture is handled per frame, before anything is drawn.
            handleGestureEvent(arFrame, arCamera);
            Logger.debug("onDrawFrame after handle gesture virtual objects size: " + virtualObjects.size());

            backgroundRenderer.draw(arFrame);


            // When tracking is paused, only the camera background is drawn; the point cloud,
            // planes and objects are skipped.
            if (arCamera.getTrackingState() == ARTrackable.TrackingState.PAUSED) {
                return;
            }

            float[] projmtx = new float[16];
            // The near and far clip planes here match the ones used in handleGestureEvent, so
            // hit-tests and drawing share one projection.
            arCamera.getProjectionMatrix(projmtx, 0, 0.1f, 100.0f);

            float[] viewmtx = new float[16];
            arCamera.getViewMatrix(viewmtx, 0);

            // Compute lighting from average intensity of the image.

            float lightDiff = 1.0f;

            ARLightEstimate lightEstimate = arFrame.getLightEstimate();
            if (lightEstimate.getState() != ARLightEstimate.State.NOT_VALID) {
                lightDiff = lightEstimate.getPixelIntensity();
            }

            drawCloudAndPlanes(arFrame, viewmtx, projmtx, arCamera);

            // An iterator is used so objects with STOPPED anchors can be removed during the loop.
            // Objects without an anchor are skipped, and PAUSED anchors are kept but not drawn.
            Iterator<RenderState> virtualObjIter = virtualObjects.iterator();
            while (virtualObjIter.hasNext()) {
                RenderState object = virtualObjIter.next();

                if (object.getAnchor() == null) {
                    continue;
                }
                if (object.getAnchor().getTrackingState() == ARTrackable.TrackingState.STOPPED) {
                    virtualObjIter.remove();
                    continue;
                }

                if (object.getAnchor().getTrackingState() == ARTrackable.TrackingState.TRACKING) {
                    virtualObjectRenderer.draw(viewmtx, projmtx, lightDiff, object);
                }
            }

        } catch (Throwable t) {
            Logger.error("onDrawFrame Exception on the OpenGL thread t=="+ t.toString());
        }
    }

    /**
     * 根据预览图像识别扫地机位姿
     *
     * @param arFrame
     * @param arCamera
     * @throws JSONException
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void updateObjectPose(ARFrame arFrame, ARCamera arCamera) throws JSONException {
        // The camera pose is part of the request, so frames without tracking are skipped and tried
        // again next frame.
        if (arCamera.getTrackingState() != ARTrackable.TrackingState.TRACKING) {
            // Camera Not Tracking.
            Logger.info("updateObjectPose not in tracking state");
            return;
        }

        if (sweepTracker == null) {
            return;
        }

        // The preview image, the intrinsics, the display rotation and the camera pose as a matrix
        // form one request. The result is read right after sending it.
        Image arImage = arFrame.acquirePreviewImage();
        ARCameraIntrinsics arCamIntrinsics = arCamera.getCameraImageIntrinsics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        float[] poseMatrix = ArPoseClient.poseToMatrix(arCamera.getPose());
        sweepTracker.sendPoseRequest(rotation, arImage, arCamIntrinsics, poseMatrix);
        ArPoseClient.PoseResult poseResult = sweepTracker.getPoseResult();
        // 未获得结果
        if (poseResult == null) {
            return;
        }

        // 成功获得结果
        sweepPose = ArPoseClient.matrixToPose(poseResult.pose);
        sweepTimestamp = System.currentTimeMillis();

        FileLogger.log(this,"MainActivity__updateObjectPose__mSweepPose==" + sweepPose.toString() + "\n");
        FileLogger.log(this,"MainActivity__updateObjectPose__mSweepTimestamp==" + sweepTimestamp + "\n");

        // State is checked before switching, so later pose updates do not replay the success UI.
        if(state == ARState.SweeperDetecting) {
            enterState(ARState.SweeperDetected);
            FileLogger.log(this, "MainActivity__updateObjectPose__enterState(ARState.SweeperDetected)\n");
        }
    }

    /**
     * 显示toast和错误信息在界面上
     */
    private void showToast(final String message) {
        // 回到主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from the GL thread, so the toast is posted to the main thread; an empty
                // or null message shows nothing.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 界面控件初始化
     */
    private void bindViews() {
        // Every view is bound here, and these fields are used by enterState and the scan-line code
        // later.
        titleText = findViewById(R.id.tv_title_ar);
        closeButton = findViewById(R.id.iv_close_ar);
        hintText = findViewById(R.id.tv_hint_ar);
        scanAllLayout = findViewById(R.id.ly_scan_all_layout);
        scanTopLayout = findViewById(R.id.scan_top_layout);
        scanCenterLayout = findViewById(R.id.rl_scan_center_layout);
        scanBottomLayout = findViewById(R.id.scan_bottom_layout);
        scanLine = findViewById(R.id.iv_scan_line);
        recognizeSuccessImage = findViewById(R.id.iv_recognize_success);
        titleShadow = findViewById(R.id.title_shadow);

        findViewById(R.id.iv_back_ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        // Puts a square of screen width in the middle of the screen. Example: 1080x2340 gives
        // (2340-1080)/2 = 630 px above and below, and the scan line starts 630 px down.
        int topHeight = (metrics.heightPixels - windowWidth) / 2;
        // top
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) scanTopLayout.getLayoutParams();
        topParams.height = topHeight;
        scanTopLayout.setLayoutParams(topParams);
        // bottom
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) scanBottomLayout.getLayoutParams();
        bottomParams.height = topHeight;
        scanBottomLayout.setLayoutParams(bottomParams);
        // line
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) scanLine.getLayoutParams();
        lineParams.topMargin = topHeight;
        scanLine.setLayoutParams(lineParams);

        // Stays at 1 unless the launching intent carries sweep_count; the value is sent in the
        // JSON.
        if (getIntent().hasExtra("sweep_count")) {
            sweepCount = getIntent().getIntExtra("sweep_count", 1);
        }
    }

    /**
     * 状态切换，更新界面
     */
    private void enterState(ARState intoState) {
        // Setting the same state again does nothing. The field changes at once on the calling
        // thread, while the views are updated later on the main thread.
        if (state != intoState) {
            state = intoState;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case SweeperDetecting:
                            // Floor mode is on only in FloorDetecting and FloorDetected, and every
                            // other case turns it off.
                            backgroundRenderer.setFloorMode(false);
                            titleText.setText(getResources().getString(R.string.title_step_one));
                            hintText.setVisibility(View.GONE);
                            recognizeSuccessImage.setVisibility(View.GONE);
                            showScanLine();
                            break;

                        case SweeperDetected:
                            backgroundRenderer.setFloorMode(false);
                            hintText.setVisibility(View.GONE);
                            recognizeSuccessImage.setVisibility(View.VISIBLE);
                            hideScanLine();
                            // The success animation chain ends by entering FloorDetecting.
                            playSuccessAnimation();
                            break;

                        case FloorDetecting:
                            backgroundRenderer.setFloorMode(true);
                            titleText.setText(getResources().getString(R.string.title_step_two));
                            hintText.setText(getResources().getString(R.string.recognizing_the_floor));
                            hintText.setVisibility(View.VISIBLE);
                            // The scan overlay stays hidden from here on; only SweeperDetecting's
                            // scan line uses it.
                            scanAllLayout.setVisibility(View.GONE);
                            recognizeSuccessImage.setVisibility(View.GONE);
                            titleShadow.setVisibility(View.VISIBLE);
                            break;

                        case FloorDetected:
                            backgroundRenderer.setFloorMode(true);
                            titleText.setText(getResources().getString(R.string.title_step_three));
                            hintText.setVisibility(View.GONE);
                            break;

                        case AnchorSetup:
                            backgroundRenderer.setFloorMode(false);
                            titleText.setText(getResources().getString(R.string.title_end));
                            hintText.setText(getResources().getString(R.string.cmd_sending));
                            hintText.setVisibility(View.VISIBLE);
                            break;

                        case AnchorSentAlready:
                            backgroundRenderer.setFloorMode(false);
                            titleText.setText(getResources().getString(R.string.title_end));
                            hintText.setText(getResources().getString(R.string.send_cmd_cleaning));
                            hintText.setVisibility(View.VISIBLE);
                            // The close button appears only in this final state; the back button
                            // works in every state.
                            closeButton.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 播放识别成功动画
     */
    private void playSuccessAnimation() {
        // Second half of the chain: a 666 ms fade-out whose end moves the flow to FloorDetecting.
        final AlphaAnimation transparentAnimation = new AlphaAnimation(1, 0);
        transparentAnimation.setDuration(666);
        transparentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enterState(ARState.FloorDetecting);
                FileLogger.log(MainActivity.this,"MainActivity__onAnimationEnd__enterState(ARState.FloorDetecting)\n");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // First half: a 1200 ms decelerating fade-in that starts the fade-out when it ends, so
        // floor detection begins about 1.9 s after the sweeper is found.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1200);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recognizeSuccessImage.startAnimation(transparentAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        recognizeSuccessImage.startAnimation(alphaAnimation);
    }

    /**
     * 加入队列管理gestureEvent
     */
    private void queueGestureEvent(GestureEvent gestureEvent) {
        // This has to be non-blocking since we never want these touch events to pile up.
        gestureQueue.offer(gestureEvent);
    }

    /**
     * 绘制点云和识别到的平面
     *
     * @param arFrame
     * @param viewmtx
     * @param projmtx
     * @param arCamera
     */
    private void drawCloudAndPlanes(ARFrame arFrame, float[] viewmtx, float[] projmtx, ARCamera arCamera) {
        // 显示点云图
        if (state != ARState.AnchorSetup && state != ARState.AnchorSentAlready) {
            // The point cloud is acquired, uploaded, drawn and released within one frame.
            ARPointCloud arPointCloud = arFrame.acquirePointCloud();
            pointCloudRenderer.update(arPointCloud);
            pointCloudRenderer.draw(viewmtx, projmtx);
            arPointCloud.release();
        }

        // Plane usability is checked only from floor detection onward, because it is measured
        // against sweepPose.
        if (state == ARState.FloorDetecting || state == ARState.FloorDetected
                || state == ARState.AnchorSetup || state == ARState.AnchorSentAlready) {
            boolean noPlacingArea = true;
            Collection<ARPlane> allPlanes = arSession.getAllTrackables(ARPlane.class);
            // 用于判断平面是否在可放置区域
            if (allPlanes != null) {
                // The loop does not stop at the first match; one usable plane is enough to clear
                // noPlacingArea.
                for (ARPlane plane : allPlanes) {
                    if (ARUtils.isPlaneUsable(plane, sweepPose)) {
                        noPlacingArea = false;
                    }
                }
            }
            // This switches between FloorDetecting and FloorDetected in both directions, so the
            // placement step is available only while a usable plane is visible.
            if (!noPlacingArea) {
                // 如果有可放置区域，则显示平面图纹理
                if (state == ARState.FloorDetecting) {
                    enterState(ARState.FloorDetected);
                    FileLogger.log(MainActivity.this,"MainActivity__drawCloudAndPlanes__enterState(ARState.FloorDetected)\n");
                }

                // Planes are drawn relative to sweepPose, and drawing continues after the target
                // is sent.
                planeRenderer.drawPlanes(allPlanes
                        , arCamera.getDisplayOrientedPose()
                        , projmtx
                        , sweepPose);
            } else {
                // 没有可放置区域，则重新进入地面识别状态
                if (state == ARState.FloorDetected) {
                    enterState(ARState.FloorDetecting);
                    FileLogger.log(MainActivity.this,"MainActivity__drawCloudAndPlanes__enterState(ARState.FloorDetecting)\n");
                }
            }
        }
    }

    /**
     * 处理手势事件
     *
     * @param arFrame
     * @param arCamera
     */
    private void handleGestureEvent(ARFrame arFrame, ARCamera arCamera) {
        // Handle taps. Handling only one tap per frame, as taps are usually low frequency
        // compared to frame rate.
        GestureEvent gesture = gestureQueue.poll();
        // An empty queue means there is no gesture to handle this frame.
        if (gesture == null) {// No gesture
            return;
        }

        // The polled event is discarded when the camera is not tracking; it is not put back.
        if (arCamera.getTrackingState() != ARTrackable.TrackingState.TRACKING) {
            return;
        }

        // The matrices are rebuilt here with the same clip planes as onDrawFrame, so object
        // hit-tests match what is drawn.
        float[] projmtx = new float[16];
        arCamera.getProjectionMatrix(projmtx, 0, 0.1f, 100.0f);

        float[] viewmtx = new float[16];
        arCamera.getViewMatrix(viewmtx, 0);

        // The numeric type comes from GestureEvent.getType; type 4 is consumed with no effect.
        switch (gesture.getType()) {
            case 1:
                // 选择虚拟对象
                selectVirtualObject(viewmtx, projmtx, gesture);
                break;
            case 2:
                // Placing works only in FloorDetected and only when nothing is selected. A miss
                // shows a hint toast, and a hit places the object and may send the broadcast.
                if(state == ARState.FloorDetected) {
                    if (selectedObject != null) {
                        Logger.debug("handleGestureEvent SINGLETAPUP mSelectedObj is not empty");
                        return;
                    }
                    // The hit-test is limited relative to sweepPose, so touches outside the usable
                    // area return null.
                    ARHitResult arHitResult = ARUtils.findHitResult(arFrame, arCamera, gesture.getEvent(), sweepPose);

                    if (arHitResult == null) {
                        showToast(getResources().getString(R.string.click_unrecognized_hint));
                    } else {
                        // 放置虚拟对象
                        addVirtualObject(arHitResult);
                    }
                }
                break;
            case 3:
                // Moving needs a selected object and FloorDetected. The object gets a new anchor
                // at the hit of the gesture's current event, and a miss leaves it in place.
                if(state == ARState.FloorDetected) {
                    if (selectedObject == null) {
                        Logger.debug("handleGestureEvent SCROLL mSelectedObj is not empty");
                        return;
                    }

                    ARHitResult arHitResult = ARUtils.findHitResult(arFrame, arCamera, gesture.getCurrentEvent(), sweepPose);

                    if (arHitResult != null) {
                        ARAnchor arAnchor = arHitResult.createAnchor();
                        selectedObject.setAnchor(arAnchor);
                    }
                }
                break;
            case 4:
                break;
            // Applies the gesture delta to the selected object in any state.
            case 5:
                // 拖动物体移动模块
                if (selectedObject == null) {
                    Logger.debug("handleGestureEvent DOUBLE_MOVE mSelectedObj is not empty");
                    return;
                }

                selectedObject.moveBy(gesture.getDelta());
                break;
            default:
                Logger.error("handleGestureEvent unknown motion event type, and do nothing.");
                break;
        }
    }

    /**
     * 根据点击位置（note：屏幕位置）选择渲染对象
     *
     * @param cameraView 相机视角
     * @param projmtx 投影矩阵
     * @param gestureEvent 手势事件，只关注点击位置
     */
    private void selectVirtualObject(float[] cameraView, float[] projmtx, GestureEvent gestureEvent) {
        // The previous selection is always cleared first, so a gesture that hits no object leaves
        // nothing selected.
        if (selectedObject != null) {
            selectedObject.setSelected(false);
            selectedObject = null;
        }

        // Objects are tested in list order and the first hit wins.
        for (int i = 0; i < virtualObjects.size(); i++) {
            RenderState object = virtualObjects.get(i);

            // 查看对象是否被点击
            if (virtualObjectRenderer.isHit(cameraView, projmtx, object, gestureEvent.getEvent())) {
                object.setSelected(true);
                selectedObject = object;
                break;
            }
        }
    }

    /**
     * Keeps at most one object: with one present, index 0 is removed before the new one is added.
     * The colour depends on the kind of trackable hit, as 0 to 255 RGBA values.
     */
    private void addVirtualObject(ARHitResult hitResult) {
        // 当前默认设定只有1个渲染对象
        if (virtualObjects.size() >= 1) {
            // 移除旧
            virtualObjects.remove(0);
        }

        ARTrackable trackable = hitResult.getTrackable();
        float[] color;

        if (trackable instanceof ARPoint) {
            color = new float[]{66.0f, 133.0f, 244.0f, 255.0f};
        } else if (trackable instanceof ARPlane) {
            color = new float[]{139.0f, 195.0f, 74.0f, 255.0f};
        } else {
            color = defaultColor;
        }
        // The object is anchored at the hit pose, so it follows that spot as tracking improves.
        RenderState renderState = new RenderState(hitResult.createAnchor(), color);
        virtualObjects.add(renderState);

        // Placing an object is also the step that may send the target to the receiver.
        handleHitResult(hitResult);
    }

    /**
     * 获取最终点击结果并发送数据
     *
     * @param hitResult
     */
    private void handleHitResult(ARHitResult hitResult) {
        // Stored even when nothing is sent, because buildAnchorJson reads this field.
        clickPose = hitResult.getHitPose();

        FileLogger.log(MainActivity.this, "MainActivity__handleHitResult__mClickPose==" + clickPose.toString() + "\n");
        // Both poses are needed: sweepPose supplies the origin and clickPose the target.
        if(clickPose != null && sweepPose != null) {
            FileLogger.log(MainActivity.this, "MainActivity__handleHitResult__mClickPose.ty()==" + clickPose.ty() + "\n");
            FileLogger.log(MainActivity.this, "MainActivity__handleHitResult__mSweepPose.ty()==" + sweepPose.ty() + "\n");

            // The sign is ignored below, so a click above or below the sweeper by up to 0.15 is
            // accepted.
            float difference = clickPose.ty() - sweepPose.ty();
            FileLogger.log(MainActivity.this, "MainActivity__handleHitResult__difference==" + difference + "\n");

            if (Math.abs(difference) <= pointDiff) {
                // An empty string means building the JSON failed, and nothing is broadcast.
                String jsonString = buildAnchorJson();
                FileLogger.log(MainActivity.this, "MainActivity__handleHitResult__jsonString==" + jsonString + "\n");

                if (!TextUtils.isEmpty(jsonString)) {
                    Intent intent = new Intent();
                    // Receivers get the JSON under "jsonstr" and the pose time under "timestamp"
                    // through the local broadcast helper.
                    intent.setAction("com.qihoo.smarthome.ar.mode.ACTION");
                    intent.putExtra("jsonstr", jsonString);
                    intent.putExtra("timestamp", sweepTimestamp);
                    FileLogger.log(MainActivity.this,"MainActivity__handleHitResult__sendBroadcast__jsonString==" + jsonString + "\n");
                    LocalBroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(intent);

                    // Leaving FloorDetected also stops later type-2 gestures from placing or
                    // sending again.
                    if (state == ARState.FloorDetected) {
                        enterState(ARState.AnchorSetup);
                        FileLogger.log(MainActivity.this,"MainActivity__handleHitResult__enterState(ARState.AnchorSetup)\n");
                    }
                }
            }
        }
    }

    /**
     * 设置错误提示信息，根据不同的异常返回结果提示用户不同的错误
     *
     * @param e
     */
    private void setErrorFromException(Exception e) {
        // The first matching instanceof picks the message. Every path sets a non-null message, so
        // any exception makes handleSessionError abort.
        if (e instanceof ARUnavailableServiceNotInstalledException) {
            errorMessage = "Please install HuaweiARService.apk";
        } else if (e instanceof ARUnavailableServiceApkTooOldException) {
            errorMessage = "Please update HuaweiARService.apk";
        } else if (e instanceof ARUnavailableClientSdkTooOldException) {
            errorMessage = "Please update this app";
        } else if (e instanceof ARUnavailableDeviceNotCompatibleException) {
            errorMessage = "This device does not support Huawei AR Engine ";
        } else if (e instanceof ARUnavailableEmuiNotCompatibleException) {
            errorMessage = "Please update EMUI version";
        } else if (e instanceof ARUnavailableUserDeclinedInstallationException) {
            errorMessage = "Please agree to install!";
        } else if (e instanceof ARUnSupportedConfigurationException) {
            errorMessage = "The configuration is not supported by the device!";
        } else {
            errorMessage = "exception throwed";
        }

    }

    /**
     * 依据错误信息提示用户，并适时的关闭实例后返回
     *
     * @param e 异常信息获得error message内容
     *
     * @return 无错返回true，报错返回false
     */
    private boolean handleSessionError(Exception e){
        // errorMessage alone decides the result, not e. A partly built session is stopped and
        // cleared so the next onResume builds a fresh one.
        if(errorMessage != null){
            Toast.makeText(this,errorMessage,Toast.LENGTH_LONG).show();
            Logger.errorWithThrowable("initSessionWhenError Creating sesson", e);
            if(arSession != null ){
                //关闭AR Engine服务
                arSession.stop();
                arSession = null;
            }
            return false;
        }else{
            Logger.info("initSessionWhenError message is null");
            return true;
        }
    }

    /**
     * 显示扫描线
     */
    private void showScanLine() {
        // Animation starts only after a 333 ms delay, posted as message 0 to scanLineHandler.
        scanLine.setVisibility(View.VISIBLE);
        scanLineHandler.sendEmptyMessageDelayed(0, 333);
    }

    /**
     * 隐藏扫描线
     */
    private void hideScanLine() {
        // The pending message and the running animation are both cancelled so the line does not
        // come back after SweeperDetecting ends.
        scanLineHandler.removeMessages(0);
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
    }

    /**
     * 扫描线消息
     */
    private Handler scanLineHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Until the distance is measured, the handler re-posts itself every 333 ms; once it is
            // known, it builds a 3000 ms set that fades from 0.7 to 0 while moving down by
            // scanLineDistance.
            if (scanLineDistance > 0) {
                // Any other queued start is dropped so only one animation loop runs.
                scanLineHandler.removeMessages(0);
                final AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0);
                alphaAnimation.setDuration(3000);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0
                        , 0
                        , 0
                        , scanLineDistance);
                translateAnimation.setDuration(3000);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The loop restarts only while sweeper detection is still active;
                        // otherwise the line stops after its current pass.
                        if(state == ARState.SweeperDetecting) {
                            scanLine.clearAnimation();
                            scanLine.startAnimation(animationSet);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                scanLine.clearAnimation();
                scanLine.setAlpha(0.7f);
                scanLine.startAnimation(animationSet);
            } else {
                scanLineHandler.sendEmptyMessageDelayed(0, 333);
            }
            // Returning false leaves the message unhandled by this callback, so the Handler's own
            // handleMessage also runs.
            return false;
        }
    });


    /**
     * 连接数据组包
     *
     * @return json
     */
    private String buildAnchorJson() {
        // "from" holds the sweeper translation t, its quaternion q and sweepTimestamp; "to" holds
        // only the click translation. sweep_count comes from the intent, default 1. Example:
        // {"from":{"t":{..},"q":{..},"timestamp":..},"to":{"x":..,"y":..,"z":..},"sweep_count":1}.
        try {
            JSONObject pointT = new JSONObject();
            pointT.put("x", sweepPose.tx());
            pointT.put("y", sweepPose.ty());
            pointT.put("z", sweepPose.tz());

            JSONObject pointQ = new JSONObject();
            pointQ.put("x", sweepPose.qx());
            pointQ.put("y", sweepPose.qy());
            pointQ.put("z", sweepPose.qz());
            pointQ.put("w", sweepPose.qw());

            JSONObject pointFrom = new JSONObject();
            pointFrom.put("t", pointT);
            pointFrom.put("q", pointQ);
            pointFrom.put("timestamp", sweepTimestamp);

            JSONObject pointTo = new JSONObject();
            pointTo.put("x", clickPose.tx());
            pointTo.put("y", clickPose.ty());
            pointTo.put("z", clickPose.tz());

            JSONObject pose = new JSONObject();
            pose.put("from", pointFrom);
            pose.put("to", pointTo);
            pose.put("sweep_count", sweepCount);

            return pose.toString();
        } catch (JSONException e) {}
        // Reached only after a JSONException, and the caller treats the empty string as "do not
        // send".
        return "";
    }
}
