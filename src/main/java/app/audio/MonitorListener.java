/*
 * Logs what a monitor stream delivers and keeps per-stream frame counts. The counts are keyed by
 * the name most recently set through onSizeChanged, so that call changes which counter later
 * frames increment. H264Codec also constructs this class only as an SPS/PPS pair, putting the SPS
 * in session and the PPS in counters; the listener methods are not used on those instances.
 */
package app.audio;

import android.graphics.BitmapFactory;
import android.util.Log;

import app.monitor.StreamListener;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Ref;

import java.io.Serializable;
import java.util.HashMap;

/**
 * session is cast to Ref.ObjectRef and counters to a HashMap of frame counts, keyed by that session's element
 * field.
 */
public final class MonitorListener implements StreamListener {
    public final Serializable counters;
    public final Serializable session;

    public MonitorListener(Serializable session, Serializable counters) {
        this.session = session;
        this.counters = counters;
    }

    @Override
    public final void onActiveChanged(boolean pinBlocked) {
        // The argument is ignored; every call logs the same line.
        Log.i("StudioLink", "CI: monitor pin needed");
    }

    @Override
    public final void onConfigData(byte[] config) {
        Log.i("StudioLink", "CI: monitor " + ((Ref.ObjectRef) this.session).element + " config " + config.length);
    }

    @Override
    public final void onFrame(long timestamp, boolean keyFrame, byte[] data, int length) {
        Ref.ObjectRef ref = (Ref.ObjectRef) this.session;
        HashMap hashMap = (HashMap) this.counters;
        // A name with no count yet starts from 0, so its first frame gives 1.
        Integer current = (Integer) hashMap.get(ref.element);
        int count = (current != null ? current.intValue() : 0) + 1;
        hashMap.put(ref.element, Integer.valueOf(count));
        // Logs only the first and twenty-fifth frame per stream, so later frames produce no
        // output.
        if (count == 1 || count == 25) {
            Log.i("StudioLink", "CI: monitor " + ref.element + " frames " + count + (keyFrame ? " key" : ""));
        }
    }

    @Override
    public final void onHeaderData(byte[] header) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, without allocating pixels. If the data cannot be
        // decoded, BitmapFactory reports -1 for both dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(header, 0, header.length, options);
        Log.i("StudioLink", "CI: monitor image " + options.outWidth + "x" + options.outHeight);
    }

    @Override
    public final void onJsonReceived(JSONObject msg) {
        JSONArray cams = msg.optJSONArray("cams");
        if ((cams != null ? cams.length() : 0) > 0) {
            Log.i("StudioLink", "CI: monitor status cams " + msg.optJSONArray("cams"));
        }
    }

    @Override
    public final void onMessage(String content) {
        Log.i("StudioLink", "CI: monitor message ".concat(content));
    }

    @Override
    public final void onModeChanged(String mode, boolean isEnabled) {
        // Only the flag is logged; mode is ignored.
        Log.i("StudioLink", "CI: monitor state " + isEnabled);
    }

    @Override
    public final void onSizeChanged(String name, int width, int height) {
        ((Ref.ObjectRef) this.session).element = name;
        Log.i("StudioLink", "CI: monitor " + name + " format " + width + "x" + height);
    }
}
