/*
 * Acts as the account screen's single callback object: each instance is built with a type, and
 * invoke runs the matching branch against the activity it holds. Type 0 takes a status response
 * and rebuilds the whole screen from it: a signed-in row, an optional verified-phone row, pending
 * invitations, a next-step section for phone, google or church, and one card per church. Buttons
 * made there create further instances with other types, so one tap leads to another branch, often
 * through runInBackground with a result handler. Most result branches end in refreshOrShowSignIn,
 * which starts the cycle again.
 */
package app.account;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.api.ApiResponse;
import app.api.Plan;
import app.api.SessionManager;
import app.api.UrlBase64;
import app.audio.CountryUtils;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.HomeActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

// One callback class for the account screen; the type picks which action runs.
public final class ActionHandler implements kotlin.jvm.functions.Function1 {
   /**
    * Selects the branch in invoke; set once and never changed, so one instance always runs the
    * same action.
    */
   public final int type;
   /**
    * Screen that every branch reads from or draws into; the same activity is passed on to the
    * handlers each branch creates.
    */
   public final AccountActivity activity;

   /**
    * Any type not matched by a case below, including negative ones, runs the default sign-in
    * result branch.
    */
   public ActionHandler(AccountActivity accountActivity, int type) {
      this.type = type;
      this.activity = accountActivity;
   }

