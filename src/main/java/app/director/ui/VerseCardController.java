/*
 * Turns recognized speech into on-screen verse cards. onRecognizedText updates a bottom-left
 * caption, forwards the text to auto lyrics and drops expired entries from shownAt. It then parses
 * references while holding the lazily built parser's monitor and takes one of three paths: a
 * single-verse card, a chapter grid asking which verse, or a hand-off of the recent words and the
 * pending book and chapter to the single worker thread. startListening and stopListening pass the
 * recognizer between this controller and auto lyrics and attach or detach the lower-third audio
 * sink. Cards and caption are added to the activity's content root, and delayed tasks on its main
 * handler are posted for them.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.CaseLambda;
import app.account.TextHelpers;
import app.account.DialogOptionListener;
import app.account.LicenseKt;
import app.account.UiKit;
import reference.LookupTables;
import app.account.DispatchTask;
import app.camera.ExpiryPredicate;

import com.fenviria.switcher.director.DirectorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens to the live sound for spoken Bible references and shows a card with the
 * verse, which the operator puts on air with one tap. Also shows a short live
 * caption of the recognized speech.
 */
public final class VerseCardController {

    /**
     * Supplies the preferences, main handler, content root and auto-lyrics controller that every
     * method here relies on.
     */
    public final DirectorActivity activity;
    /**
     * Built from DeferredLoader case 0 on first access; getVerseRefParser casts the value to
     * LookupTables, so the loader must produce that type.
     */
    public final kotlin.Lazy verseCache;

    /** The verse card on screen, or null. */
    public LinearLayout cardView;
    /** Reference from the last partial result; a second identical partial shows it. */
    public VerseHit lastRef;
    /** When each reference was shown, so it is not shown again until it expires. */
    public final HashMap<VerseHit, Long> shownAt = new HashMap<VerseHit, Long>();
    /** Timestamped final transcript lines, at most 60. */
    public final kotlin.collections.ArrayDeque recentLines = new kotlin.collections.ArrayDeque();
    /** Words of the latest final transcripts, at most 16. */
    public final kotlin.collections.ArrayDeque recentWords = new kotlin.collections.ArrayDeque();

    /** The active speech recognizer (null when stopped). */
    public AudioPipe recognizer;
    /** Live caption of recognized speech, shown bottom-left. Created lazily; null while stopped. */
    public TextView captionView;
    /** Single background worker. */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** BilingualText and chapter last named in the speech. */
    public kotlin.Pair pendingRange;
    /** When {@link #pendingRange} was set. */
    public long pendingTime;

    /**
     * Posted on the activity's main handler 45 s after showCardView and cancelled by removeCard;
     * one shared instance is reused so removeCallbacks can find an earlier post.
     */
    public final HostTask hideCardTask = new HostTask(this, 1);
    /**
     * Reposted 8 s after each caption update, with earlier posts removed first, so the delay
     * restarts with every new piece of text.
     */
    public final HostTask hideCaptionTask = new HostTask(this, 2);

    /**
     * Only the lazy holder is created here; the parser itself is not built until getVerseRefParser
     * is first called.
     */
    public VerseCardController(DirectorActivity a) {
        this.activity = a;
        this.verseCache = kotlin.LazyKt.lazy(new DeferredLoader(this, 0));
    }

