package app.director.ui;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The actions a keyboard key can be taught for (the keyboard shortcuts dialog). Each entry is a
 * LocalizedString: id, English and Telugu label, and its default key as fallback ("" = none). A
 * taught key is stored in the prefs under "hk_" + id; an empty stored value means unbound.
 * A key is kept as its modifiers and key code, e.g. "ctrl+46" for Ctrl+R or "62" for Space.
 */
public final class HotkeyCatalog {
    /** Stopping the live and the recording are bound with Ctrl by default. */
    public static final ArrayList entries = CollectionsKt.arrayListOf(new LocalizedString[]{
            new LocalizedString("cut", "Cut (preview to live)", "కట్ (ప్రివ్యూ → లైవ్)", "62"),
            new LocalizedString("auto", "Auto transition", "ఆటో ట్రాన్సిషన్", "66"),
            new LocalizedString("cam1", "Camera 1 to preview", "కెమెరా 1 → ప్రివ్యూ", "8"),
            new LocalizedString("cam2", "Camera 2 to preview", "కెమెరా 2 → ప్రివ్యూ", "9"),
            new LocalizedString("cam3", "Camera 3 to preview", "కెమెరా 3 → ప్రివ్యూ", "10"),
            new LocalizedString("cam4", "Camera 4 to preview", "కెమెరా 4 → ప్రివ్యూ", "11"),
            new LocalizedString("next", "Next part of the words", "తర్వాతి భాగం", "22"),
            new LocalizedString("prev", "Previous part of the words", "మునుపటి భాగం", "21"),
            new LocalizedString("lt", "Lower third on / off", "లోయర్ థర్డ్ ఆన్ / ఆఫ్", "40"),
            new LocalizedString("clear", "Clear all", "అన్నీ తీసేయ్", "52"),
            new LocalizedString("logo", "Logo on / off", "లోగో ఆన్ / ఆఫ్", "35"),
            new LocalizedString("live", "GO LIVE / stop the live", "లైవ్ మొదలు / ఆపు", "ctrl+40"),
            new LocalizedString("rec", "Record / stop recording", "రికార్డ్ మొదలు / ఆపు", "ctrl+46")
    });

    private HotkeyCatalog() {
    }

    /** The stored form of a key press: "ctrl+", "alt+" and "shift+" as held, then the key code. */
    public static String encodeKey(int keyCode, int meta) {
        StringBuilder code = new StringBuilder();
        if ((meta & KeyEvent.META_CTRL_ON) != 0) {
            code.append("ctrl+");
        }
        if ((meta & KeyEvent.META_ALT_ON) != 0) {
            code.append("alt+");
        }
        if ((meta & KeyEvent.META_SHIFT_ON) != 0) {
            code.append("shift+");
        }
        return code.append(keyCode).toString();
    }

    /** The key taught for entry, or its default when none was taught; "" when it was cleared. */
    public static String loadBinding(SharedPreferences prefs, LocalizedString entry) {
        String code = prefs.getString("hk_" + entry.id, entry.fallback);
        return code == null ? entry.fallback : code;
    }

    /** A readable name for a stored key, e.g. "ctrl+46" gives "Ctrl+R"; an unbound key gives "—". */
    public static String describeKey(String code) {
        if (code == null || code.length() == 0) {
            return "—";
        }
        StringBuilder text = new StringBuilder();
        for (String part : StringsKt.split(code, new String[]{"+"}, false, 0)) {
            if (text.length() > 0) {
                text.append('+');
            }
            Integer keyCode = StringsKt.toIntOrNull(part);
            if (keyCode == null) {
                // A modifier: "ctrl" gives "Ctrl".
                text.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
                continue;
            }
            String name = StringsKt.removePrefix(KeyEvent.keyCodeToString(keyCode), "KEYCODE_");
            switch (name) {
                case "DPAD_LEFT":
                    name = "←";
                    break;
                case "DPAD_RIGHT":
                    name = "→";
                    break;
                case "DPAD_UP":
                    name = "↑";
                    break;
                case "DPAD_DOWN":
                    name = "↓";
                    break;
                default:
                    break;
            }
            text.append(name);
        }
        return text.toString();
    }
}
