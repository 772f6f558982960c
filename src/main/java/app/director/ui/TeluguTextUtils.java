/*
 * Static helpers shared by Telugu text matching and by generated visuals. Text is reduced to
 * comparison keys, compared by edit distance or trigram sets, tested against prefixes, and scanned
 * for spoken numbers by three methods that call one another and read LookupTables. The background
 * generator paints seeded scenes with the drawing helpers, which share one Paint and clear its
 * shader after each use. One more method derives biquad filter coefficients, and no method keeps
 * state between calls.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import app.account.TextHelpers;
import reference.LookupTables;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TeluguTextUtils {
    public static final boolean matchesAny(String text, List prefixes) {
        Regex accountState = (Regex) LookupTables.tokenPattern;
        boolean found = false;
        // An empty list returns false without touching text; the text is lowercased for each
        // prefix while the prefixes are used as given, so a prefix with capital letters will not
        // match.
        if (prefixes == null || !prefixes.isEmpty()) {
            Iterator it = prefixes.iterator();
            String prefix;
            String lowerCase;
            do {
                if (!it.hasNext()) {
                    return found;
                }
                prefix = (String) it.next();
                lowerCase = text.toLowerCase(Locale.ROOT);
            } while (!StringsKt.startsWith(lowerCase, prefix, false));
            found = true;
        }
        return found;
    }

    // Levenshtein distance, keeping only the previous row of the table.
    public static int editDistance(String source, String target) {
        // Row 0 holds 0 up to m, the cost of building each target prefix from nothing, so an empty
        // source returns target.length().
        int size = target.length() + 1;
        int[] previous = new int[size];
        for (int j = 0; j < size; j++) {
            previous[j] = j;
        }
        int length = source.length();
        for (int i = 1; i <= length; i++) {
            int[] current = new int[target.length() + 1];
            current[0] = i;
            int targetLength = target.length();
            for (int j = 1; j <= targetLength; j++) {
                int k = j - 1;
                // Takes the minimum of deletion, insertion, and substitution, where substitution
                // is free on equal characters; for example, kitten to sitting ends at 3.
                current[j] = Math.min(previous[j] + 1,
                        Math.min(current[k] + 1, previous[k] + (source.charAt(i - 1) == target.charAt(k) ? 0 : 1)));
            }
            previous = current;
        }
        return previous[target.length()];
    }

    // All three-character windows of the Telugu-block characters in s.
    public static Set trigrams(String s) {
        StringBuilder builder = new StringBuilder();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char charAt = s.charAt(i);
            // Only U+0C00 to U+0C7F survive, so windows can join letters that were separated by
            // spaces or other scripts.
            if ('\u0c00' <= charAt && charAt < '\u0c80') {
                builder.append(charAt);
            }
        }
        String telugu = builder.toString();
        // Fewer than 3 kept characters make the range empty, so the set is empty; 5 characters
        // give starts 0, 1 and 2.
        IntRange range = new IntRange(0, telugu.length() - 3);
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator iterator = range.iterator();
        while (iterator.hasNext()) {
            int start = iterator.nextInt();
            list.add(telugu.substring(start, start + 3));
        }
        return CollectionsKt.toSet(list);
    }

    public static Bitmap generateBackground(String key, int w, int h) {
        Bitmap createBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // Flag 5 is anti-aliasing plus bitmap filtering.
        Paint paint = new Paint(5);
        // Seeding from the key's hash makes the same key draw the same image on every call.
        Random random = new Random(key.hashCode());
        switch (key) {
            case "gen:bokeh":
                drawGradientBackground(paint, w, h, canvas, new int[]{Color.rgb(18, 10, 2), Color.rgb(40, 24, 6), Color.rgb(12, 7, 2)});
                for (int i = 0; i < 46; i++) {
                    int color = random.nextInt(4) == 0 ? Color.rgb(255, 230, 170) : Color.rgb(247, 181, 0);
                    // Each of the 46 glows gets a radius from 0.015 to under 0.09 of the width and
                    // an alpha from 30 to 119, with one chance in four of the lighter color.
                    drawGlow(paint, w, h, canvas, random.nextFloat(), random.nextFloat(), (random.nextFloat() * 0.075f) + 0.015f, color, random.nextInt(90) + 30);
                }
                drawGlow(paint, w, h, canvas, 0.5f, 0.5f, 0.7f, Color.rgb(120, 70, 10), 60);
                return createBitmap;
            case "gen:sunrise":
                drawGradientBackground(paint, w, h, canvas, new int[]{Color.rgb(26, 11, 58), Color.rgb(122, 31, 77), Color.rgb(240, 138, 36)});
                drawGlow(paint, w, h, canvas, 0.5f, 1.05f, 0.65f, Color.rgb(255, 210, 122), 200);
                drawGlow(paint, w, h, canvas, 0.5f, 1.0f, 0.3f, Color.rgb(255, 245, 210), 160);
                // Color -1 is opaque white, so these stars are white.
                drawStars(paint, random, canvas, w, h, 50, -1);
                return createBitmap;
            case "gen:purple":
                drawGradientBackground(paint, w, h, canvas, new int[]{Color.rgb(14, 4, 28), Color.rgb(44, 10, 74), Color.rgb(20, 5, 40)});
                drawGlow(paint, w, h, canvas, 0.18f, 0.28f, 0.55f, Color.rgb(176, 43, 214), 120);
                drawGlow(paint, w, h, canvas, 0.88f, 0.82f, 0.5f, Color.rgb(91, 43, 214), 130);
                drawGlow(paint, w, h, canvas, 0.55f, 0.05f, 0.35f, Color.rgb(230, 120, 255), 60);
                drawStars(paint, random, canvas, w, h, 160, -1);
                return createBitmap;
            case "gen:rays": {
                drawGradientBackground(paint, w, h, canvas, new int[]{Color.rgb(2, 8, 23), Color.rgb(8, 30, 70), Color.rgb(3, 12, 32)});
                float centerX = w * 0.5f;
                // Rays fan out from a point 15% of the height above the top edge. Wedge i spans 40
                // + 7.4i degrees plus 3.2, so the 14 wedges cover 40 to 139.4 degrees, pointing
                // down into the canvas, and each is 1.6 widths long.
                float originY = (-h) * 0.15f;
                paint.setColor(Color.argb(22, 200, 225, 255));
                for (int i = 0; i < 14; i++) {
                    double radians = Math.toRadians((i * 7.4d) + 40);
                    double edge = Math.toRadians(3.2d) + radians;
                    Path path = new Path();
                    path.moveTo(centerX, originY);
                    double rayLength = w * 1.6f;
                    path.lineTo(((float) (Math.cos(radians) * rayLength)) + centerX, ((float) (Math.sin(radians) * rayLength)) + originY);
                    path.lineTo(((float) (Math.cos(edge) * rayLength)) + centerX, ((float) (Math.sin(edge) * rayLength)) + originY);
                    path.close();
                    canvas.drawPath(path, paint);
                }
                drawGlow(paint, w, h, canvas, 0.5f, 0.0f, 0.55f, Color.rgb(210, 230, 255), 150);
                drawGlow(paint, w, h, canvas, 0.5f, 1.1f, 0.6f, Color.rgb(20, 80, 180), 90);
                drawStars(paint, random, canvas, w, h, 60, Color.rgb(200, 220, 255));
                return createBitmap;
            }
            default:
                break;
        }
        // Keys without a case, including any unknown string, get this default scene.
        drawGradientBackground(paint, w, h, canvas, new int[]{Color.rgb(2, 26, 23), Color.rgb(4, 66, 58), Color.rgb(2, 30, 26)});
        drawGlow(paint, w, h, canvas, 0.78f, 0.22f, 0.55f, Color.rgb(31, 181, 160), 110);
        drawGlow(paint, w, h, canvas, 0.18f, 0.85f, 0.5f, Color.rgb(13, 122, 90), 120);
        drawStars(paint, random, canvas, w, h, 70, Color.rgb(200, 255, 235));
        return createBitmap;
    }

    public static void drawGradientBackground(Paint paint, int w, int h, Canvas canvas, int[] colors) {
        // Null positions spread the colors evenly from top to bottom, and clearing the shader
        // afterwards keeps it off later solid-color drawing with the shared Paint.
        paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, h, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, w, h, paint);
        paint.setShader(null);
    }

    public static final void drawGlow(Paint paint, int w, int h, Canvas canvas, float fx, float fy, float radiusFactor, int color, int alpha) {
        float x = w * fx;
        float y = h * fy;
        float radius = w * radiusFactor;
        // Alpha fades from the given value at the center to 0 at the radius; the radius scales
        // with width only, so 1280 wide with factor 0.55 gives 704 px.
        paint.setShader(new RadialGradient(x, y, radius, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)), Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)), Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, paint);
        paint.setShader(null);
    }

    public static final void drawStars(Paint paint, Random rnd, Canvas canvas, int w, int h, int count, int color) {
        for (int i = 0; i < count; i++) {
            paint.setColor(Color.argb(rnd.nextInt(150) + 40, Color.red(color), Color.green(color), Color.blue(color)));
            // Alpha runs from 40 to 189 and radius from 0.6 to 2.4 px at 1280 wide, scaled by w;
            // draws come from the same Random, so the star layout also follows the key.
            canvas.drawCircle(rnd.nextFloat() * w, rnd.nextFloat() * h, (((rnd.nextFloat() * 1.8f) + 0.6f) * w) / 1280.0f, paint);
        }
    }

    // Keeps the normalized consonants of s and drops immediate repeats.
    public static String toFuzzyKey(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char charAt = s.charAt(i);
            // Only U+0C15 to U+0C39 are kept. Repeats are compared after mapping, and skipped
            // characters do not separate them, so two equal consonants split by a vowel sign
            // collapse to one.
            if ('క' <= charAt && charAt < '\u0c3a') {
                Character ch = (Character) ((java.util.Map) LookupTables.similarConsonants).get(Character.valueOf(charAt));
                if (ch != null) {
                    charAt = ch.charValue();
                }
                if (sb.length() == 0) {
                    sb.append(charAt);
                } else if (StringsKt.last(sb) != charAt) {
                    sb.append(charAt);
                }
            }
            i++;
        }
        return sb.toString();
    }

    // Biquad high-pass coefficients (Q 0.7071) for a 48 kHz sample rate.
    public static BiquadFilter lowPassCoefficients(double f0) {
        // Every coefficient is divided by a0, so a0 becomes 1; for example, f0 100 gives w0 of
        // about 0.01309 rad.
        double w0 = 6.283185307179586d * f0 / 48000;
        double sin = Math.sin(w0);
        double two = 2;
        double alpha = sin / (0.7071d * two);
        double cos = Math.cos(w0);
        double one = 1;
        double a0 = one + alpha;
        double onePlusCos = one + cos;
        double b0 = onePlusCos / two / a0;
        // Argument order is b0, b1, b2, a1, a2, with b1 equal to -2 times b0.
        return new BiquadFilter(b0, -onePlusCos / a0, b0, -2 * cos / a0, (one - alpha) / a0);
    }

    /**
     * Only the first matching entry in vowelSignPairs is applied, and only at the start, so list
     * order decides which prefix wins.
     */
    public static String toPrefixKey(String text) {
        String lowerCase = text.toLowerCase(Locale.ROOT);
        Iterator it = LookupTables.vowelSignPairs.iterator();
        Object match;
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (StringsKt.startsWith(lowerCase, (String) ((Pair) next).getFirst(), false)) {
                    match = next;
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        Pair pair = (Pair) match;
        if (pair != null) {
            String prefix = (String) pair.getFirst();
            String replacement = (String) pair.getSecond();
            String rest = lowerCase.substring(prefix.length());
            // The matched prefix is swapped for its replacement, then every character is mapped
            // through vowelSigns.
            lowerCase = TextHelpers.plusStrings(replacement, rest);
        }
        ArrayList arrayList = new ArrayList(lowerCase.length());
        for (int i = 0; i < lowerCase.length(); i++) {
            char charAt = lowerCase.charAt(i);
            Character ch = (Character) ((java.util.Map) LookupTables.vowelSigns).get(Character.valueOf(charAt));
            if (ch != null) {
                charAt = ch.charValue();
            }
            arrayList.add(Character.valueOf(charAt));
        }
        // An empty separator, prefix and postfix with limit -1 simply concatenate the characters.
        String joined = CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null);
        // Each geminatePattern match is reduced to its first capture group.
        return ((Regex) LookupTables.geminatePattern).replace(joined, "$1");
    }

    /**
     * Returns the value and the index of the last token used, or null. For example, a hundred word
     * followed by tokens parsing to 20 and 5 gives (125, i + 2).
     */
    public static Pair numberAt(List list, int i) {
        Set set = LookupTables.hundredWords;
        String lowerCase = ((String) list.get(i)).toLowerCase(Locale.ROOT);
        int base;
        if (set.contains(lowerCase)) {
            int next = i + 1;
            base = 100;
            if (next >= list.size()) {
                // A hundred word at the end of the list yields (100, i).
                return new Pair(Integer.valueOf(100), Integer.valueOf(i));
            }
            i = next;
        } else {
            base = 0;
        }
        Integer parseNumber = parseNumber((String) list.get(i));
        if (parseNumber == null) {
            // A hundred word followed by a non-number still yields 100, ending on the hundred
            // word's index.
            if (base > 0) {
                return new Pair(Integer.valueOf(base), Integer.valueOf(i - 1));
            }
            return null;
        }
        int intValue = parseNumber.intValue() + base;
        int intValue2 = parseNumber.intValue();
        // Only a round 20 to 90 in the parsed token, not in the running sum, may absorb a
        // following unit from 1 to 9.
        if (intValue2 % 10 == 0 && 20 <= intValue2 && intValue2 < 91 && i + 1 < list.size()) {
            Integer parseNumber2 = parseNumber((String) list.get(i + 1));
            if (parseNumber2 != null) {
                int intValue3 = parseNumber2.intValue();
                if (1 <= intValue3 && intValue3 < 10) {
                    intValue += intValue3;
                    i++;
                }
            }
        }
        return new Pair(Integer.valueOf(intValue), Integer.valueOf(i));
    }

    public static Integer parseNumber(String tok) {
        MatchResult match = ((Regex) LookupTables.numberTokenPattern).find(tok, 0);
        if (match != null) {
            // Group 1 of the number pattern is parsed directly; other forms fall back to word
            // lookup.
            return Integer.valueOf(Integer.parseInt(match.getGroupValues().get(1)));
        }
        String lowerCase = tok.toLowerCase(Locale.ROOT);
        Integer lookupNumber = lookupNumber(lowerCase);
        if (lookupNumber != null) {
            return Integer.valueOf(lookupNumber.intValue());
        }
        Iterator it = LookupTables.tensPairs.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            String prefix = (String) pair.getFirst();
            int tens = ((Number) pair.getSecond()).intValue();
            // Pairs are tried in list order. A prefix followed by a unit from 1 to 9 returns tens
            // plus unit, and any other rest moves on to the next pair.
            if (StringsKt.startsWith(lowerCase, prefix, false) && lowerCase.length() > prefix.length()) {
                String rest = lowerCase.substring(prefix.length());
                Integer units = lookupNumber(rest);
                if (units == null) {
                    // If the rest starts with a mapped vowel sign, that sign is swapped for its
                    // mapped form and the lookup is retried.
                    String vowelSign = (String) ((java.util.Map) LookupTables.vowelSignToVowel).get(Character.valueOf(rest.charAt(0)));
                    if (vowelSign != null) {
                        units = lookupNumber(vowelSign + rest.substring(1));
                    }
                }
                if (units != null && new IntRange(1, 9).contains(units.intValue())) {
                    return Integer.valueOf(units.intValue() + tens);
                }
            }
        }
        return null;
    }

    public static final Integer lookupNumber(String word) {
        Number number = (Integer) ((java.util.Map) LookupTables.verseNumberPairs).get(word);
        if (number != null) {
            return Integer.valueOf(number.intValue());
        }
        // Without a direct entry, one of two suffixes is stripped and the stem is looked up; the
        // first suffix that fits with a known stem wins.
        for (String suffix : CollectionsKt.listOf("లో", "ది")) {
            if (StringsKt.endsWith(word, suffix, false)) {
                Number number2 = (Integer) ((java.util.Map) LookupTables.verseNumberPairs).get(StringsKt.dropLast(word, suffix.length()));
                if (number2 != null) {
                    return Integer.valueOf(number2.intValue());
                }
            }
        }
        return null;
    }
}
