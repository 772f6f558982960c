/*
 * Builds the account screen: sign-in, church registration and this tablet's license status.
 * onCreate sets the language, decides whether onboarding applies, builds a fixed header and a
 * scrollable body, and then hands the launch intent to handleIntent. Each screen empties the
 * shared body layout and refills it with the helper methods at the end of the class. Network work
 * runs on a daemon thread through runInBackground, and its result comes back to a numbered
 * ActionHandler. The static helpers turn country codes, server error codes, plans and roles into
 * display text, using LicenseKt.localized with an English and a second-language variant.
 */
package com.fenviria.switcher;

import app.account.AccountAction;
import app.account.ActionHandler;
import app.account.BackgroundTask;
import app.account.ButtonClickListener;
import app.account.DispatchTask;
import app.account.LicenseKt;
import app.account.ActionHandler2;
import app.account.TextHelpers;
import app.account.UiKit;
import app.account.ValueFormatter;
import app.api.Plan;
import app.api.SessionManager;
import app.audio.CountryUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

public final class AccountActivity extends Activity {

    public static final int ZERO_VALUE = 0;

    /** Content area below the header; rebuilt for every screen. */
    public LinearLayout body;
    public String pendingText;
    public String pendingCode;
    public long lastHiddenAt;
    public boolean onboardingNeeded;
    public boolean resumeEnabled = true;
    /** When a new SMS code may be asked for (ms); 0 until the server says. */
    public long resendAt;

    /** International dialling prefix for a two-letter country code; "+" when unknown. */
    public static String countryDialCode(String country) {
        // The code is upper-cased with Locale.ROOT, so "in" and "IN" both give "+91", and the
        // result does not depend on the device locale. A null country throws NullPointerException.
        // "CA" and "US" both map to "+1". Any code not listed, such as "JP", gets the bare "+",
        // which the user can complete by hand.
        switch (country.toUpperCase(Locale.ROOT)) {
            case "AE": return "+971";
            case "AU": return "+61";
            case "BH": return "+973";
            case "CA": return "+1";
            case "DE": return "+49";
            case "FR": return "+33";
            case "GB": return "+44";
            case "IN": return "+91";
            case "KE": return "+254";
            case "KW": return "+965";
            case "LK": return "+94";
            case "MY": return "+60";
            case "NG": return "+234";
            case "NP": return "+977";
            case "NZ": return "+64";
            case "OM": return "+968";
            case "QA": return "+974";
            case "SA": return "+966";
            case "SG": return "+65";
            case "US": return "+1";
            case "ZA": return "+27";
            default: return "+";
        }
    }

