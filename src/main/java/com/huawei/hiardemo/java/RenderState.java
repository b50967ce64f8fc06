package com.huawei.hiardemo.java;

import com.huawei.hiar.ARAnchor;

/** A placed virtual object: its anchor, colour (RGBA, 0 to 255), selection and a drag offset. */
public class RenderState {
    /** World metres the object moves per screen pixel of a move gesture. */
    private static final float METRES_PER_PIXEL = 0.001f;

    private ARAnchor anchor;
    private final float[] objectColor;
    private boolean selected;
    private float offsetX;
    private float offsetZ;

    public RenderState(ARAnchor anchor, float[] objectColor) {
        this.anchor = anchor;
        this.objectColor = objectColor;
    }

    public ARAnchor getAnchor() {
        return anchor;
    }

    public void setAnchor(ARAnchor anchor) {
        this.anchor = anchor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Moves the object along the floor by a screen delta (x, y) in pixels, given as the distance
     * since the previous event: screen x moves it along world x, screen y along world z.
     */
    public void moveBy(float[] delta) {
        offsetX -= delta[0] * METRES_PER_PIXEL;
        offsetZ -= delta[1] * METRES_PER_PIXEL;
    }

    public float[] getModelMatrix() {
        float[] model = new float[16];
        anchor.getPose().toMatrix(model, 0);
        model[12] += offsetX;
        model[14] += offsetZ;
        return model;
    }

    public float[] getObjectColor() {
        return objectColor;
    }
}
