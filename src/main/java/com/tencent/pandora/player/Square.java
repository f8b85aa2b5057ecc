/*
 * Draws an external OES texture onto a quad that fills the viewport. The constructor compiles two
 * shaders, links them into one program and caches the attribute and uniform locations. draw
 * selects texture unit 0, passes the per-frame texture matrix, feeds the two vertex arrays and
 * draws a four-vertex triangle strip, then unbinds everything it set. deleteProgram frees the
 * program, and draw must not be called after it. The vertex data lives in direct buffers that are
 * created once per instance.
 */
package com.tencent.pandora.player;

import android.opengl.GLES30;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-screen quad that draws an external OES texture (the player's SurfaceTexture) into the
 * currently bound framebuffer, with the SurfaceTexture transform matrix applied to the texture
 * coordinates. Must be built, used and deleted on the GL thread.
 */
public class Square {
    /**
     * The external-texture target value, which GLES30 does not declare. A texture bound here is
     * read by the samplerExternalOES uniform.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x00008D65;

    /**
     * Passes positions through unchanged and multiplies each texture coordinate by uTexMatrix,
     * keeping only x and y for the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The extension directive must come before any other token, because samplerExternalOES exists
     * only with GL_OES_EGL_image_external enabled.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // triangle strip: bottom-left, bottom-right, top-left, top-right
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners follow the same order as the positions, so (0,0) meets clip-space (-1,-1).
     * The texture matrix may then flip or crop them.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Direct buffers in native byte order, because glVertexAttribPointer reads the data from
     * native memory.
     */
    private final FloatBuffer mPositions = toBuffer(POSITIONS);
    private final FloatBuffer mTexCoords = toBuffer(TEX_COORDS);
    /**
     * Set to 0 by deleteProgram.
     */
    private int mProgram;
    private int mPositionLoc;
    private int mTexCoordLoc;
    private int mTexMatrixLoc;
    private int mTextureLoc;

    public Square() {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        mProgram = GLES30.glCreateProgram();
        GLES30.glAttachShader(mProgram, vertexShader);
        GLES30.glAttachShader(mProgram, fragmentShader);
        GLES30.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES30.glGetProgramiv(mProgram, GLES30.GL_LINK_STATUS, status, 0);
        // A failed link is only logged, and the constructor still completes.
        if (status[0] != GLES30.GL_TRUE) {
            Log.e("pandora", "Square link error: " + GLES30.glGetProgramInfoLog(mProgram));
        }
        // the program keeps the shaders it was linked with
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragmentShader);

        // Locations are looked up once, so these names must match the shader sources above.
        mPositionLoc = GLES30.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES30.glGetAttribLocation(mProgram, "aTextureCoord");
        mTexMatrixLoc = GLES30.glGetUniformLocation(mProgram, "uTexMatrix");
        mTextureLoc = GLES30.glGetUniformLocation(mProgram, "sTexture");
    }

    /**
     * Draws the OES texture over the whole viewport of the bound framebuffer.
     */
    public void draw(float[] texMatrix, int oesTextureId) {
        GLES30.glUseProgram(mProgram);

        // Unit 0 is made active before binding, so both the texture and the sampler value set
        // below refer to it.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES30.glUniform1i(mTextureLoc, 0);
        // One 4x4 matrix in column-major order, not transposed, in the layout
        // SurfaceTexture.getTransformMatrix fills.
        GLES30.glUniformMatrix4fv(mTexMatrixLoc, 1, false, texMatrix, 0);

        GLES30.glEnableVertexAttribArray(mPositionLoc);
        // Two floats per vertex with stride 0 means tightly packed pairs, and four pairs give the
        // strip's four corners.
        GLES30.glVertexAttribPointer(mPositionLoc, 2, GLES30.GL_FLOAT, false, 0, mPositions);
        GLES30.glEnableVertexAttribArray(mTexCoordLoc);
        GLES30.glVertexAttribPointer(mTexCoordLoc, 2, GLES30.GL_FLOAT, false, 0, mTexCoords);

        // The four strip vertices form two triangles, bottom-left/bottom-right/top-left and
        // bottom-right/top-left/top-right, which together cover clip space.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        // Undoing the state means later GL code on this context does not see this quad's arrays,
        // texture or program.
        GLES30.glDisableVertexAttribArray(mPositionLoc);
        GLES30.glDisableVertexAttribArray(mTexCoordLoc);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        GLES30.glUseProgram(0);
    }

    public void deleteProgram() {
        GLES30.glDeleteProgram(mProgram);
        mProgram = 0;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        // A compile error is logged, and the shader handle is still returned.
        if (status[0] != GLES30.GL_TRUE) {
            Log.e("pandora", "Square shader error: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float. For example, eight values allocate 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to position 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
