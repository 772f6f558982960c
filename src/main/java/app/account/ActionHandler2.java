/*
 * Runs one of several callbacks chosen by the kind field, reading its inputs from four untyped
 * captured slots whose meaning differs per kind. As a one-argument function, kinds 0 to 2 handle
 * taps on the account screen: checking and sending a pending number, registering, and confirming
 * use of this tablet as Director. Any other kind applies an artwork bitmap to a presentation. As a
 * two-argument function, it ignores kind, stores a taught hotkey and rebuilds the option rows.
 * Each slot must hold the type its branch casts to, or invoke throws ClassCastException.
 */
package app.account;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.director.ui.HotkeyCatalog;
import app.director.ui.LocalizedString;
import app.director.ui.OutputPresentation;
import app.director.ui.PresentationController;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

// Account button actions and HDMI artwork updates (one argument), and hotkey teaching (two arguments).
public final class ActionHandler2 implements Function1, Function2 {
    /**
     * Selects the branch of invoke(Object); invoke(Object, Object) does not read it.
     */
    public final int kind;
    public final Object captured1;
    public final Object captured2;
    public final Object captured3;
    public final Object captured4;

    /**
     * Fixes kind to 1, the registration branch, which casts captured2 and captured4 to EditText
     * and captured3 to Ref.ObjectRef, matching these parameter types.
     */
    public ActionHandler2(AccountActivity activity, EditText waCountry, Ref.ObjectRef waState, EditText waPhone) {
        this.kind = 1;
        this.captured1 = activity;
        this.captured2 = waCountry;
        this.captured3 = waState;
        this.captured4 = waPhone;
    }

    /**
     * The second argument goes into captured3 and the third into captured2, so callers must pass
     * values in this order for the casts in each branch to hold.
     */
    public ActionHandler2(Object captured1, Object captured3, Object captured2, Object captured4, int kind) {
        this.kind = kind;
        this.captured1 = captured1;
        this.captured3 = captured3;
        this.captured2 = captured2;
        this.captured4 = captured4;
    }

