/*
 * Serves two unrelated callback roles depending on the constructor. Built with a float array, it
 * is a one-argument CameraEvents callback; built with a DirectorActivity, it is a two-argument
 * JSON/result callback. context holds whichever object was given, so calling the invoke that does
 * not match the constructor fails its cast.
 */
package app.director.ui;

import app.audio.CameraEvents;

import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class JsBridgeCallback implements Function1, Function2 {
	public final Object context;
	public final boolean clearFlag;

	public JsBridgeCallback(DirectorActivity activity, boolean clear) {
		this.context = activity;
		this.clearFlag = clear;
	}

	public JsBridgeCallback(boolean clear, float[] levels) {
		this.clearFlag = clear;
		this.context = levels;
	}

	@Override
	public Object invoke(Object p) {
		CameraEvents events = (CameraEvents) p;
		Intrinsics.checkNotNullParameter(events, "p");
		// true stops the events. false forwards the first three levels, so the array needs at
		// least three entries.
		if (this.clearFlag) {
			events.onStop();
		}
		else {
			float[] levels = (float[]) this.context;
			events.onLevels(levels[0], levels[1], levels[2]);
		}
		return Unit.INSTANCE;
	}

	@Override
	public Object invoke(Object json, Object result) {
		JSONObject jsonObject = (JSONObject) json;
		String resultText = (String) result;
		DirectorActivity activity = (DirectorActivity) this.context;
		// The work runs later as a BackupOrImageTask on the activity's main handler, not here, and
		// receives the same clear flag.
		activity.mainHandler.post(new BackupOrImageTask(activity, jsonObject, resultText, this.clearFlag));
		return Unit.INSTANCE;
	}
}
