package app.director.ui;

/** Exposes the host's target value to the page's JavaScript. */
public final class TargetBridge {
    public final app.director.ui.SlideView host;

    public TargetBridge(final app.director.ui.SlideView host) {
        this.host = host;
    }

    /**
     * The WebView calls this from page JavaScript on a background thread, not the UI thread.
     */
    @android.webkit.JavascriptInterface
    public final long target() { return this.host.reloadMs; }
}
