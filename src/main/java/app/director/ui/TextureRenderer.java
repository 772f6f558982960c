/*
 * Draws a texture over the full viewport with OpenGL ES 2.0, scaled by an alpha value, optionally
 * flipped vertically and optionally masked to a circle. The constructor compiles the program and
 * builds fixed vertex and UV buffers, so it needs a current GL context, and draw must run on that
 * same context. uploadTexture turns a Bitmap into a new texture id, first deleting the previous
 * one.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class TextureRenderer {
	public final int program;
	public final FloatBuffer vertexBuffer;
	public final FloatBuffer texBuffer;
	public final int posLocation;
	public final int uvLocation;
	public final int alphaLocation;

	public TextureRenderer(int flipVertical) {
		// Bit 0 of the int selects the vertical flip; this constructor never selects the circular
		// shader.
		this((flipVertical & 1) != 0, false);
	}

	public TextureRenderer(boolean flipVertical, boolean circular) {
		// The circular shader discards fragments farther than 0.5 from the centre, paints a solid
		// ring between 0.47 and 0.5, and fades the outer 0.01 with smoothstep.
		String str = !circular ? "precision mediump float; varying vec2 vUv; uniform sampler2D sTex; uniform float uAlpha;\nvoid main() { gl_FragColor = texture2D(sTex, vUv) * uAlpha; }" : "precision mediump float; varying vec2 vUv; uniform sampler2D sTex; uniform float uAlpha;\nvoid main() {\n    float d = distance(vUv, vec2(0.5));\n    if (d > 0.5) discard;\n    vec4 c = d > 0.47 ? vec4(0.97, 0.71, 0.0, 1.0) : texture2D(sTex, vUv);\n    float edge = 1.0 - smoothstep(0.49, 0.5, d);\n    gl_FragColor = c * uAlpha * edge;\n}";
		// Four corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
		this.vertexBuffer = SlideRenderer.toFloatBuffer(-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F);
		// The flipped set swaps v = 0 and v = 1 for the same corners, which mirrors the image top
		// to bottom.
		this.texBuffer = flipVertical ? SlideRenderer.toFloatBuffer(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f) : SlideRenderer.toFloatBuffer(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
		this.program = SlideRenderer.linkProgram("attribute vec4 aPos; attribute vec2 aUv; varying vec2 vUv;\nvoid main() { gl_Position = aPos; vUv = aUv; }", str);
		this.posLocation = GLES20.glGetAttribLocation(this.program, "aPos");
		this.uvLocation = GLES20.glGetAttribLocation(this.program, "aUv");
		this.alphaLocation = GLES20.glGetUniformLocation(this.program, "uAlpha");
	}

	public final void draw(float alpha, int textureId) {
		GLES20.glUseProgram(this.program);
		// 33984 is GL_TEXTURE0 and 3553 is GL_TEXTURE_2D; the sampler stays on its default unit 0.
		GLES20.glActiveTexture(33984);
		GLES20.glBindTexture(3553, textureId);
		GLES20.glUniform1f(this.alphaLocation, alpha);
		GLES20.glEnable(3042);
		// 3042 is GL_BLEND; GL_ONE with GL_ONE_MINUS_SRC_ALPHA matches the shader, which
		// multiplies the whole colour by alpha.
		GLES20.glBlendFunc(1, 771);
		GLES20.glEnableVertexAttribArray(this.posLocation);
		FloatBuffer posBuffer = this.vertexBuffer;
		// 5126 is GL_FLOAT; a stride of 8 bytes means two floats per vertex.
		GLES20.glVertexAttribPointer(this.posLocation, 2, 5126, false, 8, posBuffer);
		GLES20.glEnableVertexAttribArray(this.uvLocation);
		FloatBuffer texCoordBuffer = this.texBuffer;
		GLES20.glVertexAttribPointer(this.uvLocation, 2, 5126, false, 8, texCoordBuffer);
		// 5 is GL_TRIANGLE_STRIP, drawing the quad as two triangles from four vertices.
		GLES20.glDrawArrays(5, 0, 4);
		// Blending is turned off again, so later draws do not inherit it.
		GLES20.glDisable(3042);
	}

	public static int uploadTexture(Bitmap bitmap, int previousTextureId) {
		Intrinsics.checkNotNullParameter(bitmap, "bmp");
		// 0 means there is no earlier texture to free.
		if (previousTextureId != 0) {
			GLES20.glDeleteTextures(1, new int[] {
				previousTextureId
			}, 0);
		}
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(3553, textures[0]);
		// Linear min and mag filtering (10241, 10240 → 9729) and clamp-to-edge wrapping on S and T
		// (10242, 10243 → 33071). No mipmaps are needed with these settings.
		GLES20.glTexParameteri(3553, 10241, 9729);
		GLES20.glTexParameteri(3553, 10240, 9729);
		GLES20.glTexParameteri(3553, 10242, 33071);
		GLES20.glTexParameteri(3553, 10243, 33071);
		// Uploads the bitmap as mip level 0 of the texture bound just above.
		GLUtils.texImage2D(3553, 0, bitmap, 0);
		// Callers must keep this id and pass it back next time so the old texture is deleted.
		return textures[0];
	}
}
