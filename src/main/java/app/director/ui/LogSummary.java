package app.director.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What SlideRenderer.summarizeLog reads out of one activity log (act_*.csv): time span, battery,
 * temperature, live bitrate, reconnects, render time, per-camera counts and the logged events.
 * A battery level of -1 means the log had none.
 */
public final class LogSummary {
    public String firstTime;
    public String lastTime;
    public double minutes;
    public int batteryStart = -1;
    public int batteryEnd = -1;
    public boolean charged;
    public double drainPerHour;
    public double maxTempC;
    public double avgTempC;
    public int hotSamples;
    public double liveAverage;
    public double liveMinimum;
    public double liveMinutes;
    public int queueSpikes;
    public int liveLow;
    public int liveHigh;
    public int reconnects;
    public double maxRenderMs;
    /** Camera name → its CameraStats, in the order the log first names them. */
    public final LinkedHashMap cameras = new LinkedHashMap();
    /** "time  event" lines, in log order. */
    public final ArrayList events = new ArrayList();
    public String ended;
}
