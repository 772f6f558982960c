package app.director.ui;

/**
 * Groups a camera button with its session and callback.
 */
public final class ButtonBinding {
   public final CameraStream button;
   public final PtzCamera session;
   public final p.k_2 callback;

   public ButtonBinding(CameraStream b, PtzCamera s, p.k_2 cb) { this.button = b; this.session = s; this.callback = cb; }
}