   /**
    * The meaning of obj depends on type: an ApiResponse for 0, 10, 11 and 12, a Pair of responses
    * for 13, an error String for 6 and the default branch, and unused for the rest.
    */
   @Override
   public final Object invoke(Object obj) {
      try {
         switch(this.type) {
            case 0: {
               ApiResponse r = (ApiResponse)obj;
               JSONObject data = r.body;
               AccountActivity activity = this.activity;
               if(r.isSuccess()) {
                  String next;
                  // isNull is true for both a missing key and a JSON null, so next becomes empty
                  // instead of the text that optString would return for a null.
                  if(data.isNull("next")) {
                     next = "";
                  } else {
                     next = data.optString("next");
                  }

                  JSONArray churches = data.optJSONArray("churches");
                  // Fast path during onboarding: with no next step and at least one church, the
                  // user is done, so the flag is saved and the home screen replaces this one.
                  // Returning here skips building the account screen.
                  if(next.length() == 0 && churches != null && churches.length() > 0 && activity.onboardingNeeded) {
                     activity.getSharedPreferences("app", 0).edit().putBoolean("onboarded", true).apply();
                     activity.showToast(LicenseKt.localized("Welcome!", "స్వాగతం!"));
                     activity.startActivity(new Intent(activity, HomeActivity.class));
                     activity.finish();
                     return kotlin.Unit.INSTANCE;
                  }
               }

               if(r.isSuccess()) {
                  String next;
                  if(data.isNull("next")) {
                     next = "";
                  } else {
                     next = data.optString("next");
                  }

                  JSONArray churches = data.optJSONArray("churches");
                  // Same test as the fast path, saved even when it fails; for example, next
                  // "phone" with two churches stores false.
                  boolean onboarded = next.length() == 0 && churches != null && churches.length() > 0;
                  activity.getSharedPreferences("app", 0).edit().putBoolean("onboarded", onboarded).apply();
                  // The body is cleared first so a refresh replaces the earlier screen instead of
                  // adding to it.
                  activity.clearBody();
                  if(!activity.onboardingNeeded) {
                     activity.showLicenseStatus();
                  }

                  JSONObject user = data.optJSONObject("user");
                  if(user == null) {
                     user = new JSONObject();
                  }

                  activity.addHeading(LicenseKt.localized("Signed in", "సైన్ ఇన్ అయ్యారు"));
                  ViewGroup accountRow = UiKit.createHorizontalLayout(activity, 16);
                  SessionManager session = SessionManager.INSTANCE;
                  String storedEmail = session.readEncrypted(activity, "email");
                  // The email from the response wins; the encrypted stored copy is used only when
                  // the user object has no email key.
                  String email = user.optString("email", storedEmail == null ? "" : storedEmail);
                  // Zero width with weight 1 lets the email text take all the row space the
                  // sign-out button leaves.
                  accountRow.addView(UiKit.createTextViewDefaults(activity, email, 14.0F, 0, 24), new LinearLayout.LayoutParams(0, -2, 1.0F));
                  String signOut = LicenseKt.localized("Sign out", "సైన్ అవుట్");
                  int cardBg = UiKit.bgCard;
                  // Sign out goes through type 3, which runs the sign-out work in the background
                  // and then type 8.
                  accountRow.addView(UiKit.createButtonDefaults(activity, signOut, cardBg, 0, 13.0F, new ActionHandler(activity, 3), 8));
                  activity.addToBody(accountRow);

                  // "null" comes back as text when the server has no number
                  String phone = user.optString("phone_e164");
                  if(phone.length() <= 0 || phone.equals("null")) {
                     phone = null;
                  }

                  // The phone row is built only for a number the server has verified; without one,
                  // the next-step section below handles verification.
                  if(phone != null) {
                     String whatsapp = user.optString("whatsapp_e164");
                     if(whatsapp.length() <= 0 || whatsapp.equals("null")) {
                        whatsapp = null;
                     }

                     ViewGroup phoneRow = UiKit.createHorizontalLayout(activity, 16);
                     // With phone and whatsapp both "+15550100", the second line reads "WhatsApp:
                     // same number"; with no whatsapp it reads "not given".
                     phoneRow.addView(UiKit.createTextViewDefaults(activity,
                           "📱 " + phone + " ✅\n" + (whatsapp == null
                           ? LicenseKt.localized("WhatsApp: not given", "WhatsApp: ఇవ్వలేదు")
                           : "🟢 WhatsApp: ".concat(whatsapp.equals(phone)
                           ? LicenseKt.localized("same number", "ఇదే నంబర్") : whatsapp)),
                           13.0F, UiKit.textMuted, 16), new LinearLayout.LayoutParams(0, -2, 1.0F));
                     // The dialog receives both numbers, and whatsapp may be null here.
                     phoneRow.addView(UiKit.createButtonDefaults(activity, LicenseKt.localized("WhatsApp…", "WhatsApp…"), cardBg, 0, 12.0F, new InviteDialog(activity, phone, whatsapp, 0), 8));
                     activity.addToBody(phoneRow);
                  }

                  JSONArray invites = data.optJSONArray("invites");
                  if(invites != null && invites.length() > 0) {
                     activity.addHeading(LicenseKt.localized("Invitations", "ఆహ్వానాలు"));
                     int inviteCount = invites.length();
                     for(int i = 0; i < inviteCount; ++i) {
                        // getJSONObject throws a checked JSONException if an element is not an
                        // object; the outer catch passes it on unchanged.
                        JSONObject invite = invites.getJSONObject(i);
                        JSONObject invitingChurch = invite.optJSONObject("churches");
                        String churchName;
                        if(invitingChurch == null || (churchName = invitingChurch.optString("name")) == null) {
                           churchName = "";
                        }

                        String role = invite.optString("role");
                        activity.addMessage(UiKit.textPrimary, "⛪ " + churchName + " · " + AccountActivity.roleLabel(role));
                     }

                     // A single Accept button follows the whole list, and type 9 sends one
                     // background request for it rather than one per invite.
                     activity.addToBody(UiKit.createButtonDefaults(activity, LicenseKt.localized("Accept", "అంగీకరించు"), UiKit.accent, -16777216, 0.0F, new ActionHandler(activity, 9), 16));
                  }

                  String nextStep = data.optString("next");
                  if(nextStep != null) {
                     switch(nextStep) {
                        case "phone": {
                           activity.addHeading(LicenseKt.localized("Verify your mobile number", "మీ మొబైల్ నంబర్ ధృవీకరించండి"));
                           String hint = LicenseKt.localized("We send a 6-digit code by SMS. Include the country code.", "SMS ద్వారా 6 అంకెల కోడ్ పంపుతాం. దేశం కోడ్\u200cతో సహా ఇవ్వండి.");
                           activity.addMessage(UiKit.textMuted, hint);
                           String pendingPhone = activity.pendingText;
                           // If a number was already submitted, pendingText fills the field again;
                           // otherwise it starts with the dial code of the detected country.
                           EditText phoneInput = activity.createInputField(3, pendingPhone == null ? AccountActivity.countryDialCode(CountryUtils.detectCountry(activity)) : pendingPhone, "+91 90000 00000");
                           String sendCode = LicenseKt.localized("Send code", "కోడ్ పంపు");
                           int accent = UiKit.accent;
                           // The builder gets a ValueFormatter, and the listener that does the
                           // sending is set on this button near the end of the phone step.
                           View sendButton = UiKit.createButtonDefaults(activity, sendCode, accent, -16777216, 0.0F, new ValueFormatter(0), 16);
                           activity.addToBody(sendButton);
                           CheckBox sameNumber = new CheckBox(activity);
                           sameNumber.setText(LicenseKt.localized("This number has WhatsApp", "ఈ నంబర్\u200cకి WhatsApp ఉంది"));
                           // The box starts from the activity's resumeEnabled value, so its state
                           // carries over when the screen is rebuilt.
                           sameNumber.setChecked(activity.resumeEnabled);
                           activity.addToBody(sameNumber);
                           String pendingWhatsapp = activity.pendingCode;
                           // pendingCode fills this field again on a rebuild, and the dial code is
                           // the fallback as above.
                           EditText whatsappInput = activity.createInputField(3, pendingWhatsapp == null ? AccountActivity.countryDialCode(CountryUtils.detectCountry(activity)) : pendingWhatsapp,
                                 LicenseKt.localized("WhatsApp number (if different)", "WhatsApp నంబర్ (వేరే అయితే)"));
                           // The WhatsApp field is hidden while the box says the phone number has
                           // WhatsApp; the toggle listener keeps it in step after that.
                           whatsappInput.setVisibility(sameNumber.isChecked() ? 8 : 0);
                           sameNumber.setOnCheckedChangeListener(new WhatsAppToggle(activity, whatsappInput));
                           View codeInput = activity.createInputField(2, "", LicenseKt.localized("6-digit code", "6 అంకెల కోడ్"));
                           // The code field only shows once a code was sent
                           codeInput.setVisibility(activity.pendingText != null ? 0 : 8);
                           // The verify handler gets the checkbox, the WhatsApp field and the code
                           // field, so it can read all three at tap time.
                           View verifyButton = UiKit.createButtonDefaults(activity, LicenseKt.localized("Verify", "ధృవీకరించు"), accent, -16777216, 0.0F, new ActionHandler2(activity, sameNumber, whatsappInput, codeInput, 0), 16);
                           // The verify button copies the code field's visibility, so both appear
                           // only once a code is pending.
                           verifyButton.setVisibility(codeInput.getVisibility());
                           activity.addToBody(verifyButton);
                           // Set after every view exists, so the listener holds the phone field
                           // together with the activity.
                           sendButton.setOnClickListener(new ActionClickListener2(phoneInput, activity, 0));
                           break;
                        }
                        case "google":
                           activity.addMessage(UiKit.warning, LicenseKt.localized("This sign-in is not a Google account. Sign out and use Google.", "ఇది Google అకౌంట్ కాదు. సైన్ అవుట్ చేసి Google తో రండి."));
                           break;
                        case "church": {
                           activity.addHeading(LicenseKt.localized("Joining your church's team?", "మీ చర్చి టీమ్\u200cలో చేరుతున్నారా?"));
                           String ownerEmail = session.readEncrypted(activity, "email");
                           // If no email is stored, the hint shows an empty gap where the address
                           // would be.
                           String englishHint = "Ask the church owner to invite " + (ownerEmail == null ? "" : ownerEmail)
                                 + " (👤 Account → 👥 Team on the Director). Then tap Check again.";
                           String teluguEmail = session.readEncrypted(activity, "email");
                           String churchHint = LicenseKt.localized(englishHint,
                                 "చర్చి యజమానిని " + (teluguEmail == null ? "" : teluguEmail)
                                 + " ని ఆహ్వానించమని అడగండి (డైరెక్టర్\u200cలో 👤 ఖాతా → 👥 టీమ్). తర్వాత 'మళ్ళీ చూడు' నొక్కండి.");
                           activity.addMessage(UiKit.textMuted, churchHint);
                           // Check again, type 7, only refreshes, so it shows an invitation once
                           // the owner has sent one.
                           activity.addToBody(UiKit.createButtonDefaults(activity, LicenseKt.localized("Check again", "మళ్ళీ చూడు"), UiKit.bgCard, 0, 0.0F, new ActionHandler(activity, 7), 24));
                           // The registration form follows, so a user with no church can create
                           // one instead of waiting.
                           activity.showRegistrationForm();
                           break;
                        }
                        default:
                           break;
                     }
                  }

                  JSONArray churchList = data.optJSONArray("churches");
                  if(churchList != null) {
                     int churchCount = churchList.length();
                     for(int i = 0; i < churchCount; ++i) {
                        JSONObject church = churchList.getJSONObject(i);
                        LinearLayout card = UiKit.createVerticalLayout(activity, 0);
                        // The card has a panel fill, 12 radius and a 1-wide border in the card
                        // colour, with 14/10 dp padding added next.
                        card.setBackground(UiKit.roundedBackground(UiKit.bgPanel, 12.0F, activity, UiKit.bgCard, 1.0F));
                        card.setPadding(UiKit.dpToPx(activity, 14), UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 14), UiKit.dpToPx(activity, 10));
                        card.addView(UiKit.createTextView(activity, "⛪ " + church.optString("name"), 17.0F, UiKit.textPrimary, true));
                        String churchIdLabel = LicenseKt.localized("Church ID ", "చర్చి ID ");
                        String publicCode = church.optString("public_code");
                        String churchRole = church.optString("role");
                        card.addView(UiKit.createTextViewDefaults(activity, churchIdLabel + publicCode + " · " + AccountActivity.roleLabel(churchRole), 13.0F, UiKit.textMuted, 16));
                        JSONObject planJson = church.optJSONObject("plan");
                        if(planJson != null) {
                           // The church's plan object is rebuilt in the shape that parsePlan
                           // reads: expires_at becomes plan_expires_at, and a missing ent becomes
                           // an empty object.
                           JSONObject planData = new JSONObject().put("plan", planJson.optString("plan"))
                                 .put("status", planJson.optString("status"));
                           JSONObject ent = planJson.optJSONObject("ent");
                           if(ent == null) {
                              ent = new JSONObject();
                           }

                           planData = planData.put("ent", ent).put("plan_expires_at", planJson.optString("expires_at"));
                           Plan plan = LicenseKt.parsePlan(planData);
                           // Any plan code except STARTER is shown in the success colour.
                           card.addView(UiKit.createTextViewDefaults(activity, AccountActivity.planSummary(plan), 14.0F,
                                 !"STARTER".equals(plan.code) ? UiKit.success : UiKit.textMuted, 16));
                        }

                        card.addView(UiKit.createTextViewDefaults(activity, LicenseKt.localized("Referral code: ", "రెఫరల్ కోడ్: ") + church.optString("referral_code"), 13.0F, UiKit.textMuted, 16));
                        String id = church.optString("id");
                        // Only owners and admins get the team button and the option to make this
                        // tablet the director.
                        boolean canManage = "owner".equals(church.optString("role")) || "admin".equals(church.optString("role"));
                        if(canManage) {
                           View teamButton = UiKit.createButtonDefaults(activity, LicenseKt.localized("👥 Team — invite camera operators", "👥 టీమ్ — కెమెరా ఆపరేటర్లను ఆహ్వానించు"), UiKit.bgCard, 0, 13.0F, new ActionDispatcher(activity, id, church, 0), 8);
                           ViewGroup.LayoutParams layoutParams = teamButton.getLayoutParams();
                           LinearLayout.LayoutParams params;
                           // getLayoutParams returns null when the builder set none, and
                           // instanceof is then false, so the extra top margin applies only to
                           // LinearLayout params.
                           if(layoutParams instanceof LinearLayout.LayoutParams) {
                              params = (LinearLayout.LayoutParams)layoutParams;
                           } else {
                              params = null;
                           }

                           if(params != null) {
                              params.topMargin = UiKit.dpToPx(activity, 8);
                           }

                           card.addView(teamButton);
                        }

                        // This tablet already directs this church when the stored license matches and has no problem
                        boolean isThisDirector = false;
                        // The stored church_id defaults to null, and equals(null) is false, so a
                        // tablet with no license never matches.
                        if(id.equals(activity.getSharedPreferences("gc_license", 0).getString("church_id", null))) {
                           String problem = activity.getSharedPreferences("gc_license", 0).getString("problem", "");
                           if(problem == null) {
                              problem = "";
                           }

                           // A match counts only with an empty problem; for example, a matching
                           // church_id with problem "expired" gives false, and owners and admins
                           // then see the director button again.
                           isThisDirector = problem.length() == 0;
                        }

                        if(isThisDirector) {
                           card.addView(UiKit.createTextView(activity, LicenseKt.localized("✅ This tablet is the Director", "✅ ఈ టాబ్లెట్ డైరెక్టర్"), 14.0F, UiKit.success, true));
                        } else if(canManage) {
                           // Type 2 of ActionHandler2 gets the church id and its JSON for the
                           // director setup.
                           View directorButton = UiKit.createButtonDefaults(activity, LicenseKt.localized("Use this tablet as Director", "ఈ టాబ్లెట్\u200cను డైరెక్టర్\u200cగా వాడు"), UiKit.accent, -16777216, 0.0F, new ActionHandler2(activity, activity, id, church, 2), 16);
                           ViewGroup.LayoutParams layoutParams = directorButton.getLayoutParams();
                           LinearLayout.LayoutParams params;
                           if(layoutParams instanceof LinearLayout.LayoutParams) {
                              params = (LinearLayout.LayoutParams)layoutParams;
                           } else {
                              params = null;
                           }

                           if(params != null) {
                              params.topMargin = UiKit.dpToPx(activity, 8);
                           }

                           card.addView(directorButton);
                        }

                        ViewGroup container = activity.body;
                        // Cards fill the width, wrap their height and keep 12 dp between each
                        // other.
                        LinearLayout.LayoutParams cardParams = UiKit.layoutParams(-1, -2);
                        cardParams.topMargin = UiKit.dpToPx(activity, 12);
                        container.addView(card, cardParams);
                     }
                  }

                  // Registering another church is offered only once one exists and no phone check
                  // is pending; with no church, the church step already shows the form.
                  if(churchList != null && churchList.length() > 0 && !"phone".equals(data.optString("next"))) {
                     activity.addToBody(UiKit.createButtonDefaults(activity, LicenseKt.localized("＋ Register another church", "＋ మరో చర్చిని నమోదు చేయి"), UiKit.bgCard, 0, 13.0F, new ActionHandler(activity, 4), 8));
                  }
               } else if("not_signed_in".equals(r.getErrorCode())) {
                  // With no session, the sign-in screen replaces this one and no error is shown.
                  activity.showSignInScreen();
               } else {
                  activity.clearBody();
                  if(!activity.onboardingNeeded) {
                     activity.showLicenseStatus();
                  }

                  // Any other failure keeps the license status (when not onboarding), shows the
                  // localized error and offers Try again, which is type 2.
                  String error = AccountActivity.localizeError(r.getErrorCode());
                  activity.addMessage(UiKit.warning, error);
                  activity.addToBody(UiKit.createButtonDefaults(activity, LicenseKt.localized("Try again", "మళ్లీ ప్రయత్నించు"), UiKit.bgCard, 0, 0.0F, new ActionHandler(activity, 2), 24));
               }

               return kotlin.Unit.INSTANCE;
            }
            case 1: {
               AccountActivity activity = this.activity;
               // PKCE: keep a random verifier and send its SHA-256 challenge
               Base64.Encoder encoder = UrlBase64.URL_ENCODER;
               // 32 random bytes become the verifier after encoding; the challenge sent below is a
               // hash of that verifier, so the verifier itself does not appear in the URL.
               byte[] verifierBytes = new byte[32];
               (new SecureRandom()).nextBytes(verifierBytes);
               String verifier = encoder.encodeToString(verifierBytes);
               // The verifier is stored encrypted under "pkce" so it outlives this call and the
               // activity.
               SessionManager.INSTANCE.writeEncrypted(activity, "pkce", verifier);
               // The redirect is encoded because it sits inside a query parameter of the authorize
               // URL.
               String redirect = Uri.encode("in.fenviria.switcher://auth");
               MessageDigest digest = MessageDigest.getInstance("SHA-256");
               // The challenge is computed from the UTF-8 bytes of the encoded verifier text, not
               // from the raw random bytes.
               byte[] bytes = verifier.getBytes(kotlin.text.Charsets.UTF_8);
               String challenge = encoder.encodeToString(digest.digest(bytes));
               String authUrl = "https://auth.example/auth/v1/authorize?provider=google&redirect_to=" + redirect + "&code_challenge=" + challenge + "&code_challenge_method=s256";

               // startActivity throws when no app handles the VIEW intent; the catch turns that,
               // or a URL failure, into a toast instead of a crash.
               try {
                  Uri uri = Uri.parse(SessionManager.localUrl(authUrl));
                  activity.startActivity((new Intent("android.intent.action.VIEW", uri)).addCategory("android.intent.category.BROWSABLE"));
               } catch (Exception e) {
                  activity.showToast(LicenseKt.localized("No browser found on this tablet", "ఈ టాబ్లెట్\u200cలో బ్రౌజర్ లేదు"));
               }

               return kotlin.Unit.INSTANCE;
            }
            case 2:
               this.activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            case 3: {
               AccountActivity activity = this.activity;
               // AccountAction 2 runs off the main thread, and its result goes to type 8.
               activity.runInBackground(new AccountAction(activity, 2), new ActionHandler(activity, 8));
               return kotlin.Unit.INSTANCE;
            }
            case 4:
               this.activity.showRegistrationForm();
               return kotlin.Unit.INSTANCE;
            case 5: {
               String checking = LicenseKt.localized("Checking…", "చెక్ అవుతోంది…");
               AccountActivity activity = this.activity;
               activity.showStatus(checking);
               // The status text appears first, and the background result then reaches type 6 as
               // an error string in which empty means success.
               activity.runInBackground(new AccountAction(activity, 1), new ActionHandler(activity, 6));
               return kotlin.Unit.INSTANCE;
            }
            case 6: {
               String error = (String)obj;
               AccountActivity activity = this.activity;
               String message;
               // A non-empty string is an error code to localize; an empty one means the license
               // was updated.
               if(error.length() > 0) {
                  message = AccountActivity.localizeError(error);
               } else {
                  message = LicenseKt.localized("License updated", "లైసెన్స్ అప్\u200cడేట్ అయింది");
               }

               activity.showToast(message);
               activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            }
            case 7:
               this.activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            case 8: {
               AccountActivity activity = this.activity;
               // Onboarded is cleared first so the app treats the signed-out user as new.
               activity.getSharedPreferences("app", 0).edit().putBoolean("onboarded", false).apply();
               // While a director or camera screen is running, only this screen refreshes;
               // otherwise the activity restarts in onboarding mode with its task cleared and this
               // instance finishes.
               if(!DirectorActivity.isForeground && !CameraActivity.running) {
                  activity.startActivity(new Intent(activity, AccountActivity.class).putExtra("onboard", true).addFlags(268468224));
                  activity.finish();
               } else {
                  activity.refreshOrShowSignIn();
               }

               return kotlin.Unit.INSTANCE;
            }
            case 9: {
               AccountActivity activity = this.activity;
               // AccountAction 3 accepts the invites in the background, and type 11 reports the
               // result and refreshes.
               activity.runInBackground(new AccountAction(activity, 3), new ActionHandler(activity, 11));
               return kotlin.Unit.INSTANCE;
            }
            case 10: {
               ApiResponse r = (ApiResponse)obj;
               AccountActivity activity = this.activity;
               if(r.isSuccess()) {
                  activity.showToast(LicenseKt.localized("Number verified", "నంబర్ ధృవీకరించబడింది"));
                  // Clearing pendingText makes the next rebuild hide the code field and the verify
                  // button again.
                  activity.pendingText = null;
                  activity.refreshOrShowSignIn();
               } else {
                  activity.showToast(AccountActivity.localizeError(r.getErrorCode()));
                  // After expired, locked or no_code, the pending code can no longer be used, so
                  // the phone step returns to sending a new code; other errors keep it so the user
                  // can retype.
                  if("expired".equals(r.getErrorCode()) || "locked".equals(r.getErrorCode()) || "no_code".equals(r.getErrorCode())) {
                     activity.pendingText = null;
                  }

                  activity.refreshOrShowSignIn();
               }

               return kotlin.Unit.INSTANCE;
            }
            case 11: {
               ApiResponse r = (ApiResponse)obj;
               AccountActivity activity = this.activity;
               if(!r.isSuccess()) {
                  activity.showToast(AccountActivity.localizeError(r.getErrorCode()));
               }

               activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            }
            case 12: {
               ApiResponse r = (ApiResponse)obj;
               AccountActivity activity = this.activity;
               String message;
               if(r.isSuccess()) {
                  message = LicenseKt.localized("WhatsApp number saved", "WhatsApp నంబర్ సేవ్ అయింది");
               } else {
                  message = AccountActivity.localizeError(r.getErrorCode());
               }

               activity.showToast(message);
               activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            }
            case 13: {
               AccountActivity activity = this.activity;
               // The second response may be null, and it is checked only when the registration
               // itself succeeded.
               kotlin.Pair results = (kotlin.Pair)obj;
               ApiResponse registration = (ApiResponse)results.getFirst();
               ApiResponse followUp = (ApiResponse)results.getSecond();
               if(!registration.isSuccess()) {
                  activity.showToast(AccountActivity.localizeError(registration.getErrorCode()));
               } else {
                  JSONObject trial = registration.body.optJSONObject("trial");
                  // The longer message is used only when the response has a trial object whose
                  // granted is true.
                  activity.showToast(trial != null && trial.optBoolean("granted")
                        ? LicenseKt.localized("Church registered — 14-day PRO trial started", "చర్చి నమోదైంది — 14 రోజుల PRO ట్రయల్ మొదలైంది")
                        : LicenseKt.localized("Church registered", "చర్చి నమోదైంది"));
                  if(followUp != null && !followUp.isSuccess()) {
                     activity.showToast(AccountActivity.localizeError(followUp.getErrorCode()));
                  }

                  Plan plan;
                  // With enforcement off, every church gets Plan.UNLIMITED. With it on, the
                  // cached plan is reloaded so the new trial takes effect at once.
                  if(LicenseKt.logEnabled) {
                     plan = LicenseKt.loadPlan(activity);
                  } else {
                     plan = Plan.UNLIMITED;
                  }

                  // The static cache is replaced at once, before the refresh below draws the
                  // screen again.
                  LicenseKt.cachedPlan = plan;
                  if(LicenseKt.logEnabled) {
                     Log.i("AppLog", "CI: plan " + plan.code + " enforced");
                  }
               }

               activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            }
            case 14:
               this.activity.finish();
               return kotlin.Unit.INSTANCE;
            case 15: {
               AccountActivity activity = this.activity;
               // The language flag is flipped and saved to "telugu", so the choice is kept the
               // next time the app starts.
               boolean telugu = !LicenseKt.useTelugu;
               LicenseKt.useTelugu = telugu;
               activity.getSharedPreferences("app", 0).edit().putBoolean("telugu", telugu).apply();
               // Recreating the activity rebuilds every view, so all the localized strings are
               // read again in the new language.
               activity.recreate();
               return kotlin.Unit.INSTANCE;
            }
            default: {
               String error = (String)obj;
               AccountActivity activity = this.activity;
               // A null error means sign-in worked and only the refresh runs; any other value is
               // shown with a failure prefix first.
               if(error != null) {
                  String prefix = LicenseKt.localized("Sign-in failed: ", "సైన్ ఇన్ కాలేదు: ");
                  activity.showToast(prefix.concat(AccountActivity.localizeError(error)));
               }

               activity.refreshOrShowSignIn();
               return kotlin.Unit.INSTANCE;
            }
         }
      } catch (Throwable thrown) {
         // invoke declares no checked exceptions, yet JSONException and NoSuchAlgorithmException
         // can occur above; rethrow passes every throwable on as it is, without wrapping.
         throw rethrow(thrown);
      }
   }

   // Lets checked exceptions from JSON and MessageDigest pass through unchanged
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast does nothing at runtime, so the original throwable is thrown; the
      // RuntimeException return type only lets callers write throw before the call.
      throw (T)thrown;
   }
}
