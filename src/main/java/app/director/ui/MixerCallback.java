package app.director.ui;

/**
 * How the mixer (ControlPanel2) reaches its owner: a finished transition, a request for one more
 * frame on the mixer's thread, and a change of program or preview for the screen to show.
 */
public interface MixerCallback {
    void onTransitionComplete();

    void requestRender();

    void invoke();
}
