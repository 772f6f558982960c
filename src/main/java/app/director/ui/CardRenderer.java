/*
 * Renders themed text banners as separate bitmap layers on a canvas 1920 pixels wide, and can
 * flatten those layers back into one image. render is the entry point. It splits the main text
 * into Telugu and Latin lines and the subtitle into at most two references. It then shrinks the
 * font until the text fits, sizes a card rectangle, and draws the background (through
 * drawBackground and buildShapePath), optionally hue-rotated. Overlay decorations, text, the icon
 * and the scroll roller each go into their own bitmap, and all of them are packed into a CardData
 * that composite later stacks. Theme ids pick colours, shapes and decorations through string
 * switches in several methods, so an id missing from a switch falls into that switch's default
 * branch. Apart from the static constant lists, no state is shared between calls.
 */
package app.director.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.text.StringsKt;

// ══════════════════════════════════════════════════════════════════════════════
//  Text cards: themed title / reference banners rendered into bitmap layers
//  (background, overlay decorations, text, icon and scroll rollers).
// ══════════════════════════════════════════════════════════════════════════════
public abstract class CardRenderer {

    /**
     * Gold used by render as the reference and accent-bar colour for many themes and for the
     * default branch.
     */
    public static final int accentColor = Color.rgb(0xF5, 0xC4, 0x51);

    // Base font sizes by the style's size index (clamped to 1..5).
    public static final int[] FONT_SIZES = {0, 34, 40, 48, 56, 66};

    // ── The built-in card themes ──
    public static final List<TextCard> themes = Arrays.asList(
            new TextCard("glory",     "Golden Glory",   "\u0c17\u0c4b\u0c32\u0c4d\u0c21\u0c46\u0c28\u0c4d \u0c17\u0c4d\u0c32\u0c4b\u0c30\u0c40",           0, "glory",   "bible",   true),
            new TextCard("maroon",    "Royal Maroon",   "\u0c30\u0c3e\u0c2f\u0c32\u0c4d \u0c2e\u0c46\u0c30\u0c42\u0c28\u0c4d",                               0, "connect", "cross",   false),
            new TextCard("peace",     "Peace Blue",     "\u0c2a\u0c40\u0c38\u0c4d \u0c2c\u0c4d\u0c32\u0c42",                                                 0, "wipe",    "dove",    false),
            new TextCard("scroll",    "Ancient Scroll", "\u0c2a\u0c41\u0c30\u0c3e\u0c24\u0c28 \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c4b\u0c32\u0c4d",           0, "scroll",  "hill",    true),
            new TextCard("glass",     "Midnight Glass", "\u0c2e\u0c3f\u0c21\u0c4d\u200c\u0c28\u0c48\u0c1f\u0c4d \u0c17\u0c4d\u0c32\u0c3e\u0c38\u0c4d",     0, "slide",   "bible",   false),
            new TextCard("sunrise",   "Sunrise",        "\u0c38\u0c28\u0c4d\u200c\u0c30\u0c48\u0c1c\u0c4d",                                                  0, "rise",    "hill",    false),
            new TextCard("praise",    "Purple Praise",  "\u0c2a\u0c30\u0c4d\u0c2a\u0c41\u0c32\u0c4d \u0c2a\u0c4d\u0c30\u0c48\u0c1c\u0c4d",                 1, "notes",   "notes",   false),
            new TextCard("rainbow",   "Rainbow Notes",  "\u0c30\u0c46\u0c2f\u0c3f\u0c28\u0c4d\u200c\u0c2c\u0c4b \u0c28\u0c4b\u0c1f\u0c4d\u0c38\u0c4d",     1, "wipe",    "rainbow", true),
            new TextCard("worship",   "Worship Light",  "\u0c35\u0c30\u0c4d\u0c37\u0c3f\u0c2a\u0c4d \u0c32\u0c48\u0c1f\u0c4d",                           1, "glow",    "worship", false),
            new TextCard("wood",      "Wooden Plank",   "\u0c35\u0c41\u0c21\u0c46\u0c28\u0c4d \u0c2a\u0c4d\u0c32\u0c3e\u0c02\u0c15\u0c4d",                 1, "drop",    "note",    false),
            new TextCard("name",      "Clean Name",     "\u0c15\u0c4d\u0c32\u0c40\u0c28\u0c4d \u0c28\u0c47\u0c2e\u0c4d",                                     2, "slide",   "none",    false),
            new TextCard("christmas", "Christmas",      "\u0c15\u0c4d\u0c30\u0c3f\u0c38\u0c4d\u0c2e\u0c38\u0c4d",                                           2, "glow",    "star",    false)
    );

    /**
     * Linear search comparing each card's title field (render switches on the same field, e.g.
     * "glory") with id. It returns null when nothing matches, so callers must check the result.
     */
    public static TextCard findTheme(String id) {
        for (TextCard d : themes) if (d.title.equals(id)) return d;
        return null;
    }

    // Icon choices. "auto" lets each theme use its default detail, "none" hides it.
    public static final List<String> decorKeys = Arrays.asList(
            "auto","none","bible","cross","dove","hill","notes","rainbow","note","worship","star");

    // Hue rotation choices in degrees.
    public static final List<Integer> hueAngles = Arrays.asList(0, 60, 120, 180, 240, 300);

    /**
     * Stacks the layers onto a fresh canvas of r.width by r.height, in paint order: base image,
     * thumbImage, overlay, flag, then iconImage. Later layers cover earlier ones, so reordering
     * the draws changes what stays visible.
     */
    public static Bitmap composite(CardData r) {
        Bitmap out = Bitmap.createBitmap(r.width, r.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(r.image, 0, 0, null);
        if (r.thumbImage != null) c.drawBitmap(r.thumbImage, 0, 0, null);

        if (r.overlayImage != null) {
            RectF bounds = r.bounds;
            // Vertically centres the overlay bitmap on the bounds; for a 60-pixel-tall overlay and
            // a bounds centre at 200 the top lands at 170.
            float centerY = (float) (bounds.centerY() - (r.overlayImage.getHeight() / 2.0f));
            // Draws the same overlay twice, horizontally centred on the left and then the right
            // edge of bounds; a 40-pixel-wide overlay with bounds.left at 100 starts at x = 80.
            c.drawBitmap(r.overlayImage, (float) (bounds.left - (r.overlayImage.getWidth() /2.0f)), (float) centerY, null);
            c.drawBitmap(r.overlayImage, (float) (bounds.right - (r.overlayImage.getWidth() /2.0f)), (float) centerY, null);
        }

        // The flag is drawn only when both its bitmap and contentBounds exist, placed at the
        // content rectangle's top-left corner.
        if (r.flagImage != null && r.contentBounds != null) {
            c.drawBitmap(r.flagImage, (float) r.contentBounds.left, (float) r.contentBounds.top, null);
        }

        if (r.iconImage != null) {
            c.drawBitmap(r.iconImage, 0, 0, null);
        }
        return out;
    }

    // ── Canvas helpers ──────────────────────────────────────────────────────────
    public static void drawGlow(Canvas c, float cx, float cy, float radius, int rgb, int centerAlpha) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radial shader fades from centerAlpha at the centre to fully transparent at radius,
        // with the same RGB throughout. CLAMP plus a circle of that same radius means the glow has
        // no hard edge.
        p.setShader(new RadialGradient(cx, cy, radius,
                Color.argb(centerAlpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb)),
                Color.argb(0, Color.red(rgb), Color.green(rgb), Color.blue(rgb)),
                Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, radius, p);
    }

