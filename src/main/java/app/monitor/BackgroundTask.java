/*
 * Each instance carries a kind and two untyped references, and run() casts target and payload to
 * whatever its branch expects, so a mismatched pairing fails with ClassCastException. The bitmap
 * and status branches change views and fields on the activity. The decoder branch blocks in a loop
 * until the codec is replaced or fails. The send branch writes to a stream, ignores errors, and is
 * started by SettingsHandler on a new Thread with kind 3.
 */
package app.monitor;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.util.Log;
import android.widget.ImageView;

import com.fenviria.switcher.monitor.MonitorActivity;

import app.audio.H264Codec;

import app.director.ui.LabelFormatter;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataOutputStream;

import org.json.JSONObject;

// 0 shows the words bitmap, 1 applies a new status, 2 drains the decoder output, else sends the mode.
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); every value other than 0, 1 and 2 takes the send branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public BackgroundTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int slots = MonitorActivity.slots;
                ImageView imageView = (ImageView) ((MonitorActivity) this.target).logoHolder.getValue();
                Bitmap bitmap = (Bitmap) this.payload;
                imageView.setImageBitmap(bitmap);
                // A null bitmap still clears the view above; only the log line needs real
                // dimensions.
                if (bitmap == null) return;
                Log.i("FenviRia", "CI: monitor view words " + bitmap.getWidth() + "x" + bitmap.getHeight());
                return;
            }
            case 1: {
                MonitorActivity monitorActivity = (MonitorActivity) this.target;
                JSONObject status = (JSONObject) this.payload;
                // The old status is kept only so its derived key can be compared with the new one
                // below.
                JSONObject previous = monitorActivity.lastStatus;
                monitorActivity.lastStatus = status;
                LabelFormatter labelFormatter = new LabelFormatter(17);
                // In multiview, lay the tiles out again when none exist yet or the derived key changed
                if (Intrinsics.areEqual(monitorActivity.mode, "multi")
                        && (monitorActivity.statusText == null || !Intrinsics.areEqual(labelFormatter.invoke(previous), labelFormatter.invoke(status)))) {
                    monitorActivity.layoutTiles();
                } else {
                    monitorActivity.updateStatus(status);
                }
                return;
            }
            case 2: {
                MonitorActivity monitorActivity = (MonitorActivity) this.target;
                MediaCodec codec = (MediaCodec) this.payload;
                int slots = MonitorActivity.slots;
                monitorActivity.getClass();
                // One BufferInfo is reused for every dequeue; the loop compares the decoder by
                // reference, so once that field points to another codec or is null, this thread
                // stops after its current wait.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Render output until this codec is no longer the activity's decoder or it fails
                while (monitorActivity.decoder == codec) {
                    try {
                        // Waits up to 20000 microseconds (20 ms) for a frame; a negative result
                        // such as a timeout just loops and checks the decoder field again.
                        int index = codec.dequeueOutputBuffer(bufferInfo, 20000L);
                        if (index >= 0) {
                            // Passing true renders the buffer to the codec's output surface as it
                            // is returned.
                            codec.releaseOutputBuffer(index, true);
                            monitorActivity.lastFrameTime += 1L;
                            // lastFrameTime is used as a frame counter here, so only the 1st and
                            // 30th frame are logged; counts 2 to 29 and 31 onward are skipped.
                            if (monitorActivity.lastFrameTime != 1L && monitorActivity.lastFrameTime != 30L) {
                                continue;
                            }
                            Log.i("FenviRia", "CI: monitor view frames " + monitorActivity.lastFrameTime + " (" + monitorActivity.mode + ")");
                        }
                        continue;
                    } catch (Exception exception) {
                        // stop on decoder errors
                    }
                    // Reached only through the catch, so any exception from dequeue or release
                    // ends the loop.
                    break;
                }
                return;
            }
            default: {
                DataOutputStream output = (DataOutputStream) this.target;
                String mode = (String) this.payload;
                try {
                    H264Codec h264Codec = H264Codec.instance;
                    // The message has key t set to "mode" and key m set to the chosen mode.
                    String message = new JSONObject().put("t", "mode").put("m", mode).toString();
                    Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
                    h264Codec.sendText(output, message);
                } catch (Exception exception) {
                    // ignore send failures
                }
                return;
            }
        }
    }
}