    /**
     * Shows the card for one verse: reference line, a two-line preview and the
     * close / show-mode / show buttons. Bit 2 of {@code mask} clears
     * {@code fromWords}, bit 4 clears {@code nearName}.
     */
    public static void showCard(VerseCardController controller, PositionedText t, boolean fromWords, boolean nearName, int mask) {
        // Mask bits act like defaults: onRecognizedText passes 2, so fromWords is forced false
        // there while nearName still comes from the heard reference.
        if ((mask & 2) != 0) {
            fromWords = false;
        }
        if ((mask & 4) != 0) {
            nearName = false;
        }
        // Any previous card is removed first, cancelling its pending hide task, so at most one
        // card is on screen.
        controller.removeCard();
        DirectorActivity activity = controller.activity;
        SharedPreferences prefs = activity.getPrefs();
        // The preference defaults to "te"; any stored value other than "en" selects Telugu for the
        // reference and the preview.
        boolean english = "en".equals(prefs.getString("bibleLang", "te"));
        LinearLayout card = controller.createCardLayout();
        String reference = BibleLookup.formatReference(t, english ? "en" : "te");
        String mark = nearName ? " ?" : "";
        // fromWords wins over nearName; when both are false the tag is empty and only the
        // reference shows.
        String tag;
        if (fromWords) {
            tag = LicenseKt.localized("  (from the words read)", "  (చదివిన మాటలతో)");
        } else if (!nearName) {
            tag = "";
        } else {
            tag = LicenseKt.localized("  (name heard nearly — check)", "  (పేరు దగ్గరగా వినిపించింది — చూసి నొక్కండి)");
        }
        card.addView(UiKit.createTextView(activity, "🎙️ 📖 " + reference + mark + tag, 15.0f, UiKit.warning, true));
        String preview = BibleLookup.instance.getVerseText(activity, english ? "en" : "te", t);
        // A missing verse text becomes an empty preview rather than failing, and the preview is
        // cut to two lines with an ellipsis.
        TextView previewView = UiKit.createTextViewDefaults(activity, preview != null ? preview : "", 13.0f, -1, 16);
        previewView.setMaxLines(2);
        previewView.setEllipsize(TextUtils.TruncateAt.END);
        previewView.setPadding(0, UiKit.dpToPx(activity, 4), 0, UiKit.dpToPx(activity, 8));
        card.addView(previewView);

        ViewGroup buttons = UiKit.createHorizontalLayout(activity, Gravity.END);
        Button close = UiKit.createButtonDefaults(activity, LicenseKt.localized("✕", "✕"), UiKit.bgCard, 0, 13.0f, new SwitchCallback(controller, 1), 8);
        LinearLayout.LayoutParams closeParams = UiKit.layoutParams(UiKit.dpToPx(activity, 52), UiKit.dpToPx(activity, 40));
        closeParams.rightMargin = UiKit.dpToPx(activity, 8);
        buttons.addView(close, closeParams);

        String showAs = activity.getPrefs().getString("bibleShowAs", "full");
        // A null preference is treated as "full"; any value other than "full" means lower-third
        // mode.
        boolean fullScreen = (showAs == null ? "full" : showAs).equals("full");
        // The mode button is labelled with the other mode, while ActionCallback receives the
        // current fullScreen value.
        String modeLabel = fullScreen
                ? LicenseKt.localized("▭ Lower third", "▭ లోయర్ థర్డ్")
                : LicenseKt.localized("🖥 Full screen", "🖥 ఫుల్ స్క్రీన్");
        Button modeButton = UiKit.createButtonDefaults(activity, modeLabel, UiKit.bgCard, 0, 13.0f, new ActionCallback(controller, t, fullScreen), 8);
        LinearLayout.LayoutParams modeParams = UiKit.layoutParams(-2, UiKit.dpToPx(activity, 40));
        modeParams.rightMargin = UiKit.dpToPx(activity, 8);
        buttons.addView(modeButton, modeParams);

        // The show button's label names the current mode, so it tells the operator what a tap will
        // put on air.
        String showLabel = fullScreen
                ? LicenseKt.localized("🖥 Show full screen", "🖥 ఫుల్ స్క్రీన్\u200cలో చూపించు")
                : LicenseKt.localized("📖 Show on air", "📖 లైవ్\u200cలో చూపించు");
        buttons.addView(UiKit.createButtonDefaults(activity, showLabel, UiKit.accent, 0, 13.0f, new CaseLambda(controller, t, 3), 8),
                UiKit.layoutParams(-2, UiKit.dpToPx(activity, 40)));
        card.addView(buttons);
        controller.showCardView(card);
    }

    /** Builds the empty card: rounded dark panel with a warning-coloured border. */
    public LinearLayout createCardLayout() {
        // Returns a detached, empty panel; callers add the rows and then pass it to showCardView.
        LinearLayout CardLayout = new LinearLayout(activity);
        CardLayout.setOrientation(LinearLayout.VERTICAL);
        CardLayout.setPadding(UiKit.dpToPx(activity, 14), UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 10));

