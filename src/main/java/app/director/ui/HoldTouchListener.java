/*
 * Turns raw touch events on one button into either a plain tap or a one-second hold, sharing its
 * state with the code that built it through Kotlin Ref boxes. On press it asks canHold whether
 * this press must be held. If so, it starts an animator that fills the progress ClipDrawable and
 * posts the hold task on the activity's main handler one second later. On release or cancel it
 * removes the pending task, cancels the animator and clears the fill, and a release shows a "Hold
 * for 1 second" hint if holdCompleted is still false. When the press needed no hold, a release
 * inside the view runs the tap action directly.
 */
package app.director.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.ClipDrawable;
import android.view.MotionEvent;
import android.view.View;
import app.account.LicenseKt;

/**
 * Runs a tap action on a short press, or fills a progress drawable while the button is held.
 * Kind 0 serves a {@link LiveControlPanel}, kind 1 a {@link StudioOverlay}.
 */
public final class HoldTouchListener implements View.OnTouchListener {
    /**
     * 0 for the LiveControlPanel constructor and 1 for the StudioOverlay one; onTouch uses it to
     * decide how to cast the three Object fields.
     */
    public final int kind;
    /**
     * Reset to false on each press; the release path reads it to decide whether to show the hold
     * hint.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef holdCompleted;
    /**
     * Set on each press from canHold and read on release, so the answer given at press time
     * governs the whole gesture.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef holdEnabled;
    /**
     * Must return a Boolean; kind 1 casts it to DirectorAction4 before invoking.
     */
    public final kotlin.jvm.functions.Function0 canHold;
    /**
     * Kind 0 stores the tap action Function0 here, and kind 1 stores the StudioOverlay.
     */
    public final Object tapActionOrOverlay;
    /**
     * Holds the running ValueAnimator from a holding press until its release, and null otherwise.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef animatorRef;
    /**
     * Kind 0 stores the LiveControlPanel here, and kind 1 stores the BackgroundTask posted for the
     * hold.
     */
    public final Object holdTaskOrPanel;
    public final ClipDrawable progress;
    /**
     * Kind 0 stores the BackgroundTask posted for the hold here, and kind 1 stores the
     * DirectorAction4 tap action.
     */
    public final Object holdTaskOrTapAction;

    /**
     * Overlay variant: sets kind 1 and places the overlay, hold task and tap action in the slots
     * described on the fields.
     */
    public HoldTouchListener(kotlin.jvm.internal.Ref.BooleanRef holdCompleted, kotlin.jvm.internal.Ref.BooleanRef holdEnabled, DirectorAction4 canHold, StudioOverlay overlay, kotlin.jvm.internal.Ref.ObjectRef animatorRef, BackgroundTask holdTask, ClipDrawable progress, DirectorAction4 tapAction) {
        kind = 1;
        this.holdCompleted = holdCompleted;
        this.holdEnabled = holdEnabled;
        this.canHold = canHold;
        this.tapActionOrOverlay = overlay;
        this.animatorRef = animatorRef;
        holdTaskOrPanel = holdTask;
        this.progress = progress;
        holdTaskOrTapAction = tapAction;
    }

    /**
     * Panel variant: sets kind 0, with the panel, hold task and tap action placed in the other
     * slots.
     */
    public HoldTouchListener(kotlin.jvm.internal.Ref.BooleanRef holdCompleted, kotlin.jvm.internal.Ref.BooleanRef holdEnabled, kotlin.jvm.functions.Function0 canHold, LiveControlPanel panel, kotlin.jvm.internal.Ref.ObjectRef animatorRef, BackgroundTask holdTask, ClipDrawable progress, kotlin.jvm.functions.Function0 tapAction) {
        kind = 0;
        this.holdCompleted = holdCompleted;
        this.holdEnabled = holdEnabled;
        this.canHold = canHold;
        holdTaskOrPanel = panel;
        this.animatorRef = animatorRef;
        holdTaskOrTapAction = holdTask;
        this.progress = progress;
        tapActionOrOverlay = tapAction;
    }

