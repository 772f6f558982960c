package com.fenviria.switcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part. Starts the servers of stubs/, builds HomeActivity with the intent extras of
 * -Dextras="role=director,lang=en" (true/false as booleans) under Robolectric, runs the main looper for -Dseconds (default 3) on each screen,
 * prints the texts it shows, writes a PNG of its window to target/start-N-Name.png and follows the activity it starts.
 * As the host it grants the permissions a screen asks for, opens web links the way a browser would (a redirect to the
 * app's own scheme comes back to the app) and, where a screen starts nothing, taps the next text of
 * -Dtaps="Sign in with Google;..." as a user would. With -Demulator=true the host reports itself as Android's emulator
 * (Build.HARDWARE "ranchu"), as the device of an instrumented test run would; -Dqualifiers="w1280dp-h800dp-land" gives
 * the host's screen (Robolectric's qualifiers; default a small phone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    @Test
    public void start() throws Exception {
        Stubs.startServers();
        if (Boolean.getBoolean("emulator")) ShadowBuild.setHardware("ranchu");
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value)); // testEnforce=true
            else intent.putExtra(key, value);
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "3"));
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").split(";")));
        taps.removeIf(String::isEmpty);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        for (int n = 0; controller != null && n < 10; n++) {
            Activity activity = controller.get();
            idle(seconds);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                idle(1);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(root);
            write(root, new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // the host answered a screen's permission request above: its intent is no screen to follow
            while (next != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) next = shadowOf(activity).getNextStartedActivity();
            boolean tapped = false;
            if (next == null && !taps.isEmpty()) {
                if (!tap(root, taps.get(0))) {
                    System.out.println("nothing to tap: " + taps.get(0));
                    break;
                }
                System.out.println("tapped " + taps.remove(0));
                tapped = true;
                idle(1);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null
                    && next.getData().getScheme().startsWith("http")) {
                HttpURLConnection page = (HttpURLConnection) new URL(next.getData().toString()).openConnection();
                page.setInstanceFollowRedirects(false);
                String location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
                System.out.println("browser: " + next.getData() + " -> " + location);
                if (location == null) break;
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
            } else if (next != null && next.getComponent() != null) {
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } else if (next != null || asked == null && !tapped) {
                break;
            }
        }
    }

    static void idle(long seconds) throws InterruptedException {
        for (int s = 0; s < seconds * 10; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            // the label's own view, or the card or row around it that takes the tap
            for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
                if (t.isClickable()) return t.performClick();
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void write(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1280, h = root.getHeight() > 0 ? root.getHeight() : 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
