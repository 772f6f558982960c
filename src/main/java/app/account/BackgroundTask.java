/*
 * Packs a kind code and two untyped arguments into a no-argument function so the work can be
 * handed off and run later. The branches do different jobs: finishing a PKCE code sign-in,
 * starting a USB camera on the camera handler, opening a song search box, logging and scheduling
 * layout checks, listing tablet cameras, sending a follow-off message, or setting the video mode.
 * The sign-in branch returns null on success and an error string otherwise. Any throwable,
 * including checked JSON errors, leaves invoke unchanged through rethrowUnchecked.
 */
package app.account;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;


import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import app.api.ApiResponse;
import app.api.SessionManager;

import app.director.ui.CameraStream;
import app.director.ui.CiPlaybackTask;
import app.director.ui.DirectorAction;
import app.director.ui.DirectorActionHandler2;
import app.director.ui.DirectorChoiceHandler;
import app.director.ui.LayoutLogger;
import app.director.ui.OutputEntry;
import app.director.ui.SceneConfig;
import app.director.ui.StudioOverlay;
import app.director.ui.SurfaceSource2;
import app.director.ui.VideoFeed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Runs one of several background steps chosen by kind; first and second are cast per kind, and
 * most kinds return kotlin.Unit.INSTANCE.
 */
public final class BackgroundTask implements kotlin.jvm.functions.Function0 {
    /**
     * Values 0 to 6 have their own cases. Any other value falls to the default branch, which sets
     * the StudioOverlay video mode.
     */
    public final int kind;
    /**
     * The real types of first and second depend on kind. A mismatch only shows up as a
     * ClassCastException when invoke runs, not at construction.
     */
    public final Object first;
    public final Object second;

