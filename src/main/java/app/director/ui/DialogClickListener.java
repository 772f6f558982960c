/*
 * Handles three dialog clicks that share one set of fields, each field holding a different type
 * per mode. Modes 0 and 1 open a font chooser and pass a ValueUpdateCallback that carries the same
 * buttons, image, activity, style and ref. Mode 2 checks the link and builds a default name when
 * none is typed. It then updates the SlideView being edited or creates a new tile. Finally it
 * saves, refreshes and closes the dialog.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.account.LicenseKt;
import app.account.TaskRunner;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Click handler for the Telugu (mode 0) and English (mode 1) font choosers,
 * and for saving the web source dialog (mode 2), which adds a new web tile or
 * updates the one being edited.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final DirectorActivity activity;
    /**
     * Holds the activity in modes 0 and 1, and the link field in mode 2.
     */
    public final KeyEvent.Callback context;
    /**
     * Holds the TitleStyle in modes 0 and 1, and the name field in mode 2.
     */
    public final Object input;
    public final View button;
    public final Button option;
    /**
     * Holds the ObjectRef in modes 0 and 1; in mode 2 it holds the SlideView being edited, or null
     * when a new tile is to be added.
     */
    public final Object item;
    /**
     * Holds the preview ImageView in modes 0 and 1, and the AlertDialog to dismiss in mode 2.
     */
    public final KeyEvent.Callback dialogOrView;

    /**
     * Only modes 0 and 1 fit the types stored here, because the default branch casts these fields
     * to EditText, RadioGroup and AlertDialog.
     */
    public DialogClickListener(int mode, Button button, Button button2, ImageView imageView, DirectorActivity directorActivity, DirectorActivity directorActivity2, TitleStyle titleStyle, kotlin.jvm.internal.Ref.ObjectRef listener) {
        this.mode = mode;
        this.button = button;
        this.option = button2;
        this.dialogOrView = imageView;
        this.activity = directorActivity;
        this.context = directorActivity2;
        this.input = titleStyle;
        this.item = listener;
    }

    public DialogClickListener(EditText editText, EditText editText2, RadioGroup radioGroup, RadioButton radioButton, SlideView slideView, DirectorActivity directorActivity, AlertDialog alertDialog) {
        this.mode = 2;
        this.context = editText;
        this.input = editText2;
        this.button = radioGroup;
        this.option = radioButton;
        this.item = slideView;
        this.activity = directorActivity;
        this.dialogOrView = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        int n = this.mode;
        DirectorActivity directorActivity = this.activity;
        switch(n) {
            case 0:
                DirectorActivity directorActivity2;
                Button button = (Button) this.button;
                Button button2 = this.option;
                ImageView imageView = (ImageView) this.dialogOrView;
                directorActivity2 = (DirectorActivity) this.context;
                directorActivity.showChooser(LicenseKt.localized("Telugu font", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41 \u0c2b\u0c3e\u0c02\u0c1f\u0c4d"), FontCatalog.listTeluguFonts(directorActivity2), new ValueUpdateCallback(0, button, button2, imageView, directorActivity2, directorActivity, (TitleStyle) this.input, (kotlin.jvm.internal.Ref.ObjectRef) this.item));
                break;
            case 1:
                Button button3 = (Button) this.button;
                Button button4 = this.option;
                ImageView imageView2 = (ImageView) this.dialogOrView;
                DirectorActivity directorActivity4 = (DirectorActivity) this.context;
                // Mode 1 checks the context for null before listing bundled fonts, and the list is
                // sorted with OrderingComparator(3) before it is shown.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(directorActivity4, "ctx");
                directorActivity.showChooser(LicenseKt.localized("English font", "\u0c07\u0c02\u0c17\u0c4d\u0c32\u0c40\u0c37\u0c4d \u0c2b\u0c3e\u0c02\u0c1f\u0c4d"), kotlin.collections.CollectionsKt.sortedWith(FontCatalog.listBundledFonts(directorActivity4), new OrderingComparator(3)), new ValueUpdateCallback(1, button3, button4, imageView2, directorActivity4, directorActivity, (TitleStyle) this.input, (kotlin.jvm.internal.Ref.ObjectRef) this.item));
                break;
            default:
                EditText editText = (EditText) this.context;
                String rawUrl = TextHelpers.readText(editText);
                // A link without a scheme gets http:// in front.
                String url = rawUrl.length() > 0 && !kotlin.text.StringsKt.contains(rawUrl, "://", false) ? "http://" + rawUrl : rawUrl;
                if (!kotlin.text.StringsKt.startsWith(url, "http://", false) && !kotlin.text.StringsKt.startsWith(url, "https://", false)) {
                    editText.setError(LicenseKt.localized("Type a link starting with http://", "http:// \u0c24\u0c4b \u0c2e\u0c4a\u0c26\u0c32\u0c2f\u0c4d\u0c2f\u0c47 \u0c32\u0c3f\u0c02\u0c15\u0c4d \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f"));
                    return;
                }
                EditText editText2 = (EditText) this.input;
                String name = TextHelpers.readText(editText2);
                if (name.length() == 0) {
                    // Default name: "Output X" for .../output/X links, else "Web N".
                    Matcher matcher = Pattern.compile("/output/([A-J])$", 66).matcher(url);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    // Matching runs through a Kotlin Regex built from the pattern's text, and find
                    // returns null when nothing matches.
                    kotlin.text.MatchResult matchResult = new kotlin.text.Regex(matcher.pattern()).find(url, 0);
                    if (matchResult != null) {
                        // For example, a link ending in /output/B is named "Output B".
                        String letter = matchResult.getGroupValues().get(1).toUpperCase(Locale.ROOT);
                        name = "Output ".concat(letter);
                        if (name == null) {
                            name = "Web " + (directorActivity.activeSessions.size() + 1);
                        }
                    } else {
                        // With two active sessions, for example, the default name is "Web 3".
                        name = "Web " + (directorActivity.activeSessions.size() + 1);
                    }
                }
                RadioButton audioButton = (RadioButton) this.option;
                RadioGroup radioGroup = (RadioGroup) this.button;
                // Audio is true only when the checked radio is the audio button; with nothing
                // checked the id is -1, giving false.
                boolean audio = radioGroup.getCheckedRadioButtonId() == audioButton.getId();
                if (this.item != null) {
                    SlideView slideView = (SlideView) this.item;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "<set-?>");
                    slideView.title = name;
                    // This compares against the old flag, so it must come before enabled is
                    // overwritten below. If the tile is the overlay, a TaskRunner (mode 23) is
                    // posted to the mixer's handler. If the tile becomes audio while it is on air,
                    // the preview layer is shown instead.
                    if (slideView.enabled != audio) {
                        if (directorActivity.getMixer().overlayLayer == slideView) {
                            ControlPanel2 mixer = directorActivity.getMixer();
                            mixer.handler.post(new TaskRunner(mixer, null, 23));
                        }
                        if (audio && directorActivity.getMixer().currentLayer == slideView) {
                            directorActivity.getMixer().showLayer(directorActivity.getMixer().previewLayer);
                        }
                    }
                    slideView.enabled = audio;
                    // The page reloads only when the link changed, so renaming the tile or
                    // toggling audio alone does not reload it.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(slideView.url, url)) {
                        slideView.url = url;
                        slideView.reload();
                    }
                } else {
                    // The new tile takes the current counter as its first argument and the counter
                    // advances, so a counter of 4 gives tile 4 and leaves 5.
                    int i = directorActivity.selectedIndex;
                    directorActivity.selectedIndex = i + 1;
                    FrameLayout previewContainer = directorActivity.previewContainer;
                    // Throws an uninitialized-property error naming "webHost" when the container
                    // has not been set.
                    if (previewContainer == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webHost");
                        throw null;
                    }
                    directorActivity.addWebTile(new SlideView(i, name, url, audio, directorActivity, previewContainer, null));
                }
                // Both branches end here; only an invalid link returns early and leaves the dialog
                // open.
                directorActivity.saveWebScenes();
                directorActivity.refreshItemViews();
                ((AlertDialog) this.dialogOrView).dismiss();
                break;
        }
    }
}
