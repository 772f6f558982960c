package app.director.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

import app.account.LicenseKt;
import app.audio.AudioTask;

/**
 * A slide source: a WebView that shows either a built-in session slide (rendered from local HTML)
 * or the operator's own URL, drawn into a surface like a camera.
 */
public final class SlideView extends SurfaceSource2 {
    public String title;
    public String url; // custom URL slides
    public boolean enabled, visible = true;
    public volatile boolean ready2;
    public volatile Surface surface;
    public volatile long reloadMs;
    public org.json.JSONObject meta; // built-in session slides (rendered locally)
    public volatile String statusText = "Loading…";

    public final WebView webView;
    /** Size of the WebView and its texture: 16:9, at most 1920 wide. */
    public final int viewWidth, viewHeight;
    /** Fixed 1920×1080 (16:9) design size of the slide. */
    public final int designWidth = 1920, designHeight = 1080;

    /**
     * The WebView is added to host2 at viewWidth×viewHeight and starts loading before the
     * constructor returns.
     */
    public SlideView(int id, String nm, String u, boolean en, Context ctx, FrameLayout host2,
                      org.json.JSONObject meta) {
        super(id);
        title = nm; url = u; enabled = en; this.meta = meta;
        webView = new WebView(ctx);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false); // autoplay videos
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        // The fully transparent background lets the slide's own CSS background fill the frame.
        webView.setBackgroundColor(0x00000000);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The slide is video content, so it and its children are kept out of the accessibility
        // tree.
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        webView.setWebViewClient(new ScriptWebViewClient(1, this));
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        // Example: a 2400×1080 screen gives min(1920, min(2400, 1080*16/9 = 1920)) = 1920; a
        // 1600×720 screen gives min(1600, 1280) = 1280.
        int longEdge = Math.max(w, h), shortEdge = Math.min(w, h);
        // Widest 16:9 box that fits the screen, capped at 1920 px.
        viewWidth = Math.min(1920, Math.min(longEdge, shortEdge * 16 / 9));
        // Integer math keeps 16:9, e.g. 1280 * 9 / 16 = 720.
        viewHeight = viewWidth * 9 / 16;
        // Zoom so the 1920-px-wide design fills the view width.
        webView.setInitialScale(Math.round(viewWidth * 100f / designWidth));
        host2.addView(webView, new FrameLayout.LayoutParams(viewWidth, viewHeight));
        // Only the generated session slides (meta != null) get the GC bridge; URL slides never see window.GC.
        if (this.meta != null) webView.addJavascriptInterface(new TargetBridge(this), "GC");
        loadContent(); // load our rendered HTML, or the operator's own URL
    }

    /** Fixed 16:9 design size of this source. */
    @Override public int getWidth2() { return designWidth; }
    /**
     * Returns the 1080 design height, the counterpart of getWidth2().
     */
    @Override public int getHeight2() { return designHeight; }

    @Override public String getName() { return title; }
    @Override public void attach(SurfaceTexture st) {
        // The buffer is the WebView's real pixel size, not the 1920×1080 design size, so no extra
        // scaling happens when drawing.
        st.setDefaultBufferSize(viewWidth, viewHeight);
        surface = new android.view.Surface(st);
    }

    /** Tear down the WebView and release the surface. */
    public void release() {
        // Each step has its own try so a failure in one still lets the others run; the view is
        // detached before it is destroyed.
        try { ViewParent p2 = webView.getParent(); if (p2 instanceof ViewGroup) ((ViewGroup) p2).removeView(webView); } catch (Exception ignored) {}
        try { webView.destroy(); } catch (Exception ignored) {}
        try { if (surface != null) surface.release(); } catch (Exception ignored) {}
        surface = null;
    }

    /** Built-in session slides are generated locally; non-meta slides are the operator's own URL slides. */
    public boolean hasMeta() { return meta != null; }

    /**
     * Reloads from scratch each time; a session slide's HTML is rebuilt from the current meta.
     */
    public void loadContent() {
        if (meta != null) {
            // Built-in session slide: church name on top, centered title, optional countdown, then subtitle.
            String tp = meta.optString("theme");
            String bg;
            switch (tp) {
                case "purple": bg = "linear-gradient(135deg,#2a0845,#6441a5,#2a0845)"; break;
                case "red": bg = "linear-gradient(135deg,#3b0a0a,#8e1b1b,#3b0a0a)"; break;
                case "black": bg = "linear-gradient(135deg,#000,#1c1c1c,#000)"; break;
                case "light": bg = "linear-gradient(135deg,#fdfbfb,#ebedee,#fdfbfb)"; break;
                default: bg = "linear-gradient(135deg,#081225,#17305c,#081225)";
            }
            // Only the light theme uses dark text; all others use white.
            String fg = "light".equals(meta.optString("theme")) ? "#081225" : "#ffffff";
            String kind = meta.optString("kind", "custom");
            // All meta text goes through escapeXml before it is placed in the HTML. Countdown
            // format: 3725 s shows "1:02:05", 125 s shows "02:05", and 0 s shows the localized
            // "Starting now" text.
            String md = "<!doctype html><html><head><meta charset=\"utf-8\">\n<style>\n"
                + "html,body{margin:0;width:100vw;height:100vh;overflow:hidden;font-family:'Noto Sans Telugu','Noto Sans',sans-serif;color:" + fg + "}\n"
                + "body{background:" + bg + ";display:flex;flex-direction:column;align-items:center;justify-content:center;text-align:center}\n"
                + "#church{position:fixed;top:6.5vh;left:0;width:100vw;text-align:center;font-size:4.3vh;letter-spacing:.6vh;opacity:.85;text-transform:uppercase}\n"
                + "#t{font-size:11vh;font-weight:800;line-height:1.15;padding:0 4vw;text-shadow:0 .6vh 3vh rgba(0,0,0,.35)}\n"
                + "#s{font-size:5.2vh;margin-top:3.2vh;opacity:.9;padding:0 4vw}\n"
                + "#cd{font-size:18.5vh;font-weight:800;color:#f7b500;margin-top:3.7vh;font-variant-numeric:tabular-nums;text-shadow:0 .8vh 4vh rgba(0,0,0,.4)}\n"
                + ".bar{position:fixed;bottom:7.4vh;left:43.25vw;width:13.5vw;height:.75vh;border-radius:.4vh;background:#f7b500;opacity:.9}\n"
                + "</style></head><body>\n"
                + "<div id=\"church\">" + SlideRenderer.escapeXml(meta.optString("church")) + "</div>"
                + "<div id=\"t\">" + SlideRenderer.escapeXml(meta.optString("title")) + "</div>"
                // Only countdown slides get the clock element.
                + ("countdown".equals(kind) ? "<div id=\"cd\">--:--</div>" : "")
                + "<div id=\"s\">" + SlideRenderer.escapeXml(meta.optString("subtitle")) + "</div>"
                + "<div class=\"bar\"></div>\n"
                // The countdown's end time comes from the GC bridge or from gcStart(); until then it shows --:--.
                + "<script>\n"
                + "var target=0;\n"
                + "function pad(n){return (n<10?'0':'')+n}\n"
                + "// The Director phone tells the end time through the GC bridge (always current), or through gcStart().\n"
                + "function cur(){try{if(window.GC){var t=Number(GC.target());if(t>0)return t}}catch(e){}return target}\n"
                + "function tick(){var el=document.getElementById('cd');if(!el)return;var tg=cur();if(!tg){el.textContent='--:--';return}\n"
                + " var s=Math.max(0,Math.round((tg-Date.now())/1000));\n"
                + " el.textContent=s>0?(s>=3600?Math.floor(s/3600)+':'+pad(Math.floor(s/60)%60):pad(Math.floor(s/60)))+':'+pad(s%60):'"
                    + SlideRenderer.escapeXml(LicenseKt.localized("Starting now", "ఇప్పుడే ప్రారంభం")) + "';}\n"
                + "window.gcStart=function(t){target=t;tick();return 'ok'};\n"
                + "setInterval(tick,250);tick();\n"
                + "</script></body></html>";
            // Loaded as data under a fixed https base URL, so the page runs with that origin
            // instead of as a data URL.
            webView.loadDataWithBaseURL("https://slide.beacon.example/", md, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        // The status and ready flag are reset before loading so the slide reads as not ready until
        // the new load completes.
        statusText = "Loading…"; ready2 = false; loadContent();
        // Only when reloadMs is positive, an AudioTask of kind 10 for this slide is posted 800 ms
        // after the reload starts.
        if (reloadMs > 0) webView.postDelayed(new AudioTask(10, this), 800);
    }

}
