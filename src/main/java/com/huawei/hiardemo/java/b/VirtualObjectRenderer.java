/*
 * Loads a textured OBJ model into OpenGL ES 2.0 buffers, draws it with a lit shader, and tests
 * whether a screen touch falls inside the model's projected bounding box. loadModel must run first
 * on a thread with a current GL context. It uploads the texture, fills one vertex buffer with
 * positions, texture coordinates and normals placed back to back, fills a 16-bit index buffer,
 * records the axis-aligned bounds, and then links the shader program. draw and isHit each rebuild
 * the shared model-view and model-view-projection matrices from the RenderState, and isHit
 * projects the bounds using the sizes given to setScreenSize.
 */
package com.huawei.hiardemo.java.b;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.huawei.hiardemo.java.R;
import com.huawei.hiardemo.java.RenderState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class VirtualObjectRenderer {
    private static final String logTag = "h";
    private int vertexBufferId;
    private int indexBufferId;
    /**
     * Number of 16-bit indices passed to glDrawElements; each group of three forms one triangle.
     */
    private int indexCount;
    private int programId;
    private int aPositionLocation;
    private int aNormalLocation;
    private int aTexCoordLocation;
    // Matrix ids
    private int uModelViewLocation;
    private int uModelViewProjectionLocation;
    private int uLightingLocation;
    private int uMaterialLocation;
    private int uObjColorLocation;
    /**
     * draw and isHit replace this with the RenderState's matrix, so the identity set in
     * initProgram only holds until the first of those calls.
     */
    private float[] modelMatrix = new float[16];
    private float[] modelViewMatrix = new float[16];
    private float[] modelViewProjectionMatrix = new float[16];
    /**
     * Material defaults, sent to u_MaterialParameters in the order ambient, diffuse, specular,
     * shininess until setMaterial replaces them.
     */
    private float ambient = 0.5f;
    private float diffuse = 1.0f;
    private float specular = 1.0f;
    private float shininess = 4.0f;
    /**
     * Model-space bounds laid out as minX, minY, minZ, maxX, maxY, maxZ; a box corner takes index
     * 0 or 3 for x, 1 or 4 for y, and 2 or 5 for z.
     */
    private float[] boundingBox = new float[6];
    /**
     * Scratch vector reused each frame for the camera-space light direction; draw sends
     * lightIntensity in place of its fourth component.
     */
    private float[] lightDirection = new float[4];
    /**
     * Because w is 0, multiplying by the model-view matrix applies rotation and scale but no
     * translation, so the result is a direction rather than a point.
     */
    private static final float[] UP_VECTOR = {0.0f, 1f, 0.0f, 0.0f};

    /**
     * These stay 0 until setScreenSize is called; with zero sizes every projected point lands at
     * (0, 0), and isHit's strict comparisons can never succeed.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Byte offsets of each attribute block inside the vertex buffer, not the index buffer:
     * positions come first, then texture coordinates, then normals.
     */
    private int pOffsetOfIndexBuffer;
    private int nOffsetOfIndexBuffer;
    private int tOffsetOfIndexBuffer;

   // texture
    private int[] textureIds = new int[1];

    private int uTextureLocation;



    public void setScreenSize(float width, float height){
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Needs a current GL context. An IOException from the texture asset comes before any buffers
     * are created, while one from the model asset comes after the texture has already been
     * uploaded.
     */
    public void loadModel(Context context, String assetFilename, String texture) throws IOException {
        // texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // The mipmapped minification filter only samples correctly once glGenerateMipmap has built
        // the lower mip levels below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        Bitmap textureBitmap;
        try (InputStream textureStream = context.getAssets().open(texture)) {
            textureBitmap = BitmapFactory.decodeStream(textureStream);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // texImage2D has already copied the pixels into GL, so the Bitmap's memory can be released
        // right after the upload.
        textureBitmap.recycle();
        GlUtil.checkGlError(logTag, "load texture");

        // convertToRenderable triangulates the faces and gives each vertex one index shared by its
        // position, texture coordinate and normal, which the single index buffer below relies on.
        Obj obj = ObjUtils.convertToRenderable(ObjReader.read(context.getAssets().open(assetFilename)));

        // Prepare buffers for rendering
        IntBuffer vertexIndexArray = ObjData.getFaceVertexIndices(obj, 3);
        // positions (x,y,z), buf: float array for x,y,z,...
        FloatBuffer buf = ObjData.getVertices(obj);

        // Bounds are taken from raw model-space positions; isHit later projects them with whatever
        // matrices are current.
        computeBounds(buf);

        // Each int index is narrowed to 16 bits because draw reads indices as GL_UNSIGNED_SHORT,
        // so indices must not exceed 65535.
        ShortBuffer vertexIndexArrayShort = ByteBuffer.allocateDirect(vertexIndexArray.limit() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        while(vertexIndexArray.hasRemaining()) {
            vertexIndexArrayShort.put((short) vertexIndexArray.get());
        }
        // After the put loop the position sits at the end; rewind moves it back to 0 so
        // glBufferData reads from the first index.
        vertexIndexArrayShort.rewind();
        int[] buffers = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);
        vertexBufferId = buffers[0];
        indexBufferId = buffers[1];
        // init vertex buffer
        int packageSize = 4;
        pOffsetOfIndexBuffer = 0;
        /**3D, n:(𝒏𝒙,𝒏𝒚,𝒏𝒛)
         The mesh normal at a point
         n is orthogonal to the tangent at u
         3D, t:(𝒕𝒖 ,𝒕𝒗),(𝒕𝒖 ,𝒕𝒗,𝟎)
         1D, t:(𝒕𝒖)
         */

        FloatBuffer texCoords = ObjData.getTexCoords(obj, 2);
        FloatBuffer normals = ObjData.getNormals(obj);
        // Each float takes packageSize (4) bytes. Example: 100 vertices give 300 position floats,
        // so tOffset is 1200; 200 texture floats make nOffset 2000; 300 normal floats make
        // bufferLength 3200.
        tOffsetOfIndexBuffer = pOffsetOfIndexBuffer + buf.limit() * packageSize;
        nOffsetOfIndexBuffer = tOffsetOfIndexBuffer + texCoords.limit() * packageSize;
        int bufferLength = nOffsetOfIndexBuffer + normals.limit() * packageSize;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Allocates the whole buffer without data; the three glBufferSubData calls then fill each
        // block at its offset.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferLength, null, GLES20.GL_STATIC_DRAW);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, pOffsetOfIndexBuffer, buf.limit() * packageSize, buf);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, tOffsetOfIndexBuffer, texCoords.limit() * packageSize, texCoords);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, nOffsetOfIndexBuffer, normals.limit() * packageSize, normals);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Initialize the index buffer
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // The short buffer was sized to exactly the int index count, so its limit is the index
        // count, and the upload size is that count times 2 bytes.
        indexCount = vertexIndexArrayShort.limit();
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, vertexIndexArrayShort, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GlUtil.checkGlError(logTag, "obj buffer load");

        // Initialize model parameters.
        initProgram(context);
    }

    /**
     * Links the two shaders, looks up every attribute and uniform location that draw uses, and
     * resets modelMatrix to identity; these locations are only valid for this programId.
     */
    private void initProgram(Context context) {
        int vertexShader = GlUtil.loadShader(logTag, context, GLES20.GL_VERTEX_SHADER, R.raw.vitualobject_vertex);
        int fragmentShader = GlUtil.loadShader(logTag, context, GLES20.GL_FRAGMENT_SHADER, R.raw.virtualobject_fragment);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        GLES20.glUseProgram(programId);//glUseProgram最好放在最前

        GlUtil.checkGlError(logTag, "program creation");

        uModelViewLocation = GLES20.glGetUniformLocation(programId, "u_ModelView");
        uModelViewProjectionLocation = GLES20.glGetUniformLocation(programId, "u_ModelViewProjection");

        aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        aNormalLocation = GLES20.glGetAttribLocation(programId, "a_Normal");
        aTexCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoord");
        uTextureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");

        uLightingLocation = GLES20.glGetUniformLocation(programId, "u_LightingParameters");
        uMaterialLocation = GLES20.glGetUniformLocation(programId, "u_MaterialParameters");
        uObjColorLocation = GLES20.glGetUniformLocation(programId, "u_ObjColor");
        GlUtil.checkGlError(logTag, "Program parameters");
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * New values take effect on the next draw call, where they are sent together as one vec4.
     */
    public void setMaterial(float ambient, float diffuse, float specular, float shininess) {
        this.ambient = ambient;
        this.diffuse = diffuse;
        this.specular = specular;
        this.shininess = shininess;
    }

    /**
     * Builds MV as view times model and MVP as projection times MV; because multiplyMM applies its
     * right-hand matrix first, vertices get the model transform before the camera transform.
     */
    public void draw(float[] cameraView, float[] cameraPerspective, float lightIntensity, RenderState renderState) {
        GlUtil.checkGlError(logTag, "before draw");
        modelMatrix = renderState.getModelMatrix();
        // Build the ModelViewProjection matrix and pass it into the shader.
        Matrix.multiplyMM(modelViewMatrix, 0, cameraView, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, cameraPerspective, 0, modelViewMatrix, 0);
        GLES20.glUseProgram(programId);
        // Set the lighting environment properties. To do this, we take the up direction,
        // transform it into camera space, and normalize the result.
        Matrix.multiplyMV(lightDirection, 0, modelViewMatrix, 0, UP_VECTOR, 0);
        // Only x, y and z are normalized; the shader receives lightIntensity as the fourth
        // component instead.
        normalize(lightDirection);
        GLES20.glUniform4f(uLightingLocation, lightDirection[0], lightDirection[1],
                lightDirection[2], lightIntensity);
        // Apply the color of object render.
        float[] objColor = renderState.getObjectColor();
        GLES20.glUniform4fv(uObjColorLocation, 1, objColor, 0);
        GLES20.glUniform4f(uMaterialLocation, ambient, diffuse, specular, shininess);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // Binds the texture to unit 0 and points the sampler at unit 0; these two must match.
        GLES20.glUniform1i(uTextureLocation, 0);

        // draw vertex data
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // The last argument is a byte offset into the bound vertex buffer, and a stride of 0 means
        // tightly packed data: 3 floats for positions and normals, 2 for texture coordinates.
        // Unbinding the array buffer afterwards is fine because each attribute pointer keeps the
        // buffer that was bound at this call.
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, pOffsetOfIndexBuffer);
        GLES20.glVertexAttribPointer(aNormalLocation, 3, GLES20.GL_FLOAT, false, 0, nOffsetOfIndexBuffer);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, tOffsetOfIndexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUniformMatrix4fv(uModelViewLocation, 1, false, modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(uModelViewProjectionLocation, 1, false, modelViewProjectionMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aNormalLocation);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // The index buffer must still be bound here, because the final 0 is an offset into it.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        // disable vertex arrays
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aNormalLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError(logTag, "after draw");
    }

    /**
     * Scales the first three components to unit length in place and leaves the fourth untouched.
     * Example: (3, 0, 4) gives invNorm 0.2 and becomes (0.6, 0, 0.8). A zero vector makes invNorm
     * infinite and the components NaN.
     */
    public static void normalize(float[] v) {
        float invNorm = 1.0f / (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] *= invNorm;
        v[1] *= invNorm;
        v[2] *= invNorm;
    }

    /**
     * Projects the eight bounding-box corners and grows a screen rectangle [minX, maxX, minY,
     * maxY] one corner at a time, testing the touch after each step. Since the rectangle only
     * grows, the last test covers all eight corners, and earlier tests just return sooner. Touches
     * exactly on an edge do not count. Like draw, it overwrites the shared matrices, so it needs
     * the same camera matrices to match what was drawn.
     */
    public boolean isHit(float[] cameraView, float[] cameraPerspective, RenderState renderState, MotionEvent event) {
        modelMatrix = renderState.getModelMatrix();
        Matrix.multiplyMM(modelViewMatrix, 0, cameraView, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, cameraPerspective, 0, modelViewMatrix, 0);

        float[] result = projectToScreen(boundingBox[0], boundingBox[1], boundingBox[2]);
        // Starts as a zero-size rectangle at the min corner (indices 0, 1, 2): left and right are
        // both result[0], and top and bottom are both result[1].
        float[] screenCoori = {result[0], result[0], result[1], result[1]};

        // Adds the opposite max corner (3, 4, 5); the six later calls add the remaining corners,
        // each mixing min and max indices across the axes.
        screenCoori = expandBounds(screenCoori, new int[]{3, 4, 5});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{0, 1, 5});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{0, 4, 2});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{0, 4, 5});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{3, 1, 2});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{3, 1, 5});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        screenCoori = expandBounds(screenCoori, new int[]{3, 4, 2});
        if (event.getX() > screenCoori[0]
                && event.getX() < screenCoori[1]
                && event.getY() > screenCoori[2]
                && event.getY() < screenCoori[3]) {
            return true;
        }

        return false;
    }

    /**
     * Projects one corner, chosen by bounding-box indices for x, y and z, and widens screenCoordi
     * in place to include it; the same array is returned.
     */
    private float[] expandBounds(float[] screenCoordi, int[] indices) {
        float[] result = projectToScreen(boundingBox[indices[0]], boundingBox[indices[1]], boundingBox[indices[2]]);

        if (result[0] < screenCoordi[0]) {
            screenCoordi[0] = result[0];
        }

        if (result[0] > screenCoordi[1]) {
            screenCoordi[1] = result[0];
        }

        if (result[1] < screenCoordi[2]) {
            screenCoordi[2] = result[1];
        }

        if (result[1] > screenCoordi[3]) {
            screenCoordi[3] = result[1];
        }

        return screenCoordi;
    }

    /**
     * Maps a model-space point to screen pixels with the current MVP. It divides by w to get
     * normalized device coordinates, then computes x = (ndcX + 1) * width / 2 and y = (1 - ndcY) *
     * height / 2, flipping y because screen y grows downward. Example: on a 1080x1920 screen, ndc
     * (0, 0) lands at (540, 960) and ndc (1, 1) at (1080, 0). Callers use only res[0] and res[1].
     */
    private float[] projectToScreen(float x, float y, float z) {
        float[] res = new float[4];
        float[] temp = new float[4];
        temp[0] = x;
        temp[1] = y;
        temp[2] = z;
        temp[3] = 1.0f;

        Matrix.multiplyMV(res, 0, modelViewProjectionMatrix, 0, temp, 0);
        res[0] = res[0] / res[3];
        res[1] = res[1] / res[3];
        res[2] = res[2] / res[3];

        res[0] = res[0] + 1.0f;
        res[1] = 1.0f - res[1];

        res[0] = res[0] * screenWidth;
        res[1] = res[1] * screenHeight;
        res[3] = 1.0f;

        res[0] = res[0]/2.0f;
        res[1] = res[1]/2.0f;
        return res;
    }

    /**
     * Scans positions as x, y, z triples: the header's idx++ plus the two in the body advance
     * three floats per pass, and idx < limit - 2 keeps idx + 2 in range. Fewer than three floats
     * gives an all-zero box. Example: [1, 2, 3, -1, 5, 0] starts with min = max = (1, 2, 3) and
     * ends as [-1, 2, 0, 1, 5, 3].
     */
    private void computeBounds(FloatBuffer buf) {
        if (buf.limit() < 3){
            boundingBox[0] = 0.0f;
            boundingBox[1] = 0.0f;
            boundingBox[2] = 0.0f;
            boundingBox[3] = 0.0f;
            boundingBox[4] = 0.0f;
            boundingBox[5] = 0.0f;
            return;
        }

        boundingBox[0] = buf.get(0);
        boundingBox[1] = buf.get(1);
        boundingBox[2] = buf.get(2);
        boundingBox[3] = buf.get(0);
        boundingBox[4] = buf.get(1);
        boundingBox[5] = buf.get(2);

        for (int idx = 3; idx < buf.limit()-2; idx++){
            if (buf.get(idx) < boundingBox[0]){
                boundingBox[0] = buf.get(idx);
            }

            if (buf.get(idx) > boundingBox[3]){
                boundingBox[3] = buf.get(idx);
            }

            idx++;
            if (buf.get(idx) < boundingBox[1]){
                boundingBox[1] = buf.get(idx);
            }

            if (buf.get(idx) > boundingBox[4]){
                boundingBox[4] = buf.get(idx);
            }

            idx++;
            if (buf.get(idx) < boundingBox[2]){
                boundingBox[2] = buf.get(idx);
            }

            if (buf.get(idx) > boundingBox[5]){
                boundingBox[5] = buf.get(idx);
            }
        }
    }

}
