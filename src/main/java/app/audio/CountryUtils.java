/*
 * Country helpers for camera anti-flicker setup. They pick the device's country, map a code to its
 * flicker frequency, flag emoji and display name, and combine these into a description. Codes are
 * compared after upper-casing with Locale.ROOT, so lower-case telephony codes match the sets.
 * bitrateFor picks a bitrate tier from frame width and frame rate.
 */
package app.audio;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.account.LicenseKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class CountryUtils {
    /**
     * Codes for which the description adds an east 50 / west 60 note. JP is also in the 60 Hz set,
     * so it reports 60 Hz.
     */
    public static final Set mixedFrequencyCountries = kotlin.collections.SetsKt.setOf("JP");
    /**
     * Upper-case codes that map to 60 Hz. Every other code, including unknown ones, maps to 50 Hz.
     */
    public static final Set sixtyHzCountries = kotlin.collections.ArraysKt.toSet(new String[]{"US", "CA", "MX", "GT", "BZ", "SV", "HN", "NI", "CR", "PA", "CU", "DO", "HT", "PR", "BS", "BM", "KY", "TC", "VG", "VI", "AG", "KN", "MS", "AW", "TT", "CO", "VE", "EC", "PE", "BR", "GY", "SR", "KR", "TW", "PH", "SA", "LR", "GU", "AS", "MP", "FM", "MH", "PW", "JP"});

    public static String countryName(String iso) {
        Intrinsics.checkNotNullParameter(iso, "cc");
        String displayCountry = new Locale("", iso).getDisplayCountry(Locale.getDefault());
        // Locale returns an empty name for codes it does not know, so the code itself is returned
        // instead.
        return displayCountry.length() == 0 ? iso : displayCountry;
    }

    public static String describeFlicker(String iso) {
        int hz = flickerHz(iso);
        String flag = flagEmoji(iso);
        String name = countryName(iso);
        String upperCase = iso.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // English and Telugu variants are both passed to LicenseKt.localized. For "de" this gives
        // the flag, the German name, "· 50 Hz" and smooth 50 fps. For "JP" it gives 60 Hz, the
        // east/west note and smooth 60 fps.
        return flag + " " + name + " · " + hz + " Hz" + (mixedFrequencyCountries.contains(upperCase) ? LicenseKt.localized(" (east 50 / west 60)", " (తూర్పు 50 / పడమర 60)") : "") + LicenseKt.localized(" — cameras use " + hz + " Hz anti-flicker. Normal 30 fps; smooth " + (hz == 50 ? 50 : 60) + " fps.", " — కెమెరాలు " + hz + " Hz యాంటీ-ఫ్లికర్ వాడతాయి. సాధారణం 30 fps; స్మూత్ " + (hz == 50 ? 50 : 60) + " fps.");
    }

    // First two-letter code among SIM country, network country and locale; "US" if none.
    public static String detectCountry(Context ctx) {
        TelephonyManager telephonyManager;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            Object systemService = ctx.getSystemService("phone");
            telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
        } catch (Exception unused) {
            telephonyManager = null;
        }
        // listOfNotNull drops a missing telephony service or null ISO values. Order sets priority:
        // SIM, then network, then locale.
        List<String> candidates = kotlin.collections.CollectionsKt.listOfNotNull(new String[]{telephonyManager != null ? telephonyManager.getSimCountryIso() : null, telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null, Locale.getDefault().getCountry()});
        ArrayList upperCased = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(candidates, 10));
        for (String candidate : candidates) {
            String upperCase = candidate.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            upperCased.add(upperCase);
        }
        Iterator it = upperCased.iterator();
        Object found = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            // An empty string, as returned with no SIM or no network, fails the length test and is
            // skipped.
            if (((String) next).length() == 2) {
                found = next;
                break;
            }
        }
        String country = (String) found;
        return country == null ? "US" : country;
    }

    // Maps each letter to its regional indicator symbol ('A' + 127397 = U+1F1E6).
    public static String flagEmoji(String iso) {
        Intrinsics.checkNotNullParameter(iso, "cc");
        if (iso.length() != 2) {
            // Codes that are not exactly two characters get a globe symbol.
            return "🌐";
        }
        // Example: 'D' is 68, and 68 + 127397 = 127465 = U+1F1E9. Together with 'E' (U+1F1EA),
        // "de" gives the German flag pair.
        char[] first = Character.toChars(Character.toUpperCase(iso.charAt(0)) + 127397);
        Intrinsics.checkNotNullExpressionValue(first, "toChars(...)");
        String str = new String(first);
        char[] second = Character.toChars(Character.toUpperCase(iso.charAt(1)) + 127397);
        Intrinsics.checkNotNullExpressionValue(second, "toChars(...)");
        return str.concat(new String(second));
    }

    public static int flickerHz(String iso) {
        String upperCase = iso.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // Case-insensitive, so "us" and "US" both give 60.
        return sixtyHzCountries.contains(upperCase) ? 60 : 50;
    }

    public static int bitrateFor(int w, int fps) {
        // Width of at least 1080 and fps above 30 gives 6800. Either one alone gives 4500 (1280 at
        // 60 fps, or 1920 at 30 fps). Neither gives 3000. Exactly 30 fps counts as normal.
        return w >= 1080 && fps > 30 ? 6800 : (w >= 1080 || fps > 30) ? 4500 : 3000;
    }
}
