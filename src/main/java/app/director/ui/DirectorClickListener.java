/*
 * Handles a dialog button for one of three actions, chosen by which constructor ran: kind 0 cleans
 * up files, kind 1 shares one report file, and kind 2 removes a camera. p2 and p3 hold that
 * action's two arguments, so their types depend on kind, and the casts in onClick rely on it.
 */
package app.director.ui;

import android.content.DialogInterface;

import app.account.LicenseKt;
import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.util.List;

public final class DirectorClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final DirectorActivity activity;
   /**
    * For kind 0, p2 is the directory and p3 the file list. For kind 1, p2 is the file and p3 the
    * body string. For kind 2, p2 is the button and p3 the camera.
    */
   public final Object p2; public final Object p3;

   public DirectorClickListener(DirectorActivity activity, File dir, String body) { this.kind = 1; this.activity = activity; this.p2 = dir; this.p3 = body; }
   public DirectorClickListener(PtzCamera session, DirectorActivity activity, CameraStream button) { this.kind = 2; this.p3 = session; this.activity = activity; this.p2 = button; }
   public DirectorClickListener(List files, File dir, DirectorActivity activity) { this.kind = 0; this.p3 = files; this.p2 = dir; this.activity = activity; }

   @Override public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
         case 0:
            DirectorActivity.cleanupFiles((List) this.p3, (File) this.p2, this.activity);
            return;
         case 1: {
            File file = (File) this.p2;
            String src = file.getName();
            // The title is a fixed prefix followed by the file name with "act_" and ".csv"
            // removed; for example, "act_week.csv" gives the prefix followed by "week".
            String displayName = "Acme Mixer report ".concat(kotlin.text.StringsKt.removeSuffix(kotlin.text.StringsKt.removePrefix(src, "act_"), ".csv"));
            List files = kotlin.collections.CollectionsKt.listOf(file);
            String label = (String) this.p3;
            SlideRenderer.shareFiles(this.activity, displayName, label, files);
            return;
         }
         default: {
            PtzCamera chosen = (PtzCamera) this.p3;
            // The camera is disconnected before it leaves the list, and then the
            // picture-in-picture layout is rebuilt. The button itself stays: it is only relabelled
            // with a cross and its listener is invoked.
            chosen.disconnect();
            DirectorActivity act = this.activity;
            act.cameras.remove(chosen);
            act.createDualCamPIP();
            String newN = chosen.label.concat(" \u2715");
            CameraStream btn = (CameraStream) this.p2;
            btn.cameraName = newN;
            btn.listener.invoke();
            act.toast(LicenseKt.localized("Deleted \u2014 the button goes away after restart",
                  "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c2e\u0c41 \u2014 \u0c2f\u0c3e\u0c2a\u0c4d \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c24\u0c46\u0c30\u0c3f\u0c38\u0c4d\u0c24\u0c47 \u0c2c\u0c1f\u0c28\u0c4d \u0c2a\u0c4b\u0c24\u0c41\u0c02\u0c26\u0c3f"));
            return;
         }
      }
   }
}