    /**
     * Always returns true, so the view's own touch handling never sees these events; performClick
     * is called directly on release instead.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                {
                    // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL; move
                    // and any other action changes nothing.
                    int actionMasked = event.getActionMasked();
                    kotlin.jvm.internal.Ref.BooleanRef holdCompleted = this.holdCompleted;
                    kotlin.jvm.internal.Ref.BooleanRef holdEnabled = this.holdEnabled;
                    kotlin.jvm.internal.Ref.ObjectRef animatorRef = this.animatorRef;
                    BackgroundTask holdTask = (BackgroundTask) holdTaskOrTapAction;
                    ClipDrawable progress = this.progress;
                    LiveControlPanel panel = (LiveControlPanel) holdTaskOrPanel;
                    if (actionMasked != 0) {
                        if (actionMasked == 1 || actionMasked == 3) {
                            view.setPressed(false);
                            // A cancel clears the press the same way as a release, but it never
                            // runs the tap action, shows the hint or calls performClick.
                            boolean released = event.getActionMasked() == 1;
                            if (holdEnabled.element) {
                                // Removing the callback first means a release before one second
                                // keeps the hold task from ever running.
                                panel.activity.mainHandler.removeCallbacks(holdTask);
                                ValueAnimator running = (ValueAnimator) animatorRef.element;
                                if (running != null) {
                                    running.cancel();
                                }
                                animatorRef.element = null;
                                progress.setLevel(0);
                                // For example, a release at 400 ms removes the task before it
                                // runs, holdCompleted stays false, and the hint appears.
                                if (!holdCompleted.element && released) {
                                    String message = LicenseKt.localized("Hold for 1 second",
                                            "1 \u0c38\u0c46\u0c15\u0c28\u0c41 \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c3f \u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f");
                                    panel.activity.showMessage(message);
                                }
                            } else if (released) {
                                // Only a release inside the view's bounds counts as a tap
                                float width = view.getWidth();
                                float x = event.getX();
                                if (0.0F <= x && x <= width) {
                                    float height = view.getHeight();
                                    float y = event.getY();
                                    if (0.0F <= y && y <= height) {
                                        panel.getClass();
                                        // 1 is HapticFeedbackConstants.VIRTUAL_KEY.
                                        view.performHapticFeedback(1);
                                        ((kotlin.jvm.functions.Function0) tapActionOrOverlay).invoke();
                                    }
                                }
                            }
                            if (released) {
                                // performClick runs on every release, whether the press was a hold
                                // or a tap, and even when the finger lifted outside the view.
                                view.performClick();
                            }
                        }
                    } else {
                        view.setPressed(true);
                        holdCompleted.element = false;
                        // The assignment stores canHold's answer and tests it. When it is false,
                        // no animator or task starts, and the release is handled as a plain tap.
                        if (holdEnabled.element = (Boolean) canHold.invoke()) {
                            panel.getClass();
                            view.performHapticFeedback(1);
                            // Fill the drawable over the one-second hold
                            ValueAnimator animator = ValueAnimator.ofInt(0, 10000).setDuration(1000L);
                            animator.addUpdateListener(new ClipLevelUpdater(progress, 0));
                            animator.start();
                            animatorRef.element = animator;
                            // Posted with the same 1000 ms as the animation; the release path
                            // removes it if the finger lifts earlier.
                            panel.activity.mainHandler.postDelayed(holdTask, 1000L);
                        }
                    }
                    return true;
                }
            default:
                {
                    // The same press, release and cancel handling as kind 0, except that the
                    // overlay supplies the handler and the messages, and haptics go through
                    // StudioOverlay.hapticTap.
                    int actionMasked = event.getActionMasked();
                    kotlin.jvm.internal.Ref.BooleanRef holdCompleted = this.holdCompleted;
                    kotlin.jvm.internal.Ref.BooleanRef holdEnabled = this.holdEnabled;
                    kotlin.jvm.internal.Ref.ObjectRef animatorRef = this.animatorRef;
                    BackgroundTask holdTask = (BackgroundTask) holdTaskOrPanel;
                    ClipDrawable progress = this.progress;
                    StudioOverlay overlay = (StudioOverlay) tapActionOrOverlay;
                    if (actionMasked != 0) {
                        if (actionMasked == 1 || actionMasked == 3) {
                            view.setPressed(false);
                            boolean released = event.getActionMasked() == 1;
                            if (holdEnabled.element) {
                                // Removal only finds the task because it was posted on this same
                                // handler at press time.
                                overlay.activity.mainHandler.removeCallbacks(holdTask);
                                ValueAnimator running = (ValueAnimator) animatorRef.element;
                                if (running != null) {
                                    running.cancel();
                                }
                                animatorRef.element = null;
                                progress.setLevel(0);
                                if (!holdCompleted.element && released) {
                                    String message = LicenseKt.localized("Hold for 1 second",
                                            "1 \u0c38\u0c46\u0c15\u0c28\u0c41 \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c3f \u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f");
                                    overlay.activity.showMessage(message);
                                }
                            } else if (released) {
                                // Only a release inside the view's bounds counts as a tap
                                float width = view.getWidth();
                                float x = event.getX();
                                if (0.0F <= x && x <= width) {
                                    float height = view.getHeight();
                                    float y = event.getY();
                                    if (0.0F <= y && y <= height) {
                                        overlay.getClass();
                                        StudioOverlay.hapticTap(view);
                                        ((DirectorAction4) holdTaskOrTapAction).invoke();
                                    }
                                }
                            }
                            if (released) {
                                view.performClick();
                            }
                        }
                    } else {
                        view.setPressed(true);
                        holdCompleted.element = false;
                        // canHold is cast to DirectorAction4 here, so the overlay variant fails
                        // with a ClassCastException if it was given any other Function0.
                        if (holdEnabled.element = (Boolean) ((DirectorAction4) canHold).invoke()) {
                            overlay.getClass();
                            StudioOverlay.hapticTap(view);
                            // Fill the drawable over the one-second hold
                            ValueAnimator animator = ValueAnimator.ofInt(0, 10000).setDuration(1000L);
                            animator.addUpdateListener(new ClipLevelUpdater(progress, 1));
                            animator.start();
                            animatorRef.element = animator;
                            // Paired with removeCallbacks on release; until that runs, the task
                            // stays queued on the overlay activity's main handler.
                            overlay.activity.mainHandler.postDelayed(holdTask, 1000L);
                        }
                    }
                    return true;
                }
        }
    }
}
