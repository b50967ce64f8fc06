package com.huawei.hiardemo.java.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.huawei.hiar.ARPlane;
import com.huawei.hiar.ARPose;
import com.huawei.hiardemo.java.c.ARUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * Draws the planes usable for the robot (see ARUtils.isPlaneUsable) as translucent polygons tiled
 * with a grid texture that repeats every 25 cm of the world.
 */
public class PlaneRenderer {
    private static final String TAG = "PlaneRenderer";
    private static final String VERTEX_SHADER = "uniform mat4 u_Model;\n"
            + "uniform mat4 u_ModelViewProjection;\n"
            + "attribute vec2 a_Position;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  vec4 local = vec4(a_Position.x, 0.0, a_Position.y, 1.0);\n"
            + "  v_TexCoord = (u_Model * local).xz * 4.0;\n"
            + "  gl_Position = u_ModelViewProjection * local;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "uniform vec4 u_Color;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture, v_TexCoord) * u_Color;\n"
            + "}\n";
    private static final float[] PLANE_COLOR = {1f, 1f, 1f, 0.5f};

    private final int[] textures = new int[1];
    private int program;
    private int positionAttrib;
    private int modelUniform;
    private int modelViewProjectionUniform;
    private int textureUniform;
    private int colorUniform;

    public PlaneRenderer(Context context) {
    }

    public void createOnGlThread(Context context, String textureAsset) throws IOException {
        InputStream in = context.getAssets().open(textureAsset);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        GlUtil.checkGlError(TAG, "texture loading");

        program = GlUtil.createProgram(TAG, VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        modelUniform = GLES20.glGetUniformLocation(program, "u_Model");
        modelViewProjectionUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection");
        textureUniform = GLES20.glGetUniformLocation(program, "u_Texture");
        colorUniform = GLES20.glGetUniformLocation(program, "u_Color");
        GlUtil.checkGlError(TAG, "program parameters");
    }

    public void drawPlanes(Collection<ARPlane> planes, ARPose cameraPose, float[] projection, ARPose sweepPose) {
        float[] cameraMatrix = new float[16];
        cameraPose.toMatrix(cameraMatrix, 0);
        float[] view = new float[16];
        Matrix.invertM(view, 0, cameraMatrix, 0);
        float[] viewProjection = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDepthMask(false);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniform4fv(colorUniform, 1, PLANE_COLOR, 0);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        for (ARPlane plane : planes) {
            if (!ARUtils.isPlaneUsable(plane, sweepPose)) {
                continue;
            }
            float[] model = new float[16];
            plane.getCenterPose().toMatrix(model, 0);
            float[] modelViewProjection = new float[16];
            Matrix.multiplyMM(modelViewProjection, 0, viewProjection, 0, model, 0);
            FloatBuffer polygon = plane.getPlanePolygon();
            float[] corners = new float[polygon.remaining()];
            polygon.get(corners);
            GLES20.glUniformMatrix4fv(modelUniform, 1, false, model, 0);
            GLES20.glUniformMatrix4fv(modelViewProjectionUniform, 1, false, modelViewProjection, 0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.directBuffer(corners));
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, corners.length / 2);
        }
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
        GlUtil.checkGlError(TAG, "draw");
    }

    /**
     * Height of the camera above the hit's plane, measured along the plane normal (the hit pose's
     * y axis). It is positive when the camera looks at the side of the plane that faces it.
     */
    public static float dotProduct(ARPose hitPose, ARPose cameraPose) {
        float[] hit = new float[16];
        hitPose.toMatrix(hit, 0);
        return (cameraPose.tx() - hitPose.tx()) * hit[4]
                + (cameraPose.ty() - hitPose.ty()) * hit[5]
                + (cameraPose.tz() - hitPose.tz()) * hit[6];
    }
}
