package app.director.ui;

import android.opengl.GLES20;

/**
 * Maps a lower-third card (1920 wide, cardHeight tall, in the card's own pixels, y down) onto the
 * output viewport: scaled by scale, its bottom edge pushDown pixels above the bottom of the
 * output. Textures are drawn with the renderer's full-quad shader into the mapped rectangle.
 */
public final class TransitionCanvas {
    public final TextureRenderer renderer;
    public final float scale;
    public final float pushDown;
    public final int cardHeight;
    public final int viewWidth;
    public final int viewHeight;

    public TransitionCanvas(TextureRenderer renderer, float scale, float pushDown, int cardHeight, int viewWidth, int viewHeight) {
        this.renderer = renderer;
        this.scale = scale;
        this.pushDown = pushDown;
        this.cardHeight = cardHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /** GL y (from the bottom of the output) of card y (from the top of the card). */
    public final float toGlY(float y) {
        return this.pushDown + (this.cardHeight - y) * this.scale;
    }

    /** Draws texture over the card rectangle (left, top, right, bottom) moved by (ox, oy). Texture 0 is absent and not drawn. */
    public final void drawTextureQuad(int texture, float left, float top, float right, float bottom, float alpha, float ox, float oy) {
        if (texture == 0 || alpha <= 0.0f) {
            return;
        }
        int x0 = Math.round((left + ox) * this.scale);
        int x1 = Math.round((right + ox) * this.scale);
        int y0 = Math.round(toGlY(bottom + oy));
        int y1 = Math.round(toGlY(top + oy));
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        GLES20.glViewport(x0, y0, x1 - x0, y1 - y0);
        this.renderer.draw(alpha, texture);
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
    }

    /** Limits drawing to the card rectangle (left, top, right, bottom) until resetClip. */
    public final void clipRect(float left, float top, float right, float bottom) {
        int x0 = Math.round(left * this.scale);
        int x1 = Math.round(right * this.scale);
        int y0 = Math.round(toGlY(bottom));
        int y1 = Math.round(toGlY(top));
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
    }

    public static void resetClip() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Draws a full-card texture moved by (ox, oy) and scaled by zoom about (cx, cy). Mask bits
     * give the defaults of the arguments left out: 4 ox = 0, 8 oy = 0, 16 zoom = 1, 32 cx = card
     * centre x, 64 cy = card centre y.
     */
    public static void drawTextureLayer(TransitionCanvas room, int texture, float alpha, float ox, float oy, float zoom, float cx, float cy, int mask) {
        if ((mask & 4) != 0) ox = 0.0f;
        if ((mask & 8) != 0) oy = 0.0f;
        if ((mask & 16) != 0) zoom = 1.0f;
        if ((mask & 32) != 0) cx = 960.0f;
        if ((mask & 64) != 0) cy = room.cardHeight / 2.0f;
        float left = cx - cx * zoom;
        float top = cy - cy * zoom;
        float right = cx + (1920.0f - cx) * zoom;
        float bottom = cy + (room.cardHeight - cy) * zoom;
        room.drawTextureQuad(texture, left, top, right, bottom, alpha, ox, oy);
    }
}
