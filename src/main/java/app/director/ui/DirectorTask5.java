/*
 * Dispatches one numbered action of the director screen, so a single callback class can back many
 * buttons and menu entries. Each instance holds the activity and a case id from construction, and
 * invoke() switches on that id. Some cases forward to one activity method. Others build a dialog
 * inline: Bible language, recently heard lines, reference entry, book picker, or the full-screen
 * look editor with a live preview. Most cases return Unit.INSTANCE, cases 5 to 7 return
 * DirectorActivity.createSessionId(), and any id outside 0 to 28 falls to default and moves the
 * selection forward.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.account.CaseLambda;
import app.account.DialogClickHandler;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;



import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.fenviria.switcher.director.DirectorActivity;



import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only final fields, so one instance can be invoked any number of times. Each call reads the
 * activity's current state afresh rather than state captured at construction.
 */
public final class DirectorTask5 implements Function0<Object> {
    /**
     * Ids 0 to 28 each have their own branch. Every other value, negative ones included, runs the
     * default branch.
     */
    public final int caseId;
    public final DirectorActivity activity;

    /**
     * The activity comes first here, while the field order puts the id first, so callers must pass
     * (activity, id).
     */
    public DirectorTask5(DirectorActivity directorActivity, int i) {
        this.caseId = i;
        this.activity = directorActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                this.activity.showLiveKeysDialog();
                return Unit.INSTANCE;
            case 1:
                this.activity.toggleVideoFollow();
                return Unit.INSTANCE;
            case 2:
                this.activity.resetLayout();
                return Unit.INSTANCE;
            case 3:
                this.activity.pickLogoImage();
                return Unit.INSTANCE;
            case 4:
                this.activity.showStartDelayDialog();
                return Unit.INSTANCE;
            case 5:
                // Unlike the other cases, 5 to 7 return a new session id rather than
                // Unit.INSTANCE.
                this.activity.getClass();
                // The getClass() call only forces a NullPointerException if the captured activity
                // is null. The id itself comes from a static method, so cases 5, 6 and 7 give the
                // same kind of value.
                return DirectorActivity.createSessionId();
            case 6:
                this.activity.getClass();
                return DirectorActivity.createSessionId();
            case 7:
                this.activity.getClass();
                return DirectorActivity.createSessionId();
            case 8:
                DirectorActivity directorActivity = this.activity;
                // The flag is cleared before showModePanel runs, so that call sees no selection.
                directorActivity.hasSelection = false;
                directorActivity.showModePanel("bible");
                return Unit.INSTANCE;
            case 9:
                this.activity.showLowerThirdDesigns("verse");
                return Unit.INSTANCE;
            case 10:
                final DirectorActivity directorActivity2 = this.activity;
                // The same list goes to DirectorCallback2 along with the labels, so position i in
                // opts lines up with langs.get(i). With three codes, "both" is the third choice.
                final List<String> langs = ArraysKt.asList(new String[]{"te", "en", "both"});
                String langTitle = LicenseKt.localized("Bible language", "\u0c2c\u0c48\u0c2c\u0c3f\u0c32\u0c4d \u0c2d\u0c3e\u0c37");
                // collectionSizeOrDefault returns the real size for a Collection, 3 here, so the
                // 10 is never used as the capacity.
                final List<String> opts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(langs, 10));
                Iterator it = langs.iterator();
                while (it.hasNext()) {
                    String l = (String) it.next();
                    // The language in use gets a check mark
                    opts.add(DirectorActivity.languageLabel(l).concat(l.equals(directorActivity2.getBibleLang()) ? " \u2713" : ""));
                }
                // The trailing 2 picks which behaviour DirectorCallback2 runs for a chosen row.
                UiKit.showChoiceDialog(directorActivity2, langTitle, opts, new DirectorCallback2(directorActivity2, langs, 2));
                return Unit.INSTANCE;
            case 11:
                this.activity.getVoiceRecognizer().toggleAutoVerse();
                return Unit.INSTANCE;
            case 12:
                DirectorActivity directorActivity3 = this.activity;
                VerseCardController controller = directorActivity3.getVoiceRecognizer();
                // Joins the recent lines with newlines. A limit of -1 means no limit, so the "..."
                // marker is never added and the whole history is kept.
                final String text = CollectionsKt.joinToString(controller.recentLines, "\n", "", "", -1, "...", null);
                final DirectorActivity owner = controller.activity;
                AlertDialog.Builder heardBuilder = new AlertDialog.Builder(owner);
                ArrayDeque lines = controller.recentLines;
                // The count in the title is the deque size when the dialog is built. The message
                // is cut to 4000 characters with take, but the Send handler gets the full
                // untruncated text. A null listener on OK still dismisses the dialog, as
                // AlertDialog buttons do by default.
                heardBuilder.setTitle(LicenseKt.localized(TextHelpers.concatIntStrings(lines.size(), "\ud83c\udf99\ufe0f Heard (last ", ")"), "\ud83c\udf99\ufe0f \u0c35\u0c3f\u0c28\u0c4d\u0c28\u0c35\u0c3f (\u0c1a\u0c3f\u0c35\u0c30\u0c3f " + lines.size() + ")")).setMessage(StringsKt.take(text, 4000)).setPositiveButton(LicenseKt.localized("Send", "\u0c2a\u0c02\u0c2a\u0c41"), new DialogClickHandler(controller, text, 2)).setNegativeButton("OK", null).show();
                return Unit.INSTANCE;
            case 13:
                this.activity.showOrderOfService();
                return Unit.INSTANCE;
            case 14:
                // Passes null rather than a specific item.
                this.activity.showServiceSummary(null);
                return Unit.INSTANCE;
            case 15:
                final DirectorActivity directorActivity4 = this.activity;
                // The input starts empty. ActivityInputHandler with case 19 receives whatever
                // reference the user types.
                UiKit.showTextInputDialog(directorActivity4, LicenseKt.localized("Reference, e.g. John 3:16", "\u0c30\u0c3f\u0c2b\u0c30\u0c46\u0c28\u0c4d\u0c38\u0c4d, \u0c09\u0c26\u0c3e: \u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 3:16"), "", null, new ActivityInputHandler(directorActivity4, 19), 24);
                return Unit.INSTANCE;
            case 16:
                final DirectorActivity directorActivity5 = this.activity;
                // The book list is loaded again each time the picker opens.
                final List<BilingualText> books = BibleLookup.instance.loadBooks(directorActivity5);
                // Only the exact code "en" counts as English, so both "te" and "both" show Telugu
                // first. For example, a book with order 43 reads "43. <English>" in English mode
                // and "43. <Telugu> · <English>" otherwise.
                final boolean english = directorActivity5.getBibleLang().equals("en");
                final boolean showTelugu = !english;
                String bookTitle = LicenseKt.localized("Book", "\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15\u0c02");
                List<String> opts2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(books, 10));
                for (BilingualText b : books) {
                    opts2.add(b.order + ". " + (english ? b.englishText : b.teluguText + " \u00b7 " + b.englishText));
                }
                // showTelugu is the inverse of english, so the handler gets the same language
                // decision that built the labels.
                UiKit.showChoiceDialog(directorActivity5, bookTitle, opts2, new BookChoiceHandler(books, directorActivity5, showTelugu));
                return Unit.INSTANCE;
            case 17:
                this.activity.stopOutput();
                return Unit.INSTANCE;
            case 18:
                DirectorActivity a = this.activity;
                // Builds the full-screen look editor around one ThemeSettings object t. Each
                // choice group, font button and the bold box gets t and the preview, and Save
                // hands t to DialogClickHandler case 4.
                final ThemeSettings t = a.loadFsLook();
                LinearLayout col = UiKit.createVerticalLayout(a, 0);
                // Padding is 14dp left and right and 6dp top and bottom.
                col.setPadding(UiKit.dpToPx(a, 14), UiKit.dpToPx(a, 6), UiKit.dpToPx(a, 14), UiKit.dpToPx(a, 6));
                final ImageView preview = new ImageView(a);
                preview.setAdjustViewBounds(true);
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // -16777216 is opaque black (0xFF000000), shown behind the preview image.
                preview.setBackgroundColor(-16777216);
                // -1 is MATCH_PARENT, so the preview spans the width at a fixed 160dp height.
                col.addView(preview, UiKit.layoutParams(-1, UiKit.dpToPx(a, 160)));
                DirectorActivity.addCaptionLabel2(col, a, LicenseKt.localized("Background (first = automatic)", "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c4d\u200c\u0c17\u0c4d\u0c30\u0c4c\u0c02\u0c21\u0c4d (\u0c2e\u0c4a\u0c26\u0c1f\u0c3f\u0c26\u0c3f = \u0c06\u0c1f\u0c4b)"));
                final List<String> bgKeys = ThemeSettings.backgroundPresets;
                List<SurfaceSource> layers = a.audioBuffers;
                // Uploaded pictures follow the built-in backgrounds
                List<String> vals = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(layers, 10));
                for (SurfaceSource layer : layers) {
                    vals.add("pic:" + layer.label);
                }
                // bgVals holds the presets first, then one "pic:" entry per uploaded layer. The
                // labels below are built in the same order, so option i always maps to bgVals[i].
                // Stored values use layer.label while shown text uses layer.name.
                final List<String> bgVals = CollectionsKt.plus(bgKeys, vals);
                List<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bgKeys, 10));
                for (String k : bgKeys) {
                    String label;
                    // Named generator keys get fixed labels. Everything else reaches default.
                    switch (k) {
                        case "gen:bokeh":
                            label = LicenseKt.localized("Golden lights", "\u0c2c\u0c02\u0c17\u0c3e\u0c30\u0c41 \u0c26\u0c40\u0c2a\u0c3e\u0c32\u0c41");
                            break;
                        case "auto":
                            label = LicenseKt.localized("Auto", "\u0c06\u0c1f\u0c4b");
                            break;
                        case "gen:sunrise":
                            label = LicenseKt.localized("Sunrise", "\u0c38\u0c42\u0c30\u0c4d\u0c2f\u0c4b\u0c26\u0c2f\u0c02");
                            break;
                        case "gen:emerald":
                            label = LicenseKt.localized("Emerald", "\u0c2a\u0c1a\u0c4d\u0c1a");
                            break;
                        case "gen:purple":
                            label = LicenseKt.localized("Purple glow", "\u0c0a\u0c26\u0c3e \u0c35\u0c46\u0c32\u0c41\u0c17\u0c41");
                            break;
                        case "gen:rays":
                            label = LicenseKt.localized("Light rays", "\u0c35\u0c46\u0c32\u0c41\u0c17\u0c41 \u0c15\u0c3f\u0c30\u0c23\u0c3e\u0c32\u0c41");
                            break;
                        default: {
                            // Plain colours are stored as "col:<int>"
                            Integer color = StringsKt.toIntOrNull(StringsKt.removePrefix(k, "col:"));
                            // For example, "col:-16777216" strips to -16777216 and is labelled
                            // Black. A key that is not "col:" plus an integer gives null and falls
                            // through every test to White, as does any colour not listed.
                            if (color != null && color.intValue() == -16777216) {
                                label = LicenseKt.localized("Black", "\u0c28\u0c32\u0c41\u0c2a\u0c41");
                            } else if (color != null && color.intValue() == Color.rgb(11, 21, 48)) {
                                label = LicenseKt.localized("Navy", "\u0c28\u0c47\u0c35\u0c40");
                            } else if (color != null && color.intValue() == Color.rgb(95, 12, 24)) {
                                label = LicenseKt.localized("Maroon", "\u0c2e\u0c46\u0c30\u0c42\u0c28\u0c4d");
                            } else if (color != null && color.intValue() == Color.rgb(46, 8, 84)) {
                                label = LicenseKt.localized("Purple", "\u0c0a\u0c26\u0c3e");
                            } else if (color != null && color.intValue() == Color.rgb(6, 60, 48)) {
                                label = LicenseKt.localized("Green", "\u0c06\u0c15\u0c41\u0c2a\u0c1a\u0c4d\u0c1a");
                            } else {
                                label = LicenseKt.localized("White", "\u0c24\u0c46\u0c32\u0c41\u0c2a\u0c41");
                            }
                            break;
                        }
                    }
                    labels.add(label);
                }
                List<String> userOpts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(layers, 10));
                for (SurfaceSource layer2 : layers) {
                    userOpts.add("\ud83c\udfde " + layer2.name);
                }
                List<String> options = CollectionsKt.plus(labels, userOpts);
                // indexOf gives -1 when the saved background is neither a preset nor a current
                // picture. The group then starts on index 0, the first preset, which the caption
                // calls automatic.
                int indexOf = bgVals.indexOf(t.background);
                // CaseLambda gets bgVals so a picked position can be turned back into the stored
                // background string.
                DirectorActivity.addChoiceGroup(a, col, t, a, preview, options, indexOf < 0 ? 0 : indexOf, new CaseLambda(t, bgVals, 11));
                Button upload = new Button(a);
                upload.setAllCaps(false);
                upload.setTextSize(12.0f);
                upload.setText(LicenseKt.localized("\ud83c\udfde Upload your own picture\u2026 (then open this again)", "\ud83c\udfde \u0c2e\u0c40 \u0c2b\u0c4b\u0c1f\u0c4b \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f\u2026 (\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 \u0c07\u0c26\u0c3f \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c24\u0c46\u0c30\u0c35\u0c02\u0c21\u0c3f)"));
                // The picture list is read once when this dialog is built, which is why the button
                // text tells the user to reopen it after uploading.
                upload.setOnClickListener(new DirectorMenuClickListener(a, 11));
                col.addView(upload);
                DirectorActivity.addCaptionLabel2(col, a, LicenseKt.localized("Darkening over a photo (so the words read)", "\u0c2b\u0c4b\u0c1f\u0c4b\u0c2a\u0c48 \u0c1a\u0c40\u0c15\u0c1f\u0c3f \u0c2a\u0c4a\u0c30 (\u0c05\u0c15\u0c4d\u0c37\u0c30\u0c3e\u0c32\u0c41 \u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c02\u0c1a\u0c47\u0c32\u0c3e)"));
                final List<Integer> dQ = ThemeSettings.dimPresets;
                List<String> dLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dQ, 10));
                for (Number num : dQ) {
                    int n = num.intValue();
                    // A negative preset means automatic dimming. Any other value is shown as a
                    // percent, for example 40 becomes "40%".
                    dLabels.add(n < 0 ? LicenseKt.localized("Auto", "\u0c06\u0c1f\u0c4b") : n + "%");
                }
                // An unknown saved dim value falls back to the first preset.
                int indexOf2 = ThemeSettings.dimPresets.indexOf(t.dim);
                DirectorActivity.addChoiceGroup(a, col, t, a, preview, dLabels, indexOf2 < 0 ? 0 : indexOf2, new SettingIndexSetter(t, 1));
                DirectorActivity.addCaptionLabel2(col, a, LicenseKt.localized("Words colour", "\u0c05\u0c15\u0c4d\u0c37\u0c30\u0c3e\u0c32 \u0c30\u0c02\u0c17\u0c41"));
                final List<Integer> cQ = ThemeSettings.colorPresets;
                List<String> cLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cQ, 10));
                for (Number num2 : cQ) {
                    int c = num2.intValue();
                    // 0 means automatic and -1 is opaque white (0xFFFFFFFF). Gold, cream and black
                    // are matched by exact colour, and any other preset is labelled Navy.
                    cLabels.add(c == 0 ? LicenseKt.localized("Auto", "\u0c06\u0c1f\u0c4b") : c == -1 ? LicenseKt.localized("White", "\u0c24\u0c46\u0c32\u0c41\u0c2a\u0c41") : c == Color.rgb(253, 230, 138) ? LicenseKt.localized("Gold", "\u0c2c\u0c02\u0c17\u0c3e\u0c30\u0c41") : c == Color.rgb(255, 247, 230) ? LicenseKt.localized("Cream", "\u0c15\u0c4d\u0c30\u0c40\u0c2e\u0c4d") : c == Color.rgb(17, 24, 39) ? LicenseKt.localized("Black", "\u0c28\u0c32\u0c41\u0c2a\u0c41") : LicenseKt.localized("Navy", "\u0c28\u0c47\u0c35\u0c40"));
                }
                int indexOf3 = ThemeSettings.colorPresets.indexOf(t.text);
                DirectorActivity.addChoiceGroup(a, col, t, a, preview, cLabels, indexOf3 < 0 ? 0 : indexOf3, new SettingIndexSetter(t, 2));
                DirectorActivity.addCaptionLabel2(col, a, LicenseKt.localized("Size (100% = as big as fits)", "\u0c38\u0c48\u0c1c\u0c41 (100% = \u0c38\u0c30\u0c3f\u0c2a\u0c4b\u0c2f\u0c3f\u0c28\u0c02\u0c24 \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f)"));
                final List<Integer> sQ = ThemeSettings.scalePresets;
                List<String> sLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sQ, 10));
                Iterator it2 = sQ.iterator();
                while (it2.hasNext()) {
                    sLabels.add(((Number) it2.next()).intValue() + "%");
                }
                int indexOf4 = ThemeSettings.scalePresets.indexOf(t.scale);
                // Unlike the other groups, an unknown scale falls back to index 2, the third
                // preset, not the first. This needs scalePresets to hold at least three entries.
                DirectorActivity.addChoiceGroup(a, col, t, a, preview, sLabels, indexOf4 < 0 ? 2 : indexOf4, new SettingIndexSetter(t, 0));
                DirectorActivity.addCaptionLabel2(col, a, LicenseKt.localized("Telugu font \u00b7 English font", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41 \u0c2b\u0c3e\u0c02\u0c1f\u0c4d \u00b7 \u0c07\u0c02\u0c17\u0c4d\u0c32\u0c40\u0c37\u0c4d \u0c2b\u0c3e\u0c02\u0c1f\u0c4d"));
                // Both font buttons get zero width and weight 1, so they split the row equally.
                ViewGroup fontRow = UiKit.createHorizontalLayout(a, 16);
                final Button efButton = new Button(a);
                efButton.setAllCaps(false);
                efButton.setTextSize(12.0f);
                final Button enButton = new Button(a);
                enButton.setAllCaps(false);
                enButton.setTextSize(12.0f);
                // Gives both buttons their starting text and look from t before any listener is
                // attached.
                DirectorActivity.styleFontPreview(t, efButton, a, enButton, a);
                // The first argument, 0 or 1, tells the two listeners apart. Each receives both
                // buttons and the preview, so a change from either can restyle the pair and
                // redraw.
                efButton.setOnClickListener(new FontPickerClickListener(0, efButton, enButton, preview, a, a, t));
                enButton.setOnClickListener(new FontPickerClickListener(1, efButton, enButton, preview, a, a, t));
                fontRow.addView(efButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
                fontRow.addView(enButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
                col.addView(fontRow);
                final CheckBox bold = new CheckBox(a);
                bold.setText(LicenseKt.localized("Bold letters", "\u0c2c\u0c4b\u0c32\u0c4d\u0c21\u0c4d \u0c05\u0c15\u0c4d\u0c37\u0c30\u0c3e\u0c32\u0c41"));
                // The initial state is set before the listener is attached, so this setChecked
                // call does not fire CheckedChangeHandler.
                bold.setChecked(t.bold);
                bold.setOnCheckedChangeListener(new CheckedChangeHandler(t, a, a, preview, 0));
                col.addView(bold);
                // Draws the preview once, after every control has been built from t.
                DirectorActivity.renderFsPreview(t, a, a, preview);
                AlertDialog.Builder builder = new AlertDialog.Builder(a).setTitle(LicenseKt.localized("\ud83d\udda5 Full-screen look", "\ud83d\udda5 \u0c2b\u0c41\u0c32\u0c4d \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d \u0c30\u0c42\u0c2a\u0c02"));
                ScrollView scroll = new ScrollView(a);
                scroll.addView(col);
                // The ScrollView lets the tall column fit small screens. Save passes t on, the
                // neutral Auto button goes to DirectorDialogAction case 4, and the Cancel label is
                // added through TextHelpers.
                TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41", builder.setView(scroll).setPositiveButton(LicenseKt.localized("Save", "\u0c38\u0c47\u0c35\u0c4d"), new DialogClickHandler(a, t, 4)).setNeutralButton(LicenseKt.localized("\ud83d\udd04 Auto", "\ud83d\udd04 \u0c06\u0c1f\u0c4b"), new DirectorDialogAction(a, 4)), null);
                return Unit.INSTANCE;
            case 19:
                DirectorActivity directorActivity6 = this.activity;
                // Closes the Bible view. Output stops only on a camera phone whose last key was
                // "verse". The lower third is cleared only when the lower-third mode is on and the
                // last screen shown was a verse.
                if (directorActivity6.isCameraPhone() && Intrinsics.areEqual(directorActivity6.lastKey, "verse")) {
                    directorActivity6.stopOutput();
                }
                if (!Intrinsics.areEqual(directorActivity6.ltMode, "off") && Intrinsics.areEqual(directorActivity6.lastScreenKind, "verse")) {
                    directorActivity6.clearLowerThird();
                }
                // The closed state is saved with apply, which writes asynchronously and does not
                // block the main thread.
                directorActivity6.getPrefs().edit().putBoolean("bibleShowing", false).apply();
                // The follow-up action (case 29) runs 150 ms later on the main handler, after the
                // stop and clear calls above.
                directorActivity6.mainHandler.postDelayed(new DirectorAction(directorActivity6, 29), 150L);
                return Unit.INSTANCE;
            case 20:
                DirectorActivity directorActivity7 = this.activity;
                // The song counterpart of case 19 makes the same checks against "song" but saves
                // no preference flag.
                if (directorActivity7.isCameraPhone() && Intrinsics.areEqual(directorActivity7.lastKey, "song")) {
                    directorActivity7.stopOutput();
                }
                if (!Intrinsics.areEqual(directorActivity7.ltMode, "off") && Intrinsics.areEqual(directorActivity7.lastScreenKind, "song")) {
                    directorActivity7.clearLowerThird();
                }
                // As in case 19, the follow-up is delayed 150 ms on the main handler.
                directorActivity7.mainHandler.postDelayed(new ActivityTask(directorActivity7, 1), 150L);
                return Unit.INSTANCE;
            case 21:
                this.activity.showLayoutMenu();
                return Unit.INSTANCE;
            case 22:
                this.activity.checkNetworkAndGoLive();
                return Unit.INSTANCE;
            case 23:
                DirectorActivity directorActivity8 = this.activity;
                // The new vertical setting is the opposite of whether video output is currently
                // enabled, so each call flips it.
                directorActivity8.setVerticalEnabled(!directorActivity8.getVideoOutput().isEnabled());
                return Unit.INSTANCE;
            case 24:
                this.activity.saveLastClip();
                return Unit.INSTANCE;
            case 25:
                this.activity.markHighlight();
                return Unit.INSTANCE;
            case 26:
                this.activity.toggleHdmiOutput();
                return Unit.INSTANCE;
            case 27:
                // When the output has no encoder, the key-frame request is skipped.
                AvcEncoder sink = this.activity.getVideoOutput().encoder;
                if (sink != null) {
                    sink.requestKeyFrame();
                }
                return Unit.INSTANCE;
            case 28:
                // A step of -1 moves the selection back one place.
                this.activity.moveSelection(-1);
                return Unit.INSTANCE;
            default:
                // Also reached by any id with no case of its own, and moves the selection forward
                // one place.
                this.activity.moveSelection(1);
                return Unit.INSTANCE;
        }
    }
}