    @Override
    public Object invoke(Object obj) {
        String nn;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                View view = (View) obj;
                int i = AccountActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view, "it");
                AccountActivity activity = (AccountActivity) this.captured1;
                // With no pending text this branch does nothing; the number check and the request
                // below run only when it is set.
                String pendingLookup = activity.pendingText;
                if (pendingLookup != null) {
                    // A checked box leaves nn null, so the format check is skipped and the request
                    // is built with a null number.
                    if (!((CheckBox) this.captured3).isChecked()) {
                        String text = ((EditText) this.captured2).getText().toString();
                        Pattern separators = Pattern.compile("[\\s\\-().]");
                        Intrinsics.checkNotNullExpressionValue(separators, "compile(...)");
                        Intrinsics.checkNotNullParameter(text, "input");
                        // Removes whitespace, hyphens, parentheses and dots, e.g. "+91
                        // 98765-43210" becomes "+919876543210".
                        String digits = separators.matcher(text).replaceAll("");
                        Intrinsics.checkNotNullExpressionValue(digits, "replaceAll(...)");
                        // The stripped number is stored on the activity before validation, so
                        // input rejected below still stays recorded there.
                        activity.pendingCode = digits;
                        nn = digits;
                    } else {
                        nn = null;
                    }
                    if (nn != null) {
                        // International format: '+', country code, 7 to 15 digits in all.
                        Pattern numberFormat = Pattern.compile("^\\+[1-9][0-9]{6,14}$");
                        Intrinsics.checkNotNullExpressionValue(numberFormat, "compile(...)");
                        // Traced: "+919876543210" passes, while "9876543210" lacks the leading '+'
                        // and fails, so a toast is shown and the break leaves the switch without
                        // building a request.
                        if (!numberFormat.matcher(nn).matches()) {
                            activity.showToast(LicenseKt.localized("Enter the WhatsApp number with the country code, e.g. +91 98765 43210", "WhatsApp నంబర్ దేశం కోడ్\u200cతో ఇవ్వండి, ఉదా: +91 98765 43210"));
                            break;
                        }
                    }
                    RequestTask requestTask = new RequestTask(activity, pendingLookup, (EditText) this.captured4, nn);
                    // Hands the request, together with an ActionHandler of kind 10, to the
                    // activity's runInBackground.
                    activity.runInBackground(requestTask, new ActionHandler(activity, 10));
                }
                break;
            }

            case 1: {
                View view = (View) obj;
                int i = AccountActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view, "it");
                String status = LicenseKt.localized("Registering…", "నమోదు అవుతోంది…");
                AccountActivity activity2 = (AccountActivity) this.captured1;
                // The status text is shown before the request is handed off.
                activity2.showStatus(status);
                RequestTask requestTask2 = new RequestTask(activity2, (EditText) this.captured2, (Ref.ObjectRef) this.captured3, (EditText) this.captured4);
                // Same hand-off as kind 0, but with an ActionHandler of kind 13.
                activity2.runInBackground(requestTask2, new ActionHandler(activity2, 13));
                break;
            }

            case 2: {
                View view = (View) obj;
                int i = AccountActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view, "it");
                // The request is built up front from both captured activities, the captured string
                // and the JSON object, and is given to the Yes button's listener; the dialog only
                // asks for confirmation.
                RequestTask requestTask3 = new RequestTask((AccountActivity) this.captured3, (AccountActivity) this.captured1, (String) this.captured2, (JSONObject) this.captured4);
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder((AccountActivity) this.captured1).setTitle(LicenseKt.localized("Use this tablet as Director?", "ఈ టాబ్లెట్\u200cను డైరెక్టర్\u200cగా వాడాలా?")).setMessage(LicenseKt.localized("If another tablet is the Director now, the license moves here (at most 3 moves a month).", "ఇప్పుడు వేరే టాబ్లెట్ డైరెక్టర్ అయితే, లైసెన్స్ ఇక్కడికి మారుతుంది (నెలకు గరిష్ఠం 3 సార్లు).")).setPositiveButton(LicenseKt.localized("Yes", "అవును"), new DialogOptionListener(0, requestTask3));
                // Finishes the builder through TextHelpers.showNegativeDialog with the Cancel
                // labels and a null listener.
                TextHelpers.showNegativeDialog("Cancel", "రద్దు", confirmBuilder, null);
                break;
            }

            default: {
                Bitmap b = (Bitmap) obj;
                PresentationController controller = (PresentationController) this.captured1;
                // Ignore artwork that arrives after the presentation or its words have changed.
                if (controller.presentation == ((OutputPresentation) this.captured3) && Intrinsics.areEqual(controller.lastWords, (String) this.captured2)) {
                    // When artView is null the bitmap is dropped, but the log line below is still
                    // written.
                    ImageView artView = controller.artView;
                    if (artView != null) {
                        artView.setImageBitmap(b);
                    }
                    // Logs at most the first 30 characters of the pair's first value, which must
                    // be a String.
                    Log.i("LiveMixer", "CI: HDMI words " + StringsKt.take((String) ((Pair) this.captured4).getFirst(), 30));
                }
                break;
            }
        }
        return unit;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int v = (Integer) obj;
        int m = (Integer) obj2;
        DirectorActivity director = (DirectorActivity) this.captured1;
        // Clears the director's cameraState before any preference is written.
        director.cameraState = null;
        LocalizedString hotkey = (LocalizedString) this.captured3;
        String str = hotkey.id;
        // Key codes 67 and 112 clear the binding instead of assigning one.
        if (v == 67 || v == 112) {
            // Only this action's stored binding is emptied; every other action keeps its own.
            director.getPrefs().edit().putString("hk_" + str, "").apply();
        } else {
            ArrayList arrayList = HotkeyCatalog.entries;
            SharedPreferences prefs = director.getPrefs();
            Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
            // Combines the key code v and the modifier value m into the code that is stored.
            String code = HotkeyCatalog.encodeKey(v, m);
            Intrinsics.checkNotNullParameter(str, "id");
            Intrinsics.checkNotNullParameter(code, "code");
            SharedPreferences.Editor editor = prefs.edit();
            // A key combination belongs to one action only: clear it from the others.
            for (LocalizedString entry : (ArrayList<LocalizedString>) HotkeyCatalog.entries) {
                // Example: if action A already stores code X and X is taught to action B, A's key
                // is set to "" and B's to X. The entry being taught is skipped so that it is not
                // cleared.
                if (!Intrinsics.areEqual(entry.id, str) && Intrinsics.areEqual(HotkeyCatalog.loadBinding(prefs, entry), code)) {
                    editor.putString("hk_" + entry.id, "");
                }
            }
            // All clears and the new binding go into one editor and are applied together.
            editor.putString("hk_" + str, code).apply();
        }
        ArrayList arrayList2 = HotkeyCatalog.entries;
        SharedPreferences prefs2 = director.getPrefs();
        Intrinsics.checkNotNullExpressionValue(prefs2, "<get-prefs>(...)");
        // Reads the binding back from preferences rather than using code, so the log shows what
        // was stored, including an empty value after clearing.
        Log.i("LiveMixer", "CI: hotkey taught " + str + " = " + HotkeyCatalog.describeKey(HotkeyCatalog.loadBinding(prefs2, hotkey)));
        // Rebuilds the option rows in the captured layout so that they reflect the binding just
        // stored.
        DirectorActivity.buildOptionRows((LinearLayout) this.captured2, (DirectorActivity) this.captured4, director);
        return Unit.INSTANCE;
    }
}