    /** The server's error codes as sentences in the chosen language; unknown codes pass through. */
    public static String localizeError(String c) {
        // Switching on a null code throws NullPointerException, so callers must pass a non-null
        // string. Several codes share one sentence: "offline" and the three gateway codes 502, 503
        // and 504 all give the busy-server text, and "no_code" and "expired" both give the
        // expired-code text. Any code not listed is returned unchanged, so a new server code such
        // as "http_500" appears to the user in its raw form.
        switch (c) {
            case "offline":
            case "http_502": case "http_503": case "http_504":
                return LicenseKt.localized("No internet or the server is busy. Try again.",
                        "\u0c07\u0c02\u0c1f\u0c30\u0c4d\u0c28\u0c46\u0c1f\u0c4d \u0c32\u0c47\u0c26\u0c41 \u0c32\u0c47\u0c26\u0c3e \u0c38\u0c30\u0c4d\u0c35\u0c30\u0c4d \u0c2c\u0c3f\u0c1c\u0c40. \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f.");
            case "too_many_churches":
                return LicenseKt.localized(
                        "You already own the most churches allowed",
                        "\u0c05\u0c28\u0c41\u0c2e\u0c24\u0c3f\u0c02\u0c1a\u0c3f\u0c28 \u0c17\u0c30\u0c3f\u0c37\u0c4d\u0c20 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f\u0c32\u0c41 \u0c2e\u0c40\u0c15\u0c41 \u0c09\u0c28\u0c4d\u0c28\u0c3e\u0c2f\u0c3f");
            case "bad_phone":
                return LicenseKt.localized(
                        "Enter the number with the country code, e.g. +91 98765 43210",
                        "\u0c26\u0c47\u0c36\u0c02 \u0c15\u0c4b\u0c21\u0c4d\u200c\u0c24\u0c4b \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f, \u0c09\u0c26\u0c3e: +91 98765 43210");
            case "bad_whatsapp":
                return LicenseKt.localized(
                        "Enter the WhatsApp number with the country code, e.g. +91 98765 43210",
                        "WhatsApp \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c26\u0c47\u0c36\u0c02 \u0c15\u0c4b\u0c21\u0c4d\u200c\u0c24\u0c4b \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f, \u0c09\u0c26\u0c3e: +91 98765 43210");
            case "bad_email":
                return LicenseKt.localized("Enter a valid e-mail address",
                        "\u0c38\u0c30\u0c48\u0c28 \u0c08\u0c2e\u0c46\u0c2f\u0c3f\u0c32\u0c4d \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f");
            case "bad_name":
                return LicenseKt.localized("Enter the church name",
                        "\u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2a\u0c47\u0c30\u0c41 \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f");
            case "own_referral":
                return LicenseKt.localized("You cannot use your own church's code",
                        "\u0c2e\u0c40 \u0c38\u0c4a\u0c02\u0c24 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c15\u0c4b\u0c21\u0c4d \u0c35\u0c3e\u0c21\u0c32\u0c47\u0c30\u0c41");
            case "bad_referral":
                return LicenseKt.localized("This referral code does not exist",
                        "\u0c08 \u0c30\u0c46\u0c2b\u0c30\u0c32\u0c4d \u0c15\u0c4b\u0c21\u0c4d \u0c32\u0c47\u0c26\u0c41");
            case "resend_wait":
                return LicenseKt.localized("Wait a few seconds before asking again",
                        "\u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c05\u0c21\u0c17\u0c21\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c41 \u0c06\u0c17\u0c02\u0c21\u0c3f");
            case "no_code":
            case "expired":
                return LicenseKt.localized("The code expired. Ask for a new one.",
                        "\u0c15\u0c4b\u0c21\u0c4d \u0c17\u0c21\u0c41\u0c35\u0c41 \u0c2e\u0c41\u0c17\u0c3f\u0c38\u0c3f\u0c02\u0c26\u0c3f. \u0c15\u0c4a\u0c24\u0c4d\u0c24\u0c26\u0c3f \u0c05\u0c21\u0c17\u0c02\u0c21\u0c3f.");
            case "wrong_code":
                return LicenseKt.localized("That code is not right",
                        "\u0c15\u0c4b\u0c21\u0c4d \u0c38\u0c30\u0c48\u0c28\u0c26\u0c3f \u0c15\u0c3e\u0c26\u0c41");
            case "locked":
                return LicenseKt.localized("Too many wrong tries. Ask for a new code.",
                        "\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c2a\u0c4d\u0c2a\u0c41 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3e\u0c32\u0c41. \u0c15\u0c4a\u0c24\u0c4d\u0c24 \u0c15\u0c4b\u0c21\u0c4d \u0c05\u0c21\u0c17\u0c02\u0c21\u0c3f.");
            case "too_many_moves":
                return LicenseKt.localized(
                        "The Director moved 3 times this month. Ask support to approve.",
                        "\u0c08 \u0c28\u0c46\u0c32\u0c32\u0c4b \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d 3 \u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41 \u0c2e\u0c3e\u0c30\u0c3f\u0c02\u0c26\u0c3f. \u0c38\u0c2a\u0c4b\u0c30\u0c4d\u0c1f\u0c4d \u0c06\u0c2e\u0c4b\u0c26\u0c02 \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f.");
            case "too_many":
                return LicenseKt.localized("Too many codes. Try again later.",
                        "\u0c1a\u0c3e\u0c32\u0c3e \u0c15\u0c4b\u0c21\u0c4d\u200c\u0c32\u0c41 \u0c05\u0c21\u0c3f\u0c17\u0c3e\u0c30\u0c41. \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f.");
            case "phone_in_use":
                return LicenseKt.localized("This number belongs to another account",
                        "\u0c08 \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c35\u0c47\u0c30\u0c47 \u0c05\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c26\u0c3f");
            case "device_in_use":
                return LicenseKt.localized("This tablet is another church's Director",
                        "\u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c35\u0c47\u0c30\u0c47 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f\u0c15\u0c3f \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d");
            case "not_registered":
                return LicenseKt.localized("This tablet is not the church's Director",
                        "\u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c15\u0c3e\u0c26\u0c41");
            // Gives the same sentence as "not_registered".
            case "device_inactive":
                return LicenseKt.localized("This tablet is not the church's Director",
                        "\u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c15\u0c3e\u0c26\u0c41");
            case "not_found": case "otp_send_failed":
            // The two codes share one case label, and this test picks the sentence:
            // "otp_send_failed" gets the SMS text, and "not_found" gets the plain not-found text.
            return "otp_send_failed".equals(c)
                        ? LicenseKt.localized("Could not send the SMS. Check the number.",
                                "SMS \u0c2a\u0c02\u0c2a\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02. \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f.")
                        : LicenseKt.localized("Not found", "\u0c15\u0c28\u0c2c\u0c21\u0c32\u0c47\u0c26\u0c41");
            case "not_signed_in":
                return LicenseKt.localized("Please sign in again",
                        "\u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f");
            case "forbidden":
                return LicenseKt.localized("Only the owner or an admin can do this",
                        "\u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f \u0c32\u0c47\u0c26\u0c3e \u0c05\u0c21\u0c4d\u0c2e\u0c3f\u0c28\u0c4d \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 \u0c07\u0c26\u0c3f \u0c1a\u0c47\u0c2f\u0c17\u0c32\u0c30\u0c41");
            case "already_member":
                return LicenseKt.localized("Already in the team",
                        "\u0c07\u0c2a\u0c4d\u0c2a\u0c1f\u0c3f\u0c15\u0c47 \u0c1f\u0c40\u0c2e\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c28\u0c4d\u0c28\u0c3e\u0c30\u0c41");
            case "too_many_members":
                return LicenseKt.localized("The team is full (25 people)",
                        "\u0c1f\u0c40\u0c2e\u0c4d \u0c28\u0c3f\u0c02\u0c21\u0c3f\u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f (25 \u0c2e\u0c02\u0c26\u0c3f)");
            case "otp_unavailable":
                return LicenseKt.localized(
                        "SMS verification is not available for this country yet",
                        "\u0c08 \u0c26\u0c47\u0c36\u0c3e\u0c28\u0c3f\u0c15\u0c3f SMS \u0c27\u0c43\u0c35\u0c40\u0c15\u0c30\u0c23 \u0c07\u0c02\u0c15\u0c3e \u0c05\u0c02\u0c26\u0c41\u0c2c\u0c3e\u0c1f\u0c41\u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41");
            case "license_unavailable":
                return LicenseKt.localized("The license service is not ready yet",
                        "\u0c32\u0c48\u0c38\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c38\u0c30\u0c4d\u0c35\u0c40\u0c38\u0c4d \u0c07\u0c02\u0c15\u0c3e \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02\u0c17\u0c3e \u0c32\u0c47\u0c26\u0c41");
            case "no_church":
                return LicenseKt.localized("This tablet is not registered yet",
                        "\u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c07\u0c02\u0c15\u0c3e \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41");
            default: return c;
        }
    }