        android.graphics.drawable.GradientDrawable Card = new android.graphics.drawable.GradientDrawable();
        Card.setCornerRadius(UiKit.dpToPx(activity, 12));
        // Alpha 240 of 255 keeps the panel almost opaque over the video behind it.
        Card.setColor(Color.argb(240, 18, 24, 38));
        Card.setStroke(UiKit.dpToPx(activity, 2), UiKit.warning);
        CardLayout.setBackground(Card);
        CardLayout.setElevation(UiKit.dpToPx(activity, 8));
        return CardLayout;
    }

    /** The lazily created reference parser. */
    public LookupTables getVerseRefParser() {
        // The first call runs the lazy loader; later calls return the same instance.
        return (LookupTables) verseCache.getValue();
    }

    /**
     * Both a recognizer and its running flag are needed; stopListening clears the flag and then
     * the field.
     */
    public boolean isListening() {
        AudioPipe currentRec = this.recognizer;
        return currentRec != null && currentRec.recognizerIsRunning;
    }

    /**
     * Handles recognized speech: updates the live caption, passes the text to auto
     * lyrics and shows a verse card for a reference found in it. {@code fromRecognizer}
     * marks a final result.
     */
    public void onRecognizedText(String text, boolean fromRecognizer) {
        // The caption is created on the first text after a start and stays until stopListening
        // removes it.
        TextView tv = this.captionView;
        DirectorActivity activity = this.activity;
        if (tv == null) {
            tv = new TextView(activity);
            tv.setTextColor(Color.argb(220, 255, 255, 255));
            tv.setTextSize(11.0f);
            tv.setMaxLines(1);
            // Ellipsizing at the start keeps the newest words at the end of the line visible.
            tv.setEllipsize(TextUtils.TruncateAt.START);
            tv.setPadding(UiKit.dpToPx(activity, 8), UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 8), UiKit.dpToPx(activity, 2));
            GradientDrawable c = new GradientDrawable();
            c.setCornerRadius(UiKit.dpToPx(activity, 6));
            c.setColor(Color.argb(150, 0, 0, 0));
            tv.setBackground(c);
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            // Caption width is 60 % of the screen: on a 1280 px wide display it is 768 px.
            int width60 = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width60, -2, Gravity.START | Gravity.BOTTOM);
            lp.leftMargin = UiKit.dpToPx(activity, 8);
            lp.bottomMargin = UiKit.dpToPx(activity, 6);
            root.addView(tv, lp);
            this.captionView = tv;
        }
        // Only the first 140 characters are shown, which keeps long final results short.
        tv.setText("🎙️ ".concat(kotlin.text.StringsKt.take(text, 140)));
        tv.setVisibility(View.VISIBLE);
        tv.bringToFront();
        Handler handler = activity.mainHandler;
        // Removing before posting restarts the 8 s delay, so the caption stays up while speech
        // keeps arriving.
        handler.removeCallbacks(this.hideCaptionTask);
        activity.mainHandler.postDelayed(this.hideCaptionTask, 8000L);
        // Auto lyrics gets every text, partial or final, before any verse handling and whether or
        // not a reference is found.
        this.activity.getAutoLyrics().onRecognized(text, fromRecognizer);
        long now = System.currentTimeMillis();

        // Forget references whose show time has expired.
        kotlin.jvm.functions.Function1 callback = new ExpiryPredicate(now, 1);
        // Entries are removed through the iterator so the map can change while it is being walked.
        Iterator<Map.Entry<VerseHit, Long>> entries = shownAt.entrySet().iterator();
        while (entries.hasNext()) {
            if ((Boolean) callback.invoke(entries.next())) {
                entries.remove();
            }
        }

        ArrayList refs;
        // parseReferences runs while holding the parser's monitor, so other code locking the same
        // object cannot run alongside it.
        synchronized (getVerseRefParser()) {
            refs = getVerseRefParser().parseReferences(text);
        }
        // The parser's last book and chapter are read after the parse, for the chapter-grid path
        // further down.
        kotlin.Pair lastChapter = getVerseRefParser().lastReference;
        // Book 0 or chapter 0 means nothing is known yet; otherwise the pair and the current time
        // are kept for the worker fallback.
        if (getVerseRefParser().currentBook != 0 && getVerseRefParser().currentChapter > 0) {
            this.pendingRange = new kotlin.Pair(getVerseRefParser().currentBook, getVerseRefParser().currentChapter);
            this.pendingTime = now;
        }

        if (fromRecognizer) {
            // Locale.US keeps the time digits ASCII; beyond 60 lines the oldest are dropped from
            // the front.
            this.recentLines.addLast(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(now)) + "  " + text);
            while (this.recentLines.size() > 60) {
                this.recentLines.removeFirst();
            }
            ArrayList<String> words = new ArrayList<String>();
            // Splitting on single spaces gives empty pieces for double spaces; the blank check
            // drops them.
            for (Object element : kotlin.text.StringsKt.split(text, new String[]{" "}, false, 0)) {
                if (!kotlin.text.StringsKt.isBlank((String) element)) {
                    words.add((String) element);
                }
            }
            for (String it : words) {
                this.recentWords.addLast(it);
            }
            // Only the newest 16 words are kept across final results: 14 old plus 5 new makes 19,
            // so the 3 oldest go.
            while (this.recentWords.size() > 16) {
                this.recentWords.removeFirst();
            }
        }

        // Only the last reference in the text is used, as it is likely the one most recently
        // spoken.
        VerseHit ref = (VerseHit) kotlin.collections.CollectionsKt.lastOrNull(refs);
        if (ref != null) {
            // A partial result must repeat the same reference before it is shown.
            if (!fromRecognizer && !ref.equals(lastRef)) {
                lastRef = ref;
                return;
            }
            // Clearing lastRef after a match means a later partial has to be confirmed again from
            // the start; final results skip the confirmation.
            lastRef = null;
            // A reference still in shownAt is ignored until the expiry pass removes it.
            if (shownAt.containsKey(ref)) {
                return;
            }
            // The time is recorded before the lookup, so an unknown book is also not retried until
            // it expires.
            shownAt.put(ref, now);
            PositionedText t2 = findVerse(ref.book, ref.chapter, ref.verse);
            if (t2 == null) {
                return;
            }
            Log.i("LumaDesk", "CI: verse card " + BibleLookup.formatReference(t2, "en") + (ref.selected ? " ?" : ""));
            showCard(this, t2, false, ref.selected, 2);
            return;
        }
        // Partial results with no reference stop here; the chapter grid and the worker fallback
        // run only for final results.
        if (!fromRecognizer) {
            return;
        }

        if (lastChapter != null) {
            int book = ((Number) lastChapter.getFirst()).intValue();
            int chapter = ((Number) lastChapter.getSecond()).intValue();
            // Verse 0 marks a chapter-only key, so a chapter card is tracked apart from its verses
            // in shownAt.
            VerseHit chapterRef = new VerseHit(book, chapter, 0);
            if (!shownAt.containsKey(chapterRef)) {
                shownAt.put(chapterRef, now);
                // Verse 1 is only used to resolve the book; the grid lets the operator choose the
                // real verse.
                PositionedText t2 = findVerse(((Number) lastChapter.getFirst()).intValue(), ((Number) lastChapter.getSecond()).intValue(), 1);
                if (t2 != null) {
                    // Only book and chapter were heard: offer a grid of the chapter's verses.
                    removeCard();
                    boolean english = "en".equals(activity.getPrefs().getString("bibleLang", "te"));
                    // The verse count comes from the English text whatever the display language;
                    // zero shows no card, but the shownAt entry stays.
                    int verseCount = BibleLookup.instance.getVerses(activity, "en", t2.text.order, t2.row).size();
                    if (verseCount != 0) {
                        BilingualText chapterBook = t2.text;
                        Log.i("LumaDesk", "CI: verse chapter card " + BibleLookup.bookName(chapterBook, "en") + " " + t2.row);
                        LinearLayout card = createCardLayout();
                        ViewGroup header = UiKit.createHorizontalLayout(activity, Gravity.CENTER_VERTICAL);
                        header.addView(UiKit.createTextView(activity,
                                "🎙️ 📖 " + BibleLookup.bookName(chapterBook, english ? "en" : "te") + " " + t2.row + " — "
                                        + LicenseKt.localized("which verse?", "ఏ వచనం?"), 15.0f, UiKit.warning, true),
                                new LinearLayout.LayoutParams(0, -2, 1.0f));
                        header.addView(UiKit.createButtonDefaults(activity, "✕", UiKit.bgCard, 0, 13.0f, new SwitchCallback(this, 0), 8),
                                UiKit.layoutParams(UiKit.dpToPx(activity, 44), UiKit.dpToPx(activity, 36)));
                        card.addView(header);

                        GridLayout grid = new GridLayout(activity);
                        // Eight tiles per row, each 46 dp wide, one per verse.
                        grid.setColumnCount(8);
                        int tileWidth = UiKit.dpToPx(activity, 46);
                        for (int verse = 1; verse <= verseCount; verse++) {
                            Button tile = UiKit.createButtonDefaults(activity, String.valueOf(verse), 0, 0, 13.0f, new DirectorActionHandler3(this, t2, verse, 0), 12);
                            tile.setPadding(0, 0, 0, 0);
                            GridLayout.LayoutParams tileParams = new GridLayout.LayoutParams();
                            tileParams.width = tileWidth;
                            tileParams.height = UiKit.dpToPx(activity, 40);
                            tileParams.setMargins(UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 2));
                            grid.addView(tile, tileParams);
                        }
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(grid);
                        int maxHeight = UiKit.dpToPx(activity, 180);
                        // Rows are rounded up: 31 verses gives (31+7)/8 = 4 rows, 176 dp; 50
                        // verses gives 7 rows, 308 dp, capped at 180 dp so the grid scrolls.
                        int rows = (verseCount + 7) / 8;
                        int height = Math.min(maxHeight, UiKit.dpToPx(activity, 44) * rows);
                        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-2, height);
                        scrollParams.topMargin = UiKit.dpToPx(activity, 6);
                        card.addView(scroll, scrollParams);
                        TextView hint = UiKit.createTextViewDefaults(activity,
                                LicenseKt.localized("Or it appears by itself when the pastor reads the verse.", "లేదా పాస్టర్ వచనం చదవగానే తానే వస్తుంది."),
                                11.0f, UiKit.textMuted, 16);
                        hint.setPadding(0, UiKit.dpToPx(activity, 4), 0, 0);
                        card.addView(hint);
                        showCardView(card);
                    }
                }
                // A newly heard chapter always ends handling here, so the worker fallback runs
                // only when the chapter was already recorded or none was heard.
                return;
            }
        }

        // Fallback: a book and chapter named earlier may still match the words now being read.
        kotlin.Pair pending = this.pendingRange;
        if (pending == null) {
            return;
        }
        // Runs only within 180 000 ms (3 minutes) of the pending time and with at least 4 words:
        // set at 10:00:00, a final result at 10:02:59 qualifies, one at 10:03:01 does not.
        if (now - this.pendingTime <= 180000L && this.recentWords.size() >= 4) {
            String spoken = kotlin.collections.CollectionsKt.joinToString(this.recentWords, " ", "", "", -1, "...", null);
            // The single-thread worker runs these tasks one at a time in the order they were
            // submitted.
            this.worker.execute(new DispatchTask(this, pending, spoken, 5));
        }
    }

    /** Removes the verse card from the screen. */
    public final void removeCard() {
        // With no card this only cancels the pending task and clears the field.
        activity.mainHandler.removeCallbacks(this.hideCardTask);
        View v = this.cardView;
        if (v != null) {
            ViewParent parent = v.getParent();
            // The card is detached only if it still has a parent ViewGroup.
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
                group.removeView(v);
            }
        }
        this.cardView = null;
    }

    /** Shows the card at the bottom centre and hides it after 45 s. */
    public void showCardView(LinearLayout card) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // Width is the smaller of 520 dp and 70 % of the screen: at density 2 on a 1000 px screen,
        // 1040 px vs 700 px gives 700 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                Math.min(UiKit.dpToPx(activity, 520), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7f)),
                -2,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
        );
        // The 64 dp bottom margin keeps the card above the caption, which sits 6 dp from the
        // bottom.
        layoutParams.bottomMargin = UiKit.dpToPx(activity, 64);
        viewGroup.addView(card, layoutParams);
        this.cardView = card;
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(hideCardTask);
        handler.postDelayed(hideCardTask, 45000L);
    }

    /** Returns the verse for a book number, chapter and verse, or null if the book is unknown. */
    public final PositionedText findVerse(int b, int c, int v) {
        // Returns the first book whose order equals b; the chapter and verse are not checked
        // against the book here.
        Iterator it = BibleLookup.instance.loadBooks(activity).iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((BilingualText) element).order == b) {
                BilingualText book = (BilingualText) element;
                return book != null ? new PositionedText(book, c, v) : null;
            }
        }
        return null;
    }

    public final void startListening() {
        // Calling while already listening does nothing, so the toast and recognizer are not
        // duplicated.
        if (isListening()) return;
        DirectorActivity activity = this.activity;
        SharedPreferences prefs = activity.getPrefs();
        // The recognizer language follows the Bible language preference: "en" gives en-IN,
        // anything else te-IN.
        String lang = "en".equals(prefs.getString("bibleLang", "te")) ? "en-IN" : "te-IN";
        AudioPipe rec = new AudioPipe(activity, lang, new DeferredLoader(this, 1), new SwitchCallback(this, 2), new SwitchCallback(this, 3));
        // Auto lyrics' recognizer is stopped before this one starts; stopListening restarts it if
        // auto lyrics is enabled.
        activity.getAutoLyrics().stopRecognizer();
        this.recognizer = rec;
        // The lower-third style's audio sink is pointed at the new recognizer before it starts.
        activity.getLowerThirdStyle().audioSink = new AudioSampleSink(rec, 1);
        rec.start();
        // The toast appears only if start() set the running flag.
        if (rec.recognizerIsRunning) {
            activity.toast(LicenseKt.localized(
                    "🎙️ Listening for Bible verses",
                    "🎙️ బైబిల్ వచనాల కోసం వింటోంది"
            ));
        }
    }

    public final void stopListening() {
        // The sink is detached first so no more audio reaches the recognizer that is stopping.
        activity.getLowerThirdStyle().audioSink = null;
        AudioPipe rec = this.recognizer;
        if (rec != null) {
            // Clearing the flag makes isListening false at once; the rest of the shutdown is
            // posted to the recognizer's own handler.
            rec.recognizerIsRunning = false;
            rec.mainHandler.post(new DeferredCallTask(rec, 0));
        }
        this.recognizer = null;
        // The card and the caption are both removed, so the next recognized text rebuilds the
        // caption.
        removeCard();
        View reference = this.captionView;
        if (reference != null) {
            ViewParent parent = reference.getParent();
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
                group.removeView(reference);
            }
        }
        this.captionView = null;
        AutoLyricsController autoLyrics = activity.getAutoLyrics();
        // Auto lyrics gets its recognizer back only if it is enabled.
        if (autoLyrics.enabled) {
            autoLyrics.startRecognizer();
        }
    }

    /** Toggle from the verse dock: plan check, then listen; asks for consent on first use. */
    public final void toggleAutoVerse() {
        DirectorActivity activity = this.activity;
        // Without the plan's bible-verse feature only the locked dialog appears and nothing else
        // changes.
        if (!LicenseKt.getPlan(activity).bibleVerses) {
            LicenseKt.showLockedDialog(
                    activity,
                    LicenseKt.localized("🎙️ Auto Bible verse", "🎙️ ఆటో బైబిల్ వచనం")
            );
            return;
        }
        if (isListening()) {
            stopListening();
            // Turning off also stores false under "autoVerse", so the choice is saved in
            // preferences.
            activity.getPrefs().edit().putBoolean("autoVerse", false).apply();
            activity.toast(LicenseKt.localized("🎙️ Verse finder off", "🎙️ ఆటో వచనం ఆఫ్"));
        } else if (activity.getPrefs().getBoolean("autoVerseOk", false)) {
            activity.getPrefs().edit().putBoolean("autoVerse", true).apply();
            startListening();
        } else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity)
                            .setTitle(LicenseKt.localized(
                                    "🎙️ Auto Bible verse",
                                    "🎙️ ఆటో బైబిల్ వచనం"
                            ))
                            .setMessage(LicenseKt.localized(
                                    "The app listens to the live sound. When the pastor says a reference — \"John 3:16\", \"యోహాను మూడవ అధ్యాయం పదహారవ వచనం\" — a card with the verse appears here. Touch \"Show\" to put it on air; nothing goes on air by itself.\n\nThe speech is turned into text by Google's speech service on this tablet (internet needed). LumaDesk Mixer does not keep any sound or text.\n\nBest with a clear pastor's mic. If it misses one, use 📖 as before.",
                                    "\u0c2f\u0c3e\u0c2a\u0c4d \u0c32\u0c48\u0c35\u0c4d \u0c38\u0c4c\u0c02\u0c21\u0c4d \u0c35\u0c3f\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f. \u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c30\u0c3f\u0c2b\u0c30\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c1a\u0c46\u0c2a\u0c4d\u0c2a\u0c17\u0c3e\u0c28\u0c47 \u2014 \"\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 \u0c2e\u0c42\u0c21\u0c35 \u0c05\u0c27\u0c4d\u0c2f\u0c3e\u0c2f\u0c02 \u0c2a\u0c26\u0c39\u0c3e\u0c30\u0c35 \u0c35\u0c1a\u0c28\u0c02\", \"John 3:16\" \u2014 \u0c06 \u0c35\u0c1a\u0c28\u0c02\u0c24\u0c4b \u0c12\u0c15 \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c07\u0c15\u0c4d\u0c15\u0c21 \u0c35\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \"\u0c1a\u0c42\u0c2a\u0c3f\u0c02\u0c1a\u0c41\" \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c3f\u0c24\u0c47\u0c28\u0c47 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f \u0c35\u0c46\u0c33\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f; \u0c24\u0c28\u0c02\u0c24\u0c1f \u0c24\u0c3e\u0c28\u0c41 \u0c0f\u0c26\u0c40 \u0c35\u0c46\u0c33\u0c4d\u0c33\u0c26\u0c41.\n\n\u0c2e\u0c3e\u0c1f\u0c32\u0c28\u0c41 \u0c05\u0c15\u0c4d\u0c37\u0c30\u0c3e\u0c32\u0c41\u0c17\u0c3e \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c47\u0c26\u0c3f \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c3f Google \u0c38\u0c4d\u0c2a\u0c40\u0c1a\u0c4d \u0c38\u0c30\u0c4d\u0c35\u0c40\u0c38\u0c4d (\u0c07\u0c02\u0c1f\u0c30\u0c4d\u0c28\u0c46\u0c1f\u0c4d \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f). LumaDesk Mixer \u0c0f \u0c38\u0c4c\u0c02\u0c21\u0c4d / \u0c1f\u0c46\u0c15\u0c4d\u0c38\u0c4d\u0c1f\u0c4d \u0c26\u0c3e\u0c1a\u0c41\u0c15\u0c4b\u0c26\u0c41.\n\n\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2e\u0c48\u0c15\u0c4d \u0c38\u0c4d\u0c2a\u0c37\u0c4d\u0c1f\u0c02\u0c17\u0c3e \u0c09\u0c02\u0c1f\u0c47 \u0c2c\u0c3e\u0c17\u0c3e \u0c2a\u0c28\u0c3f\u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \u0c0f\u0c26\u0c48\u0c28\u0c3e \u0c2e\u0c3f\u0c38\u0c4d \u0c05\u0c2f\u0c3f\u0c24\u0c47 \u0c2e\u0c41\u0c02\u0c26\u0c41\u0c32\u0c3e\u0c17\u0c47 \ud83d\udcd6 \u0c35\u0c3e\u0c21\u0c02\u0c21\u0c3f."
                            ));
            builder = builder.setPositiveButton(
                    LicenseKt.localized("Switch on", "ఆన్ చేయి"),
                    new DialogOptionListener(4, this)
            );
            // The negative button is added with "Not now" and a null listener.
            TextHelpers.showNegativeDialog("Not now", "ఇప్పుడు వద్దు", builder, null);
        }
    }
}
