/*
 * Acts as two Kotlin function objects built from one label. The two-argument form only null-checks
 * its strings and returns "Basic " followed by the label. The one-argument form logs the message
 * under the StudioLink tag with a fixed prefix and the label, and returns Unit.
 */
package app.audio;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class AspectLogger implements Function2, Function1 {
    private final String label;

    public AspectLogger(String label) {
        this.label = label;
    }

    @Override
    public final Object invoke(Object userPart, Object authPart) {
        Intrinsics.checkNotNullParameter((String) userPart, "<unused var>");
        Intrinsics.checkNotNullParameter((String) authPart, "<unused var>");
        return "Basic " + this.label;
    }

    @Override
    public final Object invoke(Object text) {
        String message = (String) text;
        Intrinsics.checkNotNullParameter(message, "it");
        Log.i("StudioLink", "9:16 " + this.label + ": " + message);
        return Unit.INSTANCE;
    }
}
