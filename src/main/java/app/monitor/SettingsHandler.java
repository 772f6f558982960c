/*
 * Drives the monitor's settings menu as a chain of callbacks. The branch that opens the menu
 * builds the choice list and hands a kind 0 handler to the choice dialog. Kind 0 either applies a
 * mode or opens a text input dialog whose result goes to kind 1 or kind 2. Each branch reads the
 * activity's link and writes its result both to the shared preferences and to that link. PIN and
 * IP changes close the link's current socket, and a mode change is also sent out on a background
 * thread.
 */
package app.monitor;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import android.view.View;

import com.fenviria.switcher.monitor.MonitorActivity;

import app.director.ui.LayoutCalculator;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

// Settings menu: 0 handles a menu choice, 1 and 3 a new PIN, 2 a new director IP, else opens the menu.
public final class SettingsHandler implements Function1 {
    /**
     * Selects the step; 4, which the settings button in ViewFactory uses, and any other unmatched
     * value open the menu.
     */
    public final int kind;
    public final MonitorActivity activity;

    public SettingsHandler(MonitorActivity monitorActivity, int kind) {
        this.kind = kind;
        this.activity = monitorActivity;
    }

    /**
     * Handler for one settings step, picked by kind. Every branch returns Unit.INSTANCE and needs link to
     * be set.
     */
    @Override
    public final Object invoke(Object object) {
        // Appended when the PIN is empty, so in that case the PIN item has no check mark.
        String empty = "";
        switch (this.kind) {
            case 0: {
                MonitorActivity monitorActivity = this.activity;
                // Index into the list built by the menu branch; unboxing a null choice throws
                // NullPointerException.
                int choice = (Integer) object;
                int slots = MonitorActivity.slots;
                List<String> modes = LayoutCalculator.MODES;
                // The list is the modes followed by PIN, IP and Exit, so with n modes, index n
                // opens the PIN dialog, n + 1 the IP dialog, and n + 2 or higher exits; with 4
                // modes, choice 5 edits the IP.
                if (choice < modes.size()) {
                    String mode = modes.get(choice);
                    // The mode is written to preferences, to the activity and to the link, so all
                    // three agree before anything is sent.
                    monitorActivity.getPrefs().edit().putString("mode", mode).apply();
                    monitorActivity.mode = mode;
                    WifiLinkClient wifiLinkClient = monitorActivity.link;
                    if (wifiLinkClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("link");
                        throw null;
                    }
                    Intrinsics.checkNotNullParameter(mode, "m");
                    wifiLinkClient.kind = mode;
                    DataOutputStream output = wifiLinkClient.output;
                    // With no open output stream the mode is only stored; otherwise the write runs
                    // on a new thread, away from the calling thread.
                    if (output != null) {
                        new Thread(new BackgroundTask(output, mode, 3)).start();
                    }
                } else if (choice == modes.size()) {
                    int bgDeep = UiKit.bgDeep;
                    String title = LicenseKt.localized("Director PIN", "డైరెక్టర్ PIN");
                    WifiLinkClient wifiLinkClient = monitorActivity.link;
                    if (wifiLinkClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("link");
                        throw null;
                    }
                    // The current PIN and "1234" are passed to the dialog, and its result goes to
                    // a kind 1 handler.
                    UiKit.showTextInputDialog(monitorActivity, title, wifiLinkClient.pin, "1234", new SettingsHandler(monitorActivity, 1), 16);
                } else if (choice == modes.size() + 1) {
                    int bgDeep = UiKit.bgDeep;
                    String title = LicenseKt.localized("Director IP (empty = find by itself)", "డైరెక్టర్ IP (ఖాళీ = తానే కనుక్కుంటుంది)");
                    WifiLinkClient wifiLinkClient = monitorActivity.link;
                    if (wifiLinkClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("link");
                        throw null;
                    }
                    String ip = wifiLinkClient.label;
                    // A null label is passed as an empty string, and the result goes to a kind 2
                    // handler.
                    UiKit.showTextInputDialog(monitorActivity, title, ip == null ? "" : ip, "192.168.43.1", new SettingsHandler(monitorActivity, 2), 16);
                } else {
                    // Any index past the IP item, which is the Exit entry, closes the activity.
                    monitorActivity.finish();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String pin = (String) object;
                int slots = MonitorActivity.slots;
                Intrinsics.checkNotNullParameter(pin, "p");
                MonitorActivity monitorActivity = this.activity;
                // The PIN is stored exactly as typed, including an empty string.
                monitorActivity.getPrefs().edit().putString("pin", pin).apply();
                WifiLinkClient wifiLinkClient = monitorActivity.link;
                if (wifiLinkClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                wifiLinkClient.pin = pin;
                wifiLinkClient.pinRejected = false;
                try {
                    // Closing the socket ends the connection opened with the old PIN; a null
                    // socket means there is nothing to close, and close errors are ignored.
                    Socket socket = wifiLinkClient.socket;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception exception) {
                    // ignore close failures
                }
                return Unit.INSTANCE;
            }
            case 2: {
                MonitorActivity monitorActivity = this.activity;
                String ip = (String) object;
                int slots = MonitorActivity.slots;
                Intrinsics.checkNotNullParameter(ip, "ip");
                // The raw text is saved whether blank or not; only the link's label is normalised
                // below.
                monitorActivity.getPrefs().edit().putString("ip", ip).apply();
                WifiLinkClient wifiLinkClient = monitorActivity.link;
                if (wifiLinkClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                // When StringsKt.isBlank accepts the input, label becomes null, which the menu shows as "find
                // by itself".
                wifiLinkClient.label = StringsKt.isBlank(ip) ? null : ip;
                // This reads the same link field again, so it is the link whose label was just
                // set.
                WifiLinkClient current = monitorActivity.link;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                try {
                    // Closing the socket drops the current connection after the address changes,
                    // and close errors are ignored.
                    Socket socket = current.socket;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception exception) {
                    // ignore close failures
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // Same steps as kind 1: the PIN is stored, pinRejected is reset and the socket is
                // closed.
                String pin = (String) object;
                int slots = MonitorActivity.slots;
                Intrinsics.checkNotNullParameter(pin, "p");
                MonitorActivity monitorActivity = this.activity;
                monitorActivity.getPrefs().edit().putString("pin", pin).apply();
                WifiLinkClient wifiLinkClient = monitorActivity.link;
                if (wifiLinkClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                wifiLinkClient.pin = pin;
                wifiLinkClient.pinRejected = false;
                try {
                    Socket socket = wifiLinkClient.socket;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception exception) {
                    // ignore close failures
                }
                return Unit.INSTANCE;
            }
            default: {
                MonitorActivity monitorActivity = this.activity;
                View view = (View) object;
                int slots = MonitorActivity.slots;
                Intrinsics.checkNotNullParameter(view, "it");
                monitorActivity.getClass();
                Iterable<String> modes = LayoutCalculator.MODES;
                // collectionSizeOrDefault sizes the list to the collection's size, or to 10 for a
                // plain Iterable.
                ArrayList<String> items = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(modes, 10));
                for (String mode : modes) {
                    // The current mode gets a check mark prefix; other modes get spaces in its
                    // place.
                    String check = Intrinsics.areEqual(mode, monitorActivity.mode) ? "\u2713 " : "    ";
                    // The switch on hashCode is confirmed with equals, which matches the three
                    // named modes; any other mode, or a string that only shares a hash, gets the
                    // 16:9 Program label.
                    int hashCode = mode.hashCode();
                    String label;
                    if (hashCode != -1984141450) {
                        if (hashCode != 104256825) {
                            if (hashCode == 113318569 && mode.equals("words")) {
                                label = LicenseKt.localized("\ud83d\udcd6 Words only (hall TV / projector)", "\ud83d\udcd6 \u0c2e\u0c3e\u0c1f\u0c32\u0c41 \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 (\u0c39\u0c3e\u0c32\u0c4d TV / \u0c2a\u0c4d\u0c30\u0c4a\u0c1c\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d)");
                            } else {
                                label = LicenseKt.localized("\ud83d\udcfa 16:9 Program", "\ud83d\udcfa 16:9 Program");
                            }
                        } else if (mode.equals("multi")) {
                            label = LicenseKt.localized("\ud83d\udda5 Operator multiview", "\ud83d\udda5 \u0c06\u0c2a\u0c30\u0c47\u0c1f\u0c30\u0c4d \u0c2e\u0c32\u0c4d\u0c1f\u0c40\u0c35\u0c4d\u0c2f\u0c42");
                        } else {
                            label = LicenseKt.localized("\ud83d\udcfa 16:9 Program", "\ud83d\udcfa 16:9 Program");
                        }
                    } else if (mode.equals("vertical")) {
                        label = LicenseKt.localized("\ud83d\udcf1 9:16 Reels picture", "\ud83d\udcf1 9:16 \u0c30\u0c40\u0c32\u0c4d\u0c38\u0c4d \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02");
                    } else {
                        label = LicenseKt.localized("\ud83d\udcfa 16:9 Program", "\ud83d\udcfa 16:9 Program");
                    }
                    // concat keeps the check or padding prefix in front of the localized label.
                    items.add(check.concat(label));
                }
                WifiLinkClient wifiLinkClient = monitorActivity.link;
                if (wifiLinkClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                // The check mark is added only when the PIN is non-empty; pin must not be null, or
                // length() throws.
                String pinItem = "\ud83d\udd22 PIN".concat(wifiLinkClient.pin.length() > 0 ? " \u2713" : empty);
                String ipLabel = LicenseKt.localized("Director IP: ", "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d IP: ");
                WifiLinkClient current = monitorActivity.link;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("link");
                    throw null;
                }
                String ip = current.label;
                // The fixed items follow the modes in the order PIN, Director IP, Exit, which is
                // the order that kind 0 relies on when it maps an index.
                List<String> extraItems = CollectionsKt.listOf(new String[]{pinItem,
                        TextHelpers.joinStrings("\ud83c\udf10 ", ipLabel,
                                ip == null
                                        ? LicenseKt.localized("find by itself", "\u0c24\u0c3e\u0c28\u0c47 \u0c15\u0c28\u0c41\u0c15\u0c4d\u0c15\u0c41\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f")
                                        : ip),
                        "\u21a9 ".concat(LicenseKt.localized("Exit", "\u0c2c\u0c2f\u0c1f\u0c15\u0c41"))});
                int bgDeep = UiKit.bgDeep;
                // The choice handler is kind 0 and receives the index picked from the modes
                // followed by the fixed items.
                UiKit.showChoiceDialog(monitorActivity,
                        "\ud83d\udda5 ".concat(LicenseKt.localized("This screen shows", "\u0c08 \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d\u200c\u0c32\u0c4b")),
                        kotlin.collections.CollectionsKt.plus(items, extraItems), new SettingsHandler(monitorActivity, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
