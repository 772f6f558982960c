package app.director.ui;

import app.audio.CameraEvents;

import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONObject;

import app.core.Unit;
import app.functions.Callback;
import app.functions.FrameSink;
import app.runtime.Intrinsics;

public final class JsBridgeCallback implements FrameSink, Callback {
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
	public Object accept(Object p) {
		CameraEvents events = (CameraEvents) p;
		Intrinsics.checkNotNullParameter(events, "p");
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
	public Object onMessage(Object json, Object result) {
		JSONObject jsonObject = (JSONObject) json;
		String resultText = (String) result;
		DirectorActivity activity = (DirectorActivity) this.context;
		activity.mainHandler.post(new BackupOrImageTask(activity, jsonObject, resultText, this.clearFlag));
		return Unit.INSTANCE;
	}
}
