/*
 * Carries a camera stream, its PtzCamera and a shared long reference together as one value.
 */
package app.director.ui;

public final class ButtonBinding {
   public final CameraStream button;
   public final PtzCamera session;
   public final kotlin.jvm.internal.Ref.LongRef callback;

   public ButtonBinding(CameraStream b, PtzCamera s, kotlin.jvm.internal.Ref.LongRef cb) { this.button = b; this.session = s; this.callback = cb; }
}
