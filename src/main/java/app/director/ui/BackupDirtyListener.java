/*
 * Watches shared preferences and marks the activity's backup as out of date when a key listed in
 * BackupUtil.ALLOWED_KEYS changes. Null keys and keys outside that set are ignored.
 */
package app.director.ui;

import android.content.SharedPreferences;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.Set;

public final class BackupDirtyListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	public final DirectorActivity activity;

	public BackupDirtyListener(DirectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Set allowedKeys = BackupUtil.ALLOWED_KEYS;
		if (key != null && BackupUtil.ALLOWED_KEYS.contains(key)) {
			DirectorActivity activity = this.activity;
			// Only the first change after the timestamp is reset sets it, so it keeps the earliest
			// unsaved change.
			if (activity.backupDirtySince == 0L) {
				activity.backupDirtySince = System.currentTimeMillis();
			}
			// The flag is stored in the activity's preferences, not just in memory.
			activity.getPrefs().edit().putBoolean("backupDirty", true).apply();
		}
	}
}
