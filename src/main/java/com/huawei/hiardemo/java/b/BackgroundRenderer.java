package com.huawei.hiardemo.java.b;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.huawei.hiar.ARFrame;

import java.nio.FloatBuffer;

/**
 * Draws the camera image, which the AR session writes into an external (OES) texture, across the
 * whole view. In floor mode the image is dimmed so that the floor grid stands out.
 */
public class BackgroundRenderer {
    private static final String TAG = "BackgroundRenderer";
    private static final String VERTEX_SHADER = "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_Position;\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_Texture;\n"
            + "uniform float u_Brightness;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(texture2D(u_Texture, v_TexCoord).rgb * u_Brightness, 1.0);\n"
            + "}\n";
    /** A full-view triangle strip: x, y, then u, v with image row 0 at the top. */
    private static final float[] QUAD = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    private static final float FLOOR_MODE_BRIGHTNESS = 0.6f;

    private final FloatBuffer quad = GlUtil.directBuffer(QUAD);
    private int textureId = -1;
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int textureUniform;
    private int brightnessUniform;
    /** Set from the UI thread, read on the GL thread. */
    private volatile boolean floorMode;

    public BackgroundRenderer(Context context) {
    }

    public void createOnGlThread(Context context) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        program = GlUtil.createProgram(TAG, VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TexCoord");
        textureUniform = GLES20.glGetUniformLocation(program, "u_Texture");
        brightnessUniform = GLES20.glGetUniformLocation(program, "u_Brightness");
        GlUtil.checkGlError(TAG, "program parameters");
    }

    public int getTextureId() {
        return textureId;
    }

    public void setFloorMode(boolean floorMode) {
        this.floorMode = floorMode;
    }

    public void draw(ARFrame frame) {
        // The background is drawn first and behind everything, so it neither tests nor writes depth.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniform1f(brightnessUniform, floorMode ? FLOOR_MODE_BRIGHTNESS : 1f);
        quad.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);

        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GlUtil.checkGlError(TAG, "draw");
    }
}