    /**
     * Argument order is first, second, then kind.
     */
    public BackgroundTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        try {
            int i = this.kind;
            Object obj = this.first;
            Object obj2 = this.second;
            switch (i) {
                case 0:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((AccountActivity) obj, "ctx");
                    Uri uri = (Uri) obj2;
                    // error_description is preferred over error. When the redirect carries either
                    // one, that text becomes the result and no token request is made.
                    String queryParameter = uri.getQueryParameter("error_description");
                    if (queryParameter == null) {
                        queryParameter = uri.getQueryParameter("error");
                    }
                    String str = null;
                    if (queryParameter != null) {
                        return queryParameter;
                    }
                    // A redirect with neither an error nor a code yields "no_code".
                    queryParameter = uri.getQueryParameter("code");
                    if (queryParameter == null) {
                        return "no_code";
                    }
                    // The verifier saved under "pkce" is needed for the exchange. Without it the
                    // result is "expired".
                    String readEncrypted = SessionManager.INSTANCE.readEncrypted((AccountActivity) obj, "pkce");
                    if (readEncrypted == null) {
                        return "expired";
                    }
                    JSONObject put = new JSONObject().put("auth_code", queryParameter);
                    ApiResponse postRequest = SessionManager.postRequest("https://auth-project.example/auth/v1/token?grant_type=pkce", put.put("code_verifier", readEncrypted));
                    // The verifier is cleared whatever the outcome, so a second attempt with the
                    // same redirect returns "expired".
                    SessionManager.INSTANCE.writeEncrypted((AccountActivity) obj, "pkce", null);
                    boolean isSuccess = postRequest.isSuccess();
                    JSONObject body = postRequest.body;
                    // On success the session is stored and null is returned, so null means success
                    // and any string describes a failure.
                    if (isSuccess) {
                        SessionManager.saveSession((AccountActivity) obj, body);
                        return null;
                    }
                    // Prefer the most specific error text the server sent
                    String message;
                    // Fallback order is error.message, then msg, then error_description, then the
                    // response's error code. For a body {"msg":"bad code"} with no error object,
                    // the result is "bad code".
                    JSONObject optJSONObject = body.optJSONObject("error");
                    if (optJSONObject != null && (message = optJSONObject.optString("message")) != null && !(message.length() <= 0)) {
                        return message;
                    }
                    message = body.optString("msg");
                    // optString returns "" rather than null for a missing key. The check therefore
                    // passes, and an empty string is turned into null so the next source is tried.
                    kotlin.jvm.internal.Intrinsics.checkNotNull(message);
                    if (message.length() <= 0) {
                        message = null;
                    }
                    if (message != null) {
                        return message;
                    }
                    message = body.optString("error_description");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(message);
                    if (message.length() > 0) {
                        str = message;
                    }
                    if (str != null) {
                        return str;
                    }
                    return postRequest.getErrorCode();
                case 1:
                    CameraActivity cameraActivity = (CameraActivity) obj;
                    app.camera.CameraController cameraEngine = cameraActivity.engine;
                    // engine is set later. Reading it before that throws the
                    // uninitialized-property exception.
                    if (cameraEngine == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    SurfaceTexture surfaceTexture = cameraActivity.surfaceTexture;
                    // The camera start is posted to the engine's camera handler, so it runs on
                    // that handler's thread rather than the caller's.
                    cameraEngine.cameraHandler.post(new DispatchTask(cameraEngine, (UsbDevice) obj2, surfaceTexture, 3));
                    return kotlin.Unit.INSTANCE;
                case 2:
                    boolean z3 = DirectorActivity.isOpen;
                    String title = LicenseKt.localized("Song number or words", "\u0c2a\u0c3e\u0c1f \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c32\u0c47\u0c26\u0c3e \u0c2e\u0c3e\u0c1f\u0c32\u0c41");
                    DirectorActivity directorActivity = (DirectorActivity) obj;
                    DirectorActionHandler2 actionHandler = new DirectorActionHandler2(directorActivity, 27);
                    // second supplies the text the input box starts with.
                    UiKit.showTextInputDialog(directorActivity, title, (String) obj2, null, actionHandler, 24);
                    return kotlin.Unit.INSTANCE;
                case 3:
                    SceneConfig sceneConfig = (SceneConfig) obj;
                    DirectorActivity directorActivity2 = (DirectorActivity) obj2;
                    boolean z4 = DirectorActivity.isOpen;
                    // Produces a line such as "CI: layout <design> <renderer name> + <overlay
                    // name>", with "null" where a source is absent.
                    StringBuilder sb = new StringBuilder("CI: layout ");
                    sb.append(sceneConfig.design);
                    sb.append(' ');
                    SurfaceSource2 surfaceSource2 = sceneConfig.renderer;
                    sb.append(surfaceSource2 != null ? surfaceSource2.getName() : null);
                    sb.append(" + ");
                    SurfaceSource2 surfaceSource22 = sceneConfig.overlay;
                    sb.append(surfaceSource22 != null ? surfaceSource22.getName() : null);
                    Log.i("FenviRia", sb.toString());
                    Handler handler = directorActivity2.mainHandler;
                    // Both tasks go to the main handler, the layout logger after 1.5 s and the
                    // DirectorAction after 3 s, so they run in that order after invoke returns.
                    handler.postDelayed(new LayoutLogger(1, directorActivity2, sceneConfig), 1500L);
                    Handler handler2 = directorActivity2.mainHandler;
                    handler2.postDelayed(new DirectorAction(directorActivity2, 0), 3000L);
                    return kotlin.Unit.INSTANCE;
                case 4:
                    ArrayList arrayList = (ArrayList) obj;
                    DirectorActivity directorActivity3 = (DirectorActivity) obj2;
                    boolean z5 = DirectorActivity.isOpen;
                    // With nothing left to add, the built dialog is returned instead of kotlin.Unit.INSTANCE.
                    if (arrayList.isEmpty()) {
                        return new AlertDialog.Builder(directorActivity3).setTitle(LicenseKt.localized("Cameras on this tablet", "ఈ టాబ్లెట్ కెమెరాలు")).setMessage(LicenseKt.localized("All cameras are already added.", "అన్ని కెమెరాలూ ఇప్పటికే జోడించారు.")).setPositiveButton("OK", null).show();
                    }
                    String localized = LicenseKt.localized("Add a camera of this tablet", "ఈ టాబ్లెట్ కెమెరా జోడించు");
                    // Labels keep the order of arrayList. An enabled entry gets a plug prefix and
                    // the rest get a camera prefix. The handler receives the original list, so a
                    // chosen index maps back to its entry.
                    ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        OutputEntry entry = (OutputEntry) it.next();
                        arrayList2.add((entry.enabled ? "🔌 " : "📷 ") + ((Object) entry.name));
                    }
                    UiKit.showChoiceDialog(directorActivity3, localized, arrayList2, new DirectorChoiceHandler(directorActivity3, arrayList, 5));
                    return kotlin.Unit.INSTANCE;
                case 5:
                    CameraStream cameraStream = (CameraStream) obj;
                    JSONObject jSONObject = (JSONObject) obj2;
                    boolean z7 = DirectorActivity.isOpen;
                    // Sends {"t":"follow","on":false,"mode":m}. Here m is followMode from the
                    // settings, or 0 when settings are null or lack the key; for example
                    // {"followMode":2} gives mode 2.
                    JSONObject put2 = new JSONObject().put("t", "follow").put("on", false);
                    int mode = 0;
                    if (jSONObject != null) {
                        mode = jSONObject.optInt("followMode", 0);
                    }
                    JSONObject put3 = put2.put("mode", mode);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
                    cameraStream.sendJson(put3);
                    return kotlin.Unit.INSTANCE;
                case 6:
                    Handler handler3 = ((DirectorActivity) obj).mainHandler;
                    // The playback task is posted to the main handler instead of running inline.
                    handler3.post(new CiPlaybackTask((DirectorActivity) obj, (VideoFeed) obj2, 2));
                    return kotlin.Unit.INSTANCE;
                default:
                    StudioOverlay studioOverlay = (StudioOverlay) obj;
                    // The mode is set before refresh so the overlay redraws with the new value.
                    studioOverlay.activity.setVideoMode((String) obj2);
                    studioOverlay.refresh();
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // Wrapping every branch means a checked exception from the JSON calls leaves invoke
            // without being wrapped.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // method never returns normally; its RuntimeException return type only lets the call site
        // write throw.
        throw (T) thrown;
    }
}
