/*
 * Compiles one shader pair when constructed, then draws a full-screen quad sampled from an
 * external texture on each drawTexture call. Both steps must therefore run on a thread with a
 * current GL context. The constructor caches the attribute and uniform locations that drawTexture
 * uses. drawTexture sets the program, texture, uniforms, blending and vertex arrays itself before
 * drawing.
 */
package app.director.ui;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture over the whole frame: either a see-through overlay that keeps its own
 * premultiplied transparency (uPremul = 1) or an opaque picture faded in by uAlpha (uPremul = 0).
 */
public final class VideoQuadRenderer {
    public final int program, positionLocation, texCoordLocation, texMatrixLocation, alphaLocation, premulLocation;
    /**
     * The four corners of clip space in triangle-strip order. Each corner has two floats, so the
     * shader's vec4 aPos gets z 0 and w 1.
     */
    public final FloatBuffer positionBuffer = SlideRenderer.toFloatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    /**
     * Matching 0..1 texture coordinates, which the vertex shader multiplies by texMatrix, so the
     * caller's matrix decides the final sampling area.
     */
    public final FloatBuffer texCoordBuffer = SlideRenderer.toFloatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    public VideoQuadRenderer() {
        program = SlideRenderer.linkProgram(
                "attribute vec4 aPos; attribute vec4 aUv; uniform mat4 uTex; varying vec2 vUv;\n" +
                "void main() { gl_Position = aPos; vUv = (uTex * aUv).xy; }",
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float; varying vec2 vUv; uniform samplerExternalOES sTex; uniform float uAlpha; uniform float uPremul;\n" +
                "void main() {\n" +
                "    vec4 c = texture2D(sTex, vUv);\n" +
                "    // uPremul = 1: a see-through overlay (keeps the page's own transparency); 0: an opaque picture faded by uAlpha\n" +
                "    gl_FragColor = uPremul > 0.5 ? c * uAlpha : vec4(c.rgb, uAlpha);\n" +
                "}");
        positionLocation = GLES20.glGetAttribLocation(program, "aPos");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aUv");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTex");
        alphaLocation = GLES20.glGetUniformLocation(program, "uAlpha");
        premulLocation = GLES20.glGetUniformLocation(program, "uPremul");
    }

    public final void drawTexture(int textureId, float[] texMatrix, float alpha, boolean premultiplied) {
        GLES20.glUseProgram(program);
        // sTex is never set and uniforms start at 0, so the texture has to be bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // texMatrix must hold at least 16 floats, and it is read in column-major order because
        // transpose is false.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniform1f(premulLocation, premultiplied ? 1f : 0f);
        // premultiplied overlay → ONE, ONE_MINUS_SRC_ALPHA; a faded opaque picture → SRC_ALPHA, ONE_MINUS_SRC_ALPHA;
        // a fully opaque picture needs no blending.
        if (premultiplied) { GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); }
        else if (alpha < 1f) { GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); }
        else GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, positionBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blending is turned off again so that later draws do not inherit this call's blend state.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
