/*
 * Handles a dismissed output presentation by clearing the controller's reference and views, then
 * notifying its listener.
 */
package app.director.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final OutputPresentation expected;
    public final PresentationController owner;

    public DismissListener(PresentationController presentationController, OutputPresentation outputPresentation) {
        this.owner = presentationController;
        this.expected = outputPresentation;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        PresentationController presentationController = this.owner;
        // Ignores the dismissal of a presentation that is no longer current, so an old dialog
        // closing late cannot clear a newer one.
        if (presentationController.presentation != this.expected) {
            return;
        }
        presentationController.presentation = null;
        presentationController.clearViews();
        presentationController.listener.invoke();
    }
}
