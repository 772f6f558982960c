/*
 * A SurfaceSource2 with a name, label and fixed size. Width and height are clamped to at least 1,
 * and attach does nothing, so no SurfaceTexture is bound here. pending and lastFrameTime are
 * mutable state for callers.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;

public final class SurfaceSource extends SurfaceSource2 {
	public String name;
	public final String label;
	public final int width;
	public final int height;
	public int pending;
	public long lastFrameTime;

	public SurfaceSource(int maxSources, String name, String label, int width, int height) {
		super(maxSources);
		this.name = name;
		this.label = label;
		// For example, a width of 0 or -5 is stored as 1.
		this.width = width < 1 ? 1 : width;
		this.height = height < 1 ? 1 : height;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final int getWidth2() {
		return width;
	}

	@Override
	public final int getHeight2() {
		return height;
	}

	@Override
	public final void attach(SurfaceTexture st) {
	}
}
