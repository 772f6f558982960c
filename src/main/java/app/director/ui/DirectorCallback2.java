/*
 * Runs one picker or input-dialog result in DirectorActivity, with the kind given at construction
 * choosing the action. Index cases read p1 as an Integer position into items and store the chosen
 * value in the activity's preferences, the mixer or a timer. Text cases read p1 as a String and
 * append a SceneLabel to items, then save and redraw the order of service. The song search hands
 * its hits to a further choice dialog.
 */
package app.director.ui;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.account.ActionDispatcher;
import app.account.CaseLambda;
import app.account.LicenseKt;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DirectorCallback2 implements Function1 {
    public final List items;
    public final DirectorActivity activity;

    public final int kind;

    /**
     * Both constructors set the same three fields and differ only in parameter order.
     */
    public DirectorCallback2(List m, DirectorActivity activity, int kind) {
        this.kind = kind;
        items = m;
        this.activity = activity;
    }

    public DirectorCallback2(DirectorActivity o, List m, int kind) {
    	this.kind = kind;
    	activity = o;
        items = m;
    }

    @Override
    public Object invoke(Object p1) {
    	switch (kind) {
    	case 0: {
            List opts = items;
            // In the index cases p1 must be an Integer within items' range, or the cast or get
            // throws.
            int idx = ((Integer)p1).intValue();
            Pair ok = (Pair)opts.get(idx);
            SharedPreferences.Editor ed = activity.getPrefs().edit();
            // Each option is a Pair of numbers, stored as hlBefore from the first value and
            // hlAfter from the second.
            ed.putInt("hlBefore", ((Number)ok.getFirst()).intValue())
                    .putInt("hlAfter", ((Number)ok.getSecond()).intValue()).apply();
	    	break;
    	}
    	
    	case 1: {
	        TransitionType t = (TransitionType)items.get(((Integer)p1).intValue());
            // FADE is always accepted. Any other type needs requireTransitionsFeature to pass, or
            // the callback returns with nothing changed.
            if (t != TransitionType.FADE && !activity.requireTransitionsFeature(true)) return Unit.INSTANCE;
            activity.getMixer().transitionType = t;
            activity.getPrefs().edit().putString("transition", t.name()).apply();
            TextView transBtn = activity.transBtn;
            // This throws if transBtn was never assigned, so the pick is stored before the label
            // can be refreshed.
            if (transBtn == null) Intrinsics.throwUninitializedPropertyAccessException("transBtn");
            transBtn.setText(DirectorActivity.transitionLabel(activity.getMixer().transitionType));
            LiveControlPanel fs = activity.fs;
            if (fs == null) Intrinsics.throwUninitializedPropertyAccessException("fs");
            fs.refresh();
	    	break;
    	}
    	
    	case 2: {
	        activity.getPrefs().edit().putString("bibleLang", (String)items.get(((Integer)p1).intValue())).apply();
            PositionedText bv = activity.currentBibleVerse();
            // The verse is shown again in the new language on a camera phone ("full"), or in
            // manual lower-third mode while a verse is the last screen and bibleShowing is set
            // ("lt").
            if (bv != null && (activity.isCameraPhone()
                    || Intrinsics.areEqual(activity.ltMode, "manual") && Intrinsics.areEqual(activity.lastScreenKind, "verse")
                    && activity.getPrefs().getBoolean("bibleShowing", false))) {
                activity.showVerse(bv, activity.isCameraPhone() ? "full" : "lt");
            }
	    	break;
    	}
    	
    	case 3: {
	    	String opt = (String)items.get(((Integer)p1).intValue());
            activity.setVideoMode(opt);
	    	break;
    	}
    	
    	case 4: {
	    	// Countdown: a preset minute option stamps a new count-to time; the row past the presets
            // opens a time picker.
	        int i = ((Integer)p1).intValue();
		    if (i < items.size()) {
	            // Example: with an option of 5, vCountTo is set to now plus 5 × 60000 = 300000 ms.
	            // Index items.size() opens the picker set to 10:00.
	            activity.getPrefs().edit().putLong("vCountTo",
	                    ((Number)items.get(i)).longValue() * 60000L + System.currentTimeMillis()).apply();
	            activity.currentQuery = "";
            } else new TimePickerDialog(activity, new ReminderTimeListener(activity), 10, 0, false).show();
	    	break;
    	}
    	
    	case 5: {
	        activity.getPrefs().edit().putInt("acMinSec",
                ((Number)items.get(((Integer)p1).intValue())).intValue()).apply();
            // The seconds are read back with a default of 12 and turned into milliseconds, so an
            // option of 15 sets minShotMs to 15000.
            activity.autoCameraTimer.minShotMs = activity.getPrefs().getInt("acMinSec", 12) * 1000L;
	    	break;
    	}
    	
    	case 6: {
	        String t = (String)p1;
            Intrinsics.checkNotNullParameter(t, "t");
            // The trimmed text becomes the label's second value and its third value is empty.
            SceneLabel ca = new SceneLabel("camera", kotlin.text.StringsKt.trim(t).toString(), "");
            items.add(ca);
            // items is the order-of-service list here, so it is saved before the list is redrawn.
            activity.saveOrder();
            activity.showOrderOfService();
	    	break;
    	}
    	
    	case 7: {
	    	// Find song
	        String q = (String)p1;
            // Only the first 200 matches are kept for the choice dialog.
            List found = kotlin.collections.CollectionsKt.take(SongParser.searchSongs(q, activity.loadSongs()), 200);
		    if (found.isEmpty()) {
                activity.toast(LicenseKt.localized("No song found",
                        "\u0c2a\u0c3e\u0c1f \u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41"));
            } else {
                List hits = found;
                ArrayList labels = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(hits, 10));
	            Iterator it = hits.iterator();
	            while (it.hasNext()) {
                    labels.add(((Song) it.next()).getDisplayTitle());
                }
	            // ActionDispatcher with kind 9 gets both the full hit list and items, so a chosen
	            // title can be matched back to its Song.
	            UiKit.showChoiceDialog(activity, "\ud83c\udfb5", labels, new ActionDispatcher(items, hits, activity, 9));
		    }
	    	break;
    	}
    	
    	case 8: {
	        String q = (String)p1;
            Intrinsics.checkNotNullParameter(q, "q");
            // Only the first part of the parsed query is checked against BibleLookup, while the
            // whole trimmed query is stored in the label.
            String r = (String)SlideRenderer.parseReference(q).getFirst();
	        BibleLookup bibleLkup = BibleLookup.instance;
            if (bibleLkup.parseReference(activity, r) == null) {
                activity.toast(LicenseKt.localized("Not found: ",
                        "\u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41: ").concat(q));
            } else {
                SceneLabel bv = new SceneLabel("verse", kotlin.text.StringsKt.trim(q).toString(), "");
                items.add(bv);
                activity.saveOrder();
                activity.showOrderOfService();
            }
	    	break;
    	}
    	
    	case 9: {
	    	String name = (String)items.get(((Integer)p1).intValue());
            // The picker starts from defaultStyle.copy() for the chosen name, and CaseLambda kind
            // 13 handles the result.
            activity.showDesignPicker(activity.defaultStyle.copy(), name, new CaseLambda(activity, name, 13));
	    	break;
    	}
    	
    	case 10: {
	        activity.getPrefs().edit().putInt("acPauseSec",
                    ((Number)items.get(((Integer)p1).intValue())).intValue()).apply();
	    	break;
    	}
    	
    	case 11: {
	        String t = (String)p1;
            Intrinsics.checkNotNullParameter(t, "t");
            // Blank input adds nothing; the text is split at '|' into the
            // label's second and third values.
            if (!kotlin.text.StringsKt.isBlank(t)) {
                // Example: "Welcome | Pastor" gives "Welcome" and "Pastor". Without a '|' the
                // whole text is the second value and the third is empty.
                SceneLabel tc = new SceneLabel("text", kotlin.text.StringsKt.trim(kotlin.text.StringsKt.substringBefore(t, '|', t)).toString(), kotlin.text.StringsKt.trim(kotlin.text.StringsKt.substringAfter(t, '|', "")).toString());
                items.add(tc);
                activity.saveOrder();
                activity.showOrderOfService();
            }
	    	break;
    	}
    	
    	// Every kind above 11 stores the chosen option as glideMs.
    	default: {
	        activity.getPrefs().edit().putInt("glideMs",
                    ((Number)items.get(((Integer)p1).intValue())).intValue()).apply();
	    	break;
    	}
    	}
        // Every path, including the early return in case 1, yields Unit.
        return Unit.INSTANCE;
    }
}
