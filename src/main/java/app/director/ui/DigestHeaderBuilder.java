/*
 * Serves two unrelated callbacks through one class and reuses its six generic fields by mode. In
 * modes 0 and 1, the one-argument invoke stores a chosen font's name as the Telugu or English font
 * of a ThemeSettings, then refreshes the font buttons and the theme preview. In mode 2, the
 * two-argument invoke builds an HTTP Digest Authorization header value for a method and URI. It
 * uses the connection's credentials and the server's realm, nonce, qop and opaque values, and
 * advances a nonce counter shared through a Ref.IntRef.
 */
package app.director.ui;

import android.widget.Button;
import android.widget.ImageView;

import app.audio.ConnectionHolder;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

// Modes 0 and 1: font choice callback. Mode 2: HTTP Digest authorization header builder.
public final class DigestHeaderBuilder implements Function1, Function2 {
    public final Object owner;
    /**
     * In the font modes, realm, nonce, qop, counter and opaque hold the primary button, secondary
     * button, activity, host and preview image. In mode 2 they hold the server's challenge values
     * and the shared counter.
     */
    public final Object realm;
    public final Object qop;
    public final Object nonce;
    public final Object counter;
    public final Object opaque;
    public final int mode;

    public DigestHeaderBuilder(int mode, Button primaryButton, Button secondaryButton, ImageView preview, DirectorActivity activity, DirectorActivity host, ThemeSettings theme) {
        this.mode = mode;
        this.owner = theme;
        this.realm = primaryButton;
        this.qop = activity;
        this.nonce = secondaryButton;
        this.counter = host;
        this.opaque = preview;
    }

    public DigestHeaderBuilder(ConnectionHolder connection, String realm, String nonce, String qop, Ref.IntRef nonceCounter, String opaque) {
        this.mode = 2;
        this.owner = connection;
        this.realm = realm;
        this.nonce = nonce;
        this.qop = qop;
        this.counter = nonceCounter;
        this.opaque = opaque;
    }

    @Override
    public Object invoke(Object value) {
        int mode = this.mode;
        FontEntry font = (FontEntry) value;
        switch (mode) {
            // Mode 0 sets the Telugu font, while mode 1, like any other non-zero mode, sets the
            // English font.
            case 0: {
                Intrinsics.checkNotNullParameter(font, "f");
                ThemeSettings theme = (ThemeSettings) owner;
                String name = font.name;
                Intrinsics.checkNotNullParameter(name, "<set-?>");
                theme.teluguFont = name;
                Button primaryButton = (Button) realm;
                Button secondaryButton = (Button) nonce;
                DirectorActivity activity = (DirectorActivity) qop;
                DirectorActivity host = (DirectorActivity) counter;
                DirectorActivity.updateFontButtons(theme, primaryButton, activity, secondaryButton, host);
                DirectorActivity.updateThemePreview(theme, host, activity, (ImageView) opaque);
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(font, "f");
                ThemeSettings theme = (ThemeSettings) owner;
                String name = font.name;
                Intrinsics.checkNotNullParameter(name, "<set-?>");
                theme.englishFont = name;
                Button primaryButton = (Button) realm;
                Button secondaryButton = (Button) nonce;
                DirectorActivity activity = (DirectorActivity) qop;
                DirectorActivity host = (DirectorActivity) counter;
                DirectorActivity.updateFontButtons(theme, primaryButton, activity, secondaryButton, host);
                DirectorActivity.updateThemePreview(theme, host, activity, (ImageView) opaque);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public Object invoke(Object method, Object uri) {
        String m = (String) method;
        String u = (String) uri;
        Intrinsics.checkNotNullParameter(m, "method");
        Intrinsics.checkNotNullParameter(u, "uri");
        ConnectionHolder obj = (ConnectionHolder) owner;
        String user = obj.username;
        String pass = obj.password;
        String realmStr = (String) realm;
        // HA1 is the digest of username:realm:password and HA2 is the digest of method:uri, and
        // both feed the response in either form below.
        String ha1Str = ConnectionHolder.digest(user + ':' + realmStr + ':' + pass);
        String ha2Str = ConnectionHolder.digest(m + ':' + u);
        String nonceVal = (String) nonce;
        StringBuilder sb = new StringBuilder("Digest username=\"" + obj.username + "\", realm=\"" + realmStr + "\", nonce=\"" + nonceVal + "\", uri=\"" + u + "\"");
        char[] delimiters = {','};
        // The server's qop value is split at commas. Only an exact "auth" among the
        // entries, after each is trimmed, selects the qop=auth form.
        Iterable qopOptions = kotlin.text.StringsKt.split((String) qop, delimiters, false, 0);
        ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(qopOptions, 10));
        Iterator it = qopOptions.iterator();
        while (it.hasNext()) {
            trimmed.add(kotlin.text.StringsKt.trim((String) it.next()).toString());
        }
        if (trimmed.contains("auth")) {
            Ref.IntRef nonceCounter = (Ref.IntRef) counter;
            // The shared counter is raised before use. A counter at 0 gives nc=00000001 on the
            // next call, and the tenth call gives 0000000a.
            int nonceCount = ++nonceCounter.element;
            String ncStr = String.format("%08x", Arrays.copyOf(new Object[]{nonceCount}, 1));
            // The client nonce is the first 16 characters of a digest of the nanosecond clock, so
            // it varies with the time of the call.
            String cnonce = ConnectionHolder.digest(String.valueOf(System.nanoTime())).substring(0, 16);
            Intrinsics.checkNotNullExpressionValue(cnonce, "substring(...)");
            // With qop=auth, the response digests HA1:nonce:nc:cnonce:auth:HA2.
            sb.append(", qop=auth, nc=" + ncStr + ", cnonce=\"" + cnonce + "\", response=\"" + ConnectionHolder.digest(ha1Str + ':' + nonceVal + ':' + ncStr + ':' + cnonce + ":auth:" + ha2Str) + "\"");
        } else {
            // Without an auth entry, for example a qop of "auth-int" alone or an empty qop, the
            // form without qop, nc or cnonce is used. Its response is the digest of HA1:nonce:HA2.
            sb.append(", response=\"" + ConnectionHolder.digest(ha1Str + ':' + nonceVal + ':' + ha2Str) + "\"");
        }
        String opaqueVal = (String) opaque;
        // An empty opaque value leaves the opaque parameter out of the header.
        if (opaqueVal.length() > 0) {
            sb.append(", opaque=\"" + opaqueVal + "\"");
        }
        return sb.toString();
    }
}
