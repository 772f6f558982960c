package app.director.ui;

import android.opengl.EGLSurface;

import kotlin.jvm.internal.Intrinsics;

/** An output window with its EGL surface, its output type (0 program ... 5 multiview) and the source it shows. */
public final class EglWindowSurface {
    public final Object window;

    public final EGLSurface surface;

    public final int type;

    public final int sourceId;

    public EglWindowSurface(Object window, EGLSurface surface, int type, int sourceId) {
        // Only window is checked for null. surface is stored as given.
        Intrinsics.checkNotNullParameter(window, "window");
        this.window = window;
        this.surface = surface;
        this.type = type;
        this.sourceId = sourceId;
    }
}
