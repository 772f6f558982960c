/*
 * Receives the result of evaluated JavaScript, trims double quotes from both ends and hands the
 * text to the owner, with null turned into an empty string.
 */
package app.director.ui;

/** Passes the evaluated script result, without surrounding quotes, to the owner. */
public final class JsValueCallback implements android.webkit.ValueCallback {
    public final app.director.ui.StatusMessenger owner;

    public JsValueCallback(final app.director.ui.StatusMessenger owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(final Object s) {
        final String str = (String) s;
        String text;
        if (str == null || (text = kotlin.text.StringsKt.trim(str, '"')) == null) {
            text = "";
        }
        this.owner.invoke(text);
    }
}
