package app.director.ui;

import android.opengl.EGLSurface;

import kotlin.jvm.internal.Intrinsics;

/** An output window with its EGL surface and size. */
public final class EglWindowSurface {
    public final Object window;

    public final EGLSurface surface;

    public final int width;

    public final int height;

    public EglWindowSurface(Object window, EGLSurface surface, int width, int height) {
        // Only window is checked for null. surface is stored as given.
        Intrinsics.checkNotNullParameter(window, "window");
        this.window = window;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }
}
