/*
 * Renders the program's text and graphics as Android bitmaps and supplies the small helpers around
 * them. Full-screen 1920x1080 slides, lower-thirds, caption cards, title tabs and text strips are
 * all drawn on a Canvas with StaticLayout text, and the slide, lower-third and caption renderers
 * shrink their font in a loop until the text fits. The text paths share createTextPaint,
 * createStyledPaint, buildLayout and buildEllipsizedLayout, and the vector icons share drawGlow,
 * drawCandle, drawNotes and goldGradient. Other members probe video files, list cameras, compile
 * GL shaders, parse saved JSON into TitleStyle, ThemeSettings and Timeline objects, summarise
 * telemetry CSV logs and build localized labels. Every member is static; the only shared fields
 * are the volatile active flag, which no method here touches, and the fontSizes table.
 */
package app.director.ui;

import kotlin.collections.ArraysKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.fenviria.switcher.ShareFiles;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.MonitorListener;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class SlideRenderer {

    /**
     * No method in this class reads or writes it; volatile makes a write from one thread visible
     * to reads on other threads without locking.
     */
    public static volatile boolean active;

    /** Lower-third base text sizes, indexed by the style's size setting (1..5). */
    public static final int[] fontSizes = new int[]{0, 34, 40, 48, 56, 66};

    public static String normalizeServerUrl(String raw) {
        String u = StringsKt.trim((CharSequence) raw).toString();
        if (u.length() == 0)
            return "";
        // The scheme test is only a case-sensitive search for ://, so any scheme already present,
        // not just http or https, is kept unchanged.
        if (!StringsKt.contains((CharSequence) u, "://", false))
            u = "http://" + u;
        // Each suffix is removed at most once and only when it is the exact ending, so the order
        // matters: /output/ is tested before /controller.
        u = StringsKt.removeSuffix(StringsKt.removeSuffix(u, "/output/"), "/controller");
        u = StringsKt.trimEnd(u, '/');
        // Only a bare host (no port, no path) gets the controller port.
        Pattern p = Pattern.compile("^https?://[^/:]+$");
        // The regex accepts http or https followed by a host with no colon and no slash. An
        // address that already has an explicit port, or any path, is returned without the default
        // port.
        if (p.matcher(u).matches())
            u += ":8787";
        return u;
    }

    /**
     * Draws one glyph anchored at (x, y) and sized entirely by h. It is made of a tilted oval head
     * 0.32h wide and 0.22h tall centred on the anchor, a stem 0.05h wide rising 0.62h, and a
     * curved flag from the stem top. Example h = 100: head 32 x 22, stem from x+12 to x+17
     * spanning y-62 to y. A non-zero tint paints everything in that solid colour; tint 0 uses
     * gradient g instead, so fully transparent black cannot be chosen as a tint.
     */
    public static void drawCandle(Canvas c, float x, float y, float h, LinearGradient g, int tint) {
        Paint p = new Paint(1);
        if (tint != 0)
            p.setColor(tint);
        else
            p.setShader(g);
        // Tilted oval head.
        c.save();
        // Translating before rotating makes the -20 degree tilt pivot on the head's own centre.
        // restore() then removes both, so the stem and flag are drawn in plain canvas coordinates.
        c.translate(x, y);
        c.rotate(-20.0f);
        c.drawOval(new RectF((-h) * 0.16f, (-h) * 0.11f, h * 0.16f, h * 0.11f), p);
        c.restore();
        // Stem.
        float fy = y - h * 0.62f;
        // The stem's right edge at x + 0.17h is exactly where the flag path begins, so the flag
        // joins the stem without a gap.
        c.drawRect(x + h * 0.12f, fy, x + h * 0.17f, y, p);
        // Curved flag at the top of the stem.
        Path body = new Path();
        body.moveTo(x + h * 0.17f, fy);
        body.cubicTo(x + h * 0.30f, y - h * 0.50f, x + h * 0.42f, y - h * 0.40f, x + h * 0.30f, y - h * 0.22f);
        body.cubicTo(x + h * 0.34f, y - h * 0.38f, x + h * 0.26f, y - h * 0.44f, x + h * 0.17f, y - h * 0.48f);
        body.close();
        c.drawPath(body, p);
    }

    /**
     * Draws two beamed note heads with a soft glow and up to three smaller glyphs from drawCandle,
     * all scaled by the square size s. tints must hold at least one colour: the first colours the
     * glow and the beamed notes, and entries 1, 2 and 3 tint the extra glyphs. A missing entry 1
     * or 2 falls back to the gradient, and the third extra glyph is drawn only when a fourth tint
     * exists.
     */
    public static void drawNotes(Canvas c, float s, List tints) {
        float half = s * 0.5f;
        // The glow is centred at (0.5s, 0.55s) with radius 0.5s and alpha 90. It is drawn first so
        // the notes sit on top of it.
        drawGlow(c, half, s * 0.55f, half, ((Number) tints.get(0)).intValue(), 90);
        Paint p = new Paint(1);
        p.setColor(((Number) tints.get(0)).intValue());
        float r = s * 0.11f;
        // Two note heads with their stems.
        Pair[] heads = new Pair[]{new Pair(s * 0.28f, s * 0.78f), new Pair(s * 0.6f, s * 0.7f)};
        // Each head is an oval of half-width r = 0.11s rotated -20 degrees about its centre. Its
        // stem starts 0.75r to the right of that centre, is 0.035s wide and rises 0.42s. For s =
        // 200 the heads sit at (56, 156) and (120, 140) with r = 22.
        for (Pair dot : (List<Pair>) ArraysKt.asList(heads)) {
            float dx = ((Number) dot.getFirst()).floatValue(), dy = ((Number) dot.getSecond()).floatValue();
            c.save();
            c.translate(dx, dy);
            c.rotate(-20.0f);
            c.drawOval(new RectF(-r, -r * 0.7f, r, r * 0.7f), p);
            c.restore();
            float sx = r * 0.75f + dx;
            c.drawRect(sx, dy - 0.42f * s, 0.035f * s + sx, dy, p);
        }
        // Beam joining the stems.
        Path beam = new Path();
        // The beam is a quadrilateral joining the two stem tops, spanning from 0.42s to 0.34s
        // above each head, so it slopes with the heads. For s = 200: stemL = 72.5, stemR = 143.5,
        // and the corners are (72.5, 72), (143.5, 56), (143.5, 72) and (72.5, 88), a band 16 px
        // thick.
        float stemOffset = r * 0.75f;
        float stemL = s * 0.28f + stemOffset;
        float beamTop = s * 0.42f;
        beam.moveTo(stemL, s * 0.78f - beamTop);
        float stemR = 0.035f * s + (s * 0.6f + stemOffset);
        beam.lineTo(stemR, s * 0.7f - beamTop);
        float beamBottom = 0.34f * s;
        beam.lineTo(stemR, s * 0.7f - beamBottom);
        beam.lineTo(stemL, s * 0.78f - beamBottom);
        beam.close();
        c.drawPath(beam, p);
        LinearGradient goldGrad = goldGradient(s);
        // One gradient object is shared by all extra glyphs. beamTop (0.42s) is reused here as the
        // first glyph's anchor y, not as a beam coordinate.
        drawCandle(c, s * 0.12f, beamTop, s * 0.38f, goldGrad, 1 < tints.size() ? ((Number) tints.get(1)).intValue() : 0);
        float right = s * 0.82f;
        float small = s * 0.36f;
        drawCandle(c, right, small, small, goldGrad, 2 < tints.size() ? ((Number) tints.get(2)).intValue() : 0);
        if (tints.size() > 3)
            drawCandle(c, s * 0.90f, right, s * 0.30f, goldGrad, ((Number) tints.get(3)).intValue());
    }

    /** Opens the video directly, falling back to a file descriptor when that fails. */
    public static MediaExtractor openVideoExtractor(Context ctx, Uri uri) throws IOException {
        // One extractor serves both attempts; when the direct open fails, it is reused for the
        // descriptor fallback rather than replaced.
        MediaExtractor ex = new MediaExtractor();
        try {
            // Passes null headers and lets the platform resolve the Uri itself; any exception from
            // this call sends control to the descriptor fallback below.
            ex.setDataSource(ctx, uri, null);
            return ex;
        } catch (Exception e) {
            Log.w("FenviRia", "video open (link): " + e.getMessage());
            ParcelFileDescriptor pfd;
            // file: Uris are opened from their path in read-only mode. A null path becomes an
            // empty path, which makes open throw FileNotFoundException instead of yielding a null
            // descriptor.
            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                String path = uri.getPath();
                pfd = ParcelFileDescriptor.open(new File(path == null ? "" : path), 268435456); // MODE_READ_ONLY
            } else {
                pfd = ctx.getContentResolver().openFileDescriptor(uri, "");
                // openFileDescriptor may return null; that case is turned into an IOException, so
                // the method either returns a ready extractor or throws.
                if (pfd == null)
                    throw new IOException("no file");
            }
            // The descriptor is closed whether setDataSource succeeds or throws. On failure,
            // closeFinally closes it and attaches any close error to the original throwable as
            // suppressed, and that throwable is then rethrown.
            try {
                ex.setDataSource(pfd.getFileDescriptor());
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(pfd, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(pfd, null);
            return ex;
        }
    }

    /**
     * Builds the TextPaint used by the lower-third, title, strip and caption renderers from a
     * TitleStyle. An empty titleTe falls back to anekFontPath and an empty titleEn to
     * defaultFontPath, and typefaceForPair combines the two paths into one Typeface. Boldness is
     * synthesised with fake bold rather than by picking a bold face, so it works with any font
     * file.
     */
    public static TextPaint createTextPaint(Context ctx, TitleStyle t, float size, int color) {
        TextPaint paint = new TextPaint(129);
        FontCatalog catalog = FontCatalog.instance;
        String teFont = t.titleTe;
        if (teFont.length() == 0)
            teFont = FontCatalog.anekFontPath(ctx);
        String enFont = t.titleEn;
        if (enFont.length() == 0)
            enFont = FontCatalog.defaultFontPath(ctx);
        paint.setTypeface(catalog.typefaceForPair(ctx, teFont, enFont));
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setFakeBoldText(t.bold);
        return paint;
    }

    /**
     * Reads saved scene labels from a JSON array string into SceneLabel objects. Only entries
     * whose type is song, verse, text or camera are kept, matched exactly and case-sensitively. A
     * null string returns an empty list, and non-object array entries and other types are skipped.
     */
    public static ArrayList parseItems(String savedJson) {
        ArrayList items = new ArrayList();
        try {
            if (savedJson == null)
                return items;
            JSONArray arr = new JSONArray(savedJson);
            int n = arr.length();
            for (int k = 0; k < n; k++) {
                JSONObject obj = arr.optJSONObject(k);
                if (obj == null)
                    continue;
                String type = obj.optString("");
                if (!CollectionsKt.listOf(new String[] { "song", "verse", "text", "camera" }).contains(type))
                    continue;
                String t = obj.optString("");
                String s = obj.optString("");
                items.add(new SceneLabel(type, t, s));
            }
        } catch (Exception ignore) {
        }
        return items;
    }

    /**
     * Finds the first video track and reports its size (swapped for a rotated picture) and
     * duration, or an error code when the file cannot be opened or decoded.
     */
    public static MonitorListener probeVideo(Context ctx, Uri uri) {
        // An extractor that cannot be opened is reported with the 'open' code. No extractor exists
        // yet on this path, so there is nothing to release.
        MediaExtractor ex;
        try {
            ex = openVideoExtractor(ctx, uri);
        } catch (Exception e) {
            Log.w("FenviRia", "video probe: " + e.getMessage());
            return new MonitorListener(null, "open");
        }
        try {
            int n = ex.getTrackCount();
            for (int t = 0; t < n; t++) {
                MediaFormat fmt = ex.getTrackFormat(t);
                String mime = fmt.getString("mime");
                // Tracks without a mime key are passed over by this if, just as non-video tracks
                // are skipped by the continue below. The first video track ends the loop with a
                // return either way.
                if (mime != null) {
                    if (!StringsKt.startsWith(mime, "video/", false))
                        continue;
                    // getInteger throws when width or height is missing; the catch below maps that
                    // to the 'kind' code.
                    int w = fmt.getInteger("width");
                    int h = fmt.getInteger("height");
                    MediaFormat probe = MediaFormat.createVideoFormat(mime, w, h);
                    String decoder = "?";
                    try {
                        // If the codec query throws, decoder keeps the placeholder '?', which is
                        // non-null, so the track is still accepted. Only a query that completes
                        // and finds nothing leads to the no-decoder result.
                        decoder = new MediaCodecList(0).findDecoderForFormat(probe);
                    } catch (Exception ignore) {
                    }
                    // Without a decoder no size is returned. The pixel area w * h, compared with
                    // 2088960, chooses which of the two error codes is reported.
                    if (decoder == null)
                        return new MonitorListener(null, w * h > 2088960 ? "" : "kind");
                    int rot = fmt.containsKey("rotation-degrees")
                            ? fmt.getInteger("rotation-degrees")
                            : 0;
                    // A rotation-degrees of 90 or 270 means the picture is shown turned, so width
                    // and height are swapped to describe the displayed frame. A 1920x1080 track
                    // rotated 90 reports 1080 x 1920.
                    if (rot == 90 || rot == 270) {
                        int tmp = w;
                        w = h;
                        h = tmp;
                    }
                    // Duration is in microseconds as stored in the track format, and 0 when the
                    // container does not provide it.
                    long dur = fmt.containsKey("durationUs") ? fmt.getLong("durationUs") : 0L;
                    return new MonitorListener(new Triple(w, h, dur), "");
                }
            }
            // Reached only when no track has a video mime type.
            return new MonitorListener(null, "nopic");
        } catch (Exception e2) {
            Log.w("FenviRia", "video probe: " + e2.getMessage());
            return new MonitorListener(null, "kind");
        } finally {
            ex.release();
        }
    }

    /**
     * Draws a full 1920x1080 slide in three steps: a backdrop, then the main text split into two
     * centred lines, then an optional reference under a short accent rule. Text colours come from
     * the backdrop's measured brightness unless the look sets them, and the text size shrinks
     * until the block fits. Returns a newly created ARGB_8888 bitmap.
     */
    public static Bitmap renderSlide(Context ctx, ThemeSettings look, TitleStyle ltFonts, String main, String ref) {
        int w = 1920, h = 1080;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // Backdrop: the user's photo, a generated look, a plain colour, or the default rays.
        String bg = look.background;
        boolean photo = false;
        if (StringsKt.startsWith(bg, "", false)) {
            Bitmap file = null;
            try {
                file = BitmapFactory.decodeFile(StringsKt.removePrefix(bg, ""));
            } catch (Exception ignore) {
            }
            if (file != null) {
                // Crops the photo to cover the frame. The larger of the two scale ratios makes the
                // photo fill the whole frame, and the source rectangle is the centred region that
                // maps onto 1920x1080. Example 4000x3000 photo: sc = max(0.48, 0.36) = 0.48, cw =
                // 4000, ch = 2250, so source rows 375 to 2625 are drawn and the top and bottom are
                // cut.
                float sc = Math.max((float) w / file.getWidth(), (float) h / file.getHeight());
                int cw = (int) (w / sc), ch = (int) (h / sc);
                c.drawBitmap(file,
                        new Rect((file.getWidth() - cw) / 2, (file.getHeight() - ch) / 2,
                                (file.getWidth() + cw) / 2, (file.getHeight() + ch) / 2),
                        new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
                // dim is a percentage of black laid over the photo. A negative value means unset
                // and becomes 45, giving alpha 45 * 255 / 100 = 114.
                int dim = look.dim;
                if (dim < 0)
                    dim = 45;
                c.drawColor(Color.argb(dim * 255 / 100, 0, 0, 0));
                // A photo backdrop forces light text later, whatever its measured brightness.
                photo = true;
            } else {
                // A photo that cannot be decoded falls back to the same generated backdrop as the
                // final else branch.
                Bitmap rays = TeluguTextUtils.generateBackground("gen:rays", w, h);
                c.drawBitmap(rays, 0.0f, 0.0f, (Paint) null);
            }
        } else if (StringsKt.startsWith(bg, "gen:", false)) {
            // The whole key, including its gen: prefix, is handed to generateBackground.
            Bitmap gen = TeluguTextUtils.generateBackground(bg, w, h);
            c.drawBitmap(gen, 0.0f, 0.0f, (Paint) null);
        } else if (StringsKt.startsWith(bg, "col:", false)) {
            // The colour after col: must be a base-10 integer (a signed ARGB int); anything
            // unparsable becomes black. The fill runs from the colour moved 10% toward white at
            // the top to 25% toward black at the bottom.
            Integer parsed = StringsKt.toIntOrNull(StringsKt.removePrefix(bg, "col:"));
            int tint = parsed != null ? parsed.intValue() : Color.BLACK;
            Paint fill = new Paint(Paint.DITHER_FLAG);
            fill.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, h,
                    blendColor(tint, Color.WHITE, 0.1f),
                    blendColor(tint, Color.BLACK, 0.25f), Shader.TileMode.CLAMP));
            c.drawRect(0.0f, 0.0f, w, h, fill);
        } else {
            Bitmap rays = TeluguTextUtils.generateBackground("gen:rays", w, h);
            c.drawBitmap(rays, 0.0f, 0.0f, (Paint) null);
        }

        // The backdrop's average brightness (or a photo) decides between light and dark text.
        int cellsX = 32, cellsY = 18;
        // The finished backdrop is filtered down to 32 x 18 cells, and each cell's relative
        // luminance is taken with the Rec. 709 weights 0.2126, 0.7152 and 0.0722, scaled to 0..1.
        // A mean over the 576 cells below 0.55 counts as a dark backdrop and gets light text.
        // Example: a uniform grey of 128 gives about 0.50, so light text is used.
        Bitmap small = Bitmap.createScaledBitmap(bmp, cellsX, cellsY, true);
        float sum = 0.0f;
        for (int cy = 0; cy < cellsY; cy++)
            for (int cx = 0; cx < cellsX; cx++) {
                int px = small.getPixel(cx, cy);
                float red = Color.red(px) * 0.2126f;
                float redGreen = Color.green(px) * 0.7152f + red;
                sum += (Color.blue(px) * 0.0722f + redGreen) / 255.0f;
            }
        boolean dense = sum / (cellsX * cellsY) < 0.55f;
        boolean light = dense || photo;
        // A non-zero text or accent colour in the look wins. 0 means automatic and picks from a
        // fixed pair chosen by light, so transparent black (0) cannot be set as an explicit
        // colour.
        int base = look.text != 0 ? look.text : (light ? Color.WHITE : Color.rgb(17, 24, 39));
        int accent = look.accent != 0
                ? look.accent
                : (light ? Color.rgb(245, 196, 81) : Color.rgb(146, 64, 14));

        // Fonts: the look's own, else the lower-third style's, else the defaults.
        String teFont = look.teluguFont;
        if (teFont.length() == 0)
            teFont = ltFonts.titleTe.length() != 0 ? ltFonts.titleTe : FontCatalog.anekFontPath(ctx);
        String enFont = look.englishFont;
        if (enFont.length() == 0)
            enFont = ltFonts.titleEn.length() != 0 ? ltFonts.titleEn : FontCatalog.defaultFontPath(ctx);
        FontCatalog fcat = FontCatalog.instance;
        Typeface typeTe = fcat.typefaceForPair(ctx, teFont, enFont);
        // The second line uses the English font alone in italic. The first line and the reference
        // use the combined pair typeface.
        Typeface typeEn = Typeface.create(fcat.loadTypeface(ctx, enFont), 2); // Typeface.ITALIC

        // splitMainText supplies two halves. An empty half produces no layout and no gap, so a
        // single-line slide is centred on its own.
        Pair halves = CardRenderer.splitMainText(main);
        String line1 = (String) halves.getFirst();
        String line2 = (String) halves.getSecond();
        // Sizes scale with look.scale as a percentage, which parseLook clamps to 60..150. At 100
        // the reference is 44 px and, when present, reserves refH = 2.1 * 44 = 92.4 px, leaving
        // 864 - 92.4 = 771.6 px of the 1080 height for the main text, which starts at 104 px.
        float refSize = look.scale * 44.0f / 100.0f;
        float refH;
        if (!StringsKt.isBlank(ref))
            refH = 2.1f * refSize;
        else
            refH = 0.0f;
        float area = 864.0f - refH;
        float size = look.scale * 104.0f / 100.0f;
        StaticLayout l1;
        StaticLayout l2;
        float gap;
        // Shrink the text until both lines fit above the reference, down to a minimum size.
        while (true) {
            // Each pass rebuilds both layouts at the current size, with the second line at 82% of
            // it and the gap 0.7 of it. The loop stops when the block fits the area or the size is
            // 30 or less; otherwise it shrinks by 6%: 104, 97.8, 91.9, 86.4 and so on. Because the
            // check comes before shrinking, the last size used can fall slightly below 30, and
            // text at that size may still be taller than the area.
            if (line1.length() > 0)
                l1 = buildLayout(line1, createStyledPaint(light, typeTe, size, base, look.bold));
            else
                l1 = null;
            if (line2.length() > 0) {
                float subSize = size * 0.82f;
                // An explicit look text colour also colours the second line; otherwise the second
                // line is base moved 25% toward accent.
                int color = look.text;
                if (color == 0)
                    color = blendColor(base, accent, 0.25f);
                l2 = buildLayout(line2, createStyledPaint(light, typeEn, subSize, color, false));
            } else {
                l2 = null;
            }
            if (l1 != null && l2 != null)
                gap = 0.7f * size;
            else
                gap = 0.0f;
            if ((l1 != null ? l1.getHeight() : 0) + (l2 != null ? l2.getHeight() : 0) + gap <= area
                    || size <= 30.0f)
                break;
            size *= 0.94f;
        }
        // The text block plus the reserved reference height is centred vertically in 1080. left =
        // 154 centres the 1612-wide layouts from buildLayout: 154 + 1612 + 154 = 1920.
        float y = (h - ((l1 != null ? l1.getHeight() : 0) + (l2 != null ? l2.getHeight() : 0) + gap) - refH) / 2.0f;
        float left = 308 / 2.0f;
        if (l1 != null) {
            c.save();
            c.translate(left, y);
            l1.draw(c);
            c.restore();
            // y advances past each drawn layout, and past the gap after the first. After both
            // blocks it marks the bottom of the text, where the reference is placed.
            y += l1.getHeight() + gap;
        }
        if (l2 != null) {
            c.save();
            c.translate(left, y);
            l2.draw(c);
            c.restore();
            y += (float) l2.getHeight();
        }
        // The rule is a 240 x 4 px rounded bar from x 840 to 1080, centred on 960, and its
        // gradient fades the accent in and out at both ends. It sits 0.55 * refSize below the
        // text, and the reference baseline sits 1.35 * refSize below the rule: at refSize 44 that
        // is 24.2 px and then 59.4 px. The reference is drawn bold, centred and in the accent
        // colour.
        if (!StringsKt.isBlank(ref)) {
            Paint rule = new Paint(1);
            rule.setShader(new LinearGradient(840.0f, 0.0f, 1080.0f, 0.0f,
                    new int[] { Color.argb(0, Color.red(accent), Color.green(accent), Color.blue(accent)),
                            accent,
                            Color.argb(0, Color.red(accent), Color.green(accent), Color.blue(accent)) },
                    (float[]) null, Shader.TileMode.CLAMP));
            float ry = 0.55f * refSize + y;
            c.drawRoundRect(new RectF(840.0f, ry, 1080.0f, 4.0f + ry), 2.0f, 2.0f, rule);
            Paint refPaint = createStyledPaint(light, typeTe, refSize, accent, true);
            refPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(ref, 960.0f, refSize * 1.35f + ry, refPaint);
        }
        return bmp;
    }

    /**
     * Lays out slide text 1612 px wide, centred, at 1.14 line spacing and without extra font
     * padding. This makes getHeight() the tight height that renderSlide sums when testing whether
     * the text fits.
     */
    public static final StaticLayout buildLayout(String text, TextPaint paint) {
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, 1612)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0.0f, 1.14f)
                .setIncludePad(false)
                .build();
        return layout;
    }

    /**
     * Configures slide text. Light text gets a drop shadow with blur 8% of the size, an offset 4%
     * down, and black at alpha 190; size 104, for example, gives radius 8.32 and offset 4.16. Dark
     * text gets no shadow.
     */
    public static final TextPaint createStyledPaint(boolean light, Typeface tf, float size, int color, boolean bold) {
        TextPaint tp = new TextPaint(129);
        tp.setTypeface(tf);
        tp.setTextSize(size);
        tp.setColor(color);
        tp.setFakeBoldText(bold);
        if (light)
            tp.setShadowLayer(size * 0.08f, 0.0f, size * 0.04f, Color.argb(190, 0, 0, 0));
        return tp;
    }

    /**
     * For each of the slide's two texts, takes the first six words of its first non-blank line
     * and counts how many match one of the given words, either exactly or by their first three
     * letters. Returns the higher count.
     */
    public static int scoreSlide(TextPair slide, List words) {
        // Comparisons are case-sensitive on words from splitWords, which lower-cases the slide
        // text, so the given words must be lower-case to match. Example: leading words grace and
        // amazing against the list [gracious] score 1, because grace and gracious share 'gra'.
        // Each leading word counts at most once, and the result is the better of the two texts,
        // not their sum.
        int score = 0;
        for (String raw : (List<String>) ArraysKt.asList(new String[]{slide.firstLine, slide.secondLine})) {
            Sequence lines = StringsKt.lineSequence(raw);
            Iterator it = lines.iterator();
            Object found;
            // Finds the first non-blank line; if every line is blank, or there is none, the text
            // becomes empty.
            do {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                found = it.next();
            } while (StringsKt.isBlank((String) found));
            String text = (String) found;
            if (text == null)
                text = "";
            List leading = CollectionsKt.take(splitWords(text), 6);
            if (!leading.isEmpty()) {
                int matched = 0;
                for (Object obj : leading) {
                    String word = (String) obj;
                    // An empty word list can never match, so the count stays 0.
                    if (words.isEmpty())
                        continue;
                    for (String other : (List<String>) words) {
                        if (!Intrinsics.areEqual(other, word)
                                && (other.length() < 3 || word.length() < 3
                                    || !StringsKt.take(other, 3).equals(StringsKt.take(word, 3))))
                            continue;
                        // matched is bounded by the six leading words, so the overflow guard
                        // cannot trigger.
                        if (++matched < 0)
                            CollectionsKt.throwCountOverflow();
                        break;
                    }
                }
                score = Math.max(score, matched);
            }
        }
        return score;
    }

    public static ArrayList splitWords(String src) {
        // Lower-cases with Locale.ROOT so the words do not depend on the device language. It then
        // replaces matches of the first pattern with spaces and splits on the second pattern.
        String text = src.toLowerCase(Locale.ROOT);
        Pattern p = Pattern.compile("");
        String cleaned = p.matcher(text).replaceAll(" ");
        Pattern pattern = Pattern.compile("");
        int prev = 0;
        // The loop below splits the way Kotlin's split does with no limit. It takes each piece
        // between two matches, then the tail after the last match; with no match at all, the whole
        // string is the only piece.
        StringsKt.requireNonNegativeLimit(0);
        Matcher m = pattern.matcher(cleaned);
        Iterable split;
        if (!m.find()) {
            split = kotlin.collections.CollectionsKt.listOf(cleaned.toString());
        } else {
            ArrayList<String> parts = new ArrayList<String>(10);
            do {
                parts.add(cleaned.subSequence(prev, m.start()).toString());
                prev = m.end();
            } while (m.find());
            parts.add(cleaned.subSequence(prev, cleaned.length()).toString());
            split = parts;
        }
        ArrayList result = new ArrayList();
        for (Object obj : split) {
            String part = (String) obj;
            // Pieces of one character or none are dropped, so empty pieces between adjacent
            // separators and single letters never reach the result.
            if (part.length() > 1)
                result.add(part);
        }
        return result;
    }

    /**
     * Works like buildLayout but with a caller-chosen width and alignment, tighter 1.08 spacing,
     * and a hard cap of maxLines lines, the last ending in an ellipsis. The lower-third uses caps
     * of 4 and 1; the caption card uses 8 and 2.
     */
    public static StaticLayout buildEllipsizedLayout(String text, TextPaint paint, int width, Layout.Alignment align, int maxLines) {
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(align)
                .setLineSpacing(0.0f, 1.08f)
                .setIncludePad(false)
                .setMaxLines(maxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
        return layout;
    }

    /**
     * Compiles vs and fs with compileShader, which throws on the first one that fails, attaches
     * both to a new program and links it. A failed link throws IllegalStateException carrying the
     * GL info log; on success the program handle is returned. Needs a current GL context on the
     * calling thread.
     */
    public static int linkProgram(String vs, String fs) {
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, compileShader(35633, vs));
        GLES20.glAttachShader(prog, compileShader(35632, fs));
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, 35714, status, 0);
        if (status[0] == 0) {
            String message = TextHelpers.concatStrings("link: ", GLES20.glGetProgramInfoLog(prog));
            throw new IllegalStateException(message.toString());
        }
        return prog;
    }

    /**
     * Lists the device's cameras as OutputEntry rows, sorted with OrderingComparator(4). Each row
     * holds the id, a localized label, an external flag, the sensor orientation and a front flag.
     * Without a CameraManager, or when listing or sorting throws, the empty list is returned; a
     * camera whose characteristics cannot be read is left out.
     */
    public static List<OutputEntry> listCameras(Context ctx) {
        CameraManager mgr = ctx.getSystemService(CameraManager.class);
        List result = EmptyList.INSTANCE;
        if (mgr == null)
            return result;
        try {
            String[] ids = mgr.getCameraIdList();
            ArrayList names = new ArrayList();
            for (String str : ids) {
                CameraCharacteristics chars;
                try {
                    chars = mgr.getCameraCharacteristics(str);
                } catch (Exception ignore) {
                    continue;
                }
                Integer face = chars.get(CameraCharacteristics.LENS_FACING);
                // Facing 2 marks an external camera. Below, facing 1 gets the back label and 0 the
                // front label, and any other or missing facing value gets the USB / capture card
                // label.
                boolean ext = face != null && face.intValue() == 2;
                StringBuilder sb = new StringBuilder();
                sb.append(face != null && face.intValue() == 1
                        ? LicenseKt.localized("Tablet back camera",
                                "\u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c35\u0c46\u0c28\u0c15 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e")
                        : face != null && face.intValue() == 0
                                ? LicenseKt.localized("Tablet front camera",
                                        "\u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e")
                                : LicenseKt.localized("USB camera / capture card",
                                        "USB \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e / \u0c15\u0c4d\u0c2f\u0c3e\u0c2a\u0c4d\u0c1a\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d"));
                // The id is appended in brackets so cameras of the same type stay distinguishable,
                // e.g. 'Tablet back camera (0)' for a back-facing camera with id 0.
                sb.append(" (");
                sb.append(str);
                sb.append(')');
                String label = sb.toString();
                Integer orient = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // A missing orientation is reported as 0.
                int orientation = orient != null ? orient.intValue() : 0;
                boolean isFront = face != null && face.intValue() == 0;
                names.add(new OutputEntry(str, label, ext, orientation, isFront));
            }
            // Reached only when the whole loop completes. An exception anywhere leaves result as
            // the empty list, discarding entries already built.
            result = CollectionsKt.sortedWith(names, new OrderingComparator(4));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The lower-third bitmap for the 1920-wide program: main text (up to four lines) and an
     * optional single second line on a band drawn in the style's kind. Returns null for empty text.
     */
    public static Bitmap renderLowerThird(Context ctx, TitleStyle j, String line1, String line2) {
        String l1 = StringsKt.trim((CharSequence) line1).toString();
        Pattern p = Pattern.compile("");
        String replaceAll = p.matcher(l1).replaceAll(" ");
        Pattern nl = Pattern.compile("");
        String main = nl.matcher(replaceAll).replaceAll("\n");
        String sub = StringsKt.trim((CharSequence) line2).toString();
        // Null is returned only when both texts are empty after trimming; either one alone is
        // enough to draw a band.
        if (main.length() == 0 && sub.length() == 0) return null;

        int w = 1920;
        // textSize is clamped to 1..5, so index 0 of fontSizes is never used. Size 3 gives a 48 px
        // base, from which every padding, margin and stripe below is derived.
        float baseSize = fontSizes[kotlin.ranges.RangesKt.coerceIn(j.textSize, 1, 5)];
        boolean isFull = Intrinsics.areEqual(j.kind, "full");
        // The full kind gets 90% of the 1920 width (1728 px) for text; every other kind gets 82%
        // (1574 px).
        int maxW = (int) (w * (isFull ? 0.9f : 0.82f));
        // align 1 left-aligns the text; any other value centres it.
        Layout.Alignment a = (j.align == 1 ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER);

        StaticLayout lMain;
        if (main.length() > 0) {
            float size = baseSize;
            TextPaint pMain;
            // Shrinks the main text by 10% per pass until it fits in three lines or reaches 62% of
            // the base size. Base 48 runs 48, 43.2, 38.9, 35.0, 31.5, 28.3 and stops at 28.3
            // because that is below 29.76. Only the clean and strip kinds give the text a shadow.
            while (true) {
                pMain = createTextPaint(ctx, j, size, j.textColor);
                if (Intrinsics.areEqual(j.kind, "clean") || Intrinsics.areEqual(j.kind, "strip"))
                    pMain.setShadowLayer(size * 0.12f, 0.0f, size * 0.05f, Color.argb(200, 0, 0, 0));
                lMain = StaticLayout.Builder.obtain(main, 0, main.length(), pMain, maxW)
                    .setAlignment(a)
                    .setLineSpacing(0.0f, 1.08f)
                    .setIncludePad(false)
                    .build();
                if (lMain.getLineCount() <= 3 || size <= baseSize * 0.62f)
                    break;
                size *= 0.9f;
            }
            // If even the final size needs more than four lines, the text is relaid at that size
            // and cut to four lines with an ellipsis. Three or four lines are kept as laid out.
            if (lMain.getLineCount() > 4)
                lMain = buildEllipsizedLayout(main, pMain, maxW, a, 4);
        } else {
            lMain = null;
        }

        // The second line is 62% of the base size but never under 24 px: base 34 gives 24 rather
        // than 21.1, and base 48 gives 29.76. It is one line in the accent colour, ellipsized if
        // longer.
        float subSize = Math.max(baseSize * 0.62f, 24.0f);
        StaticLayout lSub;
        if (sub.length() > 0) {
            TextPaint pSub = createTextPaint(ctx, j, subSize, j.accentColor);
            if (Intrinsics.areEqual(j.kind, "clean") || Intrinsics.areEqual(j.kind, "strip"))
                pSub.setShadowLayer(subSize * 0.12f, 0.0f, subSize * 0.05f, Color.argb(200, 0, 0, 0));
            lSub = buildEllipsizedLayout(sub, pSub, maxW, a, 1);
        } else {
            lSub = null;
        }

        // Padding and spacing scale with the base size. At base 48: padX 36, padY 15, and a gap of
        // 8 px between the main text and the second line.
        int padX = (int) (0.75f * baseSize);
        int padY = (int) (0.32f * baseSize);
        int sp = (int) (0.18f * baseSize);
        // The widest actual line, not the 1574 or 1728 layout width, sets the content width, so a
        // non-full band hugs the text. The width is kept at least 1 px.
        float widestMain = 0.0f;
        if (lMain != null)
            for (int i = 0; i < lMain.getLineCount(); i++)
                widestMain = Math.max(widestMain, lMain.getLineWidth(i));
        float widestSub = 0.0f;
        if (lSub != null)
            for (int i2 = 0; i2 < lSub.getLineCount(); i2++)
                widestSub = Math.max(widestSub, lSub.getLineWidth(i2));
        int contentW = (int) Math.max(widestMain, widestSub);
        if (contentW < 1) contentW = 1;
        int contentH = (lMain != null ? lMain.getHeight() : 0) + (lSub != null ? lSub.getHeight() : 0) + ((lMain != null && lSub != null) ? sp : 0);

        // The accent stripe is 9% of the base size and at least 3 px (4.32 px at base 48). Every
        // kind except clean reserves the stripe's height inside the band, truncated to whole
        // pixels.
        float stripe = kotlin.ranges.RangesKt.coerceAtLeast(0.09f * baseSize, 3.0f);
        int bw = isFull ? w : padX * 2 + contentW;
        int bh = padY * 2 + contentH + (Intrinsics.areEqual(j.kind, "clean") ? 0 : (int) stripe);
        // The bitmap is always 1920 wide. It is only as tall as the band plus a transparent margin
        // above and below, 0.3 of the base (14 px at base 48).
        int margin = (int) (0.3f * baseSize);
        int bmHeight = margin * 2 + bh;
        Bitmap bmp = Bitmap.createBitmap(w, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);

        // Band x depends on kind and alignment. The full kind spans from 0; left-aligned bands
        // start at 115 - padX so the text begins at x 115; centred bands sit in the middle.
        // Example, base 48 centred with 800 px of text: bw = 872, bx = 524.
        int bx;
        if (isFull)
            bx = 0;
        else if (j.align == 1)
            bx = 115 - padX;
        else
            bx = (w - bw) / 2;
        if (bx < 0) bx = 0;

        // Converts the bandOpacity percentage to a 0..255 alpha; the default 55 gives 140.
        int alpha = kotlin.ranges.RangesKt.coerceIn(j.bandOpacity * 255 / 100, 0, 255);
        Paint bg = new Paint(1);
        Paint ac = new Paint(1);
        ac.setColor(j.accentColor);
        String str = j.kind;
        // The hash test is a string switch on kind. Each hash branch still checks equals, so only
        // exact strip, clean and box reach their branches. Every other kind, full included, falls
        // through to the default full-width band after the labelled block.
        int hash = str.hashCode();
        band: {
            if (hash != 97739) {
                if (hash != 94746185) {
                    // strip: the band spans only bw, with the accent stripe along its top edge and
                    // the band filling the rest below it.
                    if (hash == 109773592 && str.equals("strip")) {
                        bg.setColor(Color.argb(alpha, Color.red(j.bandColor), Color.green(j.bandColor), Color.blue(j.bandColor)));
                        float top = margin;
                        float bTop = top + stripe;
                        float bLeft = bx;
                        float bRight = bx + bw;
                        cv.drawRect(bLeft, bTop, bRight, bh + margin, bg);
                        cv.drawRect(bLeft, top, bRight, bTop, ac);
                        break band;
                    }
                } else if (str.equals("clean")) {
                    // clean draws no band, only a rounded accent bar along the bottom. The bar is
                    // 35% of the band width but at most six times the base size, centred on 960
                    // or, for left alignment, starting at the text's left edge. At base 48 with bw
                    // 872 it is min(305.2, 288) = 288 px wide.
                    float accW = Math.min(bw * 0.35f, baseSize * 6.0f);
                    float cx;
                    if (j.align == 1)
                        cx = accW / 2 + (bx + padX);
                    else
                        cx = 960.0f;
                    float halfW = accW / 2;
                    cv.drawRoundRect(new RectF(cx - halfW, margin + bh - 1.2f * stripe, cx + halfW, (float) margin + bh),
                            stripe, stripe, ac);
                    break band;
                }
            } else if (str.equals("box")) {
                // box: the band has alpha at least 200 regardless of the opacity setting, and
                // rounded corners of 0.22 of the base. The accent edge is a rounded rectangle 2.2
                // stripes wide, plus a square rectangle over its right half, so its outer corners
                // stay round and its inner edge is straight.
                bg.setColor(Color.argb(Math.max(alpha, 200), Color.red(j.bandColor), Color.green(j.bandColor), Color.blue(j.bandColor)));
                float r = baseSize * 0.22f;
                float bLeft = bx;
                float top = margin;
                float bottom = bh + margin;
                cv.drawRoundRect(new RectF(bLeft, top, bx + bw, bottom), r, r, bg);
                float accRight = 2.2f * stripe + bLeft;
                cv.drawRoundRect(new RectF(bLeft, top, accRight, bottom), r, r, ac);
                cv.drawRect(1.1f * stripe + bLeft, top, accRight, bottom, ac);
                break band;
            }
            // Default band: always the full 1920 width, whatever bw is, with the accent stripe
            // across the top.
            bg.setColor(Color.argb(alpha, Color.red(j.bandColor), Color.green(j.bandColor), Color.blue(j.bandColor)));
            float top = margin;
            float bTop = top + stripe;
            cv.drawRect(0.0f, bTop, 1920.0f, bh + margin, bg);
            cv.drawRect(0.0f, top, 1920.0f, bTop, ac);
        }

        // Layouts are maxW wide and centre lines internally, so for centred text the layout is
        // placed with its middle at the band's middle. Example, base 48 with bw 872 and bx 524:
        // startX = 524 + 436 - 787 = 173, so the 1574-wide layout spans 173 to 1747, centred on
        // 960. Left-aligned text starts padX inside the band.
        float startX = (a == Layout.Alignment.ALIGN_CENTER) ? bw / 2.0f + bx - maxW / 2.0f : bx + padX;
        // Text starts below the top margin and padding, and also below the stripe for every kind
        // except clean, whose band height reserved no stripe.
        float y = margin + padY + (Intrinsics.areEqual(j.kind, "clean") ? 0.0f : stripe);
        if (lMain != null) {
            cv.save();
            cv.translate(startX, y);
            lMain.draw(cv);
            cv.restore();
            // The gap sp separates the main text from the second line.
            y += (float) (lMain.getHeight() + sp);
        }
        if (lSub != null) {
            cv.save();
            cv.translate(startX, y);
            lSub.draw(cv);
            cv.restore();
        }
        return bmp;
    }

    /**
     * Builds the JSON payload of a service with fixed keys; autoSwitch is true only when kind is
     * exactly countdown. JSONException is checked, so it passes through rethrow to escape without
     * a throws clause. A null kind throws NullPointerException at the equals call, which leaves
     * the same way.
     */
    public static JSONObject buildServiceJson(String kind, String name, String title, String subtitle, String church, int minutes, String theme) {
        try {
            return new JSONObject().put("kind", kind).put("name", name).put("title", title).put("subtitle", subtitle).put("church", church).put("minutes", minutes).put("theme", theme).put("autoSwitch", kind.equals("countdown"));
        } catch (Throwable save) {
            throw rethrow(save);
        }
    }

    /**
     * Builds a one-line device description from Build's manufacturer, model, Android release and
     * SDK level, separated by middle dots and followed by a fixed app tag.
     */
    public static String deviceInfo(Context ctx) {
        return Build.MANUFACTURER + " " + Build.MODEL + " \u00b7 Android " + Build.VERSION.RELEASE + " (SDK "
                + Build.VERSION.SDK_INT + ") \u00b7 GC Switcher v0.2.79";
    }

    /**
     * Produces a short identifying text for a source by checking its concrete type in a fixed
     * order. The first matching instanceof wins, so the order matters if one of these types
     * extends another. A CameraStream with an empty cameraId, and any unlisted source type, fall
     * back to concatIntString of textureId and slot:.
     */
    public static String describeSource(SurfaceSource2 source) {
        if (source instanceof CameraStream) {
            if (((CameraStream) source).cameraId.length() > 0) {
                return TextHelpers.concatStrings("", ((CameraStream) source).cameraId);
            } else {
                return TextHelpers.concatIntString(source.textureId, "slot:");
            }
        } else if (source instanceof SlideView) {
            return TextHelpers.concatStrings("web:", ((SlideView) source).title);
        } else if (source instanceof SurfaceSource) {
            return TextHelpers.concatStrings("", ((SurfaceSource) source).label);
        } else if (source instanceof VideoFeed) {
            return TextHelpers.concatStrings("", ((VideoFeed) source).uri);
        } else if (source instanceof SceneConfig) {
            return TextHelpers.concatStrings("", ((SceneConfig) source).name);
        } else if (source instanceof LocalCameraSource) {
            return TextHelpers.concatStrings("local:", ((LocalCameraSource) source).cameraId);
        } else if (source instanceof HdmiCardSource) {
            return "".concat(((HdmiCardSource) source).vendorProductId());
        } else {
            return TextHelpers.concatIntString(source.textureId, "slot:");
        }
    }

    /**
     * Creates, fills and compiles one shader of the given kind. A failed compile throws
     * IllegalStateException with the GL info log; otherwise the handle is returned for linkProgram
     * to attach.
     */
    public static int compileShader(int kind, String src) {
        int sh = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(sh, src);
        GLES20.glCompileShader(sh);
        int[] status = new int[1];
        GLES20.glGetShaderiv(sh, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String message = TextHelpers.concatStrings("shader: ", GLES20.glGetShaderInfoLog(sh));
            throw new IllegalStateException(message.toString());
        }
        return sh;
    }

    public static void shareFiles(Activity act, String subject, String body, List files) {
        ArrayList existing = new ArrayList();
        for (Object element : files) {
            File f = (File) element;
            if (f.isFile())
                existing.add(element);
        }
        ArrayList uris = new ArrayList(CollectionsKt.collectionSizeOrDefault(existing, 10));
        for (File file : (ArrayList<File>) existing) {
            Set allowed = ShareFiles.allowedDirs;
            Uri.Builder builder = new Uri.Builder().scheme("content").authority(act.getPackageName() + ".files");
            File parent = file.getParentFile();
            String dirName;
            // A file with no parent gets an empty first path segment.
            if (parent == null || (dirName = parent.getName()) == null)
                dirName = "";
            Uri uri = builder.appendPath(dirName).appendPath(file.getName()).build();
            uris.add(uri);
        }

        ArrayList streams = new ArrayList(uris);

        Intent intent;
        // With no files it sends a plain text SEND; with one file, SEND with a single STREAM
        // extra; with several, SEND_MULTIPLE with the list. The type is text/plain in all three.
        if (streams.isEmpty()) {
            intent = new Intent("android.intent.action.SEND").setType("text/plain");
        } else if (streams.size() == 1) {
            intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.STREAM", (Parcelable) streams.get(0));
        } else {
            intent = new Intent("android.intent.action.SEND_MULTIPLE").setType("text/plain").putParcelableArrayListExtra("android.intent.extra.STREAM", streams);
        }

        // Subject and body go on every variant, and the chooser uses the subject as its title.
        intent.putExtra("android.intent.extra.SUBJECT", subject).putExtra("android.intent.extra.TEXT", body).addFlags(1);

        try {
            act.startActivity(Intent.createChooser(intent, subject));
        } catch (Exception e) {
            Log.w("FenviRia", "share: " + e);
        }
    }

    /**
     * Short name for a layout number: 1 Verse big, 2 Pastor big, 3 Side by side, 4 Centre card, 5
     * Lower third, and any other value Corner. The labels are listed in reverse: the last belongs
     * to the outermost test (layout 5), and the first two to the innermost (other values, then 1).
     */
    public static String layoutName(int layout) {
        return layout != 5
                ? layout != 4
                ? layout != 3
                ? layout != 2
                ? layout != 1
                ? LicenseKt.localized("Corner", "\u0c2e\u0c42\u0c32 \u0c2c\u0c2c\u0c41\u0c32\u0c4d")
                : LicenseKt.localized("Verse big", "\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f")
                : LicenseKt.localized("Pastor big", "\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f")
                : LicenseKt.localized("Side by side", "\u0c2a\u0c15\u0c4d\u0c15 \u0c2a\u0c15\u0c4d\u0c15\u0c28")
                : LicenseKt.localized("Centre card", "\u0c38\u0c46\u0c02\u0c1f\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d")
                : LicenseKt.localized("Lower third", "\u0c32\u0c4b\u0c2f\u0c30\u0c4d \u0c25\u0c30\u0c4d\u0c21\u0c4d");
    }

    /**
     * Longer description for the same layout numbers. 1 is verse big with the pastor small, 2
     * pastor big with the verse beside, 3 side by side 50/50, 4 centre card with the pastor soft
     * behind, 5 pastor full with a lower third, and anything else verse full with the pastor in
     * the corner. Here the tests run 1 to 5 from the outside in, so the labels appear last case
     * first.
     */
    public static String layoutDescription(int layout) {
        return layout != 1
                ? layout != 2
                ? layout != 3
                ? layout != 4
                ? layout != 5
                ? LicenseKt.localized("Verse full \u00b7 pastor in the corner",
                        "\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 \u0c2b\u0c41\u0c32\u0c4d \u00b7 \u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2e\u0c42\u0c32\u0c32\u0c4b")
                : LicenseKt.localized("Pastor full + lower third (GLOW CAST text)",
                        "\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2b\u0c41\u0c32\u0c4d + \u0c32\u0c4b\u0c2f\u0c30\u0c4d \u0c25\u0c30\u0c4d\u0c21\u0c4d (GLOW CAST \u0c1f\u0c46\u0c15\u0c4d\u0c38\u0c4d\u0c1f\u0c4d)")
                : LicenseKt.localized("Centre card (pastor behind, soft)",
                        "\u0c38\u0c46\u0c02\u0c1f\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d (\u0c35\u0c46\u0c28\u0c15 \u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2e\u0c38\u0c15\u0c17\u0c3e)")
                : LicenseKt.localized("Side by side (50 / 50)",
                        "\u0c38\u0c2e\u0c3e\u0c28\u0c02\u0c17\u0c3e \u0c2a\u0c15\u0c4d\u0c15 \u0c2a\u0c15\u0c4d\u0c15\u0c28 (50 / 50)")
                : LicenseKt.localized("Pastor big \u00b7 verse beside",
                        "\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f \u00b7 \u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 \u0c2a\u0c15\u0c4d\u0c15\u0c28")
                : LicenseKt.localized("Verse big \u00b7 pastor small",
                        "\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f \u00b7 \u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d \u0c1a\u0c3f\u0c28\u0c4d\u0c28\u0c26\u0c3f");
    }

    /**
     * Display label for a background key. Fixed keys get their own labels, any key starting with
     * img: is shown as the user's picture, and an unknown key is returned unchanged. A null key
     * throws NullPointerException in the string switch.
     */
    public static String backgroundLabel(String bg) {
        switch (bg) {
            case "navy":
                return LicenseKt.localized("Navy", "\u0c28\u0c47\u0c35\u0c40 \u0c2c\u0c4d\u0c32\u0c42");
            case "purple":
                return LicenseKt.localized("Purple", "");
            case "black":
                return LicenseKt.localized("Black", "");
            case "gen:sunrise":
                return LicenseKt.localized("\u2728 Sunrise", "\u2728 \u0c09\u0c26\u0c2f \u0c15\u0c3e\u0c02\u0c24\u0c3f");
            case "gen:purple":
                return LicenseKt.localized("\u2728 Royal purple glow",
                        "\u2728 \u0c30\u0c3e\u0c2f\u0c32\u0c4d \u0c2a\u0c30\u0c4d\u0c2a\u0c41\u0c32\u0c4d \u0c15\u0c3e\u0c02\u0c24\u0c3f");
            case "gen:emerald":
                return LicenseKt.localized("\u2728 Calm green",
                        "\u2728 \u0c2a\u0c1a\u0c4d\u0c1a\u0c28\u0c3f \u0c2a\u0c4d\u0c30\u0c36\u0c3e\u0c02\u0c24\u0c24");
            case "gen:rays":
                return LicenseKt.localized("\u2728 Heavenly light rays",
                        "\u2728 \u0c2a\u0c30\u0c32\u0c4b\u0c15 \u0c15\u0c3e\u0c02\u0c24\u0c3f \u0c15\u0c3f\u0c30\u0c23\u0c3e\u0c32\u0c41");
            case "gen:bokeh":
                return LicenseKt.localized("\u2728 Golden lights",
                        "\u2728 \u0c2c\u0c02\u0c17\u0c3e\u0c30\u0c41 \u0c26\u0c40\u0c2a\u0c3e\u0c32\u0c41");
            case "blur":
                return LicenseKt.localized("Box 1 camera, soft and dark",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2e\u0c38\u0c15\u0c17\u0c3e");
            default:
                if (StringsKt.startsWith(bg, "img:", false)) {
                    return LicenseKt.localized("\ud83d\uddbc My picture",
                            "\ud83d\uddbc \u0c28\u0c3e \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02");
                }
                return bg;
        }
    }

    /**
     * Mixes the two colours linearly per channel: amount 0 returns base and 1 returns accent. The
     * result is always opaque because Color.rgb drops alpha, and fractions are truncated. Example:
     * black toward white by 0.25 gives 255 * 0.25 = 63.75, so each channel is 63.
     */
    public static int blendColor(int base, int accent, float amount) {
        float keep = 1 - amount;
        int r = (int) (Color.red(accent) * amount + Color.red(base) * keep);
        int g = (int) (Color.green(accent) * amount + Color.green(base) * keep);
        int b = (int) (Color.blue(accent) * amount + Color.blue(base) * keep);
        return Color.rgb(r, g, b);
    }

    /**
     * Label for box 1 or 2 in a given layout; any box other than 1 is treated as box 2. Layouts 2,
     * 4, 5 and 6 have their own wording, and every other layout uses the default pair: small for
     * box 1, big for box 2.
     */
    public static String boxLabel(int layout, int box) {
        String er;
        if (box == 1) {
            if (layout == 2) {
                er = LicenseKt.localized("",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u2014 \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f");
            } else if (layout == 4) {
                er = LicenseKt.localized("Box 1 \u2014 behind (soft)",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u2014 \u0c35\u0c46\u0c28\u0c15 (\u0c2e\u0c38\u0c15\u0c17\u0c3e)");
            } else if (layout == 5) {
                er = LicenseKt.localized("Box 1 \u2014 full screen",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u2014 \u0c2b\u0c41\u0c32\u0c4d \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d");
            } else if (layout == 6) {
                er = LicenseKt.localized("Box 1 \u2014 small corner",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u2014 \u0c1a\u0c3f\u0c28\u0c4d\u0c28 \u0c2e\u0c42\u0c32");
            } else {
                er = LicenseKt.localized("Box 1 \u2014 small (pastor)",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 1 \u2014 \u0c1a\u0c3f\u0c28\u0c4d\u0c28\u0c26\u0c3f (\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d)");
            }
        } else {
            if (layout == 2) {
                er = LicenseKt.localized("Box 2 \u2014 beside (verse)",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 2 \u2014 \u0c2a\u0c15\u0c4d\u0c15\u0c28 (\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02)");
            } else if (layout == 4) {
                er = LicenseKt.localized("Box 2 \u2014 centre card",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 2 \u2014 \u0c2e\u0c27\u0c4d\u0c2f \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d");
            } else if (layout == 5) {
                er = LicenseKt.localized("Box 2 \u2014 not used (lower third shows GLOW CAST text)",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 2 \u2014 \u0c32\u0c47\u0c26\u0c41 (\u0c32\u0c4b\u0c2f\u0c30\u0c4d \u0c25\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c32\u0c4b GLOW CAST \u0c1f\u0c46\u0c15\u0c4d\u0c38\u0c4d\u0c1f\u0c4d)");
            } else if (layout == 6) {
                er = LicenseKt.localized("Box 2 \u2014 full screen",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 2 \u2014 \u0c2b\u0c41\u0c32\u0c4d \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d");
            } else {
                er = LicenseKt.localized("Box 2 \u2014 big (verse / song)",
                        "\u0c2c\u0c3e\u0c15\u0c4d\u0c38\u0c4d 2 \u2014 \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f (\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 / \u0c2a\u0c3e\u0c1f)");
            }
        }
        return er;
    }

    /**
     * Draws the title tab: labelText trimmed, in bold black at 32 px on a solid accentColor
     * background, 64 px tall. Width is the text plus 25.6 px each side, capped at 700, so longer
     * text is cut off at the right; 200 px of text, for example, gives (int) 251.2 = 251. Empty
     * text returns null.
     */
    public static Bitmap renderTitleBitmap(Context ctx, TitleStyle t) {
        String text = StringsKt.trim((CharSequence) t.labelText).toString();
        if (text.length() == 0)
            return null;
        Paint p = createTextPaint(ctx, t, 32.0f, Color.BLACK);
        p.setFakeBoldText(true);
        Paint.FontMetrics fm = p.getFontMetrics();
        float pad = 25.6f;
        int contentW = (int) (2 * pad + p.measureText(text));
        if (contentW > 700) contentW = 700;
        int h = 64;
        Bitmap bmp = Bitmap.createBitmap(contentW, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawColor(t.accentColor);
        // Computes the baseline for vertical centring. ascent is negative, so h/2 - (ascent +
        // descent)/2 puts the midpoint of the glyph box on the bitmap's middle row.
        cv.drawText(text, pad, h / 2.0f - (fm.ascent + fm.descent) / 2.0f, p);
        return bmp;
    }

    /**
     * Turns text into a list of 64 px tall single-line bitmaps. Newlines become spaces, and words
     * are added to the current line until the measured width would pass 3500 px; each full line is
     * then drawn by flushLine. Text that is empty after trimming returns an empty list.
     */
    public static List paginateText(Context ctx, TitleStyle t, String text) {
        String t_ = StringsKt.trim((CharSequence) StringsKt.replace(text, '\n', ' ', false)).toString();
        if (t_.length() == 0)
            return EmptyList.INSTANCE;
        TextPaint p = createTextPaint(ctx, t, 35.84f, t.textColor);
        Paint.FontMetrics fm = p.getFontMetrics();
        float baseline = 32.0f - (fm.ascent + fm.descent) / 2.0f;
        ArrayList pages = new ArrayList();
        StringBuilder line = new StringBuilder();
        for (String word : (List<String>) StringsKt.split(t_, new char[]{}, false, 0)) {
            String trial = line.length() == 0 ? word : line + " " + word;
            // A line is closed only when it already holds something, so a single word wider than
            // 3500 px still becomes a line of its own. The space appended before flushing is drawn
            // into that bitmap, so each closed strip ends with a space.
            if (p.measureText(trial) > 3500.0f && line.length() > 0) {
                line.append(' ');
                flushLine(line, p, baseline, pages);
                line.append(word);
            } else {
                // Replaces the line with trial, which already holds the old line plus the new
                // word.
                line.setLength(0);
                line.append(trial);
            }
        }
        flushLine(line, p, baseline, pages);
        return pages;
    }

    /**
     * Draws one accumulated line into its own bitmap and clears the builder so the next words
     * start a new line; an empty builder adds nothing. The width is the measured text width
     * rounded up and clamped to 1..4000, so createBitmap always gets a positive width and text
     * past 4000 px is cut.
     */
    public static final void flushLine(StringBuilder line, TextPaint paint, float baseline, ArrayList pages) {
        if (line.length() == 0) return;
        String str = line.toString();
        int contentW = (int) Math.ceil(paint.measureText(str));
        int contentH = 64;
        Bitmap bmp = Bitmap.createBitmap(kotlin.ranges.RangesKt.coerceIn(contentW, 1, 4000), contentH, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawText(str, 0.0f, baseline, paint);
        pages.add(bmp);
        line.setLength(0);
    }

    public static String formatDuration(long sec) {
        String format;
        // Chooses the fields by length. From 3600 s up it passes hours, minutes within the hour
        // and seconds; below that, whole minutes and seconds. Example: 3725 s gives 1, 2, 5; 125 s
        // gives 2, 5. Negative input takes the second branch.
        if (sec >= 3600L) {
            format = String.format("", Arrays.copyOf(new Object[]{sec / 3600, sec / 60 % 60, sec % 60}, 3));
        } else {
            format = String.format("", Arrays.copyOf(new Object[]{sec / 60, sec % 60}, 2));
        }
        return format;
    }

    /**
     * nanos is an exposure time in nanoseconds, and 1e9 / nanos is its reciprocal in seconds,
     * rounded; zero or negative shows Auto. Example: 8,333,333 ns gives 120.0, so 120. Any time
     * longer than 2 s rounds to 0.
     */
    public static final String shutterLabel(long nanos) {
        if (nanos <= 0L) return "Auto";
        // Shown as a fraction of a second, 1/n.
        return TextHelpers.concatIntString(kotlin.math.MathKt.roundToInt(1.0E9 / nanos), "1/");
    }

    /**
     * Moves a (section, item) cursor one step, returning the new pair, or null when there is
     * nowhere to go. Forward takes the next item, then item 0 of the next section. Backward takes
     * the previous item, then item 0 (not the last item) of the previous section, so (1, 0)
     * backward gives (0, 0). itemCount is the count of the current section only. A negative
     * section means no cursor yet: forward starts at (0, 0) and backward gives null.
     */
    public static Pair stepIndex(int section, int item, int itemCount, int sectionCount, int direction) {
        if (sectionCount <= 0)
            return null;
        if (section < 0)
            return direction > 0 ? new Pair(0, 0) : null;
        if (direction > 0) {
            if (item + 1 < itemCount)
                return new Pair(section, item + 1);
            if (section + 1 < sectionCount)
                return new Pair(section + 1, 0);
            return null;
        } else {
            return item > 0 ? new Pair(section, item - 1) : section > 0 ? new Pair(section - 1, 0) : null;
        }
    }

    /** Splits a reference into its label and, when the range's end is above its start, that end. */
    public static Pair parseReference(String ref) {
        Pattern pattern = Pattern.compile("");
        String s = StringsKt.trim((CharSequence) ref).toString();
        MatchResult match = new Regex(pattern).find(s, 0);
        Integer none = null;
        // Group 1 is the label, and groups 2 and 3 are the range start and end. When the pattern
        // finds nothing, the whole trimmed text is the label, with no end.
        if (match == null) {
            String label = StringsKt.trim((CharSequence) ref).toString();
            return new Pair(label, null);
        }
        int start = Integer.parseInt((String) match.getGroupValues().get(2));
        int end = Integer.parseInt((String) match.getGroupValues().get(3));
        String label = StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString();
        // An end equal to or below the start is dropped: start 16 with end 16 yields null, while
        // end 18 yields 18.
        Integer rangeEnd = end > start ? Integer.valueOf(end) : none;
        return new Pair(label, rangeEnd);
    }

    /** Summarises the telemetry CSV lines (header first) of one session. */
    public static LogSummary summarizeLog(ArrayList lines, String ended) {
        // Column positions come from this fixed list by name, not from the file's own header line,
        // which drop(1) discards unchecked. Rows with fewer fields than the 16 names are
        // discarded; extra fields are ignored.
        List columns = StringsKt.split("time,sec,battery,plugged,tempC,thermal,kbps,upMbps,queueMs,live,reconnects,dropped,fps,renderMs,cams,event", new char[]{','}, false, 0);
        Iterable body = CollectionsKt.drop(lines, 1);
        ArrayList filled = new ArrayList();
        for (Object o : body) {
            if (!StringsKt.isBlank((String) o))
                filled.add(o);
        }
        ArrayList split = new ArrayList(CollectionsKt.collectionSizeOrDefault(filled, 10));
        for (String line : (ArrayList<String>) filled) {
            split.add(StringsKt.split(line, new char[]{','}, false, 0));
        }
        ArrayList rows = new ArrayList();
        for (Object o : split) {
            if (((List) o).size() >= columns.size())
                rows.add(o);
        }
        LogSummary summary = new LogSummary();
        // With no usable rows, the summary keeps all its default values.
        if (rows.isEmpty())
            return summary;
        summary.firstTime = (String) ((List) CollectionsKt.first(rows)).get(columns.indexOf("time"));
        summary.lastTime = (String) ((List) CollectionsKt.last(rows)).get(columns.indexOf("time"));
        // Minutes come from the sec column of the last row alone: 5400 there gives 90 minutes.
        Double seconds = readColumn("sec", columns, (List) CollectionsKt.last(rows));
        double zero = 0.0;
        summary.minutes = (seconds != null ? seconds.doubleValue() : 0.0) / 60.0;
        Double batteryStart = readColumn("battery", columns, (List) CollectionsKt.first(rows));
        // An unreadable battery value is reported as -1.
        summary.batteryStart = batteryStart != null ? (int) batteryStart.doubleValue() : -1;
        Double batteryEnd = readColumn("battery", columns, (List) CollectionsKt.last(rows));
        summary.batteryEnd = batteryEnd != null ? (int) batteryEnd.doubleValue() : -1;
        // charged is true when any row has plugged exactly equal to 1.
        boolean plugged = false;
        for (Object row : rows) {
            if (Intrinsics.areEqual(((List) row).get(columns.indexOf("plugged")), "1")) {
                plugged = true;
                break;
            }
        }
        summary.charged = plugged;

        // Battery drain per hour, from the rows taken while unplugged.
        ArrayList unplugged = new ArrayList();
        for (Object row : rows) {
            if (!Intrinsics.areEqual(((List) row).get(columns.indexOf("plugged")), "1"))
                unplugged.add(row);
        }
        if (unplugged.size() >= 2) {
            Double first = readColumn("battery", columns, (List) CollectionsKt.first(unplugged));
            double firstLevel = first != null ? first.doubleValue() : 0.0;
            Double last = readColumn("battery", columns, (List) CollectionsKt.last(unplugged));
            double drop = firstLevel - (last != null ? last.doubleValue() : 0.0);
            Double endSec = readColumn("sec", columns, (List) CollectionsKt.last(unplugged));
            double endSeconds = endSec != null ? endSec.doubleValue() : 0.0;
            Double startSec = readColumn("sec", columns, (List) CollectionsKt.first(unplugged));
            double hours = (endSeconds - (startSec != null ? startSec.doubleValue() : 0.0)) / 3600.0;
            if (hours >= 0.08)
                summary.drainPerHour = drop / hours;
        }

        ArrayList temps = new ArrayList();
        for (List row : (ArrayList<List>) rows) {
            Double value = readColumn("tempC", columns, row);
            if (value != null)
                temps.add(value);
        }
        // Zero and negative temperatures are left out of the maximum and the average.
        ArrayList validTemps = new ArrayList();
        for (Object o : temps) {
            if (((Number) o).doubleValue() > 0.0)
                validTemps.add(o);
        }
        if (!validTemps.isEmpty()) {
            Double max = CollectionsKt.maxOrNull((Iterable<Double>) validTemps);
            summary.maxTempC = max != null ? max.doubleValue() : 0.0;
            summary.avgTempC = CollectionsKt.averageOfDouble((Iterable<Double>) validTemps);
        }

        // A sample counts as hot when thermal is 3 or more; unreadable values count as 0 and never
        // qualify.
        int hot = 0;
        for (List row : (ArrayList<List>) rows) {
            Double value = readColumn("thermal", columns, row);
            if ((value != null ? value.doubleValue() : 0.0) >= 3.0 && ++hot < 0)
                CollectionsKt.throwCountOverflow();
        }
        summary.hotSamples = hot;

        // Live rows are those with live equal to 1. Their count times 10 seconds gives
        // liveMinutes, e.g. 30 rows is 5.0 minutes.
        ArrayList liveRows = new ArrayList();
        for (Object row : rows) {
            if (Intrinsics.areEqual(((List) row).get(columns.indexOf("live")), "1"))
                liveRows.add(row);
        }
        ArrayList liveValues = new ArrayList();
        for (List row : (ArrayList<List>) liveRows) {
            Double value = readColumn("", columns, row);
            if (value != null)
                liveValues.add(value);
        }
        ArrayList positiveLive = new ArrayList();
        for (Object o : liveValues) {
            if (((Number) o).doubleValue() > 0.0)
                positiveLive.add(o);
        }
        if (!positiveLive.isEmpty()) {
            summary.liveAverage = CollectionsKt.averageOfDouble((Iterable<Double>) positiveLive);
            Double min = CollectionsKt.minOrNull((Iterable<Double>) positiveLive);
            summary.liveMinimum = min != null ? min.doubleValue() : 0.0;
        }
        // Rows are written every 10 seconds.
        summary.liveMinutes = liveRows.size() * 10 / 60.0;

        // Queue spikes count only live rows whose queueMs exceeds 1500.
        int spikes = 0;
        for (List row : (ArrayList<List>) liveRows) {
            Double value = readColumn("queueMs", columns, row);
            if ((value != null ? value.doubleValue() : 0.0) > 1500.0 && ++spikes < 0)
                CollectionsKt.throwCountOverflow();
        }
        summary.queueSpikes = spikes;

        ArrayList otherValues = new ArrayList();
        for (List row : (ArrayList<List>) liveRows) {
            Double value = readColumn("", columns, row);
            if (value != null)
                otherValues.add(value);
        }
        ArrayList positiveOther = new ArrayList();
        for (Object o : otherValues) {
            if (((Number) o).doubleValue() > 0.0)
                positiveOther.add(o);
        }
        if (!positiveOther.isEmpty()) {
            Double min = CollectionsKt.minOrNull((Iterable<Double>) positiveOther);
            summary.liveLow = (int) (min != null ? min.doubleValue() : 0.0);
            Double max = CollectionsKt.maxOrNull((Iterable<Double>) positiveOther);
            summary.liveHigh = (int) (max != null ? max.doubleValue() : 0.0);
        }

        ArrayList reconnects = new ArrayList();
        for (List row : (ArrayList<List>) rows) {
            Double value = readColumn("reconnects", columns, row);
            if (value != null)
                reconnects.add(value);
        }
        // The largest reconnects value over all rows is reported, or 0 when none is numeric.
        Double maxReconnects = CollectionsKt.maxOrNull((Iterable<Double>) reconnects);
        summary.reconnects = maxReconnects != null ? (int) maxReconnects.doubleValue() : 0;

        ArrayList dropped = new ArrayList();
        for (List row : (ArrayList<List>) rows) {
            Double value = readColumn("dropped", columns, row);
            if (value != null)
                dropped.add(value);
        }
        CollectionsKt.maxOrNull((Iterable<Double>) dropped);

        ArrayList renderTimes = new ArrayList();
        for (List row : (ArrayList<List>) rows) {
            Double value = readColumn("renderMs", columns, row);
            if (value != null)
                renderTimes.add(value);
        }
        // maxRenderMs is the largest renderMs seen, or 0.0 when none parses.
        Double maxRender = CollectionsKt.maxOrNull((Iterable<Double>) renderTimes);
        summary.maxRenderMs = maxRender != null ? maxRender.doubleValue() : zero;

        Iterator iterator = rows.iterator();
        while (iterator.hasNext()) {
            // For each row's cams field, every entry with at least three parts and a non-blank
            // first part updates the stats for that name. The LinkedHashMap keeps cameras in
            // first-seen order.
            for (String entry : (List<String>) StringsKt.split((CharSequence) ((List) iterator.next()).get(columns.indexOf("cams")), new char[]{}, false, 0)) {
                List parts = StringsKt.split(entry, new char[]{}, false, 0);
                if (parts.size() >= 3 && !StringsKt.isBlank((CharSequence) parts.get(0))) {
                    LinkedHashMap cameras = summary.cameras;
                    Object key = parts.get(0);
                    Object existing = cameras.get(key);
                    if (existing == null) {
                        CameraStats created = new CameraStats();
                        existing = created;
                        // -1 marks that no count has been seen yet. The first non-negative count
                        // sets firstCount once, and every later one overwrites lastCount.
                        created.firstCount = -1;
                        created.lastCount = -1;
                        cameras.put(key, existing);
                    }
                    CameraStats stats = (CameraStats) existing;
                    Number count = StringsKt.toIntOrNull((String) parts.get(1));
                    if (count != null) {
                        int value = count.intValue();
                        if (value >= 0) {
                            if (stats.firstCount < 0)
                                stats.firstCount = value;
                            stats.lastCount = value;
                        }
                    }
                    Number peak = StringsKt.toDoubleOrNull((String) parts.get(2));
                    if (peak != null) {
                        double value = peak.doubleValue();
                        // peak keeps the largest third-part value over all rows; unparsable values
                        // are skipped.
                        if (value > stats.peak)
                            stats.peak = value;
                    }
                }
            }
        }
        for (List row : (ArrayList<List>) rows) {
            String event = (String) row.get(columns.indexOf("event"));
            // Each non-blank event is stored in file order, preceded by its row time and two
            // spaces.
            if (!StringsKt.isBlank(event))
                summary.events.add(row.get(columns.indexOf("time")) + "  " + event);
        }
        summary.ended = ended;
        return summary;
    }

    /**
     * Parses one named field as a double, returning null when it is not numeric. column must be
     * one of the fixed header names: indexOf returns -1 for any other, and get(-1) throws
     * IndexOutOfBoundsException.
     */
    public static final Double readColumn(String column, List columns, List row) {
        return StringsKt.toDoubleOrNull((String) row.get(columns.indexOf(column)));
    }

    /** A caption card for a 720-wide frame: the main text above a smaller second line on a dark rounded card. */
    public static Bitmap renderCaption(Context ctx, TitleStyle j, String main, String sub) {
        String trimmed = StringsKt.trim((CharSequence) main).toString();
        Pattern p = Pattern.compile("");
        String spaced = p.matcher(trimmed).replaceAll(" ");
        Pattern nl = Pattern.compile("");
        String text = nl.matcher(spaced).replaceAll("\n");
        String second = StringsKt.trim((CharSequence) sub).toString();
        // Null only when both texts are empty after trimming.
        if (text.length() == 0 && second.length() == 0)
            return null;
        // Everything scales from the 720 px width: text width 619 px, starting size 48.96 px,
        // padding 28 px, gap 14 px and corner radius 21.6 px.
        float w = 720;
        int maxW = (int) (0.86f * w);
        float size = 0.068f * w;
        StaticLayout lMain;
        if (text.length() > 0) {
            TextPaint paint;
            Layout.Alignment alignment;
            // Shrinks by 10% until the text fits six lines or the size is at or below 32.4 px
            // (4.5% of 720): 48.96, 44.06, 39.66, 35.69, 32.12, stopping at 32.12. Every pass
            // gives the main text the dark shadow.
            while (true) {
                paint = createTextPaint(ctx, j, size, j.textColor);
                paint.setShadowLayer(0.12f * size, 0.0f, 0.05f * size, Color.argb(200, 0, 0, 0));
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxW);
                alignment = Layout.Alignment.ALIGN_CENTER;
                lMain = builder.setAlignment(alignment).setLineSpacing(0.0f, 1.12f).setIncludePad(false).build();
                if (lMain.getLineCount() <= 6 || size <= w * 0.045f)
                    break;
                size *= 0.9f;
            }
            // Beyond eight lines at the final size, the text is cut to eight with an ellipsis;
            // seven or eight lines are kept.
            if (lMain.getLineCount() > 8)
                lMain = buildEllipsizedLayout(text, paint, maxW, alignment, 8);
        } else {
            lMain = null;
        }
        Layout lSub;
        // The second line is 32.4 px in the accent colour, at most two lines, and has no shadow.
        if (second.length() > 0)
            lSub = buildEllipsizedLayout(second, createTextPaint(ctx, j, 0.045f * w, j.accentColor), maxW,
                    Layout.Alignment.ALIGN_CENTER, 2);
        else
            lSub = null;
        int pad = (int) (0.04f * w);
        int gap = (int) (0.02f * w);
        // Height is twice the padding plus both layouts, plus the gap when both exist, so the card
        // is exactly as tall as its text.
        Bitmap bmp = Bitmap.createBitmap(720,
                pad * 2 + ((lMain != null ? lMain.getHeight() : 0) + (lSub != null ? lSub.getHeight() : 0)
                + (lMain != null && lSub != null ? gap : 0)), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        Paint card = new Paint(1);
        card.setColor(Color.argb(150, 0, 0, 0));
        float radius = 0.03f * w;
        // The card is black at alpha 150 and spans x 21.6 to 698.4, leaving 3% of the width clear
        // on each side. The layouts start at (720 - 619) / 2 = 50.5.
        cv.drawRoundRect(new RectF(radius, 0.0f, w * 0.97f, bmp.getHeight()), radius, radius, card);
        float y = pad;
        float x = (720 - maxW) / 2.0f;
        if (lMain != null) {
            cv.save();
            cv.translate(x, y);
            lMain.draw(cv);
            cv.restore();
            y += (float) (lMain.getHeight() + gap);
        }
        if (lSub != null) {
            cv.save();
            cv.translate(x, y);
            lSub.draw(cv);
            cv.restore();
        }
        return bmp;
    }

    /**
     * Clears one box of the current framebuffer to an opaque colour; glScissor takes its origin at
     * the bottom-left corner, as GL window coordinates do. The capability switched on first is
     * switched off after the clear, so later drawing is not held to this box. The clear colour
     * stays set for later glClear calls.
     */
    public static void clearRect(int x, int y, int w, int h, float r, float g, float b) {
        GLES20.glEnable(3089);
        GLES20.glScissor(x, y, w, h);
        GLES20.glClearColor(r, g, b, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(3089);
    }

    /**
     * Copies floats into a direct buffer in native byte order, 4 bytes each, as GL vertex data
     * requires. position is reset to 0 after put so GL reads from the first value.
     */
    public static FloatBuffer toFloatBuffer(float... data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * focus holds the lens focus distance in diopters. 0.05 or less, i.e. 20 m or farther, gets
     * the infinity label; otherwise the distance in metres is 1 / diopters, so 0.5 gives 'About
     * 2.0 m'. Formatting follows the default locale, so the decimal separator may be a comma.
     */
    public static final void setDistanceText(TextView v, Ref.FloatRef focus) {
        float diopters = focus.element;
        v.setText(diopters <= 0.05F
                ? LicenseKt.localized("", "\u0c1a\u0c3e\u0c32\u0c3e \u0c26\u0c42\u0c30\u0c02 (\u221e)")
                : LicenseKt.localized(String.format("About %.1f m", Arrays.copyOf(new Object[]{Float.valueOf(1.0F / diopters)}, 1)),
                        String.format("\u0c38\u0c41\u0c2e\u0c3e\u0c30\u0c41 %.1f \u0c2e\u0c40",
                                Arrays.copyOf(new Object[]{Float.valueOf(1.0F / focus.element)}, 1))));
    }

    /**
     * Only wifi telemetry yields text, and a null object gives the empty string. The RSSI is
     * included when it lies from -126 up to but not including -67 dBm, so -70 is included and -60
     * is not. A missing rssi reads as 0 and never qualifies.
     */
    public static final String networkLabel(JSONObject tel) {
        String label = "";
        if (tel == null)
            return "";
        String net = tel.optString("net");
        if (Intrinsics.areEqual(net, "")) {
            label = "";
        } else if (Intrinsics.areEqual(net, "wifi")) {
            int rssi = tel.optInt("rssi", 0);
            double link = tel.optDouble("", 0.0);
            StringBuilder sb = new StringBuilder();
            if (-126 <= rssi && rssi < -67)
                sb.append("" + rssi);
            if (2.0 <= link && link <= 3.0)
                sb.append("");
            label = sb.toString();
        }
        return label;
    }

    /**
     * Weak means a wifi reading with RSSI from -126 up to but not including -74 dBm, so -80 is
     * weak and -70 is not. Other networks, a null object and a missing rssi (read as 0) are never
     * weak.
     */
    public static final boolean isWeakWifi(JSONObject tel) {
        boolean weak = false;
        if (tel != null && Intrinsics.areEqual(tel.optString("net"), "wifi")) {
            int rssi = tel.optInt("rssi", 0);
            if (-126 <= rssi && rssi < -74)
                weak = true;
        }
        return weak;
    }

    /**
     * Manual mode shows the ISO and the shutterLabel text followed by a by-hand note; otherwise
     * the automatic label is shown. Java evaluates only the chosen branch, so exposure is read
     * only in automatic mode and may be null when manual is true.
     */
    public static final void setBrightnessText(TextView v, Ref.BooleanRef manual, Ref.IntRef iso, Ref.LongRef shutter, JSONObject exposure) {
        v.setText(manual.element
                ? "ISO " + iso.element + "" + shutterLabel(shutter.element) + ""
                        + LicenseKt.localized("  (by hand)", "  (\u0c2e\u0c3e\u0c28\u0c4d\u0c2f\u0c41\u0c35\u0c32\u0c4d)")
                : LicenseKt.localized("Automatic brightness",
                        "\u0c06\u0c1f\u0c4b \u0c2c\u0c4d\u0c30\u0c48\u0c1f\u0c4d\u200c\u0c28\u0c46\u0c38\u0c4d")
                        .concat(exposure.optBoolean("") ? LicenseKt.localized("", "") : ""));
    }

    /**
     * Fills a circle of radius r with a radial gradient, from the colour at the given alpha in the
     * centre to fully transparent at the rim. rgb's own alpha is ignored, so each glow's strength
     * comes from alpha alone.
     */
    public static void drawGlow(Canvas c, float cx, float cy, float r, int rgb, int alpha) {
        Paint p = new Paint(1);
        p.setShader(new RadialGradient(cx, cy, r, Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb)), Color.argb(0, Color.red(rgb), Color.green(rgb), Color.blue(rgb)), Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, r, p);
    }

    /**
     * A three-colour diagonal gradient from (0, 0) to (s, s), with evenly spaced stops because
     * positions are null. CLAMP holds the end colours beyond that square, and each call makes a
     * fresh shader.
     */
    public static LinearGradient goldGradient(float s) {
        return new LinearGradient(0.0F, 0.0F, s, s, new int[]{Color.rgb(255, 236, 160), Color.rgb(234, 179, 8), Color.rgb(161, 98, 7)}, (float[]) null, Shader.TileMode.CLAMP);
    }

    /** Draws one of the built-in vector icons, bottom-centred in a w x h box. */
    public static void drawIcon(Canvas c, String id, float w, float h, boolean light) {
        // The icon is drawn in an s x s square, where s is the smaller side, shifted right by half
        // the spare width and down by all of the spare height. Example: w 300, h 200 gives s = 200
        // and offset (50, 0). An unknown id draws nothing, and the save and restore pair leaves
        // the canvas matrix as it was.
        float s = Math.min(w, h);
        c.save();
        c.translate((w - s) / 2f, h - s);
        switch (id) {
            case "cross": {
                // Draws a vertical bar 0.11s wide from 0.10s to 0.92s and a crossbar from 0.22s to
                // 0.78s at 0.30s, with corners a quarter of the bar width. A glow sits above and
                // another near the bottom edge.
                float cx = s * 0.5f;
                drawGlow(c, cx, s * 0.42f, cx, Color.rgb(253, 224, 71), 140);
                Paint p = new Paint(1);
                p.setShader(goldGradient(s));
                float arm = s * 0.11f;
                c.drawRoundRect(new RectF(cx - arm / 2f, s * 0.10f, arm / 2f + cx, s * 0.92f), arm * 0.25f, arm * 0.25f, p);
                c.drawRoundRect(new RectF(s * 0.22f, s * 0.30f, s * 0.78f, arm + s * 0.30f), arm * 0.25f, arm * 0.25f, p);
                drawGlow(c, cx, s * 0.95f, s * 0.45f, Color.rgb(253, 186, 116), 120);
                break;
            }
            case "bible": {
                float cx = s * 0.5f;
                drawGlow(c, cx, cx, s * 0.55f, Color.rgb(253, 224, 71), 150);
                Paint p = new Paint(1);
                p.setColor(Color.argb(70, 255, 236, 160));
                // Nine faint rays fan out every 17.5 degrees from 200 to 340 degrees, from radius
                // 0.18s to 0.5s around (0.5s, 0.48s). Canvas y grows downward, so these angles
                // point up.
                for (int i = 0; i < 9; i++) {
                    double a = Math.toRadians(i * 17.5 + 200.0);
                    p.setStrokeWidth(s * 0.018f);
                    double inner = s * 0.18f;
                    float rayY = s * 0.48f;
                    double outer = cx;
                    c.drawLine((float) (Math.cos(a) * inner) + cx, (float) (Math.sin(a) * inner) + rayY,
                            (float) (Math.cos(a) * outer) + cx, rayY + (float) (Math.sin(a) * outer), p);
                }
                // The cover is a bent band under the pages, from 0.62s at the outer edges down to
                // 0.74s at the spine and 0.06s thick, filled with a vertical gradient.
                Path book = new Path();
                book.moveTo(s * 0.06f, s * 0.62f);
                book.lineTo(cx, s * 0.74f);
                book.lineTo(s * 0.94f, s * 0.62f);
                book.lineTo(s * 0.94f, s * 0.68f);
                book.lineTo(cx, s * 0.82f);
                book.lineTo(s * 0.06f, s * 0.68f);
                book.close();
                p.setShader(new LinearGradient(0, s * 0.6f, 0, s * 0.82f, Color.rgb(120, 53, 15), Color.rgb(69, 26, 3), Shader.TileMode.CLAMP));
                c.drawPath(book, p);
                for (Number number : (List<Float>) ArraysKt.asList(new Float[]{-1.0F, 1.0F})) {
                    float side = number.floatValue();
                    Path pg = new Path();
                    pg.moveTo(cx, s * 0.40f);
                    float sideW = side * s;
                    float mid = sideW * 0.2f + cx;
                    float edge = sideW * 0.42f + cx;
                    pg.quadTo(mid, s * 0.30f, edge, s * 0.36f);
                    pg.lineTo(edge, s * 0.64f);
                    pg.quadTo(mid, s * 0.58f, cx, s * 0.72f);
                    pg.close();
                    p.setShader(new LinearGradient(cx, 0, edge, 0, Color.rgb(245, 235, 210), Color.WHITE, Shader.TileMode.CLAMP));
                    c.drawPath(pg, p);
                    p.setShader(null);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(s * 0.012f);
                    p.setColor(Color.rgb(202, 138, 4));
                    c.drawPath(pg, p);
                    p.setColor(Color.argb(90, 120, 90, 50));
                    p.setStrokeWidth(s * 0.008f);
                    for (int li = 0; li < 5; li++) {
                        float yy = s * (0.43f + li * 0.04f);
                        c.drawLine(sideW * 0.06f + cx, yy + s * 0.02f, sideW * 0.36f + cx, yy - s * 0.005f, p);
                    }
                    p.setStyle(Paint.Style.FILL);
                }
                break;
            }
            case "notes":
                // Three tints give both beamed notes plus two extra glyphs; there is no fourth
                // glyph.
                drawNotes(c, s, ArraysKt.asList(new Integer[]{
                        Color.rgb(250, 204, 21), Color.rgb(253, 224, 71), Color.rgb(234, 179, 8)}));
                break;
            case "note":
                // A single glyph from drawCandle, anchored at (0.5s, 0.78s) and 0.9s tall, using
                // the gradient rather than a tint.
                drawCandle(c, s * 0.5f, s * 0.78f, s * 0.9f, goldGradient(s), 0);
                break;
            case "worship": {
                // Draws a dark figure: a head circle, a trapezoid body from y 0.5s to the bottom,
                // and two round-capped strokes raised to (0.24s, 0.20s) and (0.76s, 0.20s). At x
                // 0.14s and 0.86s sit translucent circles of radius 0.06s over blocks reaching the
                // bottom edge.
                float cx = s * 0.5f;
                drawGlow(c, cx, s * 0.35f, s * 0.6f, Color.rgb(209, 250, 229), 170);
                Paint p = new Paint(1);
                p.setColor(Color.rgb(6, 30, 26));
                c.drawCircle(cx, s * 0.40f, s * 0.075f, p);
                Path body = new Path();
                body.moveTo(s * 0.40f, cx);
                body.lineTo(s * 0.60f, cx);
                body.lineTo(s * 0.66f, s);
                body.lineTo(s * 0.34f, s);
                body.close();
                c.drawPath(body, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setStrokeWidth(s * 0.065f);
                c.drawLine(s * 0.42f, s * 0.53f, s * 0.24f, s * 0.20f, p);
                c.drawLine(s * 0.58f, s * 0.53f, s * 0.76f, s * 0.20f, p);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.argb(200, 6, 30, 26));
                Pair[] hands = new Pair[]{new Pair(0.14f, 0.06f), new Pair(0.86f, 0.06f)};
                for (Pair hand : (List<Pair>) ArraysKt.asList(hands)) {
                    float hx = ((Number) hand.getFirst()).floatValue();
                    c.drawCircle(s * hx, s * 0.78f, ((Number) hand.getSecond()).floatValue() * s, p);
                    c.drawRect(s * (hx - 0.08f), s * 0.84f, s * (hx + 0.08f), s, p);
                }
                break;
            }
            case "dove": {
                // Built from layered paths: a grey back shape, a gradient-filled shape sweeping
                // from the left to a point near x 0.98s, a white front shape, three strokes across
                // it, and a small dark dot at (0.86s, 0.48s). Last comes a green stroke with three
                // ovals tilted alternately +35 and -35 degrees.
                float cx = s * 0.5f;
                drawGlow(c, cx, cx, cx, Color.rgb(224, 242, 254), 120);
                Paint p = new Paint(1);
                Path body = new Path();
                body.moveTo(s * 0.48f, cx);
                body.cubicTo(cx, s * 0.2f, s * 0.70f, s * 0.08f, s * 0.84f, s * 0.12f);
                body.cubicTo(s * 0.72f, s * 0.28f, s * 0.66f, s * 0.42f, s * 0.6f, s * 0.52f);
                body.close();
                p.setColor(Color.rgb(203, 213, 225));
                c.drawPath(body, p);
                Path wing = new Path();
                wing.moveTo(s * 0.12f, s * 0.60f);
                wing.cubicTo(s * 0.30f, s * 0.48f, s * 0.6f, s * 0.48f, s * 0.78f, s * 0.48f);
                wing.cubicTo(s * 0.84f, s * 0.44f, s * 0.9f, s * 0.46f, s * 0.92f, cx);
                wing.lineTo(s * 0.98f, s * 0.52f);
                wing.lineTo(s * 0.91f, s * 0.54f);
                wing.cubicTo(s * 0.8f, s * 0.66f, cx, s * 0.70f, s * 0.30f, s * 0.66f);
                wing.lineTo(s * 0.06f, s * 0.74f);
                wing.lineTo(s * 0.16f, s * 0.62f);
                wing.close();
                p.setShader(new LinearGradient(0, s * 0.45f, 0, s * 0.72f, Color.WHITE,
                        Color.rgb(226, 232, 240), Shader.TileMode.CLAMP));
                c.drawPath(wing, p);
                p.setShader(null);
                Path belly = new Path();
                belly.moveTo(s * 0.36f, s * 0.56f);
                belly.cubicTo(s * 0.30f, s * 0.30f, s * 0.42f, s * 0.12f, s * 0.6f, s * 0.04f);
                belly.cubicTo(s * 0.58f, s * 0.22f, s * 0.6f, s * 0.36f, s * 0.58f, s * 0.54f);
                belly.close();
                p.setColor(Color.WHITE);
                c.drawPath(belly, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(s * 0.01f);
                p.setColor(Color.rgb(203, 213, 225));
                for (int t = 1; t < 4; t++) {
                    c.drawLine(s * (0.4f + t * 0.04f), cx, s * (0.42f + t * 0.045f),
                            s * (0.30f - t * 0.05f), p);
                }
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.rgb(30, 41, 59));
                c.drawCircle(s * 0.86f, s * 0.48f, s * 0.012f, p);
                p.setColor(Color.rgb(77, 124, 15));
                p.setStrokeWidth(s * 0.012f);
                p.setStyle(Paint.Style.STROKE);
                c.drawLine(s * 0.95f, s * 0.53f, s * 0.86f, s * 0.68f, p);
                p.setStyle(Paint.Style.FILL);
                for (int leaf = 0; leaf < 3; leaf++) {
                    c.save();
                    c.translate(s * (0.93f - leaf * 0.03f), s * (0.57f + leaf * 0.045f));
                    c.rotate(leaf % 2 == 0 ? 35f : -35f);
                    c.drawOval(new RectF(-s * 0.035f, -s * 0.013f, s * 0.035f, s * 0.013f), p);
                    c.restore();
                }
                break;
            }
            case "hill": {
                float cx = s * 0.5f;
                // light lowers the outer glow's alpha to 110 (170 otherwise) and swaps the
                // silhouette colour.
                drawGlow(c, cx, s * 0.62f, s * 0.6f, Color.rgb(251, 146, 60), light ? 110 : 170);
                drawGlow(c, cx, s * 0.6f, s * 0.22f, Color.rgb(254, 240, 138), 200);
                Paint p = new Paint(1);
                p.setColor(light ? Color.rgb(66, 36, 12) : Color.rgb(20, 12, 8));
                Path hill = new Path();
                hill.moveTo(0, s);
                // The hill is a quadratic curve from the bottom-left to the bottom-right corner
                // with its control point at (0.5s, 0.6s), so its top reaches 0.8s. A cross with
                // bars 0.06s thick stands on it.
                hill.quadTo(cx, s * 0.6f, s, s);
                hill.close();
                c.drawPath(hill, p);
                float cr = s * 0.06f;
                c.drawRect(cx - cr / 2f, s * 0.24f, cx + cr / 2f, s * 0.80f, p);
                c.drawRect(s * 0.34f, s * 0.36f, s * 0.66f, s * 0.36f + cr, p);
                break;
            }
            case "star": {
                // Ten points alternate between radius 0.42s and 0.17s, 36 degrees apart, starting
                // at -90 degrees, so the first point is straight up from (0.5s, 0.54s). The glow
                // is centred slightly higher, at (0.5s, 0.5s).
                float cx = s * 0.5f, cy = s * 0.54f, r = s * 0.42f, ir = s * 0.17f;
                drawGlow(c, cx, cx, s * 0.55f, Color.rgb(253, 224, 71), 170);
                Paint p = new Paint(1);
                p.setShader(goldGradient(s));
                Path star = new Path();
                for (int i = 0; i < 10; i++) {
                    float rr = (i % 2 == 0) ? r : ir;
                    double a = Math.toRadians(i * 36 + -90.0);
                    float x = cx + (float) (Math.cos(a) * rr);
                    float y = cy + (float) (Math.sin(a) * rr);
                    if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
                }
                star.close();
                c.drawPath(star, p);
                p.setShader(null);
                // Small sparkles around the star.
                p.setColor(Color.argb(220, 255, 255, 255));
                Pair[] sparkles = new Pair[]{new Pair(0.12f, 0.20f), new Pair(0.88f, 0.30f), new Pair(0.84f, 0.84f)};
                for (Pair sp : (List<Pair>) ArraysKt.asList(sparkles)) {
                    float sx = ((Number) sp.getFirst()).floatValue() * s;
                    float sy = ((Number) sp.getSecond()).floatValue() * s;
                    c.drawCircle(sx, sy, s * 0.02f, p);
                }
                break;
            }
            case "rainbow":
                // Four tints give both beamed notes and all three extra glyphs, each in its own
                // colour.
                drawNotes(c, s, ArraysKt.asList(new Integer[]{
                        Color.rgb(236, 72, 153), Color.rgb(59, 130, 246),
                        Color.rgb(249, 115, 22), Color.rgb(34, 197, 94)}));
                break;
        }
        c.restore();
    }

    /**
     * Sends the camera exposure settings as a JSON event at most once per 120 ms unless force is
     * set; in automatic mode both values are sent as 0. Example: calls at 0, 50 and 130 ms send at
     * 0 and 130. The timestamp is updated before sending, so a send that throws still starts a new
     * 120 ms window, and the throwable propagates unchanged through rethrow.
     */
    public static final void sendBrightnessEvent(Ref.LongRef lastSent, CameraStream stream, Ref.BooleanRef manual, Ref.IntRef iso, Ref.LongRef shutter, boolean force) {
        try {
            long now = System.currentTimeMillis();
            // At most one update every 120 ms unless forced.
            if (!force && now - lastSent.element < 120L) return;

            lastSent.element = now;
            JSONObject event = TextHelpers.jsonOfPair("", "exp")
                    .put("iso", manual.element ? iso.element : 0)
                    .put("", manual.element ? shutter.element : 0L);
            stream.sendJson(event);
        } catch (Throwable save) {
            throw rethrow(save);
        }
    }

    public static String escapeXml(String s) {
        // Ampersands are replaced first, so text produced by later replacements, such as &quot;
        // for double quotes, is not escaped a second time.
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(s, "&", "", false), "<", "", false), ">", "", false), "\"", "&quot;", false);
    }

    /**
     * Reads a slide look from JSON; a null object returns ThemeSettings(255, null) as constructed.
     * text and accent default to 0, which renderSlide treats as automatic. scale is clamped to
     * 60..150 with default 100, and bold defaults to true.
     */
    public static ThemeSettings parseLook(JSONObject o) {
        ThemeSettings t = new ThemeSettings(255, null);
        if (o == null)
            return t;
        t.background = o.optString("", "auto");
        t.dim = o.optInt("", -1);
        t.text = o.optInt("text", 0);
        t.accent = o.optInt("accent", 0);
        t.teluguFont = o.optString("", "");
        t.englishFont = o.optString("", "");
        t.scale = kotlin.ranges.RangesKt.coerceIn(o.optInt("scale", 100), 60, 150);
        t.bold = o.optBoolean("bold", true);
        return t;
    }

    /**
     * Reads a lower-third style. A null object returns TitleStyle's defaults, and a missing key
     * keeps the field's current value or the given default. Numbers are clamped: size 1..5
     * (default 3, an index into fontSizes), bandOpacity 0..100 (55), bottom 0..40 (6), and tSpeed
     * and speed 1..3 (2). align is kept raw; renderLowerThird treats only 1 as left-aligned.
     */
    public static TitleStyle parseTextStyle(JSONObject o) {
        TitleStyle j = new TitleStyle();
        if (o == null)
            return j;
        j.kind = o.optString("kind", j.kind);
        j.titleTe = o.optString("", "");
        j.titleEn = o.optString("", "");
        j.textSize = kotlin.ranges.RangesKt.coerceIn(o.optInt("size", 3), 1, 5);
        j.textColor = o.optInt("text", j.textColor);
        j.accentColor = o.optInt("accent", j.accentColor);
        j.bandColor = o.optInt("band", j.bandColor);
        j.bandOpacity = kotlin.ranges.RangesKt.coerceIn(o.optInt("bandOpacity", 55), 0, 100);
        j.align = o.optInt("align", 0);
        j.bottomMargin = kotlin.ranges.RangesKt.coerceIn(o.optInt("bottom", 6), 0, 40);
        j.labelText = o.optString("tLabel", "");
        j.labelSpeed = kotlin.ranges.RangesKt.coerceIn(o.optInt("tSpeed", 2), 1, 3);
        j.labelColor = o.optInt("tColor", j.labelColor);
        j.bold = o.optBoolean("bold", true);
        j.videoDesign = o.optString("vDesign", j.videoDesign);
        j.soundDesign = o.optString("sDesign", j.soundDesign);
        j.nameDesign = o.optString("tDesign", j.nameDesign);
        j.icon = o.optString("icon", "auto");
        j.hue = o.optInt("", 0);
        j.animate = o.optBoolean("anim", true);
        j.speed = kotlin.ranges.RangesKt.coerceIn(o.optInt("speed", 2), 1, 3);
        return j;
    }

    /**
     * Reads a timeline: start defaults to 0, and a missing items array means no items. Unlike
     * parseLook and parseTextStyle there is no null check, so a null object throws
     * NullPointerException. Non-object entries are skipped, and each object becomes one
     * BilingualLine with its string array copied into a list.
     */
    public static Timeline parsePlaylist(JSONObject o) {
        Timeline t = new Timeline();
        t.startMs = o.optLong("start");
        JSONArray parts = o.optJSONArray("items");
        if (parts == null)
            parts = new JSONArray();
        int count = parts.length();
        for (int k = 0; k < count; k++) {
            JSONObject item = parts.optJSONObject(k);
            if (item != null) {
                ArrayList values = new ArrayList();
                JSONArray arr = item.optJSONArray("");
                if (arr != null) {
                    int n = arr.length();
                    for (int i = 0; i < n; i++)
                        values.add(arr.optString(i));
                }
                ArrayList items = t.items;
                long number = item.optLong("");
                String firstText = item.optString("");
                String secondText = item.optString("");
                String thirdText = item.optString("");
                int firstValue = item.optInt("");
                int secondValue = item.optInt("");
                int thirdValue = item.optInt("");
                int fourthValue = item.optInt("");
                items.add(new BilingualLine(number, firstText, secondText, thirdText, firstValue, secondValue, thirdValue, fourthValue, values));
            }
        }
        return t;
    }

    /** Throws a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler asks for no throws
        // clause. The cast is unchecked under erasure, so the original throwable, checked or not,
        // is thrown unchanged. The RuntimeException return type lets callers write throw
        // rethrow(e) to end the flow.
        throw (T) thrown;
    }
}