    /** "Plan: NAME (state) until DATE" for the license status line. */
    public static String planSummary(Plan plan) {
        String state;
        // A null status throws NullPointerException here. The two grace states share one label.
        // Any other status, such as an active paid one, leaves state empty, so no parenthesised
        // part is added.
        switch (plan.status) {
            case "TEMP_GRACE":
            case "GRACE":
                state = LicenseKt.localized("payment pending",
                        "\u0c1a\u0c46\u0c32\u0c4d\u0c32\u0c3f\u0c02\u0c2a\u0c41 \u0c2a\u0c46\u0c02\u0c21\u0c3f\u0c02\u0c17\u0c4d");
                break;
            case "EXPIRED":
                state = LicenseKt.localized("expired",
                        "\u0c17\u0c21\u0c41\u0c35\u0c41 \u0c2e\u0c41\u0c17\u0c3f\u0c38\u0c3f\u0c02\u0c26\u0c3f");
                break;
            case "TRIAL":
                state = LicenseKt.localized("trial", "\u0c1f\u0c4d\u0c30\u0c2f\u0c32\u0c4d");
                break;
            case "SUSPENDED":
                state = LicenseKt.localized("suspended",
                        "\u0c28\u0c3f\u0c32\u0c3f\u0c2a\u0c3f\u0c35\u0c47\u0c2f\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f");
                break;
            default:
                state = "";
                break;
        }
        // expiresAt is read as milliseconds since the epoch, as new Date(long) expects, and is
        // formatted in the device's default locale at MEDIUM length. When it is null the "until"
        // part is left out.
        Number expiresAt = plan.expiresAt;
        String until = "";
        if (expiresAt != null) {
            String text = TextHelpers.concatThreeStrings(LicenseKt.localized(" until ", " "),
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(expiresAt.longValue())),
                    LicenseKt.localized("", " \u0c35\u0c30\u0c15\u0c41"));
            // The null check keeps a null result from concat from reaching the output. until then
            // stays the empty string.
            if (text != null) until = text;
        }
        String prefix = LicenseKt.localized("Plan: ", "\u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d: ");
        String stateText = state.length() > 0 ? TextHelpers.concatThreeStrings(" (", state, ")") : "";
        // For example, name "PRO" with status "TRIAL" and an expiry date gives, in English, "Plan:
        // PRO (trial) until " followed by the formatted date. With an unknown status and no expiry
        // it gives just "Plan: PRO".
        return prefix + plan.code + stateText + until;
    }

    public static String roleLabel(String role) {
        // Only "owner" and "admin" get their own label. Every other value, including unknown
        // roles, is shown as operator. A null role throws NullPointerException.
        if (role.equals("owner")) {
            return LicenseKt.localized("owner", "\u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f");
        }
        if (role.equals("admin")) {
            return LicenseKt.localized("admin", "\u0c05\u0c21\u0c4d\u0c2e\u0c3f\u0c28\u0c4d");
        }
        return LicenseKt.localized("operator", "\u0c06\u0c2a\u0c30\u0c47\u0c1f\u0c30\u0c4d");
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // This must run before any localized call below, so that every label built in this method
        // uses the saved language. Telugu is the default when nothing has been saved.
        LicenseKt.useTelugu = getSharedPreferences("app", MODE_PRIVATE)
                .getBoolean("telugu", true);
        UiKit.enableFullscreen(this);

        // Onboarding when asked for, when there is no session, or when this tablet was never set up.
        onboardingNeeded = getIntent().getBooleanExtra("onboard", false)
                || SessionManager.INSTANCE.readEncrypted(this, "refresh") == null
                || (!getSharedPreferences("app", MODE_PRIVATE).getBoolean("onboarded", false)
                    && getSharedPreferences("gc_license", MODE_PRIVATE)
                           .getString("church_id", null) == null);
        if (onboardingNeeded) Log.i("FenviRia", "CI: onboarding shown");

        LinearLayout root = UiKit.createVerticalLayout(this, 0);
        root.setBackgroundColor(UiKit.bgDeep);
        // The padding is 20 dp left and right and 10 dp top and bottom, converted to pixels for
        // this device.
        root.setPadding(UiKit.dpToPx(this, 20), UiKit.dpToPx(this, 10),
                UiKit.dpToPx(this, 20), UiKit.dpToPx(this, 10));

        ViewGroup headerRow = UiKit.createHorizontalLayout(this, 16);
        // When onboarding, the brand title takes the header's flexible space in place of the back
        // button and the Account title. The weight of 1 with a width of 0 lets the title stretch,
        // so the language button stays at the right edge.
        if (onboardingNeeded) {
            // No back button during onboarding.
            TextView brandTitle = UiKit.createTextView(this, "GLOW CAST Switcher", 22, UiKit.accent, true);
            headerRow.addView(brandTitle, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            headerRow.addView(UiKit.createButtonDefaults(this, "\u2190", UiKit.bgCard,
                    0, 16, new ActionHandler(this, 14), 8));
            TextView title = UiKit.createTextView(this,
                    LicenseKt.localized("\ud83d\udc64  Account", "\ud83d\udc64  \u0c16\u0c3e\u0c24\u0c3e"), 22, UiKit.accent, true);
            title.setPadding(UiKit.dpToPx(this, 12), 0, 0, 0);
            headerRow.addView(title, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Language switch between Telugu and English.
        headerRow.addView(UiKit.createButtonDefaults(this,
                LicenseKt.useTelugu ? "English" : "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", UiKit.bgCard, 0, 13, new ActionHandler(this, 15),
                8));
        // -1 and -2 are the Android values MATCH_PARENT and WRAP_CONTENT: the row is full width
        // and as tall as its content.
        root.addView(headerRow, UiKit.layoutParams(-1, -2));
        if (onboardingNeeded) {
            root.addView(UiKit.createTextViewDefaults(this,
                    LicenseKt.localized("Sign in once to start using the app",
                            "\u0c2f\u0c3e\u0c2a\u0c4d \u0c35\u0c3e\u0c21\u0c1f\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c12\u0c15\u0c4d\u0c15\u0c38\u0c3e\u0c30\u0c3f \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"), 14, UiKit.textMuted,
                    16), UiKit.layoutParams(-1, -2));
        }

        // body must be assigned before handleIntent runs at the end of onCreate, because every
        // screen method writes into it.
        body = UiKit.createVerticalLayout(this, 0);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(body);
        // Height 0 with weight 1 makes the scroll view fill whatever space the header and the
        // onboarding line leave. Long screens then scroll, while the header stays in place.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        UiKit.applyInsetPadding(root);
        setContentView(root);
        // This runs last, once the content view and body exist, because handleIntent immediately
        // clears and fills body.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to this running instance goes through the same dispatch as the
        // launch intent, so a sign-in redirect that arrives later is still handled.
        handleIntent(intent);
    }

    /** During onboarding back closes the app completely. */
    @Override
    public final void onBackPressed() {
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity, so the user cannot get past onboarding by going back.
        if (onboardingNeeded) finishAffinity();
        else super.onBackPressed();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again whenever the window gets focus back, since the system bars
        // can reappear while focus is elsewhere.
        if (hasFocus) UiKit.enableFullscreen(this);
    }

    // -------------------------------------------------------- Flow

    /** Sign-in redirect from the browser, otherwise the normal account screen. */
    public final void handleIntent(Intent intent) {
        // A null intent, or one without data, falls through to the normal account flow.
        Uri uri = intent != null ? intent.getData() : null;
        // Only URIs that start with the app's auth scheme and path count as a sign-in return. Any
        // other data URI is ignored and treated like a normal launch.
        if (uri != null && uri.toString().startsWith("in.fenviria.switcher://auth")) {
            showStatus(LicenseKt.localized("Signing in\u2026",
                    "\u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"));
            // The URI is processed on a background thread, and ActionHandler 16 receives the
            // result. The return keeps refreshOrShowSignIn from also running and replacing the
            // status message.
            runInBackground(new BackgroundTask(this, uri, 0), new ActionHandler(this, 16));
            return;
        }
        refreshOrShowSignIn();
    }

    /** There is a stored refresh token → status from backend; otherwise → sign-in. */
    public final void refreshOrShowSignIn() {
        // This is the same "refresh" token check that onCreate uses for onboarding, so a device
        // with no stored token always ends up on the sign-in screen.
        if (SessionManager.INSTANCE.readEncrypted(this, "refresh") != null) {
            showStatus(LicenseKt.localized("Loading\u2026",
                    "\u0c32\u0c4b\u0c21\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"));
            // While the background account request runs, the body shows only the loading line.
            // ActionHandler 0 receives the result.
            runInBackground(new AccountAction(this, 0), new ActionHandler(this, 0));
            return;
        }
        showSignInScreen();
    }

    // -------------------------------------------------------- Sign-in screen

    public final void showSignInScreen() {
        // The body is emptied first, so this screen always replaces whatever was shown before.
        clearBody();
        // The license status is left out during onboarding, so a first-time user sees only the
        // sign-in content.
        if (!onboardingNeeded) showLicenseStatus();
        addHeading(LicenseKt.localized("Sign in", "\u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d"));
        String explanation = LicenseKt.localized(
                "Every phone and tablet signs in once with Google. The church owner registers the church; the team (camera operators) are invited by the owner and sign in with that Gmail.",
                "\u0c2a\u0c4d\u0c30\u0c24\u0c3f \u0c2b\u0c4b\u0c28\u0c4d, \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c12\u0c15\u0c4d\u0c15\u0c38\u0c3e\u0c30\u0c3f Google \u0c24\u0c4b \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c05\u0c35\u0c4d\u0c35\u0c3e\u0c32\u0c3f. \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f \u0c1a\u0c30\u0c4d\u0c1a\u0c3f\u0c28\u0c3f \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c3e\u0c30\u0c41; \u0c1f\u0c40\u0c2e\u0c4d (\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c06\u0c2a\u0c30\u0c47\u0c1f\u0c30\u0c4d\u0c32\u0c41) \u0c28\u0c3f \u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f \u0c06\u0c39\u0c4d\u0c35\u0c3e\u0c28\u0c3f\u0c38\u0c4d\u0c24\u0c3e\u0c30\u0c41, \u0c35\u0c3e\u0c33\u0c4d\u0c33\u0c41 \u0c06 Gmail \u0c24\u0c4b \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c3e\u0c30\u0c41.");
        addMessage(UiKit.textPrimary, explanation);
        addToBody(UiKit.createButton(this,
                LicenseKt.localized("Sign in with Google", "Google \u0c24\u0c4b \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d"),
                UiKit.accent, 0xFF000000, 16, new ActionHandler(this, 1)));
        addMessage(UiKit.textMuted, LicenseKt.localized(
                "Google opens in the browser and comes back here.",
                "Google \u0c2c\u0c4d\u0c30\u0c4c\u0c1c\u0c30\u0c4d\u200c\u0c32\u0c4b \u0c24\u0c46\u0c30\u0c41\u0c1a\u0c41\u0c15\u0c41\u0c28\u0c3f \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c07\u0c15\u0c4d\u0c15\u0c21\u0c3f\u0c15\u0c47 \u0c35\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f."));
    }

    /** Church registration: name, country, optional referral code. */
    public final void showRegistrationForm() {
        // Unlike showSignInScreen, this method does not clear the body. It appends below whatever
        // is already there, so a caller that wants the form alone must clear the body first.
        addHeading(LicenseKt.localized("Register your church",
                "\u0c2e\u0c40 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f\u0c28\u0c3f \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
        String trialNote = LicenseKt.localized("New churches get every PRO feature free for 14 days.",
                "\u0c15\u0c4a\u0c24\u0c4d\u0c24 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f\u0c32\u0c15\u0c41 14 \u0c30\u0c4b\u0c1c\u0c41\u0c32\u0c41 \u0c05\u0c28\u0c4d\u0c28\u0c3f PRO \u0c2b\u0c40\u0c1a\u0c30\u0c4d\u0c32\u0c41 \u0c09\u0c1a\u0c3f\u0c24\u0c02.");
        addMessage(UiKit.success, trialNote);
        EditText churchName = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, "",
                LicenseKt.localized("Church name", "\u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2a\u0c47\u0c30\u0c41"));
        // Chosen country, updated by the country button.
        Ref.ObjectRef<String> country = new Ref.ObjectRef<>();
        String defaultCountry = CountryUtils.detectCountry(this);
        country.element = defaultCountry;
        Button countryButton = UiKit.createButtonDefaults(this,
                TextHelpers.concatThreeStrings(CountryUtils.flagEmoji(defaultCountry), " ", CountryUtils.countryName(country.element)),
                UiKit.bgCard, 0, 0.0F, new ValueFormatter(1), 24);
        // setOnClickListener replaces any listener set while the button was created, so clicks go
        // to this listener, which shares the country ref and the button.
        countryButton.setOnClickListener(new ButtonClickListener(this, country, countryButton, 0));
        addToBody(countryButton);
        EditText referral = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, "",
                LicenseKt.localized("Referral code (optional)",
                        "\u0c30\u0c46\u0c2b\u0c30\u0c32\u0c4d \u0c15\u0c4b\u0c21\u0c4d (\u0c10\u0c1a\u0c4d\u0c1b\u0c3f\u0c15\u0c02)"));
        addToBody(UiKit.createButtonDefaults(this,
                LicenseKt.localized("Register and use this tablet as Director",
                        "\u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c38\u0c3f \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c28\u0c41 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c17\u0c3e \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41"),
                UiKit.accent, 0xFF000000, 0.0F, new ActionHandler2(this, churchName, country, referral), 16));
    }

    /** Director / plan state of this tablet. */
    public final void showLicenseStatus() {
        addHeading(LicenseKt.localized("This tablet", "\u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d"));
        Plan plan = LicenseKt.loadPlan(this);
        String churchId = LicenseKt.getChurchId(this);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Without a saved church id the tablet is shown as not yet a Director. The problem flag
        // and the plan details are not read in that case.
        if (churchId == null) {
            addMessage(UiKit.textMuted, LicenseKt.localized(
                    "Not a Director yet. Free Starter features until it is registered.",
                    "\u0c07\u0c02\u0c15\u0c3e \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c17\u0c3e \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41. \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c35\u0c30\u0c15\u0c41 \u0c09\u0c1a\u0c3f\u0c24 Starter \u0c2b\u0c40\u0c1a\u0c30\u0c4d\u0c32\u0c41."));
        } else {
            SharedPreferences license = getSharedPreferences("gc_license", MODE_PRIVATE);
            String problem = license.getString("problem", "");
            // A stored null is treated as empty before the comparison. Only the exact
            // "device_inactive" value shows the moved-Director warning, and it replaces the
            // Director and plan lines.
            if ((problem == null ? "" : problem).equals("device_inactive")) {
                addMessage(UiKit.warning, LicenseKt.localized(
                        "The Director was moved to another tablet. This tablet is on Starter.",
                        "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c35\u0c47\u0c30\u0c47 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c15\u0c3f \u0c2e\u0c3e\u0c30\u0c3f\u0c02\u0c26\u0c3f. \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d Starter \u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3f."));
            } else {
                String directorOf = LicenseKt.localized("Director of ",
                        "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d: ");
                String churchName = getSharedPreferences("gc_license", MODE_PRIVATE)
                        .getString("church_name", "");
                addMessage(UiKit.textPrimary, TextHelpers.concatThreeStrings("\ud83c\udfac ", directorOf,
                        churchName == null ? "" : churchName));
                String summary = planSummary(plan);
                String offline = "";
                // offlineUntil, like expiresAt, is read as epoch milliseconds. When it is null the
                // offline note is left out.
                Number offlineUntil = plan.validUntil;
                if (offlineUntil != null) {
                    String text = TextHelpers.concatThreeStrings(LicenseKt.localized(" \u00b7 works offline until ",
                                    " \u00b7 \u0c07\u0c02\u0c1f\u0c30\u0c4d\u0c28\u0c46\u0c1f\u0c4d \u0c32\u0c47\u0c15\u0c41\u0c02\u0c21\u0c3e "),
                            dateFormat.format(new Date(offlineUntil.longValue())),
                            LicenseKt.localized("",
                                    " \u0c35\u0c30\u0c15\u0c41 \u0c2a\u0c28\u0c3f\u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f"));
                    if (text != null) offline = text;
                }
                // Any plan whose name is not exactly "STARTER" is drawn in the success colour.
                // Starter is drawn muted.
                addMessage(!"STARTER".equals(plan.code) ? UiKit.success : UiKit.textMuted,
                        TextHelpers.concatStrings(summary, offline));
            }
        }
        // The beta note is added when LicenseKt.logEnabled is false. It appears whether or not the
        // tablet has a church id.
        if (!LicenseKt.logEnabled) {
            addMessage(UiKit.textMuted, LicenseKt.localized(
                    "Beta: every feature is open until launch.",
                    "\u0c2c\u0c40\u0c1f\u0c3e: \u0c32\u0c3e\u0c02\u0c1a\u0c4d \u0c35\u0c30\u0c15\u0c41 \u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c2b\u0c40\u0c1a\u0c30\u0c4d\u0c32\u0c41 \u0c13\u0c2a\u0c46\u0c28\u0c4d."));
        }
        // The check button is shown only when a church id exists, because the request from
        // ActionHandler 5 would have no church to check otherwise.
        if (churchId != null) {
            addToBody(UiKit.createButtonDefaults(this,
                    LicenseKt.localized("Check license now",
                            "\u0c32\u0c48\u0c38\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                    UiKit.bgCard, 0, 13, new ActionHandler(this, 5), 8));
        }
    }

    // -------------------------------------------------------- Helpers

    public final void addMessage(int color, String message) {
        // Messages are 13-size text, added through addToBody so they get the same full width and 6
        // dp top margin as other body items.
        addToBody(UiKit.createTextViewDefaults(this, message, 13, color, 16));
    }

    public final void clearBody() { body.removeAllViews(); }

    public final void addHeading(String title) {
        // Headings have a 16 dp top margin, larger than the 6 dp of ordinary body items, which
        // visually splits the body into sections.
        TextView heading = UiKit.createTextView(this, title, 15, UiKit.accent, true);
        LinearLayout.LayoutParams params = UiKit.layoutParams(-1, -2);
        params.topMargin = UiKit.dpToPx(this, 16);
        body.addView(heading, params);
    }

    /**
     * The field is added to the body before it is returned, so fields appear in the order the
     * calls are made. Callers keep the returned view to read its text later.
     */
    public final EditText createInputField(int inputType, String value, String hint) {
        EditText edit = new EditText(this);
        edit.setText(value);
        edit.setHint(hint);
        edit.setInputType(inputType);
        // Single-line mode keeps the Enter key from adding line breaks to names and codes.
        edit.setSingleLine(true);
        edit.setTextColor(UiKit.textPrimary);
        edit.setHintTextColor(UiKit.textMuted);
        addToBody(edit);
        return edit;
    }

    public final void addToBody(View view) {
        // Every body item is full width and as tall as its content, with a 6 dp gap above it.
        LinearLayout.LayoutParams params = UiKit.layoutParams(-1, -2);
        params.topMargin = UiKit.dpToPx(this, 6);
        body.addView(view, params);
    }

    public final void runInBackground(Function0 task, Function1 result) {
        // Each call starts a new thread named "gc-account". DispatchTask is given the task, this
        // activity and the callback. The thread is a daemon, so it does not keep the process alive
        // on its own.
        Thread thread = new Thread(new DispatchTask(task, this, result, 0), "gc-account");
        thread.setDaemon(true);
        thread.start();
    }

    public final void showStatus(String message) {
        // The body is replaced by one muted line. This is the placeholder shown while background
        // work is running.
        clearBody();
        addMessage(UiKit.textMuted, message);
    }

    public final void showToast(String message) {
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, message, 1).show();
    }

}
