package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.media.MediaFormat;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.audio.H264Codec;
import app.audio.MonitorListener;
import app.audio.CameraEvents;
import app.camera.CameraAction;
import app.camera.CameraController;
import app.camera.SwitcherLink;
import app.director.ui.ActionTask;
import app.director.ui.BibleLookup;
import app.director.ui.DeferredTask;
import app.director.ui.DirectorLongClick;
import app.director.ui.ControlPanel2;
import app.director.ui.JsBridgeCallback;
import app.director.ui.LiveControlPanel;
import app.director.ui.MonitorServer;
import app.director.ui.OrderingComparator;
import app.director.ui.PtzCamera;
import app.director.ui.SceneSelectListener;
import app.director.ui.SlideRenderer;
import app.director.ui.SurfaceSource;
import app.director.ui.SurfaceSource2;
import app.director.ui.TeluguTextUtils;
import app.director.ui.TextureRenderer;
import app.director.ui.TextureUploadTask;
import app.director.ui.TitleStyle;
import app.director.ui.UvcCapture;
import app.director.ui.VerseCardController;
import app.director.ui.VideoRecorder;
import app.director.ui.ViewMode;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;
import com.fenviria.switcher.director.UvcNative;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Runnable that runs one of several small tasks, chosen by {@code taskKind},
 * on the objects captured at construction.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(). Each kind reads captured0..2 with its own types, so the
     * constructor that builds a task must put each object in the slot that branch casts.
     */
    public final int taskKind;
    public final Object captured0;
    public final Object captured1;
    public final Object captured2;

    /**
     * Builds kind 1, which case 0 posts to the UI thread: activity in captured0, callback in
     * captured1, value in captured2.
     */
    public DispatchTask(AccountActivity accountActivity, Function1 callback, Object obj) {
        this.taskKind = 1;
        this.captured0 = accountActivity;
        this.captured1 = callback;
        this.captured2 = obj;
    }

    /**
     * Builds kind 14: the camera goes in captured2, the driver callback in captured1 and the
     * completion callback in captured0, matching how case 14 reads them.
     */
    public DispatchTask(PtzCamera ptzCamera, Function1 callback, Function1 callback2) {
        this.taskKind = 14;
        this.captured2 = ptzCamera;
        this.captured1 = callback;
        this.captured0 = callback2;
    }

    /**
     * The owner always lands in captured2; p0 and p1 go to captured0 and captured1.
     */
    public DispatchTask(Object owner, Object p0, Object p1, int taskKind) {
        this.taskKind = taskKind;
        this.captured2 = owner;
        this.captured0 = p0;
        this.captured1 = p1;
    }

    @Override
    public final void run() {
        // Lower bound for the weight map's initial capacity in case 5.
        int minCapacity = 16;
        int zeroValue = 0;
        switch (this.taskKind) {
            case 0: {
                // Runs the computation on the calling thread, then hands the result to kind 1 on
                // the UI thread.
                Function0 compute = (Function0) this.captured2;
                Object result = compute.invoke();
                Function1 onUi = (Function1) this.captured1;
                AccountActivity activity = (AccountActivity) this.captured0;
                activity.runOnUiThread(new DispatchTask(activity, onUi, result));
                return;
            }
            case 1: {
                AccountActivity activity = (AccountActivity) this.captured0;
                Function1 action = (Function1) this.captured1;
                Object value = this.captured2;
                // Drops the result if the activity is finishing or destroyed, so the callback
                // never touches a dead UI.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    action.invoke(value);
                }
                return;
            }
            case 2: {
                String code = (String) this.captured0;
                CameraActivity camera = (CameraActivity) this.captured2;
                MonitorListener config = (MonitorListener) this.captured1;
                // Starts a recorder only when none is running.
                if (camera.recorder == null) {
                    CameraController cameraController = camera.engine;
                    int width = cameraController.videoSize.getWidth();
                    cameraController = camera.engine;
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, cameraController.videoSize.getHeight());
                    // Each parameter set is prefixed with the four-byte Annex-B start code 00 00
                    // 00 01 before going into csd-0 and csd-1 of the "video/avc" format.
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(ArraysKt.plus(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1}, (byte[]) config.session)));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(ArraysKt.plus(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1}, (byte[]) config.counters)));
                    try {
                        MediaFormat audioFormat = camera.videoFormat;
                        CameraAction onFinished = new CameraAction(camera, 7);
                        String suffix = code;
                        StringBuilder sb = new StringBuilder();
                        sb.append("ISO_");
                        sb.append(camera.cameraName());
                        // The file name is "ISO_" plus the camera name, plus "_" and the code when
                        // the code is non-empty. For camera "A" and code "2" this gives "ISO_A_2";
                        // with an empty code it gives "ISO_A".
                        if (code.length() > 0) {
                            suffix = "_".concat(suffix);
                        }
                        sb.append(suffix);
                        VideoRecorder recorder = new VideoRecorder(camera, format, audioFormat, onFinished, sb.toString());
                        recorder.start();
                        // Set only after start() returns. If construction or start throws, session
                        // stays null and a later call can try again.
                        camera.recorder = recorder;
                        Toast.makeText(camera, LicenseKt.localized("\u23fa ISO recording on this phone",
                                "\u23fa \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b ISO \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d"),
                                zeroValue).show();
                    } catch (Exception e) {
                        // A duration of 1 is Toast.LENGTH_SHORT's sibling LENGTH_LONG, so the
                        // error stays up longer than the success toast, which uses 0.
                        Toast.makeText(camera, LicenseKt.localized("ISO: ", "ISO: ") + e.getMessage(), 1).show();
                    }
                }
                return;
            }
            case 3: {
                CameraController controller = (CameraController) this.captured2;
                UsbDevice device = (UsbDevice) this.captured0;
                SurfaceTexture texture = (SurfaceTexture) this.captured1;
                // The current camera is closed before the USB capture replaces it as the video
                // stream.
                controller.closeCamera();
                controller.ready = true;
                controller.realtimeTimestamps = false;
                kotlin.jvm.internal.Ref.ObjectRef capture = new kotlin.jvm.internal.Ref.ObjectRef();
                CameraActivity cameraActivity = controller.activityRef;
                int targetHeight = controller.height;
                int targetFps = controller.fps;
                ActionDispatcher onQuality = new ActionDispatcher(controller, capture, texture, 4);
                UvcCapture uvc = new UvcCapture(cameraActivity, device, targetHeight, targetFps, onQuality);
                // The holder is filled before the capture thread starts, so the quality callback
                // built above can reach the capture object.
                capture.element = uvc;
                controller.videoStream = uvc;
                new Thread(new DeferredTask(uvc, 2)).start();
                return;
            }
            case 4: {
                DataOutputStream out = (DataOutputStream) this.captured2;
                JSONObject obj = (JSONObject) this.captured0;
                SwitcherLink link = (SwitcherLink) this.captured1;
                try {
                    H264Codec h264Codec = H264Codec.instance;
                    String jSONObject = obj.toString();
                    h264Codec.sendText(out, jSONObject);
                } catch (Exception e) {
                    // a failed send is dropped
                } finally {
                    // Runs whether the send succeeded or threw, so the ready flag is always
                    // cleared after one attempt.
                    link.ready = false;
                }
                return;
            }
            case 5: {
                VerseCardController cards = (VerseCardController) this.captured2;
                Pair num = (Pair) this.captured0;
                String tel = (String) this.captured1;
                List candidates;
                try {
                    candidates = BibleLookup.instance.getVerses(cards.activity, "te", ((Number) num.getFirst()).intValue(), ((Number) num.getSecond()).intValue());
                } catch (Exception e2) {
                    // A failed lookup behaves like no candidates, and no verse is matched.
                    candidates = CollectionsKt.emptyList();
                }
                Set tokens = TeluguTextUtils.trigrams(tel);
                Object best;
                // score candidates by weighted token overlap and accept only a clear winner
                if (tokens.size() >= 12 && !candidates.isEmpty()) {
                    ArrayList docs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
                    for (Pair candidate : (List<Pair>) candidates) {
                        Object first = candidate.getFirst();
                        Set terms = TeluguTextUtils.trigrams((String) candidate.getSecond());
                        docs.add(new Pair(first, terms));
                    }
                    // Document frequency is counted only for trigrams that occur in the query
                    // text.
                    HashMap df = new HashMap<>();
                    Iterator it3 = docs.iterator();
                    while (it3.hasNext()) {
                        for (String g : (Set<String>) ((Pair) it3.next()).getSecond()) {
                            if (tokens.contains(g)) {
                                Integer intOrNull = (Integer) df.get(g);
                                df.put(g, (intOrNull != null ? intOrNull.intValue() : zeroValue) + 1);
                            }
                        }
                    }
                    int docCount = docs.size();
                    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tokens, 10));
                    LinkedHashMap weights = new LinkedHashMap<>(capacity >= 16 ? capacity : minCapacity);
                    for (Object token : (Set<Object>) tokens) {
                        Integer intOrNull2 = (Integer) df.get((String) token);
                        int count = intOrNull2 != null ? intOrNull2.intValue() : 0;
                        // Each weight is ln((N+1)/(df+0.5)). With N=10 candidates, a trigram found
                        // in 2 of them weighs ln(11/2.5) ≈ 1.48, and one found in none weighs
                        // ln(22) ≈ 3.09. Because df ≤ N, the ratio is always above 1, so every
                        // weight is positive.
                        weights.put(token, Math.log(((double) (docCount + 1)) / (count + 0.5d)));
                    }
                    double sum = 0.0d;
                    for (Number weight : (Iterable<Number>) weights.values()) {
                        sum += weight.doubleValue();
                    }
                    Double total = sum;
                    // A zero or NaN total yields no match and avoids dividing by it below.
                    if (!(sum > 0.0d)) {
                        total = null;
                    }
                    if (total != null) {
                        double denom = total.doubleValue();
                        ArrayList scored = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(docs, 10));
                        for (Pair entry : (ArrayList<Pair>) docs) {
                            Object first = entry.getFirst();
                            Set terms = (Set) entry.getSecond();
                            double score = 0.0d;
                            for (String g3 : (Set<String>) tokens) {
                                double d;
                                if (terms.contains(g3)) {
                                    d = ((Number) weights.get(g3)).doubleValue();
                                } else {
                                    d = 0.0d;
                                }
                                score += d;
                            }
                            // The score is the share of total query weight that the candidate
                            // contains, from 0 to 1.
                            scored.add(new Pair(first, score / denom));
                        }
                        // ranked.get(0) is taken as the best candidate, so the comparator must put
                        // the highest score first.
                        List ranked = CollectionsKt.sortedWith(scored, new OrderingComparator(9));
                        Pair top = (Pair) ranked.get(0);
                        Pair p1s = (Pair) CollectionsKt.getOrNull(ranked, 1);
                        // With a single candidate, the runner-up counts as 0 and only the 0.4
                        // threshold matters.
                        double p1 = p1s != null ? ((Number) p1s.getSecond()).doubleValue() : 0.0d;
                        // A match is accepted only when it covers at least 40% of the weight and
                        // leads the next candidate by at least 0.15. For example, 0.55 against
                        // 0.45 is rejected.
                        if (((Number) top.getSecond()).doubleValue() >= 0.4d && ((Number) top.getSecond()).doubleValue() - p1 >= 0.15d) {
                            best = top.getFirst();
                        } else {
                            best = null;
                        }
                    } else {
                        best = null;
                    }
                } else {
                    best = null;
                }
                // candidate.getFirst() must be an Integer for this cast to hold.
                Integer v = (Integer) best;
                if (v != null) {
                    int v2 = v.intValue();
                    cards.activity.runOnUiThread(new ActionTask(num, v2, cards));
                }
                return;
            }
            case 6: {
                Context ctx = (Context) this.captured2;
                String churchId = (String) this.captured0;
                ApiResponse response;
                try {
                    JSONObject putIn = new JSONObject().put("action", "get").put("church_id", churchId);
                    // The timeout is passed to ApiClient as 120000.
                    response = ApiClient.post(ctx, "backup", putIn, 120000);
                } catch (Exception ex) {
                    response = null;
                }
                JsBridgeCallback callback2 = (JsBridgeCallback) this.captured1;
                // The callback always receives exactly one of a backup object or an error code.
                // Exceptions and null responses both report "network".
                if (response == null) {
                    callback2.invoke(null, "network");
                } else if (response.isSuccess()) {
                    callback2.invoke(response.body.optJSONObject("backup"), null);
                } else {
                    String errorString = response.getErrorCode();
                    // An empty error code is replaced by "error", so failures never report an
                    // empty string.
                    if (errorString.length() == 0) {
                        errorString = "error";
                    }
                    callback2.invoke(null, errorString);
                }
                return;
            }
            case 7: {
                DirectorActivity director = (DirectorActivity) this.captured2;
                TitleStyle style = (TitleStyle) this.captured0;
                String text = (String) this.captured1;
                try {
                    List numberedCaptions = SlideRenderer.paginateText(director, style, text);
                    // The key swatch uses the label colour at alpha 235 out of 255, filled into a
                    // 4x4 bitmap.
                    int keyColor = Color.argb(235, Color.red(style.labelColor), Color.green(style.labelColor), Color.blue(style.labelColor));
                    Bitmap icKey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                    icKey.eraseColor(keyColor);
                    director.getMixer().setTicker(numberedCaptions, icKey, SlideRenderer.renderTitleBitmap(director, style));
                    Log.i("StudioMix", "CI: ticker on (" + numberedCaptions.size() + " piece(s))");
                } catch (Exception e3) {
                    // Failures are only logged, and the ticker is left as it was.
                    TextHelpers.logWarning("ticker: ", e3.getMessage(), "StudioMix");
                }
                return;
            }
            case 8: {
                DirectorActivity director = (DirectorActivity) this.captured2;
                String cameraName = (String) this.captured0;
                String cuesList = (String) this.captured1;
                new AlertDialog.Builder(director).setTitle("\ud83c\udfac ".concat(cameraName))
                        .setMessage(LicenseKt.localized("Not added: ",
                                "\u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c32\u0c47\u0c26\u0c41: ").concat(cuesList))
                        .setPositiveButton("OK", null).show();
                return;
            }
            case 9: {
                SurfaceSource slide = (SurfaceSource) this.captured0;
                Bitmap frame = (Bitmap) this.captured1;
                ((DirectorActivity) this.captured2).addThumbnail(slide, frame);
                return;
            }
            case 10: {
                DirectorActivity director = (DirectorActivity) this.captured2;
                Bitmap frame2 = (Bitmap) this.captured0;
                String address = (String) this.captured1;
                SurfaceSource slide2 = director.currentSlide;
                // The verse slide and its list item are created once. Later calls reuse
                // currentSlide and only replace its picture.
                if (slide2 == null) {
                    int idx = director.selectedIndex;
                    // Post-increment: the new slide takes the old index and the counter moves on,
                    // so thumbnail ids stay unique.
                    director.selectedIndex = idx + 1;
                    slide2 = new SurfaceSource(idx, LicenseKt.localized("\ud83d\udcd6 Verse", "\ud83d\udcd6 \u0c35\u0c1a\u0c28\u0c02"), "", 1920, 1080);
                    director.currentSlide = slide2;
                    LinearLayout listItem = UiKit.createVerticalLayout(director, 0);
                    listItem.setPadding(UiKit.dpToPx(director, 3), UiKit.dpToPx(director, 3), UiKit.dpToPx(director, 3), UiKit.dpToPx(director, 3));
                    // 1.7777778 is 16:9, which matches the 1920x1080 slide and the 96x54 dp
                    // thumbnail.
                    AspectRatioFrameLayout ar2 = new AspectRatioFrameLayout(director, 1.7777778f);
                    ar2.setBackgroundColor(-16777216);
                    ar2.addView(director.createThumbnail("thumb_" + idx, 3, idx), new FrameLayout.LayoutParams(-1, -1));
                    listItem.addView(ar2, UiKit.layoutParams(UiKit.dpToPx(director, Integer.valueOf(96)), UiKit.dpToPx(director, Integer.valueOf(54))));
                    TextView name = UiKit.createTextView(director, slide2.name, 11.0f, UiKit.textPrimary, true);
                    name.setMaxLines(1);
                    TextView action2 = UiKit.createTextViewDefaults(director,
                            LicenseKt.localized("tap: live \u00b7 hold: Bible",
                                    "\u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c3f\u0c24\u0c47 \u0c32\u0c48\u0c35\u0c4d \u00b7 \u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c41\u0c02\u0c1f\u0c47 \u0c2c\u0c48\u0c2c\u0c3f\u0c32\u0c4d"),
                            9.0f, UiKit.textMuted, 16);
                    action2.setMaxLines(1);
                    listItem.addView(name, UiKit.layoutParams(UiKit.dpToPx(director, Integer.valueOf(96)), -2));
                    listItem.addView(action2, UiKit.layoutParams(UiKit.dpToPx(director, Integer.valueOf(96)), -2));
                    listItem.setClickable(true);
                    listItem.setOnClickListener(new SceneSelectListener(director, slide2, 1));
                    listItem.setOnLongClickListener(new DirectorLongClick(director, 6));
                    ViewGroup group = director.imgRow;
                    LinearLayout.LayoutParams lp = UiKit.layoutParams(-2, -2);
                    lp.rightMargin = UiKit.dpToPx(director, 6);
                    // Inserted at position 0, so the newest item appears first in the row.
                    group.addView(listItem, 0, lp);
                }
                ControlPanel2 mixer2 = director.getMixer();
                // The upload is posted to the mixer's handler instead of running here.
                mixer2.handler.post(new TextureUploadTask(mixer2, slide2, frame2, 0));
                if (director.getMixer().currentLayer != slide2) {
                    director.activeScene = director.getMixer().currentLayer;
                    director.getMixer().showLayer(slide2);
                    director.refreshSlide();
                }
                if (address.length() > 0) {
                    Log.i("StudioMix", address);
                }
                director.refreshItemViews();
                // A 300 ms delay gives the posted upload and the view refresh time to run first.
                director.mainHandler.postDelayed(new DeferredTask(director, 3), 300L);
                return;
            }
            case 11: {
                File dir = (File) this.captured0;
                String menu = (String) this.captured1;
                ((DirectorActivity) this.captured2).importSceneFile(dir, menu);
                return;
            }
            case 12: {
                Double ok = (Double) this.captured2;
                DirectorActivity director = (DirectorActivity) this.captured0;
                // A null speed means the check failed. Preferences are written only on success,
                // and a success also removes lastUpMbps.
                if (ok != null) {
                    director.getPrefs().edit().putLong("netCheckAt", System.currentTimeMillis())
                            .putFloat("netCheckMbps", (float) ok.doubleValue()).remove("lastUpMbps").apply();
                }
                // Locale.US keeps the decimal point as '.', so 12.345 is logged as "12.3 Mbps".
                Log.i("StudioMix", "CI: net check ".concat(ok != null ? String.format(Locale.US, "%.1f Mbps", ok.doubleValue()) : "failed"));
                if (director.activityLog().hasPending()) {
                    director.activityLog().append("\ud83d\udcf6 speed check ".concat(ok != null ? String.format(Locale.US, "%.1f Mbps", ok.doubleValue()) : "failed"));
                }
                Function1 after = (Function1) this.captured1;
                // Invoked on both success and failure; failure passes null.
                after.invoke(ok);
                return;
            }
            case 13: {
                Ref.BooleanRef draggingNow = (Ref.BooleanRef) this.captured2;
                LinearLayout editView = (LinearLayout) this.captured0;
                draggingNow.element = true;
                ViewParent parent = editView.getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the touch stream while the item is
                    // dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                editView.performHapticFeedback(0);
                LiveControlPanel panel = (LiveControlPanel) this.captured1;
                editView.setBackground(UiKit.roundedBackground(Color.argb(60, 245, 183, 0), 8.0f, panel.ctx, Color.rgb(245, 183, 0), 2.0f));
                editView.setElevation(UiKit.dpToPx(panel.ctx, Integer.valueOf(10)));
                editView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(120L).start();
                return;
            }
            case 14: {
                PtzCamera ptz = (PtzCamera) this.captured2;
                Function1 onDriver = (Function1) this.captured1;
                String error;
                try {
                    CameraEvents driver = ptz.getPtzDriver();
                    if (driver == null) {
                        throw new IllegalStateException(LicenseKt.localized("PTZ is off for this camera",
                                "\u0c08 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c41 PTZ \u0c06\u0c2b\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3f"));
                    }
                    // An exception thrown by onDriver is also caught and reported as the error.
                    onDriver.invoke(driver);
                    error = null;
                } catch (Exception e4) {
                    error = e4.getMessage();
                    if (error == null) {
                        // Some exceptions have no message, and toString() still gives onDone a
                        // non-null text.
                        error = e4.toString();
                    }
                }
                Function1 onDone = (Function1) this.captured0;
                // onDone is always called exactly once: with null on success, otherwise with the
                // error text.
                onDone.invoke(error);
                return;
            }
            case 15: {
                ControlPanel2 renderer = (ControlPanel2) this.captured2;
                ViewMode mode = (ViewMode) this.captured0;
                SurfaceSource2 layer = (SurfaceSource2) this.captured1;
                renderer.screenMode = mode;
                // FULL mode never keeps a split layer.
                renderer.splitLayer = mode == ViewMode.FULL ? null : layer;
                renderer.callback.invoke();
                return;
            }
            case 16: {
                ControlPanel2 renderer = (ControlPanel2) this.captured2;
                // Nothing is uploaded until the GL context exists.
                if (renderer.eglCore != null) {
                    if (renderer.texRenderer == null) {
                        renderer.texRenderer = new TextureRenderer(3);
                    }
                    HashMap textures = renderer.textureIds;
                    String key = (String) this.captured0;
                    Integer existing = (Integer) textures.get(key);
                    // The existing texture id for this key is passed back, and 0 is passed when
                    // there is none.
                    int texId = existing != null ? existing.intValue() : zeroValue;
                    int[] size = new int[2];
                    Bitmap bitmap = (Bitmap) this.captured1;
                    textures.put(key, TextureRenderer.uploadTexture(bitmap, texId));
                    size[0] = bitmap.getWidth();
                    size[1] = bitmap.getHeight();
                    renderer.qrSizes.put(key, size);
                }
                return;
            }
            case 17: {
                UvcCapture cap = (UvcCapture) this.captured2;
                UsbDeviceConnection conn = (UsbDeviceConnection) this.captured0;
                ArrayList altCandidates = (ArrayList) this.captured1;
                long lastProgressMs = System.currentTimeMillis();
                // watchdog: if no frames arrive for 4 s, try the next alternate setting
                while (cap.running) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e5) {
                        // An interrupt ends the watchdog quietly.
                        return;
                    }
                    if (!cap.running) {
                        return;
                    }
                    // Any received frame resets the 4 s timer.
                    if (cap.framesIn <= 0L) {
                        if (System.currentTimeMillis() - lastProgressMs < 4000L) {
                            continue;
                        } else if (cap.altIndex + 1 >= ((List) cap.altCandidates).size()) {
                            cap.status = LicenseKt.localized("\u26a0 no picture from the card \u2014 is the camera on, HDMI cable in, 1080p30 output?",
                                    "\u26a0 \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c30\u0c3e\u0c35\u0c21\u0c02 \u0c32\u0c47\u0c26\u0c41 \u2014 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c06\u0c28\u0c4d, HDMI \u0c15\u0c47\u0c2c\u0c41\u0c32\u0c4d, 1080p30 \u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c2a\u0c41\u0c1f\u0c4d \u0c1a\u0c42\u0c21\u0c02\u0c21\u0c3f");
                            return;
                        } else {
                            long h = cap.streamHandle;
                            // The handle is cleared before stopping, so a failed stop is never
                            // retried on a stale handle. Errors from stop are ignored so the next
                            // alternate still gets its chance.
                            cap.streamHandle = 0L;
                            if (h != 0L) {
                                try {
                                    UvcNative.stop(h);
                                } catch (Throwable th) {
                                }
                            }
                            cap.altIndex++;
                            cap.startIsochronous(conn, altCandidates);
                            cap.summary = cap.description + "\n" + cap.log;
                            // A zero handle after restart means the native start failed. The
                            // status then carries the native error name and the watchdog exits.
                            if (cap.streamHandle == 0L) {
                                cap.status = TextHelpers.plusStrings(LicenseKt.localized("\u26a0 the card did not start: ",
                                        "\u26a0 \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c32\u0c47\u0c26\u0c41: "),
                                        UvcNative.errorName(UvcNative.lastError()));
                                return;
                            }
                            // The new alternate gets a full 4 s before it is judged.
                            lastProgressMs = System.currentTimeMillis();
                        }
                    } else {
                        lastProgressMs = System.currentTimeMillis();
                    }
                }
                return;
            }
            default: {
                // Any kind outside 0..17 lands here. The bitmap is stored as a JPEG at quality 85.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                ((Bitmap) this.captured2).compress(compressFormat, 85, bytes);
                byte[] cachedWordsFrame = bytes.toByteArray();
                ((MonitorServer) this.captured0).cacheWordsFrame(cachedWordsFrame, (String) this.captured1);
                return;
            }
        }
    }
}
