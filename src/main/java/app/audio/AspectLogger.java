package app.audio;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;
import g.Unit;
import o.l_2;
import o.p_2;
import p.Intrinsics;

/**
 * c returns a Basic authorization value built from label and ignores both arguments. b logs a
 * message tagged with label and returns Unit.a.
 */
public final class AspectLogger implements p_2, l_2 {
    private final String label;

    public AspectLogger(String label) {
        this.label = label;
    }

    @Override
    public final Object c(Object userPart, Object authPart) {
        Intrinsics.e((String) userPart, "<unused var>");
        Intrinsics.e((String) authPart, "<unused var>");
        // label is used exactly as given; no encoding happens here.
        return "Basic " + this.label;
    }

    @Override
    public final Object b(Object text) {
        String message = (String) text;
        boolean foreground = DirectorActivity.isForeground;
        Intrinsics.e(message, "it");
        Log.i("StudioLink", "9:16 " + this.label + ": " + message);
        return Unit.a;
    }
}
