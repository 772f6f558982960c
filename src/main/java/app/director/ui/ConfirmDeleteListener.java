/*
 * Deletes a song in two steps from a dialog button. Kind 0 opens a confirmation dialog whose
 * Delete button carries a new listener of kind 1, and any other kind removes the song.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.account.LicenseKt;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final DirectorActivity activity;
   public final Song item;

   public ConfirmDeleteListener(DirectorActivity activity, Song item, int kind) {
      this.kind = kind; this.activity = activity; this.item = item;
   }

   @Override public void onClick(DialogInterface dialog, int which) {
      if (this.kind == 0) {
         DirectorActivity act = this.activity;
         AlertDialog.Builder builder = new AlertDialog.Builder(act);
         String prompt = LicenseKt.localized("Delete ", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c32\u0c3e: ");
         Song song = this.item;
         TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41",
               builder.setMessage(prompt + song.getDisplayTitle() + "?")
                     .setPositiveButton(LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41"),
                           new ConfirmDeleteListener(act, song, 1)), null);
         return;
      }
      DirectorActivity act = this.activity;
      // The song is removed from the loaded list first. The current selection is cleared only if
      // it is this same object, then the backup is saved and the search reruns with an empty query
      // to refresh the list.
      List songs = act.loadSongs();
      songs.remove(this.item);
      if (act.currentSong == this.item) act.currentSong = null;
      act.saveBackup();
      act.searchSongs("");
   }
}
