/*
 * WebView client shared by two page hosts, chosen by kind: 0 treats the target as a
 * RemoteController and any other kind as a SlideView. When the page finishes, kind 0 injects
 * helper functions and reapplies its channel, while other kinds mark the view ready unless a
 * warning is showing. Main-frame load errors are handled only for kind 1, which stores a warning
 * status that later finish events keep.
 */
package app.director.ui;

/** Kind 0 serves a RemoteController page, any other kind a SlideView page. */
public final class ScriptWebViewClient extends android.webkit.WebViewClient {
    public final int kind;
    public final Object target;

    public ScriptWebViewClient(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageFinished(final android.webkit.WebView v, final String url) {
        switch (this.kind) {
        case 0: {
            final app.director.ui.RemoteController host = (app.director.ui.RemoteController) this.target;
            // The page is flagged ready before the helpers are injected.
            host.pageReady = true;
            // The guard on window.gcStep defines the helpers only once per page. gcStep moves by d
            // through Bible verses or song sections and returns 'bible', 'song', 'end', 'none' or
            // 'err:…'; gcBlank sends a blank action; gcSetChannel switches channel; gcInfo returns
            // a JSON status. They use the page's own globals.
            host.webView.evaluateJavascript("\n(function(){ if (window.gcStep) return;\nwindow.gcStep=function(d){ try{\n  var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  if(live&&live.type==='bible'&&bibleFlat.length){ var i=bibleFlat.findIndex(function(x){return x.id===live.id}); if(i>=0) bibleIndex=i; if(d>0) bibleNext(); else biblePrev(); return 'bible'; }\n  if(live&&live.type==='song'){ var m=String(live.id||'').match(/^(.*)#(\\d+)$/); if(m){ var arr=songs(); var si=arr.findIndex(function(s){return String(s.id)===m[1]}); if(si>=0){ currentSongIndex=si; currentSong=arr[si]; currentSectionIndex=+m[2]; } } }\n  if(currentSong){ var ss=songSections(currentSong); var ni=currentSectionIndex+d; if(ni>=0&&ni<ss.length){ selectSongSection(ni); return 'song'; } return 'end'; }\n  return 'none'; }catch(e){ return 'err:'+e } };\nwindow.gcBlank=function(){ send({type:'action',channel:channel,action:'blank'}); return 'ok' };\nwindow.gcSetChannel=function(c){ channel=c; try{renderChannels()}catch(e){} return channel };\nwindow.gcInfo=function(){ var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  var ch=state&&state.channels&&state.channels[channel];\n  return JSON.stringify({ok:!!(socket&&socket.readyState===1), label: live&&live.label?String(live.label):'', blank: !!(ch&&ch.blank), logo: !!(ch&&ch.logo),\n    id: live&&live.id!=null?String(live.id):'', primary: live&&live.primary?String(live.primary):'', secondary: live&&live.secondary?String(live.secondary):''}) };\n})();", null);
            // Reapplies the host's channel so the freshly loaded page matches it.
            host.setChannel(host.channel);
            return;
        }
        // A status beginning with ⚠ was set by onReceivedError and is kept, with ready2 left
        // false; otherwise the view becomes Ready.
        default: if (!kotlin.text.StringsKt.startsWith(((app.director.ui.SlideView) this.target).statusText, "⚠", false)) { ((app.director.ui.SlideView) this.target).statusText = "Ready"; ((app.director.ui.SlideView) this.target).ready2 = true; } return;
        }
    }

    @Override
    public void onReceivedError(final android.webkit.WebView webView, final android.webkit.WebResourceRequest req, final android.webkit.WebResourceError error) {
        switch (this.kind) {
        // Only main-frame failures change the status; failed sub-resources are ignored.
        case 1: if (req != null && req.isForMainFrame()) {
                final app.director.ui.SlideView host = (app.director.ui.SlideView) this.target;
                final CharSequence lc = (error != null ? error.getDescription() : null);
                // Uses "cannot open" when the error carries no description.
                host.statusText = "⚠ " + (lc != null ? lc : "cannot open");
                ((app.director.ui.SlideView) this.target).ready2 = false;
            } return;
        // Other kinds fall back to the default WebViewClient handling.
        default: super.onReceivedError(webView, req, error); return;
        }
    }
}
