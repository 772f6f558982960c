package app.director.ui;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * The live bitrate presets in kbps: the three steps CountryUtils.bitrateFor suggests, for 720p30,
 * 1080p30 or 720p60, and 1080p60. A picker lists its radio buttons in this order.
 */
public final class Presets {
    public static final List values = CollectionsKt.listOf(new Integer[]{3000, 4500, 6800});

    private Presets() {
    }
}
