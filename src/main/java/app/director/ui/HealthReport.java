/*
 * Collects health figures for a session and turns them into a list of warning lines. buildWarnings
 * checks fixed thresholds in a fixed order: upload speed, stream drops, slow-network samples, own
 * temperature and battery drain rate. It then checks each deviceStats entry in insertion order,
 * then frame time, and adds any extra note last. The figures must be filled in before it is
 * called.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.TextHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HealthReport {
    public double averageLatency;
    public double maxLatency;
    public boolean wasThrottled;
    public double temperatureC;
    public double peakTemperature;
    public int hotCount;
    public double uploadMbps;
    public double peakBattery;
    public int slowCount;
    public int qualityLevel;
    public int retryCount;
    public int dropCount;
    public double frameMs;
    public String deviceName = "";
    public String modelName = "";
    public int sampleCount = -1;
    public int sessionIndex = -1;
    /**
     * The default of -1 stays below the 25-per-hour threshold, so no drain warning appears until a
     * rate is set.
     */
    public double batteryPerHour = -1.0d;
    /**
     * Keys are device names, which appear in the warning text; each value is a DeviceHealth whose
     * temperature and battery buildWarnings reads.
     */
    public final LinkedHashMap deviceStats = new LinkedHashMap();
    public final ArrayList notes = new ArrayList();
    public String extraNote = "";

    public final ArrayList buildWarnings() {
        ArrayList list = new ArrayList();
        double upload = this.uploadMbps;
        // Zero or negative upload gives no warning; only a measured value under 3 Mbps does. For
        // example, 2.46 prints as "2.5".
        if (upload > 0.0d && upload < 3.0d) {
            list.add(LicenseKt.localized(String.format("\ud83d\udcf6 Upload was low (average %.1f Mbps) \u2014 live needs 3\u20135 Mbps", Arrays.copyOf(new Object[]{Double.valueOf(upload)}, 1)), String.format("\ud83d\udcf6 \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d \u0c24\u0c15\u0c4d\u0c15\u0c41\u0c35 (\u0c38\u0c17\u0c1f\u0c41 %.1f Mbps) \u2014 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f 3\u20135 Mbps \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f", Arrays.copyOf(new Object[]{Double.valueOf(this.uploadMbps)}, 1))));
        }
        int drops = this.dropCount;
        if (drops > 0) {
            list.add(LicenseKt.localized(TextHelpers.concatIntStrings(drops, "\ud83d\udce1 The stream dropped ", " time(s) and reconnected by itself"), "\ud83d\udce1 \u0c32\u0c48\u0c35\u0c4d " + this.dropCount + " \u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41 \u0c2a\u0c21\u0c3f\u0c2a\u0c4b\u0c2f\u0c3f, \u0c24\u0c3e\u0c28\u0c47 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c2f\u0c4d\u0c2f\u0c3f\u0c02\u0c26\u0c3f"));
        }
        // Each slow sample covers 10 seconds
        int slow = this.slowCount;
        // Minutes are slowCount × 10 / 60 in integer division, plus one. So 3 samples give 0 + 1 =
        // 1 minute and 12 samples give 2 + 1 = 3 minutes, while fewer than 3 samples give no
        // warning.
        if (slow >= 3) {
            list.add(LicenseKt.localized(TextHelpers.concatIntStrings(slow * 10 / 60 + 1, "\ud83d\udc22 Internet was slow for about ", " min \u2014 quality was lowered then"), "\ud83d\udc22 \u0c38\u0c41\u0c2e\u0c3e\u0c30\u0c41 " + (this.slowCount * 10 / 60 + 1) + " \u0c28\u0c3f\u0c2e\u0c3f\u0c37\u0c3e\u0c32\u0c41 \u0c28\u0c46\u0c1f\u0c4d \u0c28\u0c46\u0c2e\u0c4d\u0c2e\u0c26\u0c3f\u0c17\u0c3e \u0c09\u0c02\u0c26\u0c3f \u2014 \u0c05\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c2e\u0c41"));
        }
        // Either a positive hotCount or a reading of at least 43 °C triggers the warning. The
        // number shown is always temperatureC rounded to whole degrees, even when hotCount was the
        // trigger.
        if (this.hotCount > 0 || this.temperatureC >= 43.0d) {
            list.add(LicenseKt.localized(String.format("\ud83d\udd25 The tablet got hot (%.0f\u00b0C)", Arrays.copyOf(new Object[]{Double.valueOf(this.temperatureC)}, 1)), String.format("\ud83d\udd25 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c35\u0c47\u0c21\u0c46\u0c15\u0c4d\u0c15\u0c3f\u0c02\u0c26\u0c3f (%.0f\u00b0C)", Arrays.copyOf(new Object[]{Double.valueOf(this.temperatureC)}, 1))));
        }
        double perHour = this.batteryPerHour;
        if (perHour >= 25.0d) {
            list.add(LicenseKt.localized(String.format("\ud83d\udd0b Battery used fast (%.0f%% an hour) \u2014 keep the charger on", Arrays.copyOf(new Object[]{Double.valueOf(perHour)}, 1)), String.format("\ud83d\udd0b \u0c2c\u0c4d\u0c2f\u0c3e\u0c1f\u0c30\u0c40 \u0c24\u0c4d\u0c35\u0c30\u0c17\u0c3e \u0c05\u0c2f\u0c3f\u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f (\u0c17\u0c02\u0c1f\u0c15\u0c41 %.0f%%) \u2014 \u0c1b\u0c3e\u0c30\u0c4d\u0c1c\u0c30\u0c4d \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c02\u0c21\u0c3f", Arrays.copyOf(new Object[]{Double.valueOf(this.batteryPerHour)}, 1))));
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.deviceStats.entrySet()) {
            String key = (String) entry.getKey();
            DeviceHealth value = (DeviceHealth) entry.getValue();
            if (value.temperature >= 43.0d) {
                list.add(LicenseKt.localized(String.format(TextHelpers.concatThreeStrings("\ud83d\udd25 ", key, " got hot (%.0f\u00b0C)"), Arrays.copyOf(new Object[]{Double.valueOf(value.temperature)}, 1)), String.format(TextHelpers.concatThreeStrings("\ud83d\udd25 ", key, " \u0c35\u0c47\u0c21\u0c46\u0c15\u0c4d\u0c15\u0c3f\u0c02\u0c26\u0c3f (%.0f\u00b0C)"), Arrays.copyOf(new Object[]{Double.valueOf(value.temperature)}, 1))));
            }
            int battery = value.battery;
            // A negative battery reading is skipped; 0 to 15 percent warns, and 16 or more does
            // not.
            if (battery >= 0 && battery < 16) {
                list.add(LicenseKt.localized("\ud83d\udd0b " + key + " battery was low (" + battery + "%)", "\ud83d\udd0b " + key + " \u0c2c\u0c4d\u0c2f\u0c3e\u0c1f\u0c30\u0c40 \u0c24\u0c15\u0c4d\u0c15\u0c41\u0c35 (" + value.battery + "%)"));
            }
        }
        double frame = this.frameMs;
        // The threshold is strict: exactly 45 ms gives no warning.
        if (frame > 45.0d) {
            list.add(LicenseKt.localized(String.format("\ud83d\udc22 The tablet was busy (%.0f ms a frame) \u2014 fewer layouts help", Arrays.copyOf(new Object[]{Double.valueOf(frame)}, 1)), String.format("\ud83d\udc22 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c2c\u0c3f\u0c1c\u0c40 (\u0c2b\u0c4d\u0c30\u0c47\u0c2e\u0c4d\u200c\u0c15\u0c41 %.0f ms) \u2014 \u0c32\u0c47\u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c32\u0c41 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f", Arrays.copyOf(new Object[]{Double.valueOf(this.frameMs)}, 1))));
        }
        // The extra note is added as it stands, without localization.
        if (this.extraNote.length() > 0) {
            list.add(this.extraNote);
        }
        return list;
    }
}
