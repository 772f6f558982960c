/*
 * Small static helpers for joining strings and numbers, reading trimmed text from a field,
 * building a one-pair JSON object, adding a localized negative button and showing the dialog, and
 * logging a warning.
 */
package app.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TextHelpers {
    public static String concatIntString(int number, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        // The number goes after the prefix despite the parameter order; for example, (3, "Cam ")
        // gives "Cam 3".
        sb.append(number);
        return sb.toString();
    }

    public static String concatIntStrings(int number, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(number);
        sb.append(suffix);
        return sb.toString();
    }

    public static String readText(android.widget.EditText field) {
        String raw = field.getText().toString();
        // Kotlin's trim removes whitespace at both ends, so "  ab " reads as "ab".
        return kotlin.text.StringsKt.trim((CharSequence) raw).toString();
    }

    public static String concatStrings(String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatThreeStrings(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static JSONObject jsonOfPair(String key, String value) throws JSONException {
        JSONObject obj = new JSONObject();
        // put returns the same object, so put and obj refer to one JSONObject. It throws
        // JSONException for a null key.
        JSONObject put = obj.put(key, value);
        return put;
    }

    public static void showNegativeDialog(String enLabel, String teLabel, AlertDialog.Builder builder, DialogInterface.OnClickListener onClick) {
        // The dialog is shown right after the button is set, so the builder must already hold
        // everything else.
        builder.setNegativeButton(LicenseKt.localized(enLabel, teLabel), onClick).show();
    }

    public static void logWarning(String tag, String prefix, String msg) {
        // Log.w receives msg as its tag and tag followed by prefix as the message text. For
        // example, ("a", "b", "T") logs "ab" under tag "T".
        Log.w(msg, new StringBuilder(tag).append(prefix).toString());
    }

    public static String plusStrings(String a, String b) {
        return a + b;
    }

    public static String joinStrings(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }
}
