/*
 * Mutable holder of three timing values, a duration, an audio class and a layout mode.
 */
package app.director.ui;

public final class TimingRecord {

    public long minShotMs;

    public long kindSinceMs;

    public long lastSwitchMs;

    public AudioClass kind;

    public LayoutMode mode;

    public long minKindMs;
}
