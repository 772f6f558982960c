package app.director.ui;

import app.account.LicenseKt;

/** The two lines shown for a bitrate preset of {@link Presets#values}. */
public final class PresetLabels {
    private PresetLabels() {
    }

    /**
     * Kind 1: the picture the rate suits, as CountryUtils.bitrateFor pairs them (6800 → 1080p60,
     * 4500 → 1080p30 or 720p60, less → 720p30). Any other kind: the rate and the upload it needs,
     * reckoned as DirectorActivity.requiredMbps does (whole Mbps rounded up, plus 1), e.g. 4500 →
     * "4500 kbps · needs 6 Mbps upload".
     */
    public static String label(int kbps, int kind) {
        if (kind == 1) {
            return kbps >= 6800 ? "1080p · 60 fps" : kbps >= 4500 ? "1080p · 30 fps / 720p · 60 fps" : "720p · 30 fps";
        }
        int mbps = (kbps + 999) / 1000 + 1;
        return kbps + " kbps · " + LicenseKt.localized("needs " + mbps + " Mbps upload",
                mbps + " Mbps \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f");
    }
}
