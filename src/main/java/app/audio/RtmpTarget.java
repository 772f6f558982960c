/*
 * Holds one stream destination: host, port, app, tcUrl, stream key and whether the connection is
 * secure.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

public final class RtmpTarget {
    public final String app;
    public final String host;
    public final String streamKey;
    public final String tcUrl;
    public final int port;
    public final boolean secure;

    /**
     * Parameter order differs from field order: port comes first and key fills streamKey. host is
     * not null-checked.
     */
    public RtmpTarget(int port, String host, String app, String tcUrl, String key, boolean secure) {
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(tcUrl, "tcUrl");
        Intrinsics.checkNotNullParameter(key, "key");
        this.secure = secure;
        this.host = host;
        this.port = port;
        this.app = app;
        this.tcUrl = tcUrl;
        this.streamKey = key;
    }
}
