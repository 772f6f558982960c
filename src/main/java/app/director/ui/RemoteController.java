/*
 * Hidden WebView that loads a server's /controller page and controls it through JavaScript helpers
 * injected into that page. connect either loads a new server or only switches the channel.
 * setChannel needs pageReady to be true and injects the helpers at most once per loaded page. The
 * volatile fields let other threads read the state and text values without locking.
 */
package app.director.ui;

import android.graphics.Color;
import android.webkit.WebView;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.Locale;

import org.json.JSONObject;

/** Hidden WebView that loads a server's /controller page and drives one of its channels through
 *  helper functions injected with evaluateJavascript. */
public final class RemoteController {

    /**
     * pageReady is cleared whenever a new page load starts; setChannel injects nothing while it is
     * false.
     */
    public volatile boolean pageReady, stopped, paused;
    public final WebView webView;
    public volatile String labelText = "", idText = "", primaryText = "", secondaryText = "", channel = "A";
    public volatile String address = "";

    public RemoteController(DirectorActivity activity) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.rgb(0x08,0x12,0x25));
        // The client is built with kind 0 and a reference to this controller.
        webView.setWebViewClient(new ScriptWebViewClient(0, this));
        this.webView = webView;

    }

    public void connect(String address, String channel) {
        // Only the first character of the channel is kept, in upper case, e.g. "b2" becomes "B";
        // an empty name falls back to "A".
        String host = SlideRenderer.normalizeServerUrl(address);
        String upper = channel.toUpperCase(Locale.ROOT);
        String ch = kotlin.text.StringsKt.take(upper, 1);
        this.channel = ch.length() == 0 ? "A" : ch;
        // With an empty normalized address the channel is still stored, but nothing is loaded or
        // sent.
        if (host.length() == 0) return;
        if (!host.equals(this.address)) {
            // New server: load its controller page; the channel is applied once the page is ready.
            this.address = host;
            // The flag is cleared before loadUrl, so setChannel cannot reach helpers of the page
            // being replaced.
            pageReady = false;
            webView.loadUrl(host + "/controller");
        } else setChannel(this.channel); // same server: just switch the channel the page drives
    }

    public void setChannel(String ch) { // skipped until the page is ready
        channel = ch;
        if (pageReady) {
            // The script returns early when window.gcStep already exists, so repeated calls define
            // the helpers once per page. gcStep(d) moves one Bible verse or song section forward
            // or back and returns "bible", "song", "end", "none" or "err:…". gcInfo returns the
            // live channel's state as a JSON string.
            webView.evaluateJavascript(
                    "\n(function(){ if (window.gcStep) return;\n" +
                            "window.gcStep=function(d){ try{\n" +
                            "  var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n" +
                            "  if(live&&live.type==='bible'&&bibleFlat.length){ var i=bibleFlat.findIndex(function(x){return x.id===live.id}); if(i>=0) bibleIndex=i; if(d>0) bibleNext(); else biblePrev(); return 'bible'; }\n" +
                            "  if(live&&live.type==='song'){ var m=String(live.id||'').match(/^(.*)#(\\d+)$/); if(m){ var arr=songs(); var si=arr.findIndex(function(s){return String(s.id)===m[1]}); if(si>=0){ currentSongIndex=si; currentSong=arr[si]; currentSectionIndex=+m[2]; } } }\n" +
                            "  if(currentSong){ var ss=songSections(currentSong); var ni=currentSectionIndex+d; if(ni>=0&&ni<ss.length){ selectSongSection(ni); return 'song'; } return 'end'; }\n" +
                            "  return 'none'; }catch(e){ return 'err:'+e } };\n" +
                            "window.gcBlank=function(){ send({type:'action',channel:channel,action:'blank'}); return 'ok' };\n" +
                            "window.gcSetChannel=function(c){ channel=c; try{renderChannels()}catch(e){} return channel };\n" +
                            "window.gcInfo=function(){ var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n" +
                            "  var ch=state&&state.channels&&state.channels[channel];\n" +
                            "  return JSON.stringify({ok:!!(socket&&socket.readyState===1), label: live&&live.label?String(live.label):'', blank: !!(ch&&ch.blank), logo: !!(ch&&ch.logo),\n" +
                            "    id: live&&live.id!=null?String(live.id):'', primary: live&&live.primary?String(live.primary):'', secondary: live&&live.secondary?String(live.secondary):''}) };\n" +
                            "})();", null);
            // JSONObject.quote turns the channel into a quoted JavaScript string literal, e.g. B
            // becomes "B", so the value cannot break the call syntax.
            webView.evaluateJavascript("gcSetChannel(" + JSONObject.quote(ch) + ")", null);
        }
    }

}
