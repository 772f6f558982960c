/*
 * Five transition kinds, whose ordinals follow declaration order starting from FADE.
 */
package app.director.ui;

public enum TransitionType {
    FADE,
    DIP,
    WIPE,
    SLIDE,
    ZOOM;

    private TransitionType() {
    }
}
