/*
 * Applies a picked value to a TitleStyle and refreshes the on-screen result. Modes 0 and 1 take a
 * FontEntry, store its name as titleTe or titleEn, relabel the font buttons through
 * applyFontLabels, then call startBibleTask to refresh the preview image. Mode 2, set only by the
 * second constructor, takes a design id, stores it in the design field chosen by the tag string,
 * restyles the button and refreshes the same way. tag and secondActivity hold different types per
 * mode and are cast back in invoke.
 */
package app.director.ui;

import android.widget.Button;
import android.widget.ImageView;

import com.fenviria.switcher.director.DirectorActivity;

public final class ValueUpdateCallback implements kotlin.jvm.functions.Function1 {
    public final int mode; // 0 -> titleTe font, 1 -> titleEn font, otherwise design id for the tag
    public final TitleStyle project;
    public final Button button;
    public final DirectorActivity activity;
    public final Object tag;          // second font Button, or the design tag String
    public final Object secondActivity; // DirectorActivity, or a String passed on to styleButtonText
    public final kotlin.jvm.internal.Ref.ObjectRef onUpdate;
    public final ImageView preview;

    /**
     * For modes 0 and 1, tag is the other font button and secondActivity is the activity that
     * invoke later passes to startBibleTask.
     */
    public ValueUpdateCallback(int mode, Button button, Button tag, ImageView preview, DirectorActivity activity,
            DirectorActivity secondActivity, TitleStyle project, kotlin.jvm.internal.Ref.ObjectRef onUpdate) {
        this.mode = mode;
        this.project = project;
        this.button = button;
        this.activity = activity;
        this.tag = tag;
        this.secondActivity = secondActivity;
        this.onUpdate = onUpdate;
        this.preview = preview;
    }

    /**
     * This constructor always sets mode 2, so tag and secondActivity hold the Strings that the
     * default branch casts back.
     */
    public ValueUpdateCallback(String tag, TitleStyle project, Button button, String secondActivity,
            DirectorActivity activity, kotlin.jvm.internal.Ref.ObjectRef onUpdate, ImageView preview) {
        this.mode = 2;
        this.tag = tag;
        this.project = project;
        this.button = button;
        this.secondActivity = secondActivity;
        this.activity = activity;
        this.onUpdate = onUpdate;
        this.preview = preview;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                FontEntry f = (FontEntry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "f");
                TitleStyle ts = this.project;
                String str = f.name;
                // A FontEntry whose name is null throws here, before titleTe changes.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<set-?>");
                ts.titleTe = str;
                {
                    Button buttontb = this.button;
                    Button btnen = (Button) this.tag;
                    DirectorActivity.applyFontLabels(buttontb, this.activity, ts, btnen);
                }
                {
                    kotlin.jvm.internal.Ref.ObjectRef cb = this.onUpdate;
                    ImageView view = this.preview;
                    DirectorActivity activity2te = (DirectorActivity) this.secondActivity;
                    // Unlike mode 2, startBibleTask is given secondActivity here rather than
                    // activity.
                    DirectorActivity.startBibleTask(activity2te, cb, ts, view);
                }
                return kotlin.Unit.INSTANCE;

            case 1:
                FontEntry f2 = (FontEntry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f2, "f");
                TitleStyle ts2 = this.project;
                String str2 = f2.name;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str2, "<set-?>");
                ts2.titleEn = str2;
                {
                    Button buttontb2 = this.button;
                    Button btnen2 = (Button) this.tag;
                    DirectorActivity.applyFontLabels(buttontb2, this.activity, ts2, btnen2);
                }
                {
                    kotlin.jvm.internal.Ref.ObjectRef cb2 = this.onUpdate;
                    ImageView view2 = this.preview;
                    DirectorActivity activity2en = (DirectorActivity) this.secondActivity;
                    // Same refresh as mode 0, after titleEn instead of titleTe was set.
                    DirectorActivity.startBibleTask(activity2en, cb2, ts2, view2);
                }
                return kotlin.Unit.INSTANCE;

            default:
                String id = (String) obj;
                // The id must not be null; a null id throws before any design field changes.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
                String tagstr = (String) this.tag;
                {
                    TitleStyle ts3 = this.project;
                    // Tag "verse" sets videoDesign, "song" sets soundDesign, and any other tag
                    // string sets nameDesign.
                    if (tagstr.equals("verse")) {
                        ts3.videoDesign = id;
                    } else if (tagstr.equals("song")) {
                        ts3.soundDesign = id;
                    } else {
                        ts3.nameDesign = id;
                    }
                    // The button is restyled only after the design field is updated, using the
                    // String held in secondActivity and the tag.
                    DirectorActivity.styleButtonText(this.button, (String) this.secondActivity, tagstr, ts3);
                    kotlin.jvm.internal.Ref.ObjectRef cb3 = this.onUpdate;
                    ImageView view3 = this.preview;
                    DirectorActivity act = this.activity;
                    DirectorActivity.startBibleTask(act, cb3, ts3, view3);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
