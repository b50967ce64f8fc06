package com.huawei.hiardemo.java.b;

import android.content.Context;
import android.opengl.GLES20;

import com.qihoo.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Small OpenGL ES 2.0 helpers shared by the AR renderers. */
public final class GlUtil {

    /** Throws when GL has recorded an error since the last check. */
    public static void checkGlError(String tag, String label) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.error(tag + " " + label + ": glError " + error);
            throw new RuntimeException(label + ": glError " + error);
        }
    }

    /** Compiles the shader whose source is the given raw resource. */
    public static int loadShader(String tag, Context context, int glType, int rawResId) {
        try {
            InputStream in = context.getResources().openRawResource(rawResId);
            ByteArrayOutputStream source = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                source.write(chunk, 0, n);
            }
            in.close();
            return compileShader(tag, glType, source.toString("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("cannot read shader resource " + rawResId, e);
        }
    }

    static int compileShader(String tag, int glType, String source) {
        int shader = GLES20.glCreateShader(glType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(tag + " shader compile error: " + log);
        }
        return shader;
    }

    static int createProgram(String tag, String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(tag, GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(tag, GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        checkGlError(tag, "program creation");
        return program;
    }

    /** A native-order direct buffer holding the values, as vertex attribute arrays need. */
    static FloatBuffer directBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
