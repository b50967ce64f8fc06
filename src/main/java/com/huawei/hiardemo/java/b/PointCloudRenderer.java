package com.huawei.hiardemo.java.b;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.huawei.hiar.ARPointCloud;

import java.nio.FloatBuffer;

/** Draws the feature points of the latest point cloud as small dots. */
public class PointCloudRenderer {
    private static final String TAG = "PointCloudRenderer";
    private static final String VERTEX_SHADER = "uniform mat4 u_ModelViewProjection;\n"
            + "uniform float u_PointSize;\n"
            + "attribute vec4 a_Position;\n"
            + "void main() {\n"
            + "  gl_Position = u_ModelViewProjection * vec4(a_Position.xyz, 1.0);\n"
            + "  gl_PointSize = u_PointSize;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform vec4 u_Color;\n"
            + "void main() {\n"
            + "  gl_FragColor = u_Color;\n"
            + "}\n";
    private static final float[] POINT_COLOR = {1f, 0.85f, 0.2f, 1f};
    private static final float POINT_SIZE = 8f;
    /** Each point is x, y, z, confidence. */
    private static final int FLOATS_PER_POINT = 4;

    private int vbo;
    private int program;
    private int positionAttrib;
    private int modelViewProjectionUniform;
    private int colorUniform;
    private int pointSizeUniform;
    private int numPoints;

    public void createOnGlThread(Context context) {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vbo = buffers[0];
        program = GlUtil.createProgram(TAG, VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        modelViewProjectionUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection");
        colorUniform = GLES20.glGetUniformLocation(program, "u_Color");
        pointSizeUniform = GLES20.glGetUniformLocation(program, "u_PointSize");
        GlUtil.checkGlError(TAG, "program parameters");
    }

    /** Uploads the cloud's points; the cloud may be released afterwards. */
    public void update(ARPointCloud cloud) {
        FloatBuffer points = cloud.getPoints();
        numPoints = points.remaining() / FLOATS_PER_POINT;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, points.remaining() * 4, points, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GlUtil.checkGlError(TAG, "update");
    }

    public void draw(float[] view, float[] projection) {
        float[] modelViewProjection = new float[16];
        Matrix.multiplyMM(modelViewProjection, 0, projection, 0, view, 0);
        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glVertexAttribPointer(positionAttrib, FLOATS_PER_POINT, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glUniformMatrix4fv(modelViewProjectionUniform, 1, false, modelViewProjection, 0);
        GLES20.glUniform4fv(colorUniform, 1, POINT_COLOR, 0);
        GLES20.glUniform1f(pointSizeUniform, POINT_SIZE);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPoints);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GlUtil.checkGlError(TAG, "draw");
    }
}
