/*
 * Streams monitor output to connected client sessions, each of which names one feed in its pin.
 * poll is the periodic driver: it picks up to four camera layers for the mixer, refreshes the
 * words frame when the active selection changes, and broadcasts a JSON state snapshot every other
 * call. syncMonitors keeps one MonitorFeed per distinct pin other than "words", creating feeds on
 * demand and restarting feeds that lose their last client. sendInitialState primes a newly
 * accepted session with a format message, the latest cached frame and a state snapshot. Each
 * outgoing message is enqueued on a session with a numeric type: 1 for JSON, 2 for a feed frame, 7
 * for the words frame.
 */
package app.director.ui;

import android.util.Log;

import app.account.CaseLambda;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.H264Codec;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves monitor clients: one MonitorFeed per pinned feed, state snapshots, and the words frame.
 */
public final class MonitorServer {
    /**
     * Flipped on every poll that has clients, so the state snapshot goes out only on calls where
     * this was false.
     */
    public boolean sending;
    public final DirectorActivity activity;
    /**
     * Copy-on-write list, so each iteration below works on a snapshot even if sessions are added
     * or removed at the same time.
     */
    public final CopyOnWriteArrayList<MonitorSession> clients;
    /**
     * Keyed by pin; values are MonitorFeed instances.
     */
    public final ConcurrentHashMap monitors;
    /**
     * Selection key ("first|second", or "" when nothing is selected) that the current words frame
     * belongs to. "-" marks that no words client is present, and no real key can equal it because
     * real keys are either empty or contain "|".
     */
    public String lastKey;
    /**
     * Last words frame accepted by cacheWordsFrame. It starts empty, and sendInitialState hands it
     * to new words clients.
     */
    public volatile byte[] lastPayload;

