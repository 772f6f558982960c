/*
 * Saves the song editor dialog into a Song. If no song is being edited, it creates one with a
 * fresh session id; then it copies the fields in, saves a backup, shows a toast and selects the
 * song. Field mapping in this code: albumInput fills number, durationInput fills titleEn,
 * subtitleInput fills lyricsTe, and artistInput fills lyricsEn.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SaveDialogListener implements DialogInterface.OnClickListener {
	public final DirectorActivity activity;
	public final EditText titleInput;
	public final EditText subtitleInput;
	public final EditText artistInput;
	public final EditText albumInput;
	public final EditText durationInput;
	public final RadioGroup typeGroup;
	public final ArrayList<Integer> keys;
	public final Song existing;

	public SaveDialogListener(EditText titleInput, EditText subtitleInput, EditText artistInput, Song existing, DirectorActivity activity, EditText albumInput, EditText durationInput, ArrayList keys, RadioGroup typeGroup) {
		this.titleInput = titleInput;
		this.subtitleInput = subtitleInput;
		this.artistInput = artistInput;
		this.existing = existing;
		this.activity = activity;
		this.albumInput = albumInput;
		this.durationInput = durationInput;
		this.keys = keys;
		this.typeGroup = typeGroup;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Only these three fields count; text in the number or English-title field alone still
		// saves nothing.
		boolean allBlank = StringsKt.isBlank(this.titleInput.getText()) && StringsKt.isBlank(this.subtitleInput.getText()) && StringsKt.isBlank(this.artistInput.getText());
		if (allBlank) {
			return;
		}
		Song song = this.existing;
		DirectorActivity activity = this.activity;
		if (song == null) {
			activity.getClass();
			String id = DirectorActivity.createSessionId();
			song = new Song(id, null, null, null, null, null, 0, null, 254);
			// The song is added to the list before its fields are set; the same object is filled
			// below, so the list ends up holding the final values.
			activity.loadSongs().add(song);
		}
		String number = StringsKt.trim(this.albumInput.getText().toString()).toString();
		Intrinsics.checkNotNullParameter(number, "<set-?>");
		song.number = number;
		String title = TextHelpers.readText(this.titleInput);
		if (title.length() == 0) {
			// Fall back to the first non-blank lyric line that parses into sections
			List lines = StringsKt.lines(StringsKt.trim(this.subtitleInput.getText().toString()).toString());
			Iterator it = lines.iterator();
			Object found;
			String line;
			do {
				if (!it.hasNext()) {
					found = null;
					break;
				}
				found = it.next();
				line = (String) found;
			} while (StringsKt.isBlank(line) || SongParser.parseSections(line).isEmpty());
			title = (String) found;
			if (title == null) {
				// With no such line, the title becomes the eighth-note symbol.
				title = "\u266a";
			}
		}
		song.title = title;
		String titleEn = StringsKt.trim(this.durationInput.getText().toString()).toString();
		Intrinsics.checkNotNullParameter(titleEn, "<set-?>");
		song.titleEn = titleEn;
		String lyricsTe = this.subtitleInput.getText().toString();
		Intrinsics.checkNotNullParameter(lyricsTe, "<set-?>");
		song.lyricsTe = lyricsTe;
		String lyricsEn = this.artistInput.getText().toString();
		Intrinsics.checkNotNullParameter(lyricsEn, "<set-?>");
		song.lyricsEn = lyricsEn;
		Integer checkedId = this.typeGroup.getCheckedRadioButtonId();
		// If no style button is checked, indexOf returns -1 and style becomes 0. The first button
		// gives style 1.
		song.style = this.keys.indexOf(checkedId) + 1;
		// Custom slides are cleared on every save, including when an existing song is edited.
		song.customSlides = EmptyList.INSTANCE;
		activity.saveBackup();
		activity.toast(LicenseKt.localized("Saved: ", "సేవ్ అయింది: ") + song.getDisplayTitle());
		activity.selectSong(song);
	}
}