    /**
     * Gloss over the top half of r only: white at topAlpha on the top edge fading to transparent
     * at the vertical middle.
     */
    public static void drawHighlight(Canvas c, RectF r, int topAlpha) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(linearGradient(0, r.top, 0, r.top + r.height() * 0.5f,
                Color.argb(topAlpha, 255, 255, 255), Color.argb(0, 255, 255, 255)));
        c.drawRect(r.left, r.top, r.right, r.top + r.height() * 0.5f, p);
    }

    /**
     * Soft drop shadow for a shell path, drawn before the fill so the fill hides all but the
     * offset blur.
     */
    public static void drawShadow(Canvas c, Path path, float s) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.argb(150, 0, 0, 0));
        // Blur radius and downward offset scale with the font size s; with s = 50 the blur is 17.5
        // pixels and the shift 6 pixels.
        p.setMaskFilter(new BlurMaskFilter(s * 0.35f, BlurMaskFilter.Blur.NORMAL));
        // save/restore keeps the translation from leaking into the caller's later drawing on the
        // same canvas.
        c.save(); c.translate(0, s * 0.12f); c.drawPath(path, p); c.restore();
    }

    /**
     * Five-stop gold gradient running diagonally from the rect's top-left to bottom-right, shared
     * by the borders, wave and tabs in render.
     */
    public static LinearGradient metallicGradient(RectF r) {
        return linearGradient(r.left, r.top, r.right, r.bottom,
                Color.rgb(0x8A, 0x6A, 0x1F), Color.rgb(0xF7, 0xD7, 0x74), Color.rgb(0xB8, 0x86, 0x0B),
                Color.rgb(0xFF, 0xEC, 0xA0), Color.rgb(0xA0, 0x78, 0x1E));
    }

    public static LinearGradient linearGradient(float x0, float y0, float x1, float y1, int... colors) {
        // Passing null positions spaces the colours evenly along the line, and CLAMP repeats the
        // end colours beyond it.
        return new LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP);
    }

    // ── Backgrounds (keyed by theme id; s is the base font size) ────────────────
    public static void drawBackground(Canvas g, String fill, RectF r, float s) {
        // FILTER_BITMAP_FLAG is set alongside anti-aliasing; the same paint is reused for shaders,
        // solid fills and strokes below, so each branch resets the shader to null after use.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Seeding with the theme id's hash makes the random clouds, grain and specks identical on
        // every render of the same theme. Adding or removing an rng call shifts every later random
        // value.
        Random rng = new Random(fill.hashCode());

        // The three themes here build and finish their own shapes and return early. Every other id
        // falls through to the shared shell drawn from buildShapePath.
        switch (fill) {
            case "peace": {
                Path cloud = new Path();
                cloud.moveTo(r.left + s * 0.2f, r.top + s * 0.1f);
                // Top edge: 61 points across the width, each offset by (rng - 0.3) * 0.22s. With s
                // = 50 that ranges from 3.3 pixels above r.top to 7.7 below, so the edge is mostly
                // ragged inward.
                for(int i=1; i<=60; ++i) cloud.lineTo(r.left + (r.width()*i)/60f, r.top + (rng.nextFloat()-0.3f)*s*0.22f);
                // The right edge bulges mostly outward (offset (rng - 0.2) * 0.5s), the bottom
                // uses a bias of 0.7 so it sits mostly above r.bottom, and the left mirrors the
                // right with 0.4s.
                for(int i=0; i<9; ++i) cloud.lineTo(r.right + (rng.nextFloat()-0.2f)*s*0.5f, r.top + (r.height()*i)/8f);
                for(int i=60; i>=0; --i) cloud.lineTo(r.left + (r.width()*i)/60f, r.bottom + (rng.nextFloat()-0.7f)*s*0.22f);
                for(int i=8; i>=0; --i) cloud.lineTo(r.left - (rng.nextFloat()-0.2f)*s*0.4f, r.top + (r.height()*i)/8f);
                cloud.close();
                // The shadow comes before the gradient fill so the fill covers it everywhere
                // except the offset blur.
                drawShadow(g, cloud, s);
                p.setShader(linearGradient(r.left, r.top, r.right, r.bottom, Color.rgb(0x0a,0x1f,0x5c), Color.rgb(0x1d,0x4e,0xd8), Color.rgb(0x0b,0x1a,0x4a)));
                g.drawPath(cloud, p); p.setShader(null);

                // Clipping to the cloud keeps the streaks and glow inside the ragged outline;
                // restore at the end removes the clip.
                g.save(); g.clipPath(cloud);
                // 46 faint light-blue streaks, each starting at a random point, running right for
                // 10–45% of the width with a small vertical drift.
                for(int i=0; i<46; ++i) {
                    p.setColor(Color.argb(18 + rng.nextInt(40), 0x93, 0xc5, 0xfd));
                    p.setStrokeWidth(s * (0.03f + rng.nextFloat()*0.1f));
                    float sy = r.top + rng.nextFloat() * r.height();
                    float sx = r.left + rng.nextFloat() * r.width();
                    g.drawLine(sx, sy, sx + r.width()*(0.1f + rng.nextFloat()*0.35f), sy + (rng.nextFloat()-0.5f)*s*0.2f, p);
                }
                // The glow is centred 0.6 card-heights from the left edge at mid-height and
                // reaches well beyond the card, so the clip cuts it to the cloud.
                drawGlow(g, r.left + r.height()*0.6f, r.centerY(), r.height()*1.3f, Color.rgb(0xbf, 0xdb, 0xfe), 70);
                g.restore();
                return;
            }
            case "wood": {
                Path wood = new Path();
                // knot serves both as the bottom-left overhang of the skewed plank outline and as
                // the nail-head radius further down.
                float knot = s * 0.08f;
                wood.moveTo(r.left + s * 0.1f, r.top + s * 0.05f);
                wood.lineTo(r.right - s * 0.05f, r.top);
                wood.lineTo(r.right + s * 0.1f, r.bottom - s * 0.06f);
                wood.lineTo(r.left - knot, r.bottom);
                wood.close();
                drawShadow(g, wood, s);
                p.setShader(linearGradient(0, r.top, 0, r.bottom, Color.rgb(0x7a,0x48,0x24), Color.rgb(0x5c,0x34,0x18), Color.rgb(0x46,0x26,0x10)));
                g.drawPath(wood, p); p.setShader(null);
                g.save(); g.clipPath(wood);
                p.setStyle(Paint.Style.STROKE);
                // 70 grain strokes, each a sine wave sampled every 0.5s from the left edge. The
                // loop adds one point past r.right, which the clip hides.
                for(int k=0; k<70; ++k) {
                    float baseY = r.top + rng.nextFloat() * r.height();
                    float amp = s * (0.03f + rng.nextFloat() * 0.12f);
                    float phase = rng.nextFloat() * 6f;
                    p.setColor(rng.nextBoolean() ? Color.argb(40 + rng.nextInt(50), 0x28, 0x14, 0x08) : Color.argb(25 + rng.nextInt(35), 0xbe, 0x82, 0x46));
                    p.setStrokeWidth(s * (0.01f + rng.nextFloat() * 0.03f));
                    Path grain = new Path();
                    grain.moveTo(r.left, baseY);
                    float gx = r.left;
                    while (gx < r.right) {
                        gx += s * 0.5f;
                        // The sine period is 2π times 2.2s, so with s = 50 one wave spans about
                        // 691 pixels; amp and phase vary per stroke.
                        float gy = baseY + (float)Math.sin(gx / (s * 2.2f) + phase) * amp;
                        grain.lineTo(gx, gy);
                    }
                    g.drawPath(grain, p);
                }
                p.setColor(Color.argb(140, 0x1e, 0x0e, 0x04));
                p.setStrokeWidth(s * 0.05f);
                // Two dark lines at one third and two thirds of the height split the plank into
                // three boards.
                for (int i = 1; i < 3; i++) {
                    float y = r.top + r.height() * i / 3f;
                    g.drawLine(r.left, y, r.right, y, p);
                }
                p.setStyle(Paint.Style.FILL);
                // Nail heads sit 0.6s in from each end at the vertical centre of each board ((0.5
                // + i)/3 of the height), each with a small pale highlight offset up and left.
                for (float bx : new float[]{r.left + s * 0.6f, r.right - s * 0.6f}) {
                    for (int i = 0; i < 3; i++) {
                        float by = r.top + r.height() * (0.5f + i) / 3f;
                        p.setColor(Color.rgb(0x28, 0x1c, 0x12));
                        g.drawCircle(bx, by, knot, p);
                        p.setColor(Color.argb(150, 0xdc, 0xc8, 0xaa));
                        g.drawCircle(bx - s * 0.02f, by - s * 0.02f, s * 0.03f, p);
                    }
                }
                g.restore();
                return;
            }
            case "scroll": {
                // The scroll reuses the default rounded-rect shell (corner radius 0.3s) from
                // buildShapePath.
                Path scrl = buildShapePath(fill, r, s);
                drawShadow(g, scrl, s);
                p.setColor(Color.rgb(240, 220, 172));
                g.drawPath(scrl, p);
                g.save(); g.clipPath(scrl);
                // 900 small brown specks give the paper texture; then 26 nearly transparent lines
                // add fibres.
                for (int i = 0; i < 900; i++) {
                    p.setColor(Color.argb(10 + rng.nextInt(30), 120, 80, 30));
                    float px = r.left + rng.nextFloat() * r.width();
                    g.drawCircle(px, r.top + rng.nextFloat() * r.height(), s * (0.01f + rng.nextFloat() * 0.05f), p);
                }
                for (int i = 0; i < 26; i++) {
                    p.setColor(Color.argb(14, 110, 70, 25));
                    p.setStrokeWidth(s * 0.02f);
                    float y = r.top + rng.nextFloat() * r.height();
                    g.drawLine(r.left, y, r.right, y + (rng.nextFloat() - 0.5f) * s * 0.3f, p);
                }
                // Darkened paper edges, left/right then top/bottom.
                p.setShader(linearGradient(r.left, 0, r.right, 0, Color.argb(120, 150, 95, 40), Color.argb(0, 150, 95, 40),
                        Color.argb(0, 150, 95, 40), Color.argb(120, 150, 95, 40)));
                g.drawRect(r, p);
                p.setShader(linearGradient(0, r.top, 0, r.bottom, Color.argb(90, 150, 95, 40), Color.argb(0, 150, 95, 40),
                        Color.argb(0, 150, 95, 40), Color.argb(100, 150, 95, 40)));
                g.drawRect(r, p);
                p.setShader(null);
                g.restore();
                return;
            }
        }

        // Shared shell for all other ids, including "name" and any unknown id, which get the
        // default fill below.
        Path shell = buildShapePath(fill, r, s);
        drawShadow(g, shell, s);
        LinearGradient fillShader;
        switch (fill) {
            case "sunrise":
                // Explicit stops keep the warm orange and purple in the first 36% of the width;
                // the rest fades to dark navy.
                fillShader = new LinearGradient(r.left, 0, r.right, 0,
                        new int[]{ Color.rgb(0xf5,0x9e,0x0b), Color.rgb(0xb4,0x53,0x09), Color.rgb(0x4c,0x1d,0x95), Color.rgb(0x0f,0x17,0x3c), Color.rgb(0x0b,0x15,0x30) },
                        new float[]{0, 0.08f, 0.2f, 0.36f, 1}, Shader.TileMode.CLAMP);
                break;
            case "maroon":
                fillShader = linearGradient(r.left, 0, r.right, 0, Color.rgb(0x3d, 0x06, 0x10), Color.rgb(0x7f, 0x13, 0x22), Color.rgb(0x5f, 0x0c, 0x18), Color.rgb(0x3d, 0x06, 0x10));
                break;
            case "praise":
                fillShader = linearGradient(r.left, 0, r.right, 0, Color.rgb(0x2e, 0x08, 0x54), Color.rgb(0x5b, 0x21, 0xb6), Color.rgb(0x3b, 0x07, 0x64));
                break;
            case "christmas":
                fillShader = linearGradient(r.left, 0, r.right, 0, Color.rgb(0x7f,0x1d,0x1d), Color.rgb(0xb9,0x1c,0x1c), Color.rgb(0x7f,0x1d,0x1d));
                break;
            case "glass":
                fillShader = linearGradient(0, r.top, 0, r.bottom, Color.argb(0xe1, 0x16, 0x1e, 0x34), Color.argb(0xe1, 0x0a, 0x0e, 0x1e));
                break;
            case "glory":
                fillShader = linearGradient(0, r.top, 0, r.bottom, Color.rgb(255, 253, 246), Color.rgb(250, 242, 222), Color.rgb(239, 224, 190));
                break;
            case "rainbow":
                fillShader = linearGradient(0, r.top, 0, r.bottom, Color.WHITE, Color.rgb(0xf5, 0xf3, 0xff));
                break;
            case "worship":
                fillShader = linearGradient(r.left, 0, r.right, 0, Color.rgb(0x06, 0x4e, 0x3b), Color.rgb(0x0f, 0x76, 0x6e), Color.rgb(0x0b, 0x3b, 0x4a));
                break;
            default:
                fillShader = linearGradient(r.left, 0, r.right, 0, Color.argb(0xf0, 0x0b, 0x15, 0x30), Color.argb(0xf0, 0x12, 0x22, 0x4a)); // 'rgba(11,21,48,0.94)', 'rgba(18,34,74,0.94)'
                break;
        }
        p.setShader(fillShader);
        g.drawPath(shell, p); p.setShader(null);
        // Glows, highlights, snow and rays below are clipped to the shell and released by the
        // restore at the end of the method.
        g.save(); g.clipPath(shell);
        switch (fill) {
            case "sunrise":
                drawGlow(g, r.left + r.height()*0.5f, r.bottom, r.height()*1.5f, Color.rgb(0xff, 0xd6, 0x8c), 150);
                break;
            case "maroon":
                drawGlow(g, r.left + r.height()*0.6f, r.bottom, r.height()*1.2f, Color.rgb(0xfd, 0xba, 0x74), 80);
                drawHighlight(g, r, 28);
                break;
            case "praise":
                drawGlow(g, r.left + r.height()*0.5f, r.centerY(), r.height()*1.4f, Color.rgb(0xd9, 0x46, 0xef), 70);
                drawHighlight(g, r, 22);
                break;
            case "christmas":
                // 70 white snow dots of random size and alpha, repeatable because of the seeded
                // rng.
                for (int i=0; i<70; ++i) {
                    p.setColor(Color.argb(60 + rng.nextInt(140), 255, 255, 255));
                    g.drawCircle(r.left + rng.nextFloat()*r.width(), r.top + rng.nextFloat()*r.height(), s*(0.02f + rng.nextFloat()*0.05f), p);
                }
                drawHighlight(g, r, 24);
                break;
            case "glass":
                drawHighlight(g, r, 34);
                break;
            case "glory":
                drawGlow(g, r.left + r.height()*0.7f, r.centerY(), r.height()*1.6f, Color.rgb(250, 204, 21), 90);
                break;
            case "rainbow": {
                // Slanted violet stripe along the right edge.
                float slant = r.height() * 0.32f;
                float stripe = 1.9f * s;
                Path band = new Path();
                band.moveTo(r.right - stripe, r.top);
                band.lineTo(r.right, r.top);
                band.lineTo(r.right - slant, r.bottom);
                band.lineTo(r.right - stripe - slant, r.bottom);
                band.close();
                p.setShader(linearGradient(r.right - 2.2f * s, 0, r.right, 0, Color.rgb(109, 40, 217), Color.rgb(76, 29, 149)));
                g.drawPath(band, p);
                p.setShader(null);
                break;
            }
            case "worship": {
                // Light rays fanning down from a point above the card.
                float cx = r.left + r.height() * 0.7f;
                float cy = r.top - r.height() * 0.2f;

                p.setColor(Color.argb(28, 220, 255, 240));
                // Nine rays, each 5° wide, starting at 30° and stepping 14°, with y pointing down
                // so they fan downward. The last covers 142°–147°, and each is 3 card-heights long
                // so it always leaves the card.
                for (int i=0; i<9; ++i) {
                    double a1 = Math.toRadians(30 + i * 14);
                    double a2 = a1 + Math.toRadians(5);
                    float len = r.height() * 3.0f;
                    Path ray = new Path();
                    ray.moveTo(cx, cy);
                    ray.lineTo(cx + (float)(Math.cos(a1) * len), cy + (float)(Math.sin(a1) * len));
                    ray.lineTo(cx + (float)(Math.cos(a2) * len), cy + (float)(Math.sin(a2) * len));
                    ray.close();
                    g.drawPath(ray, p);
                }
                drawGlow(g, cx, r.centerY(), r.height() * 1.1f, Color.rgb(0xa7, 0xf3, 0xd0), 90);
                break;
            }
            default:
                break;
        }
        g.restore();
    }

    // ── Colour tabs ─────────────────────────────────────────────────────────────
    // Slanted parallelogram tabs in a row along the right end of the card.
    public static final void drawColorTabs(RectF r, float s, Paint p, Canvas g, List<Integer> tabCount) {
        // h is the number of tabs; each tab is 0.32s wide, and a tab's left edge is placed 1.5
        // tab-widths further left per remaining tab.
        int h = tabCount.size();
        float slant = r.height()*0.32f;
        float width = 0.32f*s;
        for (int idx=0; idx<h; ++idx) {
            int color = tabCount.get(idx);
            // The last tab sits nearest the right end. With s = 50 and three tabs the left edges
            // fall 92, 68 and 44 pixels left of r.right.
            float isa = r.right - 0.4f*s - (h-idx) * width*1.5f;
            // An anonymous Path subclass whose initialiser traces a parallelogram with the same
            // 0.32-card-height slant as the slanted shells.
            Path path = new Path() {{
                moveTo(isa, r.top);
                lineTo(isa+width, r.top);
                lineTo(isa+width - slant, r.bottom);
                lineTo(isa - slant, r.bottom);
                close();
            }};

            p.setColor(color);
            g.drawPath(path, p);
        }
    }

    // ── Main → Telugu lines and Latin lines ─────────────────────────────────────
    public static Pair<String,String> splitMainText(String main) {
        // Trims the text and collapses runs of spaces and tabs to one space; newlines are kept for
        // the split below.
        String t = StringsKt.trim((CharSequence) main).toString();
        t = Pattern.compile("[ \\t]+").matcher(t).replaceAll(" ");

        List<String> parts = new ArrayList<>();
        // Splits on runs of newlines by hand. With no newline the whole trimmed text is the only
        // part; otherwise the text between matches and the tail after the last match become parts.
        Matcher sep = Pattern.compile("\\n+").matcher(t);
        if (!sep.find()) parts.add(t);
        else {
            int last = 0;
            do { parts.add(t.subSequence(last, sep.start()).toString()); last = sep.end();
            } while (sep.find());
            parts.add(t.subSequence(last, t.length()).toString());
        }

        List<String> trimmed = new ArrayList<>();
        for (String part : parts) trimmed.add(StringsKt.trim((CharSequence) part).toString());
        List<String> lines = new ArrayList<>();
        // Blank lines are dropped after trimming, so "A  b\n\n C" becomes the lines "A b" and "C".
        for (String line : trimmed) if (line.length() > 0) lines.add(line);

        List<String> english = new ArrayList<>();
        for (String line : lines) if (isLatin(line)) english.add(line);
        List<String> telugu = new ArrayList<>();
        for (String line : lines) if (!isLatin(line)) telugu.add(line);

        // Returns (Telugu lines, Latin lines) only when both groups are non-empty. Otherwise all
        // lines are joined in their original order and the second value is "", so "A b\nC" yields
        // ("A b\nC", "").
        return (!telugu.isEmpty() && !english.isEmpty())
                ? new Pair<>(TextUtils.join("\n", telugu), TextUtils.join("\n", english))
                : new Pair<>(TextUtils.join("\n", lines), "");
    }

    /** True when the text has more Latin letters than Telugu characters. */
    public static final boolean isLatin(String letters) {
        // Counts characters in the Telugu block U+0C00–U+0C7F against letters below U+0250.
        // Digits, spaces and punctuation count for neither side. A tie, including an empty string,
        // returns false.
        int te=0, la=0, n=letters.length();
        for(int i=0; i < n; i++) {
            char inchar = letters.charAt(i);
            if(inchar >= 0x0C00 && inchar < 0x0C80) ++te;
            else if(Character.isLetter(inchar) && inchar < 0x0250) ++la;
        }
        return la > te;
    }

    // ── Sub → references split on "·", "•" or "|" (up to 2) ─────────────────────
    // Empty when the text holds no chapter:verse reference.
    public static List<String> splitSubtitle(String sub) {
        // With no digits:digits pair anywhere in the trimmed text, an empty immutable list is
        // returned and render shows the text as a single line instead.
        String s = StringsKt.trim((CharSequence) sub).toString();
        Matcher m = Pattern.compile("\\d+\\s*:\\s*\\d+").matcher(s);
        if (!m.find(0)) return Collections.emptyList();
        List<String> parts = new ArrayList<>();
        // Separators swallow surrounding whitespace. A string without any separator becomes one
        // reference.
        Matcher sep = Pattern.compile("\\s*[·•|]\\s*").matcher(s);
        if (!sep.find(0)) parts.add(s);
        else {
            int last = 0;
            do { parts.add(s.subSequence(last, sep.start()).toString()); last = sep.end();
            } while (sep.find());
            parts.add(s.subSequence(last, s.length()).toString());
        }

        List<String> refs = new ArrayList<>();
        for (String token: parts) { refs.add(StringsKt.trim((CharSequence) token).toString()); }
        List<String> filter = new ArrayList<>();
        for (String ref : refs) if (ref.length() > 0) filter.add(ref);
        // Empty pieces are dropped and at most two are kept, copied into a new list. "John 3:16 ·
        // Psalm 23:1 | x" yields the first two references.
        return new ArrayList<>(filter.subList(0, Math.min(2, filter.size())));
    }

    // ── Layout factory (ellipsis clamp) ─────────────────────────────────────────
    public static StaticLayout buildLayout(String text, TextPaint paint, int width,
                                           Layout.Alignment align, int maxLines) {
        // Text is laid out at width pixels with a 1.06 line-spacing multiplier and no font
        // padding, capped at maxLines with an end ellipsis. getLineCount then never exceeds
        // maxLines, which is why render asks for one line more than it accepts.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(align)
                .setLineSpacing(0f, 1.06f)
                .setIncludePad(false)
                .setMaxLines(maxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
    }

    public static final TextPaint createTextPaint(TextCard d, Typeface font, float size, int color, boolean bold) {
        // Subpixel positioning and anti-aliasing are enabled; fake bold is used instead of needing
        // a bold font file.
        TextPaint p = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        p.setTypeface(font);
        p.setTextSize(size);
        p.setColor(color);
        p.setFakeBoldText(bold);
        // Cards whose selected flag is set get no text shadow. Others get a dark shadow whose blur
        // and drop scale with the text size, e.g. 5 and 2.5 pixels at size 50.
        if (!d.selected) {
            p.setShadowLayer(size*0.10f, 0f, size*0.05f, Color.argb(0xaa, 0, 0, 0));
        } return p;
    }

    /**
     * Builds every layer for one banner. It resolves the base size, colours, fonts and icon,
     * shrinks the text to fit, and computes the card rectangle and bitmap height. It then draws
     * background, accent bar, overlay, text, icon and scroll roller into separate 1920-wide
     * bitmaps returned together in CardData.
     */
    public static CardData render(
            Context ctx, TitleStyle style, TextCard d,
            String main, String sub, String key) {

        // The size index is clamped to 1..5 before indexing, so 0 or 9 still work; index 3 gives
        // 48 × 1.06 = 50.88.
        float s = FONT_SIZES[Math.max(1, Math.min(5, style.textSize))] * 1.06f;
        Pair<String,String> main1 = splitMainText(main);
        String mainText = main1.getFirst(), subText = main1.getSecond();
        List<String> subChips = splitSubtitle(sub);
        // The raw trimmed subtitle is drawn as one line only when it holds no chapter:verse
        // reference; otherwise the references are drawn as a stack on the right.
        String singleSub = subChips.isEmpty() ? StringsKt.trim((CharSequence) sub).toString() : "";

        // Theme text colours: main text, sub text, references, accent bar.
        TextColors colors;
        // -1 is opaque white. The four values are main text, Latin sub text, references and accent
        // bar, and unknown ids take the default row.
        switch (d.title) {
            case "sunrise":   colors = new TextColors(-1, Color.rgb(0xff,0xe7,0xc2), Color.rgb(0xff,0xd2,0x7a), accentColor); break;
            case "maroon":    colors = new TextColors(-1, Color.rgb(0xf7,0xe7,0xc6), accentColor, accentColor); break;
            case "praise":    colors = new TextColors(-1, Color.rgb(0xf3,0xe8,0xff), Color.rgb(0xff,0xd2,0x7a), accentColor); break;
            case "scroll":    colors = new TextColors(Color.rgb(0x2a,0x16,0x07), Color.rgb(0x4a,0x2e,0x12), Color.rgb(0x2a,0x16,0x07), Color.rgb(0x4a,0x2e,0x12)); break;
            case "christmas": colors = new TextColors(-1, Color.rgb(0xfd,0xe6,0x8a), Color.rgb(0xfd,0xe6,0x8a), accentColor); break;
            case "wood":      colors = new TextColors(Color.rgb(0xff,0xf7,0xe6), Color.rgb(0xfd,0xe6,0x8a), Color.rgb(0xfd,0xe6,0x8a), accentColor); break;
            case "glass":     colors = new TextColors(-1, Color.rgb(0xe5,0xe7,0xeb), accentColor, accentColor); break;
            case "glory":     colors = new TextColors(Color.rgb(0x2b,0x1b,0x06), Color.rgb(0x1e,0x3a,0x8a), Color.rgb(0x2b,0x1b,0x06), Color.rgb(0xb8,0x86,0x0b)); break;
            case "peace":     colors = new TextColors(-1, Color.rgb(0xdc,0xeb,0xff), -1, Color.argb(0xdc, 255, 255, 255)); break;
            case "rainbow":   colors = new TextColors(Color.rgb(0x2e,0x10,0x65), Color.rgb(0x4c,0x1d,0x95), Color.rgb(0x2e,0x10,0x65), Color.rgb(0xb8,0x86,0x0b)); break;
            case "worship":   colors = new TextColors(-1, Color.rgb(0xd1,0xfa,0xe5), Color.rgb(0xff,0xd2,0x7a), accentColor); break;
            default:          colors = new TextColors(-1, Color.rgb(0xe5,0xe7,0xeb), accentColor, accentColor); break;
        }

        // "auto" takes the theme's own icon; the resolved key "none" turns off the icon column and
        // its bitmap.
        String ic = "auto".equals(style.icon) ? d.icon : style.icon;
        boolean hasIc = !"none".equals(ic);

        FontCatalog fonts = FontCatalog.instance;
        // Empty style font paths fall back to the catalogue defaults. The same fallback is used
        // for the italic face fe, which sets Latin sub lines and later references.
        Typeface thai = fonts.typefaceForPair(ctx,
                style.titleTe.length() == 0 ? FontCatalog.anekFontPath(ctx) : style.titleTe,
                style.titleEn.length() == 0 ? FontCatalog.defaultFontPath(ctx) : style.titleEn);
        Typeface fe = Typeface.create(fonts.loadTypeface(ctx, style.titleEn.length() == 0 ? FontCatalog.defaultFontPath(ctx) : style.titleEn), Typeface.ITALIC);

        // pad is the horizontal text margin, min the vertical margin above and below the text, and
        // iw the icon column width (zero without an icon).
        float pad = s*0.85f, min = s*0.42f, iw = hasIc ? s*2.7f : 0f;
        float ew = 0f;
        // Extra right-hand width reserved for the colour tabs or violet stripe drawn on these
        // slanted themes.
        switch (d.title) {
            case "praise":  ew = s*2.6f; break;
            case "glory":   ew = s*1.9f; break;
            case "rainbow": ew = s*2.6f; break;
            case "worship": ew = s*2.6f; break;
        }

        float ts = s*0.62f;
        TextPaint sp = createTextPaint(d, thai, ts, colors.refColor, true);

        // maxW is the reference column width: the widest reference in the bold reference paint
        // plus 1.3s, or zero without references.
        float maxW = 0f;
        if(!subChips.isEmpty()) {
            Iterator<String> it = subChips.iterator();
            if(!it.hasNext()) throw new NoSuchElementException();
            float maxElem = sp.measureText(it.next());
            while(it.hasNext()) {
                float w = sp.measureText(it.next());
                maxElem = Math.max(maxElem, w);
            }
            maxW = maxElem + 1.3f * s;
        }
        // Text wrap width is 1728 minus the icon, reference and extra columns and both pads, never
        // below 729.6. With s = 50.88, an icon and nothing else it is about 1504.
        final int width = (int) Math.max(1728f - iw - maxW - ew - 2 * pad, 729.6f);
        // Style align 1 means left-aligned text and a card pinned near the left edge; any other
        // value centres both.
        final Layout.Alignment align = style.align == 1 ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER;
        StaticLayout ml = null, a1 = null;

        // Shrink the font until main ≤ 3 lines, sub ≤ 2 and together ≤ 4, down to 60%.
        float size = s;
        // Each pass rebuilds both layouts at the current size and shrinks by 10% when they don't
        // fit. Sizes run s, 0.9s, 0.81s, 0.729s, 0.656s, 0.59s, so at most six passes and the last
        // is about 0.59s.
        while (true) {
            ml = mainText.length() > 0 ? buildLayout(mainText, createTextPaint(
                    d, thai, size, colors.mainColor, style.bold), width, align, 4) : null;
            a1 = subText.length() > 0 ? buildLayout(subText, createTextPaint(
                    d, fe, size  *0.8f, colors.subColor, false), width, align, 3) : null;
            // Fits when main has at most 3 lines, sub at most 2, and both together at most 4.
            // Because the layouts allow 4 and 3 lines, an overflow shows up as a count above the
            // limit.
            boolean fits = ((ml != null ? ml.getLineCount() : 0) <= 3) && ((a1 != null ? a1.getLineCount() : 0) <= 2) && ((ml != null ? ml.getLineCount() : 0) + (a1 != null ? a1.getLineCount() : 0) <= 4);
            if (fits || size <= s*0.6f) break;
            size *= 0.9f;
        }
        // The single non-reference subtitle is fixed at 0.6s, is not part of the shrink loop, and
        // is clipped to one line.
        StaticLayout sl = singleSub.length() > 0 ? buildLayout(singleSub, createTextPaint(d, thai, s*0.6f, colors.refColor, true), width, align, 1) : null;

        // Measure the block: width = widest layout, height = sum of layouts + gaps.
        float gap = 0.16f * s;
        List<StaticLayout> layouts = new ArrayList<>();
        for (StaticLayout layout : new StaticLayout[]{ml, a1, sl}) if (layout != null) layouts.add(layout);

        float f = 0f;
        for (StaticLayout layout : layouts) {
            float lw = 0f;
            // The block width f is the widest actual line over all layouts, not the wrap width, so
            // short text gives a narrower card.
            for (int i = 0; i < layout.getLineCount(); i++) lw = Math.max(lw, layout.getLineWidth(i));
            f = Math.max(f, lw);
        }
        int heights = 0;
        for (StaticLayout layout : layouts) heights += layout.getHeight();
        // Block height is the sum of layout heights plus one gap between each pair; heights 120
        // and 60 with a gap of 8 give 188.
        float b = Math.max(layouts.size() - 1, 0) * gap + heights;
        float chipsH = subChips.size() * s * 0.75f;
        // Card height is the largest of the text block plus margins, the reference stack plus
        // margins, and a floor of 0.82 icon widths (or 1.6s without an icon).
        float max = Math.max(Math.max(b + min * 2, min * 2 + chipsH), hasIc ? 0.82f * iw : 1.6f * s);

        // Card width is the content plus columns, clamped to 1056–1728 pixels.
        float cardW = Math.max(1056f, Math.min(1728f, iw + 2 * pad + f + maxW + ew));
        // Left-aligned cards start at x = 96; others are centred in the 1920-pixel canvas, e.g. a
        // 1200 card at x = 360.
        float cx = style.align == 1 ? 96f : (1920 - cardW) / 2f;
        float icSize = hasIc ? s * 0.75f : 0f;
        // Bitmap height leaves a 0.45s margin above and below the card plus icSize above it, so
        // the icon can rise above the card's top edge.
        int by = (int) (2*(s*0.45f) + icSize + max);

        RectF r = new RectF(cx, s*0.45f + icSize, cx + cardW, (s*0.45f) + icSize + max);

        Bitmap image = Bitmap.createBitmap(1920, by, Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(image);

        // Only the background is drawn here; the hue step below affects this bitmap alone, so
        // overlay, text and icon keep their colours.
        drawBackground(g, d.title, r, s);

        // Hue-rotate the background when a hue is set.
        Bitmap background = image;
        // Uses the standard hue-rotation matrix with luminance weights 0.213/0.715/0.072 (as in
        // SVG's hueRotate). With hue 0 the original bitmap is used unchanged.
        if(style.hue != 0) {
            background = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            double rotRad = Math.toRadians(style.hue);
            float cos = (float) Math.cos(rotRad);
            float sin = (float) Math.sin(rotRad);
            // Compute Hue Rotation Matrix
            ColorMatrix rotationMatrix = new ColorMatrix(new float[] {
                    // Row 1 (Red output)
                    sin * -0.213f + (cos * (1 - 0.213f) + 0.213f), -0.715f * sin + (cos * -0.715f + 0.715f), sin * (1 - 0.072f) + (-0.072f * cos + 0.072f), 0, 0,
                    // Row 2 (Green output)
                    0.143f * sin + (-0.213f * cos + 0.213f), 0.14f * sin + ((1 - 0.715f) * cos + 0.715f), -0.283f * sin + (-0.072f * cos + 0.072f), 0, 0,
                    // Row 3 (Blue output)
                    -(1 - 0.213f) * sin + (-0.213f * cos + 0.213f), 0.715f * sin + (cos * -0.715f + 0.715f), sin * 0.072f + (cos * (1 - 0.072f) + 0.072f), 0, 0,
                    // Row 4 (Alpha output)
                    0, 0, 0, 1, 0
            });
            g = new Canvas(background);
            // Apply Hue Rotation Matrix
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(rotationMatrix));
            g.drawBitmap(image, 0, 0, paint);
        }
        // From here g draws onto whichever bitmap holds the final background, so the accent bar is
        // never hue-rotated.
        g = new Canvas(background);

        // Accent bar between the text block and the references.
        if(!subChips.isEmpty()) {
            // The bar is 0.07s wide, starts 0.15s into the reference column, and is inset
            // vertically by 22% of the card height at top and bottom.
            float boxX = r.right - ew - maxW + 0.15f*s;
            float inset = max * 0.22f;

            RectF chipRect = new RectF(boxX, r.top + inset, 0.07f*s + boxX, r.bottom - inset);
            float chip = s * 0.04f;

            Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            chipPaint.setColor(colors.barColor);
            g.drawRoundRect(chipRect, chip, chip, chipPaint);
        }

        // Overlay layer: metallic borders, sheens and the colour tabs per theme.
        Bitmap overlayImg = Bitmap.createBitmap(1920, by, Bitmap.Config.ARGB_8888);
        Canvas g2 = new Canvas(overlayImg);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke unit for borders, proportional to s but never thinner than 3 pixels.
        float cs = Math.max(s * 0.08f, 3f);
        // Only the peace theme returns no overlay bitmap; CardData then gets null for it.
        boolean hasOverlay = true;

        // The default branch sits before "name" but Java still routes "name" to its own case;
        // every other id, including unknown ones, gets the metallic shell outline.
        switch (d.title) {
            case "scroll": {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(cs * 0.6f);
                p.setColor(Color.argb(120, 92, 56, 20));
                RectF in = new RectF(r);
                // Thin brown frame inset 0.55s horizontally and 0.25s vertically inside the paper.
                in.inset(s * 0.55f, 0.25f * s);
                g2.drawRect(in, p);
                break;
            }
            case "wood": {
                // Wavy metallic line along the bottom of the plank.
                Path wave = new Path();
                float dip = s * 0.12f;
                wave.moveTo(r.left + r.width() * 0.1f, r.bottom - dip);
                float wx = r.left + r.width() * 0.1f;
                // One full sine period (6.28 ≈ 2π) across the middle 80% of the plank, amplitude
                // 0.1s, sampled every 0.3s.
                while (wx < r.right - r.width() * 0.1f) {
                    wx += s * 0.3f;
                    wave.lineTo(wx, r.bottom - dip
                            - s * 0.1f * (float) Math.sin((wx - r.left) / (r.width() * 0.8f) * 6.28f));
                }
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(cs * 0.9f);
                p.setShader(metallicGradient(r));
                g2.drawPath(wave, p);
                p.setShader(null);
                break;
            }

            case "peace": hasOverlay = false; break;

            case "glass": {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(cs * 0.5f);
                p.setColor(Color.argb(150, 245, 196, 81));
                float gr = s * 0.3f;
                // Corner radius 0.3s matches the default rounded shell, so the outline sits on the
                // background edge.
                g2.drawRoundRect(r, gr, gr, p);

                p.setStrokeWidth(cs);
                p.setShader(metallicGradient(r));
                // Short metallic highlight along the top edge from the end of the left corner to
                // 40% of the width.
                g2.drawLine(r.left + gr, r.top, r.left  +r.width() * 0.4f, r.top, p);
                p.setShader(null);
                break;
            }
            default:
                // The outline uses the same shell path as the background, so it traces the exact
                // fill edge.
                Path shape = buildShapePath(d.title, r, s);

                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth( cs * 1.0f);
                p.setShader(metallicGradient(r));
                g2.drawPath(shape, p);
                p.setShader(null);

                p.setStyle(Paint.Style.FILL);
                // Maroon and christmas get a second, thinner pill outline inset by 2.2 stroke
                // units, with a radius of half its own height so it stays fully rounded.
                if (d.title.equals("maroon") || d.title.equals("christmas")) {
                    RectF in = new RectF(r);
                    in.inset(cs * 2.2f, cs * 2.2f);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(cs * 0.35f);
                    p.setColor(Color.argb(110, 0xf7, 0xd7, 0x74));
                    g2.drawRoundRect(in, in.height()/2f, in.height()/2f, p);
                    p.setStyle(Paint.Style.FILL);
                }

                switch (d.title) {
                    case "glory":
                        drawColorTabs(r, s, p, g2, Arrays.asList(Color.rgb(212, 160, 23), Color.rgb(247, 215, 116)));
                        break;
                    case "praise":
                        drawColorTabs(r, s, p, g2, Arrays.asList(Color.rgb(236, 72, 153), Color.rgb(244, 114, 182), Color.rgb(250, 204, 21)));
                        break;
                    case "worship":
                        drawColorTabs(r, s, p, g2, Arrays.asList(Color.rgb(250, 204, 21), Color.rgb(56, 189, 248), Color.rgb(14, 116, 144)));
                        break;
                }
                break;

            case "name": {
                p.setShader(metallicGradient(r));
                // A vertical bar 2.6 stroke units wide on the left and a 0.8-unit bar along the
                // bottom; no outline is drawn.
                g2.drawRect(r.left, r.top, r.left + 2.6f*cs, r.bottom, p);
                g2.drawRect(r.left, r.bottom-cs*0.8f, r.right, r.bottom, p);
                p.setShader(null);
                break;
            }
        }

        Bitmap textImg = Bitmap.createBitmap(1920, by, Bitmap.Config.ARGB_8888);
        Canvas g3 = new Canvas(textImg);

        // Text runs between the icon column plus pad and the reference and extra columns minus
        // pad.
        float textLeft = r.left + iw + pad;
        float textRight = r.right - ew - maxW - pad;
        if (align == Layout.Alignment.ALIGN_CENTER)
            textLeft = (textLeft + textRight) / 2f - width / 2f;
        // Centres the measured block vertically inside the card height.
        float ty   = r.top + (max - b) / 2f;

        for (StaticLayout layout: layouts) {
            g3.save();
            g3.translate(textLeft, ty);
            layout.draw(g3);
            g3.restore();
            // Each layout is translated to the shared left edge and then the cursor moves down by
            // its height plus the gap; the order is main, sub, single subtitle.
            ty += (layout.getHeight() + gap);
        }

        if (!subChips.isEmpty()) {
            // References start 0.6s into their column, to the right of the accent bar that starts
            // at 0.15s.
            float vx = s * 0.6f + (r.right - ew - maxW);
            Paint.FontMetrics metrics = sp.getFontMetrics();
            float stackTop = r.centerY() - chipsH / 2f;
            float lineH = 0.75f*s;
            // Baseline of the first slot: each reference gets a 0.75s slot and is centred in it by
            // its ascent-to-descent height; ascent is negative, so subtracting it moves down from
            // the slot top.
            float hx = (lineH - (metrics.descent - metrics.ascent))/2f + (stackTop - metrics.ascent);

            Iterator<String> si = subChips.iterator();
            int i=0;
            while(si.hasNext()) {
                String BL = si.next();
                // The first reference uses the bold reference paint; later ones use the italic
                // face at 0.56s without bold.
                Paint pa = i==0 ? sp : createTextPaint(d, fe, 0.56f*s, colors.refColor, false);
                g3.drawText(BL, vx, hx, pa);
                hx+= lineH;
                i += 1;
            }
        }
        Bitmap thumbImg = null;
        RectF iconRect = null;
        if (hasIc) {
            // The icon box spans from 0.35s left of the card to the end of the icon column, and
            // from icSize above the card to its bottom; the scroll moves it 0.55s right.
            iconRect = new RectF(r.left - 0.35f*s, r.top - icSize, r.left + iw, r.bottom);
            if (d.title.equals("scroll")) iconRect.offset(0.55f*s, 0);
            // Sizes are floored at 2 pixels because Bitmap.createBitmap rejects zero dimensions.
            int w = (int) iconRect.width(); if (w < 2) w = 2;
            int h = (int) iconRect.height(); if (h < 2) h = 2;
            thumbImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas gi = new Canvas(thumbImg);
            // The icon is drawn into its own bitmap sized to the box; iconRect records where that
            // bitmap belongs on the canvas.
            SlideRenderer.drawIcon(gi, ic, thumbImg.getWidth(), thumbImg.getHeight(), d.selected);
        }

        Bitmap rightThumb = null;

        // The scroll gets a separate roller bitmap 0.95s wide and 1.16 card-heights tall, each
        // dimension at least 4 pixels.
        if (d.title.equals("scroll")) {
            float dw = 0.95f * s;
            float dh = max *1.16f;

            int w = (int) dw; if (w < 4) w = 4;
            int h = (int) dh; if (h < 4) h = 4;
            rightThumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas gr = new Canvas(rightThumb);
            Paint pr = new Paint(Paint.ANTI_ALIAS_FLAG);

            float roll = 0.22f * dw;
            float rollH = roll * 0.6f;
            // Paper strip spans 0.12→0.88 of the width; rollers cap top and bottom.
            RectF paper = new RectF(0.12f * dw, rollH, dw * 0.88f, dh - rollH);
            pr.setShader(linearGradient(paper.left, 0, paper.right, 0,
                    Color.rgb(0x78, 0x4c, 0x20), Color.rgb(0xec, 0xcd, 0x96),
                    Color.rgb(0xcd, 0xa0, 0x60), Color.rgb(0x6e, 0x42, 0x1a)));
            gr.drawRoundRect(paper, dw*0.2f, dw*0.2f, pr);
            pr.setShader(linearGradient(0, 0, dw, 0,
                    Color.rgb(0x5a, 0x34, 0x14), Color.rgb(0xc8, 0x96, 0x50), Color.rgb(0x50, 0x2c, 0x10)
            ));
            // Roller caps are 1.2 roll tall and full width, at the top and bottom of the bitmap,
            // drawn over the ends of the strip.
            float capH = roll * 1.2f;
            gr.drawRoundRect(new RectF(0, 0, dw, capH), rollH, rollH, pr);
            gr.drawRoundRect(new RectF(0, dh - capH, dw, dh), rollH, rollH, pr);
            pr.setShader(null);
        }

        // This flag is separate from hasOverlay: scroll and wood still return overlay bitmaps but
        // are flagged false here.
        boolean useOverlay = !Arrays.asList("peace","scroll","wood").contains(d.title);

        // Canvas size is fixed at 1920 by the computed height. The card rectangle travels with the
        // layers so callers can place other bitmaps relative to it.
        return new CardData(d.title, d.label, key, 1920, by, r, background,
                hasOverlay ? overlayImg : null, textImg, thumbImg, iconRect, rightThumb, useOverlay);
    }


    // ── Vector overlay helpers ──────────────────────────────────────────────────
    /** The card shell as a path (rounded rect, rect, or slanted shape). */
    public static Path buildShapePath(String d, RectF r, float s) {
        // Shapes are chosen by theme id; unknown ids get the default rounded rect.
        Path p = new Path();
        switch (d) {
            // The top runs to the full right edge and the bottom-right is pulled left by 0.32
            // card-heights, giving a slanted right side. The left corners are quadratic curves of
            // 0.24 card-heights; a 200-pixel-tall card slants 64 pixels with 48-pixel corners.
            case "praise": case "glory": case "rainbow": case "worship": {
                float insetLeft = r.height() * 0.32f;
                float outerCornerMove = r.height() * 0.24f;
                p.moveTo(r.left+outerCornerMove, r.top);
                p.lineTo(r.right, r.top);
                p.lineTo(r.right - insetLeft, r.bottom);
                p.lineTo(r.left+outerCornerMove, r.bottom);
                p.quadTo(r.left, r.bottom, r.left, r.bottom - outerCornerMove);
                p.lineTo(r.left, r.top+outerCornerMove);
                p.quadTo(r.left, r.top, r.left+outerCornerMove, r.top);
                p.close();
                break;
            }
            case "name":
                p.addRect(r, Path.Direction.CW); break;
            // A corner radius of half the height makes both ends full semicircles.
            case "maroon": case "christmas":
                p.addRoundRect(r, r.height()/2f, r.height()/2f, Path.Direction.CW); break;
            default: {
                // Corner radius 0.3s, so it scales with text size rather than card height.
                float co = s * 0.30f;
                p.addRoundRect(r, co, co, Path.Direction.CW); break;
            }
        }
        return p;
    }
}
