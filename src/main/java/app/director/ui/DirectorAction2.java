/*
 * A Runnable that performs one of several fixed DirectorActivity jobs, chosen by the action code
 * given at construction, so one class can be posted for many UI tasks. Codes 4 and 7 both apply
 * the tally, and codes 1 and 3 both refresh the words panel. Any code not listed feeds a test
 * video file into the activity's picker-result path.
 */
package app.director.ui;

import android.content.Intent;
import android.net.Uri;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;

import app.account.LicenseKt;

public final class DirectorAction2 implements Runnable {
	public final DirectorActivity activity;
	public final int action;

	public DirectorAction2(DirectorActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 5:
				DirectorActivity activity = this.activity;
				try {
					// Any exception from removing junk songs is swallowed, so this job never
					// throws.
					activity.removeJunkSongs();
				}
				catch (Exception e) {
				}
				break;
			case 9:
				DirectorActivity activity2 = this.activity;
				activity2.openVideoPicker(true);
				break;
			case 8:
				activity = this.activity;
				activity.setVerticalEnabled(true);
				break;
			case 6:
				activity = this.activity;
				// The logo file and switch are written before loadLogoSettings, so the reload sees
				// the new values.
				activity.getPrefs().edit().putString("logoFile", "logo.png").putBoolean("logoOn", true).apply();
				activity.loadLogoSettings();
				activity.toast(LicenseKt.localized("Logo added", "లోగో జోడించాము"));
				break;
			case 7:
				activity = this.activity;
				activity.applyTally();
				break;
			case 4:
				activity = this.activity;
				activity.applyTally();
				break;
			case 3:
				activity = this.activity;
				activity.refreshWordsPanel();
				break;
			case 2:
				activity = this.activity;
				activity.refreshItemViews();
				break;
			case 1:
				activity = this.activity;
				activity.refreshWordsPanel();
				break;
			case 0:
				activity = this.activity;
				activity.clearAllGraphics();
				break;
			default:
				activity = this.activity;
				// The file name comes from the launching intent's testVideo extra, or ci_video.mp4
				// if that is absent, inside the app's external files directory.
				String testVideo = activity.getIntent().getStringExtra("testVideo");
				File f = new File(activity.getExternalFilesDir(null), testVideo == null ? "ci_video.mp4" : testVideo);
				Intent result = new Intent().setData(Uri.fromFile(f));
				// Acts like a successful pick: -1 is Activity.RESULT_OK, and the file URI is the
				// result data.
				activity.onActivityResult(activity.pickerRequestCode, -1, result);
				// About four seconds later, a DirectorTask3 with code 2 runs on the main handler
				// for the same file.
				activity.mainHandler.postDelayed(new DirectorTask3(activity, f, 2), 4000L);
				break;
		}
	}
}