    public MonitorServer(DirectorActivity a) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.activity = a;
        this.clients = new CopyOnWriteArrayList<>();
        this.monitors = new ConcurrentHashMap();
        this.lastKey = "-";
        this.lastPayload = new byte[0];
    }

    /**
     * Sends a {"t":"msg","text":...} frame, waits 300 ms so the frame has time to leave, then
     * closes the socket. Failures in either step are swallowed, so the socket close is still
     * attempted after a failed send.
     */
    public static void sendMessageAndClose(DataOutputStream dataOutputStream, Socket socket, String str) {
        try {
            H264Codec.instance.sendText(dataOutputStream, new JSONObject().put("t", "msg").put("text", str).toString());
            Thread.sleep(300L);
        } catch (Exception unused) {
        }
        try {
            socket.close();
        } catch (Exception unused2) {
        }
    }

    /**
     * Every client pin except "words" is deduplicated into the set of feeds that need a
     * MonitorFeed.
     */
    public final void syncMonitors() {
        CopyOnWriteArrayList copyOnWriteArrayList = this.clients;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(copyOnWriteArrayList, 10));
        Iterator it = copyOnWriteArrayList.iterator();
        while (it.hasNext()) {
            arrayList.add(((MonitorSession) it.next()).pin);
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            // Words clients receive still frames through cacheWordsFrame, not a video feed, so
            // their pin is excluded here.
            if (true ^ ((String) next).equals("words")) {
                arrayList2.add(next);
            }
        }
        // Deduplicates the pins. For example, pins [program, words, program, multi] become
        // {program, multi}.
        Set<String> setL0 = CollectionsKt.toSet(arrayList2);
        // Creates a feed for every wanted pin that has none yet. If construction throws, the
        // failure is only logged and the pin stays absent, so the next sync tries again.
        for (String str : setL0) {
            if (!this.monitors.containsKey(str)) {
                try {
                    this.monitors.put(str, new MonitorFeed(this, str));
                } catch (Exception e) {
                    Log.w("StageMix", "monitor feed " + str + ": " + e.getMessage());
                }
            }
        }
        Iterable iterable = ((AbstractMap) this.monitors).keySet();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-keys>(...)");
        // Iterates over a copied key list so that removing entries cannot interfere with the loop.
        // Feeds whose pin no longer appears in the set are removed and restarted.
        for (String str2 : (List<String>) CollectionsKt.toList(iterable)) {
            if (!setL0.contains(str2)) {
                MonitorFeed feedMonitor = (MonitorFeed) this.monitors.remove(str2);
                if (feedMonitor != null) {
                    feedMonitor.restart();
                }
            }
        }
    }

    /**
     * Builds one "st" JSON snapshot, encodes it once as UTF-8 and enqueues the same bytes as type
     * 1 on every client. Any exception, including checked JSON ones, is rethrown unchanged through
     * sneakyThrow.
     */
    public final void broadcastState() {
        try {
            long jCurrentTimeMillis = System.currentTimeMillis();
            RtmpSender rtmpSender = this.activity.getOutputSink().rtmpSender;
            VideoRecorder videoRecorder = this.activity.getOutputSink().recorder;
            Iterable iterableCollectLayers = this.activity.collectLayers();
            Collection arrayList = new ArrayList();
            for (Object obj : iterableCollectLayers) {
                // Keeps only layers whose texture id poll placed in the mixer's templateList, so
                // the camera list matches the feeds that poll selected.
                if (((List) this.activity.getMixer().templateList).contains(((SurfaceSource2) obj).textureId)) {
                    arrayList.add(obj);
                }
            }
            List listE0 = CollectionsKt.sortedWith((List) arrayList, new SourceOrderComparator(this));
            // "live" is the number of whole seconds since the sender started, or -1 when there is
            // no sender or it is not connected. For example, a start 125,400 ms ago gives 125.
            JSONObject jSONObjectPut = TextHelpers.jsonOfPair("t", "st").put("live", (rtmpSender == null || !rtmpSender.connected) ? -1L : (jCurrentTimeMillis - rtmpSender.startedAtMs) / 1000);
            // "rec" is the number of seconds recorded, or -1 with no recorder. "alerts" carries at
            // most the first two entries of activity.lock.
            JSONObject jSONObjectPut2 = jSONObjectPut.put("rec", videoRecorder != null ? (jCurrentTimeMillis - videoRecorder.startTime) / 1000 : -1L).put("level", this.activity.getLowerThirdStyle().peakLevel).put("muted", this.activity.getLowerThirdStyle().muted).put("alerts", new JSONArray(CollectionsKt.take((List) this.activity.lock, 2))).put("red", this.activity.isLive);
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(listE0, 10));
            Iterator it = listE0.iterator();
            while (it.hasNext()) {
                arrayList2.add(((SurfaceSource2) it.next()).getName());
            }
            JSONObject jSONObjectPut3 = jSONObjectPut2.put("cams", new JSONArray((Collection) arrayList2));
            Iterator iterator1 = listE0.iterator();
            int i = 0;
            while (true) {
                if (!iterator1.hasNext()) {
                    i = -1;
                    break;
                }
                // "prog" is the index of the program layer in the sorted camera list, or -1 when
                // that layer is not among them. The loop below computes "prev" the same way for
                // the preview layer.
                if (iterator1.next() == this.activity.getMixer().currentLayer) {
                    break;
                } else {
                    i++;
                }
            }
            JSONObject jSONObjectPut4 = jSONObjectPut3.put("prog", i);
            int i2 = -1;
            int i3 = 0;
            for (Object obj2 : listE0) {
                int i4 = i3 + 1;
                if (((SurfaceSource2) obj2) == this.activity.getMixer().previewLayer) {
                    i2 = i3;
                    break;
                }
                i3 = i4;
            }
            JSONObject jSONObjectPut5 = jSONObjectPut4.put("prev", i2).put("vert", this.activity.getVerticalOutput().isEnabled());
            ArrayList arrayList3 = this.activity.frameQueue;
            ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                Pair pair = (Pair) it2.next();
                String str = (String) pair.getFirst();
                RtmpSender rtmpSender2 = ((EncoderSink) pair.getSecond()).rtmpSender;
                // Each queued output is labelled with its first value plus " ✓" when its sender is
                // connected, or " ⏳" otherwise.
                arrayList4.add(str + ((rtmpSender2 == null || !rtmpSender2.connected) ? " ⏳" : " ✓"));
            }
            String string = jSONObjectPut5.put("vlive", new JSONArray((Collection) arrayList4)).put("church", this.activity.getChurchName()).toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            byte[] bytes = string.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            Iterator it3 = this.clients.iterator();
            Intrinsics.checkNotNullExpressionValue(it3, "iterator(...)");
            while (it3.hasNext()) {
                ((MonitorSession) it3.next()).enqueue(1, bytes, false);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Accepts the frame only when its key still matches lastKey. A verse lookup that finishes
     * after the selection has moved on is therefore dropped instead of replacing the newer frame.
     * For example, a result for "A|1" arriving after lastKey became "B|2" is ignored.
     */
    public final void cacheWordsFrame(byte[] bArr, String str) {
        if (Intrinsics.areEqual(this.lastKey, str)) {
            this.lastPayload = bArr;
            Iterator it = this.clients.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                MonitorSession session = (MonitorSession) it.next();
                if (session.pin.equals("words")) {
                    session.enqueue(7, bArr, false);
                }
            }
        }
    }

    /**
     * Order matters here: the session is marked accepting before anything is enqueued. The format
     * message, carrying the pin's width and height from LayoutCalculator, goes first. syncMonitors
     * then ensures a feed exists for this pin before its cached frame is looked up.
     */
    public final void sendInitialState(MonitorSession session) {
        try {
            List modes = LayoutCalculator.MODES;
            int[] iArrSizeForMode2 = LayoutCalculator.sizeForMode(session.pin);
            session.accepting = true;
            String string = TextHelpers.jsonOfPair("t", "fmt").put("mode", session.pin).put("w", iArrSizeForMode2[0]).put("h", iArrSizeForMode2[1]).toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            byte[] bytes = string.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            session.enqueue(1, bytes, false);
            syncMonitors();
            if (session.pin.equals("words")) {
                // The frame may be empty if no selection has been rendered yet.
                session.enqueue(7, this.lastPayload, false);
            } else {
                MonitorFeed feedMonitor = (MonitorFeed) this.monitors.get(session.pin);
                if (feedMonitor != null) {
                    byte[] bArr = feedMonitor.latestFrame;
                    if (bArr != null) {
                        session.enqueue(2, bArr, false);
                    }
                    // The cached frame, when present, gives the client an image immediately. The
                    // key-frame request lets the client start decoding the live stream without
                    // waiting for the next natural key frame.
                    feedMonitor.encoder.requestKeyFrame();
                }
            }
            broadcastState();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns a localized "none connected" text when the list is empty. Otherwise it joins every
     * session through LabelFormatter with ", " and no item limit.
     */
    public final String describeClients() {
        CopyOnWriteArrayList copyOnWriteArrayList = this.clients;
        if (copyOnWriteArrayList.isEmpty()) {
            return LicenseKt.localized("none connected", "ఏదీ కనెక్ట్ కాలేదు");
        }
        return CollectionsKt.joinToString(copyOnWriteArrayList, ", ", "", "", -1, "...", new LabelFormatter(15));
    }

    public final void poll() {
        // With no clients left, a sync removes and restarts every remaining feed, because the
        // wanted set is empty. When no feeds remain either, nothing is done.
        if (this.clients.isEmpty()) {
            if (!this.monitors.isEmpty()) {
                syncMonitors();
                return;
            }
            return;
        }
        Iterable iterableCollectLayers = this.activity.collectLayers();
        Collection arrayList = new ArrayList();
        for (Object obj : iterableCollectLayers) {
            SurfaceSource2 surfaceSource2 = (SurfaceSource2) obj;
            // Monitorable layers are active CameraStream layers, LocalCameraSource layers and
            // HdmiCardSource layers.
            if (((surfaceSource2 instanceof CameraStream) && ((CameraStream) surfaceSource2).active) || (surfaceSource2 instanceof LocalCameraSource) || (surfaceSource2 instanceof HdmiCardSource)) {
                arrayList.add(obj);
            }
        }
        // At most the first four such layers are kept. Their texture ids become the mixer's
        // templateList, which broadcastState filters on.
        Iterable iterableF0 = CollectionsKt.take((List) arrayList, 4);
        ControlPanel2 mixer = this.activity.getMixer();
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableF0, 10));
        Iterator it = iterableF0.iterator();
        while (it.hasNext()) {
            arrayList2.add(Integer.valueOf(((SurfaceSource2) it.next()).textureId));
        }
        mixer.templateList = arrayList2;
        this.activity.getMixer().portrait = this.activity.getVerticalOutput().isEnabled();
        CopyOnWriteArrayList copyOnWriteArrayList2 = this.clients;
        boolean hasWordsClient = false;
        Iterator it2 = copyOnWriteArrayList2.iterator();
        while (it2.hasNext()) {
            if (((MonitorSession) it2.next()).pin.equals("words")) {
                hasWordsClient = true;
                break;
            }
        }
        if (hasWordsClient) {
            Pair pairActiveSelection = this.activity.getActiveSelection();
            String str = "";
            if (pairActiveSelection != null) {
                Object obj2 = pairActiveSelection.getFirst();
                Object obj3 = pairActiveSelection.getSecond();
                String l = obj2 + "|" + obj3;
                if (l != null) {
                    str = l;
                }
            }
            // A lookup starts only when the selection key changes. A cleared selection needs no
            // lookup and caches an empty frame directly under the new key.
            if (!str.equals(this.lastKey)) {
                this.lastKey = str;
                if (pairActiveSelection == null) {
                    cacheWordsFrame(new byte[0], str);
                } else {
                    // The callback carries the key that was current when the lookup started, which
                    // cacheWordsFrame later checks against lastKey.
                    this.activity.lookupVerse((String) pairActiveSelection.getFirst(), (String) pairActiveSelection.getSecond(), new CaseLambda(this, str, 17));
                }
            }
        } else {
            // Resetting to the "-" sentinel makes the next words client always trigger a fresh
            // lookup.
            this.lastKey = "-";
        }
        // State is broadcast on every other call
        boolean z2 = this.sending;
        this.sending = !z2;
        // For example, when sending is false it becomes true and the snapshot is sent. On the next
        // call it is true, becomes false and the method returns early.
        if (z2) {
            return;
        }
        broadcastState();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is inferred as an unchecked exception at each call site, so "throw
        // sneakyThrow(th)" compiles without a throws clause. The method always throws and never
        // actually returns.
        throw (T) thrown;
    }
}
