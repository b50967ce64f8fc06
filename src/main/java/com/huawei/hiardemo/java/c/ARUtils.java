package com.huawei.hiardemo.java.c;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.huawei.hiar.ARCamera;
import com.huawei.hiar.AREnginesApk;
import com.huawei.hiar.ARFrame;
import com.huawei.hiar.ARHitResult;
import com.huawei.hiar.ARPlane;
import com.huawei.hiar.ARPoint;
import com.huawei.hiar.ARPose;
import com.huawei.hiar.ARTrackable;
import com.huawei.hiardemo.java.b.PlaneRenderer;

import java.util.ArrayList;
import java.util.List;

public class ARUtils {

    /**
     * Returns null when tapPose is null or no hit qualifies. Otherwise it returns the first
     * qualifying plane hit in list order, or else the last qualifying point hit.
     */
    public static ARHitResult findHitResult(ARFrame frame, ARCamera camera, MotionEvent event, ARPose tapPose) {
        ARHitResult arHitResult = null;
        // tap point
        if (tapPose != null) {
            // hit where the user tap
            List<ARHitResult> hitResultList = frame.hitTest(event);
            ARHitResult pointHitResult = null;
            for (int i = 0; i < hitResultList.size(); i++) {
                    // A plane hit counts if the hit pose lies in the plane polygon, in front of the camera,
                    // and the plane is usable for the tap pose. A point hit counts if the point has an
                    // estimated surface normal. Plane hits have priority.
                arHitResult = hitResultList.get(i);
                ARTrackable trackable = arHitResult.getTrackable();

                boolean isPlaneHit = false;
                if(trackable instanceof ARPlane){
                    ARPlane plane = (ARPlane) trackable;
                    boolean inPolygon = plane.isPoseInPolygon(arHitResult.getHitPose());
                    if (inPolygon && (PlaneRenderer.dotProduct(arHitResult.getHitPose(), camera.getPose()) > 0)) {
                        if (isPlaneUsable(plane, tapPose)) {
                            isPlaneHit = true;
                        }
                    }
                }
                boolean isPointHit = trackable instanceof ARPoint && ((ARPoint) trackable).getOrientationMode() == ARPoint.OrientationMode.ESTIMATED_SURFACE_NORMAL;
                // plane or point hit
                if(isPlaneHit || isPointHit){
                    // plane is the priority, so if hit plane, return immediately
                    if(trackable instanceof ARPlane){
                        return arHitResult;
                    }
                    pointHitResult = arHitResult;
                }
            }
            // Discards the last loop value, so a non-qualifying final entry is never returned.
            arHitResult = pointHitResult;
        }

        return arHitResult;
    }

    /**
     * The plane center's ty may differ from the tap pose's ty by at most 0.15, inclusive.
     */
    public static boolean isPlaneUsable(ARPlane plane, ARPose tapPose) {
        if (plane == null || tapPose == null) {
            return false;
        }
        // check tracking state, subsumption, plane type and height difference to the tap pose
        return plane.getTrackingState() == ARTrackable.TrackingState.TRACKING && plane.getSubsumedBy() == null && plane.getType() == ARPlane.PlaneType.HORIZONTAL_UPWARD_FACING && Math.abs(plane.getCenterPose().ty() - tapPose.ty()) <= 0.15f;
    }

    /**
     * Checks whether AR Engine is ready and the device model is not blacklisted.
     */
    public static boolean isArSupported(Context mAttachedContext) {
        ArrayList<String> notSupportARList = new ArrayList<>();
        notSupportARList.add("TAS");

        notSupportARList.add("LIO");
        notSupportARList.add("OCE");
        notSupportARList.add("NOH");
        notSupportARList.add("NOP");
        notSupportARList.add("ANA");
        notSupportARList.add("ELS");
        notSupportARList.add("ELE");
        notSupportARList.add("VOG");

        boolean isNotSupportDevice = false;
        // The model prefix is the text before the first '-'. A model with no '-' is taken whole,
        // and an empty model is skipped.
        String[] productModel = Build.MODEL.split("-");
        if (productModel.length >= 1 && !TextUtils.isEmpty(productModel[0])) {
            isNotSupportDevice = notSupportARList.contains(productModel[0].toUpperCase());
        }

        ArrayList<String> notSupportList = new ArrayList<>();


        notSupportList.add("LYA");
        notSupportList.add("HMA");
        notSupportList.add("EVR");

        boolean isBlack = false;
        // Only this list, together with engine readiness, decides the result. Prefixes are
        // compared upper-cased.
        String[] modelParts = Build.MODEL.split("-");
        if (modelParts.length >= 1 && !TextUtils.isEmpty(modelParts[0])) {
            isBlack = notSupportList.contains(modelParts[0].toUpperCase());
        }
        // isAREngineApkReady is queried here and again below, so the logged value and the checked
        // value come from separate calls.
        FileLogger.log(mAttachedContext, "ARUtils__isSupportAR__isAREngineApkReady==" + AREnginesApk.isAREngineApkReady(mAttachedContext)+"\n");

        FileLogger.log(mAttachedContext, "ARUtils__isSupportAR__isBlack==" + isBlack+"\n");

        if (!AREnginesApk.isAREngineApkReady(mAttachedContext) || isBlack) {
            return false;
        }

        return true;
    }
}
