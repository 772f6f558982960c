/*
 * Acts as the start screen. It picks the device's role (director, camera or monitor), sends users
 * without a stored session to onboarding, and asks for runtime permissions before starting a role.
 * `onCreate` runs these steps in order: it applies the saved or requested language, may redirect
 * to AccountActivity and finish, then builds the layout and starts a one-time license thread. It
 * then routes by the `role` extra, and without one it brings an already running director or camera
 * session back to the front. `onResume` rebuilds the layout, caches the active plan, and, at most
 * every 12 hours, starts a background check for installs that are not from the Play Store.
 */
package com.fenviria.switcher;

import app.account.ActionClickListener;
import app.account.HomeAction;
import app.account.HomeClickListener;
import app.account.LicenseKt;
import app.account.TaskRunner;
import app.account.TextHelpers;
import app.account.UiKit;

import app.api.Plan;
import app.api.SessionManager;

import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;
import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public final class HomeActivity extends Activity {
    /**
     * Holds the role activity waiting on a permission request. `onRequestPermissionsResult`
     * launches it and then clears it.
     */
    public Class pendingActivity;
    /**
     * False until the first resume, because `onCreate` has already built the layout and the first
     * `onResume` must not build it twice.
     */
    public boolean wasResumed;

    /**
     * Rebuilt on every resume after the first, so the account label and language reflect changes
     * made in other screens.
     */
    public final void buildLayout() {
        LinearLayout root = UiKit.createVerticalLayout(this, 17);
        root.setBackgroundColor(UiKit.bgDeep);
        root.setPadding(UiKit.dpToPx(this, 24), UiKit.dpToPx(this, 12), UiKit.dpToPx(this, 24), UiKit.dpToPx(this, 12));
        ViewGroup topWrap = UiKit.createHorizontalLayout(this, 16);
        // Zero width with weight 1 lets the title take all space the three buttons leave. The
        // value -2 is `WRAP_CONTENT`.
        topWrap.addView(UiKit.createTextView(this, "GLOW CAST Switcher", 24.0f, UiKit.accent, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        Plan currentPlan = LicenseKt.loadPlan(this);
        // The label has three cases. A stored church id shows the plan code. Otherwise a stored
        // refresh token shows "Account". Otherwise it shows "Sign in".
        String accText = LicenseKt.getChurchId(this) != null ? "\uD83D\uDC64 " + currentPlan.code : (SessionManager.INSTANCE.readEncrypted(this, "refresh") != null ? "\uD83D\uDC64 " + LicenseKt.localized("Account", "ఖాతా") : "\uD83D\uDC64 " + LicenseKt.localized("Sign in", "సైన్ ఇన్"));
        topWrap.addView(UiKit.createButtonDefaults(this, accText, UiKit.bgCard, 0, 13.0f, new HomeClickListener(this, 0), 8));
        topWrap.addView(UiKit.createButtonDefaults(this, LicenseKt.localized("❓ Help", "❓ సహాయం"), UiKit.bgCard, 0, 13.0f, new HomeClickListener(this, 1), 8));
        topWrap.addView(UiKit.createButtonDefaults(this, LicenseKt.useTelugu ? "English" : "తెలుగు", UiKit.bgCard, 0, 13.0f, new HomeClickListener(this, 2), 8));
        root.addView(topWrap, UiKit.layoutParams(-1, -2));
        root.addView(UiKit.createTextViewDefaults(this, LicenseKt.localized("Mobile multi-camera live production", "మొబైల్ మల్టీ-కెమెరా లైవ్ ప్రొడక్షన్"), 14.0f, UiKit.textMuted, 16), UiKit.layoutParams(-1, -2));
        ViewGroup cards = UiKit.createHorizontalLayout(this, 17);
        LinearLayout directorCard = createModeCard(LicenseKt.localized("🎬  DIRECTOR", "🎬  డైరెక్టర్"), LicenseKt.localized("Main phone: switch cameras,\nmix audio, go live, record", "ముఖ్య ఫోన్: కెమెరాలు మార్చడం,\nఆడియో, లైవ్, రికార్డింగ్"), new HomeAction(this, 0));
        // Each card uses zero width with weight 1, so the three cards share the row equally at a
        // fixed height of 118 dp.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, UiKit.dpToPx(this, 118), 1.0f);
        layoutParams1.rightMargin = UiKit.dpToPx(this, 10);
        cards.addView(directorCard, layoutParams1);
        LinearLayout cameraCard = createModeCard(LicenseKt.localized("📷  CAMERA", "📷  కెమెరా"), LicenseKt.localized("This phone is one camera angle.\nIt connects to the Director by itself.", "ఈ ఫోన్ ఒక కెమెరా యాంగిల్.\nడైరెక్టర్\u200cకి తానే కనెక్ట్ అవుతుంది."), new HomeAction(this, 1));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, UiKit.dpToPx(this, 118), 1.0f);
        layoutParams2.leftMargin = UiKit.dpToPx(this, 10);
        cards.addView(cameraCard, layoutParams2);
        LinearLayout monitorCard = createModeCard(LicenseKt.localized("🖥  MONITOR", "🖥  మానిటర్"), LicenseKt.localized("Second screen over Wi-Fi:\nProgram · 9:16 · multiview · words", "Wi-Fi తో రెండో స్క్రీన్:\nProgram · 9:16 · మల్టీవ్యూ · మాటలు"), new HomeAction(this, 2));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, UiKit.dpToPx(this, 118), 1.0f);
        layoutParams3.leftMargin = UiKit.dpToPx(this, 20);
        cards.addView(monitorCard, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = UiKit.layoutParams(-1, -2);
        layoutParams4.topMargin = UiKit.dpToPx(this, 16);
        root.addView(cards, layoutParams4);
        TextView hintView = UiKit.createTextViewDefaults(this, LicenseKt.localized("All phones on the same Wi-Fi — or turn on the Director phone's hotspot and join it from the cameras.", "అన్ని ఫోన్లు ఒకే Wi-Fi లో ఉండాలి — లేదా డైరెక్టర్ ఫోన్ hotspot ఆన్ చేసి, కెమెరా ఫోన్లను దానికి కనెక్ట్ చేయండి."), 12.0f, UiKit.textMuted, 16);
        hintView.setGravity(17);
        LinearLayout.LayoutParams layoutParams5 = UiKit.layoutParams(-1, -2);
        layoutParams5.topMargin = UiKit.dpToPx(this, 16);
        root.addView(hintView, layoutParams5);
        String localized = LicenseKt.localized("Same app on every phone · version ", "అన్ని ఫోన్లలో ఇదే యాప్ · వెర్షన్ ");
        String versionName = "";
        try {
            // If the lookup throws, `versionName` stays at its initial value and the footer shows
            // the label alone.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {}
        String ver = TextHelpers.concatStrings(localized, versionName);
        TextView versionView = UiKit.createTextViewDefaults(this, ver, 11.0f, UiKit.textMuted, 16);
        versionView.setGravity(17);
        LinearLayout.LayoutParams layoutParams6 = UiKit.layoutParams(-1, -2);
        layoutParams6.topMargin = UiKit.dpToPx(this, 6);
        root.addView(versionView, layoutParams6);
        UiKit.applyInsetPadding(root);
        setContentView(root);
    }

    public final LinearLayout createModeCard(String title, String subtitle, Function0 action) {
        LinearLayout card = UiKit.createVerticalLayout(this, 17);
        card.setBackground(UiKit.roundedBackground(UiKit.bgPanel, 16.0f, this, UiKit.accent, 1.5f));
        card.setClickable(true);
        card.setOnClickListener(new ActionClickListener(action, 0));
        TextView titleView = UiKit.createTextView(this, title, 20.0f, UiKit.textPrimary, true);
        titleView.setGravity(17);
        card.addView(titleView);
        TextView subtitleView = UiKit.createTextViewDefaults(this, subtitle, 13.0f, UiKit.textMuted, 16);
        subtitleView.setGravity(17);
        subtitleView.setPadding(0, UiKit.dpToPx(this, 8), 0, 0);
        card.addView(subtitleView);
        return card;
    }

    public final void launchWithPermissions(Class activityClass) {
        // Value 0 is `PERMISSION_GRANTED`, so the list holds only permissions not yet granted.
        ArrayList<String> missing = new ArrayList<>();
        if (checkSelfPermission("android.permission.CAMERA") != 0) {
            missing.add("android.permission.CAMERA");
        }
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            missing.add("android.permission.RECORD_AUDIO");
        }
        // Notification permission is asked only once
        if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0
                && !getSharedPreferences("app", 0).getBoolean("askedNotif", false)) {
            missing.add("android.permission.POST_NOTIFICATIONS");
            // The flag is saved when the request is made, not when it is answered. A denied
            // notification permission is therefore never requested again, and later launches are
            // not blocked by it.
            getSharedPreferences("app", 0).edit().putBoolean("askedNotif", true).apply();
        }
        if (!missing.isEmpty()) {
            // The launch is deferred. It resumes in `onRequestPermissionsResult`, which reads this
            // field.
            this.pendingActivity = activityClass;
            requestPermissions(missing.toArray(new String[0]), 1);
            return;
        }
        Intent intent = new Intent(this, activityClass);
        // The home screen's extras, such as `role` or test keys, are forwarded so the role
        // activity receives the same launch parameters.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * If both flags are set, the director takes priority. If neither is set, nothing is started
     * and the home screen stays.
     */
    public final void returnToActiveRole() {
        Class target;
        if (DirectorActivity.isActive) {
            target = DirectorActivity.class;
        } else {
            if (!CameraActivity.running) {
                return;
            }
            target = CameraActivity.class;
        }
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(new Intent(this, target).addFlags(537001984));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences prefs = getSharedPreferences("app", 0);
        // The saved choice defaults to Telugu. A `lang` extra overrides it and is persisted, where
        // "te" selects Telugu and any other value selects English.
        LicenseKt.useTelugu = prefs.getBoolean("telugu", true);
        String lang = getIntent().getStringExtra("lang");
        if (lang != null) {
            LicenseKt.useTelugu = lang.equals("te");
            prefs.edit().putBoolean("telugu", LicenseKt.useTelugu).apply();
        }
        if (getIntent().getBooleanExtra("testEnforce", false)) {
            // Setting `logEnabled` makes `onResume` load the real plan and log it, instead of
            // treating the plan as unlimited.
            LicenseKt.logEnabled = true;
        }
        // The home screen is shown only when a refresh token is stored and the user is either
        // onboarded or has a church id. Every other case goes through the redirect check below.
        if (!(SessionManager.INSTANCE.readEncrypted(this, "refresh") != null && (prefs.getBoolean("onboarded", false) || getSharedPreferences("gc_license", 0).getString("church_id", null) != null))) {
            Intent intent = getIntent();
            String role = intent == null ? null : intent.getStringExtra("role");
            // A role launch on an emulator skips onboarding
            boolean emulatorLaunch = false;
            if (role != null) {
                String hardware = Build.HARDWARE;
                emulatorLaunch = "ranchu".equals(hardware) || "goldfish".equals(hardware)
                        || StringsKt.startsWith(Build.FINGERPRINT, "generic", false)
                        || StringsKt.contains(Build.PRODUCT, "sdk_gphone", false);
            }
            // The redirect is skipped for a role launch on an emulator, or while a director or
            // camera session is running, so an active session is not cut off by onboarding.
            if (!emulatorLaunch && !DirectorActivity.isActive && !CameraActivity.running) {
                startActivity(new Intent(this, AccountActivity.class).putExtra("onboard", true));
                // Finishing removes the home screen from the back stack, so returning from
                // onboarding does not land here.
                finish();
                return;
            }
        }
        UiKit.enableFullscreen(this);
        buildLayout();
        HomeAction homeAction = new HomeAction(this, 3);
        if (!LicenseKt.licenseLoaded && getSharedPreferences("gc_license", 0).getString("church_id", null) != null) {
            // The flag is set before the thread starts, so later creations of this activity in the
            // same process do not start another license thread. The daemon thread does not keep
            // the process alive.
            LicenseKt.licenseLoaded = true;
            Context context = getApplicationContext();
            Thread thread = new Thread(new TaskRunner(context, homeAction, 28), "gc-license");
            thread.setDaemon(true);
            thread.start();
        }
        String role2 = getIntent().getStringExtra("role");
        if (role2 != null) {
            // A string switch compares the hash first and then confirms with `equals`. An unknown
            // role falls through to `returnToActiveRole`.
            switch (role2.hashCode()) {
                case -1367751899:
                    if (role2.equals("camera")) {
                        launchWithPermissions(CameraActivity.class);
                        return;
                    }
                    break;
                case 1236319578:
                    if (role2.equals("monitor")) {
                        // The monitor role starts directly, with no permission check, and gets the
                        // same forwarded extras.
                        Intent monitorIntent = new Intent(this, MonitorActivity.class);
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            monitorIntent.putExtras(extras);
                        }
                        startActivity(monitorIntent);
                        return;
                    }
                    break;
                case 246043532:
                    if (role2.equals("director")) {
                        launchWithPermissions(DirectorActivity.class);
                        return;
                    }
                    break;
            }
        }
        returnToActiveRole();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent does not repeat role routing. It only brings a running director or camera
        // session to the front.
        returnToActiveRole();
    }

    @Override
    public final void onRequestPermissionsResult(int n, String[] permissions, int[] grantResults) {
        Class activityClass = this.pendingActivity;
        // A null value means no role launch is pending, so results that arrive without one are
        // ignored.
        if (activityClass == null) {
            return;
        }
        // Cleared before launching, so a second callback cannot start the activity again.
        this.pendingActivity = null;
        // The callback's arrays are ignored. The permission state is checked again directly, which
        // also covers permissions granted earlier.
        boolean cameraGranted = checkSelfPermission("android.permission.CAMERA") == 0;
        boolean micGranted = checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
        // A camera role cannot start without camera access. In that case the toast shows with
        // duration 1, which is `LENGTH_LONG`, and nothing is launched.
        if (activityClass.equals(CameraActivity.class) && !cameraGranted) {
            Toast.makeText(this, LicenseKt.localized("Camera permission is needed", "కెమెరా అనుమతి కావాలి"), 1).show();
            return;
        }
        // The director still starts without the microphone, but only after a warning toast.
        if (activityClass.equals(DirectorActivity.class) && !micGranted) {
            Toast.makeText(this, LicenseKt.localized("Without the microphone permission the stream has no sound", "మైక్ అనుమతి లేకపోతే లైవ్\u200cలో సౌండ్ ఉండదు"), 1).show();
        }
        Intent intent = new Intent(this, activityClass);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (wasResumed) {
            buildLayout();
        }
        wasResumed = true;
        // Plan limits apply only when `logEnabled` was set by a `testEnforce` launch. Otherwise
        // the cached plan is `UNLIMITED`.
        Plan plan = LicenseKt.logEnabled ? LicenseKt.loadPlan(this) : Plan.UNLIMITED;
        LicenseKt.cachedPlan = plan;
        if (LicenseKt.logEnabled) {
            Log.i("FenviRia", "CI: plan " + plan.code + " enforced");
        }
        if (!DirectorActivity.isActive && !CameraActivity.running) {
            boolean fromPlayStore = false;
            try {
                PackageManager packageManager = getPackageManager();
                // API 30 and above reads the installer from the install source info, while older
                // versions use the older installer query. Any exception leaves `fromPlayStore`
                // false, so the check still runs.
                fromPlayStore = "com.android.vending".equals(Build.VERSION.SDK_INT >= 30
                        ? packageManager.getInstallSourceInfo(getPackageName()).getInstallingPackageName()
                        : packageManager.getInstallerPackageName(getPackageName()));
            } catch (Exception ignored) {}
            if (!fromPlayStore) {
                // Test launches carry a "role" extra or extras starting with "test"
                boolean testLaunch = false;
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        if (keys != null) {
                            for (String key : keys) {
                                // A single key starting with "test", or the `role` key, marks the
                                // launch as a test launch and suppresses the update check.
                                if (StringsKt.startsWith(key, "test", false) || key.equals("role")) {
                                    testLaunch = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!testLaunch) {
                    SharedPreferences sharedPreferences = getSharedPreferences("app", 0);
                    long currentTimeMillis = System.currentTimeMillis();
                    // At most once every 12 hours
                    if (currentTimeMillis - sharedPreferences.getLong("updAt", 0L) >= 43200000L) {
                        // The timestamp is written before the thread starts, so a check that fails
                        // or is still running does not trigger another one within 12 hours.
                        sharedPreferences.edit().putLong("updAt", currentTimeMillis).apply();
                        new Thread(new TaskRunner(sharedPreferences, this, 0)).start();
                    }
                }
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again only when focus comes back, for example after the system
        // permission dialog closes.
        if (hasFocus) {
            UiKit.enableFullscreen(this);
        }
    }
}
