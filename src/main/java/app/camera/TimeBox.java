/*
 * Mutable holder for one long time value that code can share by reference and update in place.
 */
package app.camera;

public final class TimeBox {
    public long time;
}
