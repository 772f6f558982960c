/*
 * Checks the click listener on a URL field: it steps the trailing loopback output letter from A to
 * J and wraps back to A, and it leaves a URL without that suffix as it is.
 */
package app.director.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetUrlClickListenerTest {
    /**
     * Runs one click through a fresh field and returns the text the listener left in it.
     */
    private static String click(String url, int preset) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(url);
        new PresetUrlClickListener(field, preset).onClick(field);
        return field.getText().toString();
    }

    @Test
    public void loopbackOutputLetterCyclesAThroughJ() {
        assertEquals("http://127.0.0.1:8787/output/A", click("", 3));
        // A lowercase c is accepted and the following letter is written in upper case, and J wraps
        // to A.
        assertEquals("http://127.0.0.1:8787/output/D", click("http://127.0.0.1:8787/output/c", 4));
        assertEquals("http://127.0.0.1:8787/output/A", click("http://127.0.0.1:8787/output/J", 4));
        // no /output/<letter> at the end: unchanged
        assertEquals("rtmp://example/live", click("rtmp://example/live", 4));
    }
}
