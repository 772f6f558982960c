/*
 * Finds the bundled font assets and turns them into Typeface objects. listBundledFonts scans the
 * Telugu and English asset folders, builds readable names from the file names and stores the
 * result in a static field. Later calls return that stored list. The default, Telugu and
 * display-name lookups all filter that one list. Typefaces are cached in a static map keyed by
 * asset path or by a "primary|fallback" pair key, and the two synchronized methods on the shared
 * instance read and fill that map.
 */
package app.director.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Build;
import android.util.Log;

import app.account.FontAndNotifyHelper;
import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class FontCatalog {

    public static final FontCatalog instance;
    /**
     * Stays null until the first listBundledFonts call, then holds that call's result.
     */
    public static volatile ArrayList cachedFonts;
    /**
     * Keyed by a plain asset path in loadTypeface and by "primary|fallback" in typefaceForPair. A
     * failed load is cached too, so the same key is not tried again.
     */
    public static final HashMap typefaceCache;

    static {
        FontCatalog fontCatalog = new FontCatalog();
        instance = fontCatalog;
        typefaceCache = new HashMap();
    }

    public static List listBundledFonts(Context context) {
        List emptyList = CollectionsKt.emptyList();
        Intrinsics.checkNotNullParameter(context, "ctx");
        List list = cachedFonts;
        if (list != null) {
            return list;
        }
        ArrayList fonts = new ArrayList();
        // The Telugu folder is scanned first, so all Telugu entries come before English ones. The
        // Boolean in each pair becomes the entry's telugu flag.
        for (Pair pair : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("fonts/te", Boolean.TRUE), new Pair("fonts/en", Boolean.FALSE)})) {
            String folder = (String) pair.getFirst();
            boolean telugu = ((Boolean) pair.getSecond()).booleanValue();
            List fileNames;
            try {
                // A folder that is missing, unreadable or returns null adds no entries instead of
                // failing the whole scan.
                String[] assetNames = context.getAssets().list(folder);
                if (assetNames != null) {
                    Comparable[] sorted = assetNames;
                    if (sorted.length != 0) {
                        // The names are copied and sorted, so entries within each folder come out
                        // in alphabetical order.
                        sorted = Arrays.copyOf(sorted, sorted.length);
                        if (sorted.length > 1) {
                            Arrays.sort(sorted);
                        }
                    }
                    fileNames = ArraysKt.asList(sorted);
                } else {
                    fileNames = emptyList;
                }
            } catch (Exception e) {
                fileNames = emptyList;
            }
            for (String fileName : (List<String>) fileNames) {
                // The extension check ignores case, so ".TTF" and ".otf" both pass and any other
                // asset is skipped.
                if (!StringsKt.endsWith(fileName, ".ttf", true) && !StringsKt.endsWith(fileName, ".otf", true)) {
                    continue;
                }
                // Turn the file name into a readable font name
                String baseName = StringsKt.replace(StringsKt.replace(StringsKt.substringBeforeLast(fileName, '.', fileName), "-VF", "", false), "-Regular", "", false);
                // Splits lowercase-then-uppercase pairs. For example, "AnekTelugu-VF.ttf" becomes
                // "AnekTelugu" and then "Anek Telugu".
                String spaced = Pattern.compile("([a-z])([A-Z])").matcher(baseName).replaceAll("$1 $2");
                String separated = StringsKt.replace(StringsKt.replace(spaced, '_', ' ', false), '-', ' ', false);
                // Underscores and hyphens have become spaces, so runs are collapsed. For example,
                // "Open_Sans--Bold" becomes "Open Sans  Bold" and then "Open Sans Bold".
                String collapsed = Pattern.compile(" +").matcher(separated).replaceAll(" ");
                String displayName = StringsKt.trim((CharSequence) collapsed).toString();
                // The path joins folder and file name, for example "fonts/en/Inter.ttf", and is
                // the form loadTypeface expects.
                fonts.add(new FontEntry(displayName, TextHelpers.concatThreeStrings(folder, "/", fileName), telugu));
            }
        }
        cachedFonts = fonts;
        return fonts;
    }

    /**
     * The search goes in order: the first entry whose name contains "Inter" (case-sensitive), then
     * the first non-Telugu entry, then the first entry of any kind. It returns "" when no fonts
     * are bundled.
     */
    public static String defaultFontPath(Context context) {
        Object next;
        Intrinsics.checkNotNullParameter(context, "ctx");
        List fonts = listBundledFonts(context);
        Iterator it = fonts.iterator();
        while (true) {
            if (it.hasNext()) {
                next = it.next();
                if (StringsKt.contains(((FontEntry) next).name, "Inter", false)) {
                    break;
                }
            } else {
                next = null;
                break;
            }
        }
        FontEntry fontEntry = (FontEntry) next;
        if (fontEntry == null) {
            Iterator it2 = fonts.iterator();
            while (true) {
                if (it2.hasNext()) {
                    Object candidate = it2.next();
                    if (!((FontEntry) candidate).telugu) {
                        fontEntry = (FontEntry) candidate;
                        break;
                    }
                } else {
                    fontEntry = null;
                    break;
                }
            }
            if (fontEntry == null) {
                fontEntry = (FontEntry) CollectionsKt.firstOrNull(fonts);
            }
        }
        String path = fontEntry != null ? fontEntry.path : null;
        return path == null ? "" : path;
    }

    /**
     * Returns the first Telugu entry whose name contains "Anek", or else the first Telugu entry.
     * It returns "" when there is none.
     */
    public static String anekFontPath(Context context) {
        Object next;
        Intrinsics.checkNotNullParameter(context, "ctx");
        ArrayList teluguFonts = listTeluguFonts(context);
        Iterator it = teluguFonts.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (StringsKt.contains(((FontEntry) next).name, "Anek", false)) {
                break;
            }
        }
        FontEntry fontEntry = (FontEntry) next;
        if (fontEntry == null) {
            fontEntry = (FontEntry) CollectionsKt.firstOrNull(teluguFonts);
        }
        String path = fontEntry != null ? fontEntry.path : null;
        return path == null ? "" : path;
    }

    /**
     * Any path not in the list, "" included, gets the localized "Phone font" label.
     */
    public static String fontDisplayName(DirectorActivity activity, String path) {
        Object next;
        Intrinsics.checkNotNullParameter(activity, "ctx");
        Iterator it = listBundledFonts(activity).iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(((FontEntry) next).path, path)) {
                break;
            }
        }
        FontEntry fontEntry = (FontEntry) next;
        String name = fontEntry != null ? fontEntry.name : null;
        return name == null ? LicenseKt.localized("Phone font", "ఫోన్ ఫాంట్") : name;
    }

    /**
     * Variable fonts, marked by "-VF" in the path, get weight 700, the same weight loadTypeface
     * sets through 'wght' 700. The IOException is caught by typefaceForPair.
     */
    public static final FontFamily buildFontFamily(Context context, String path) throws IOException {
        FontAndNotifyHelper.checkFontBuilderApi();
        Font.Builder fontBuilder = FontAndNotifyHelper.fontBuilder(context.getAssets(), path);
        if (StringsKt.contains(path, "-VF", false)) {
            FontAndNotifyHelper.setWeight700(fontBuilder);
        }
        FontFamily fontFamily = FontAndNotifyHelper.familyBuilder(fontBuilder.build()).build();
        Intrinsics.checkNotNullExpressionValue(fontFamily, "build(...)");
        return fontFamily;
    }

    public static ArrayList listTeluguFonts(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        List fonts = listBundledFonts(context);
        ArrayList teluguFonts = new ArrayList();
        Iterator it = fonts.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((FontEntry) next).telugu) {
                teluguFonts.add(next);
            }
        }
        return teluguFonts;
    }

    /**
     * The argument order is fallback first, then primary, but the key puts primary first. On API
     * 29 or later, when both paths are non-empty and different, it builds the primary family with
     * the fallback family added. Otherwise it loads one font: the fallback path, or the primary
     * path when the fallback is empty. Any build error also leads to that single-font load.
     * loadTypeface locks the same instance, which is allowed because Java monitors are reentrant.
     */
    public final synchronized Typeface typefaceForPair(Context context, String fallbackPath, String primaryPath) {
        Typeface typeface;
        Intrinsics.checkNotNullParameter(context, "ctx");
        String key = primaryPath + "|" + fallbackPath;
        HashMap map = typefaceCache;
        Typeface cached = (Typeface) map.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            if (Build.VERSION.SDK_INT >= 29 && primaryPath.length() > 0 && fallbackPath.length() > 0 && !primaryPath.equals(fallbackPath)) {
                FontAndNotifyHelper.checkFallbackBuilderApi();
                typeface = FontAndNotifyHelper.customFallbackBuilder(buildFontFamily(context, primaryPath)).addCustomFallback(buildFontFamily(context, fallbackPath)).build();
            } else {
                typeface = loadTypeface(context, fallbackPath.length() == 0 ? primaryPath : fallbackPath);
            }
        } catch (Exception e) {
            Log.w("StageMix", "font pair: " + e.getMessage());
            typeface = loadTypeface(context, fallbackPath.length() == 0 ? primaryPath : fallbackPath);
        }
        Intrinsics.checkNotNull(typeface);
        map.put(key, typeface);
        return typeface;
    }

    /**
     * The result is cached under the path. A variable font whose builder returns null is loaded
     * plainly instead. Any exception stores DEFAULT_BOLD for that path, so a broken asset keeps
     * giving the bold system font.
     */
    public final synchronized Typeface loadTypeface(Context context, String path) {
        Typeface typeface;
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(path, "path");
        Typeface cached = (Typeface) typefaceCache.get(path);
        if (cached != null) {
            return cached;
        }
        try {
            if (StringsKt.contains(path, "-VF", false)) {
                typeface = new Typeface.Builder(context.getAssets(), path).setFontVariationSettings("'wght' 700").build();
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                }
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            }
        } catch (Exception e) {
            Log.w("StageMix", "font " + path + ": " + e.getMessage());
            typeface = Typeface.DEFAULT_BOLD;
        }
        HashMap map = typefaceCache;
        map.put(path, typeface);
        Intrinsics.checkNotNull(typeface);
        return typeface;
    }
}
