/*
 * Holds one scene's settings, a name, a design number and camera, content and background keys, as
 * a SurfaceSource2 whose reported size is fixed at 1920x1080. Its attach ignores the given
 * texture, and toJson copies the five settings into a JSONObject. Static lists give the allowed
 * design numbers and the background choices.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 씬 설정: 이름, 디자인 ID, 카메라/콘텐츠/배경 키를 담는 1920x1080 소스.
 */
public final class SceneConfig extends SurfaceSource2 {
    /**
     * Volatile so a reference set on one thread is seen by other threads without locking.
     */
    public volatile SurfaceSource2 renderer;
    public volatile SurfaceSource2 overlay;

    public long lastSwitchTime = -1000L;

    public RenderTarget frameQueue;
    public RenderTarget frameSink;

    public String name;
    public String camera;
    public String content;
    public String background;
    public int    design;

    public SceneConfig(int idx, String name, int design, String camKey, String contentKey, String bg) {
        super(idx);
        this.name       = name;
        this.design     = design;
        this.camera     = camKey;
        this.content    = contentKey;
        this.background = bg;
    }

    @Override public final void attach(android.graphics.SurfaceTexture st) {}

    @Override public final String getName()  { return name; }

    @Override public final int getWidth2() { return width; }
    @Override public final int getHeight2() { return height; }

    /** 씬 설정을 JSON 으로 변환. */
    public final JSONObject toJson() {
        try {
            // The keys cam and bg differ from the field names, so code reading this JSON must use
            // these short keys.
            return new JSONObject()
                .put("name",    name)
                .put("design",  design)
                .put("cam",     camera)
                .put("content", content)
                .put("bg",      background);
        } catch (JSONException e) {
            throw new RuntimeException(e);  // String/int 값에서 예외 발생 안 함
        }
    }

    public static final List designIds = kotlin.collections.CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5, 6});
    /**
     * Nine background entries: five gen: names first, then four plain names, in the order plus
     * keeps.
     */
    public static final List PRESETS = kotlin.collections.CollectionsKt.plus(
        kotlin.collections.CollectionsKt.listOf(new String[]{"gen:purple", "gen:rays", "gen:bokeh", "gen:sunrise", "gen:emerald"}),
        kotlin.collections.CollectionsKt.listOf(new String[]{"blur", "navy", "black", "purple"}));

    // 해상도 고정: 1920x1080
    public final int width  = 1920;
    public final int height = 1080;
}
