/*
 * Dispatches the director screen's callbacks through one Function1, and the kind field picks the
 * branch. The branches open a verse card, save a camera shot, handle lower-third menu choices,
 * move or remove order-of-service items, report a saved preset, or select a camera. The owner,
 * target and position fields carry what each branch needs, and their runtime types change with
 * kind, so the constructor call and the kind must agree. The lower-third branch builds two dialogs
 * inline: a text entry form, and a style editor whose controls all share one TitleStyle value and
 * one mutable kind holder.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.CaseLambda;
import app.account.CheckChangeListener;
import app.account.DialogClickHandler;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Callbacks for the director screen; {@link #kind} selects which one runs.
 */
public final class DirectorActionHandler3 implements Function1<Object, Object> {
    /**
     * Branch selector: 0 verse card, 1 saved shot, 2 lower-third menu, 3 order-of-service item, 4
     * preset message. Any other value selects a camera.
     */
    public final int kind;
    /**
     * Context object, cast per kind: VerseCardController for 0, CameraStream for 1,
     * DirectorActivity for 2 to 4, and LiveControlPanel otherwise.
     */
    public final Object owner;
    /**
     * Integer payload whose meaning depends on kind. In kind 1 it is the shot number, in kind 2
     * the choice that separates saved entries from the trailing menu items, and in kind 3 the list
     * index of the item.
     */
    public final int position;
    /**
     * Second object, cast per kind: PositionedText, DirectorActivity, JSONArray of saved entries,
     * List of order items, TextView, or CameraStream.
     */
    public final Object target;

    /**
     * Stores the fields as given. It differs from the next constructor only in parameter order, so
     * callers may pass position either before or after target.
     */
    public DirectorActionHandler3(Object owner, int position, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.target = target;
    }

    public DirectorActionHandler3(Object owner, Object target, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.position = position;
    }

    /**
     * Fixes kind to 4, so the handler reports a saved preset into the given TextView, with the
     * activity as owner.
     */
    public DirectorActionHandler3(int position, TextView view, DirectorActivity directorActivity) {
        this.kind = 4;
        this.position = position;
        this.owner = directorActivity;
        this.target = view;
    }

    /**
     * Which casts apply depends on kind, so an owner, target or argument of another type throws
     * ClassCastException. Every branch returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Card tap: the argument must be a non-null View, but it is only checked and never
            // used.
            case 0:
                View it = (View) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                VerseCardController verseCardController = (VerseCardController) this.owner;
                // The card is removed first, and the timestamp and verse display follow.
                verseCardController.removeCard();
                PositionedText positionedText = (PositionedText) this.target;
                // Stamps the current time under a VerseHit built from the text's order, the row
                // and this handler's position.
                verseCardController.shownAt.put(new VerseHit(positionedText.text.order, positionedText.row, this.position), Long.valueOf(System.currentTimeMillis()));
                // Shows a new PositionedText with the same text and row, but with this handler's
                // position as its third component.
                verseCardController.activity.showVerse(new PositionedText(positionedText.text, positionedText.row, this.position), null);
                return Unit.INSTANCE;
            case 1:
                String shotName = (String) obj;
                Intrinsics.checkNotNullParameter(shotName, "t");
                JSONObject put;
                try {
                    // Builds the shot message. The name is cut to its first 20 characters, so a
                    // 27-character name sends only 20, and n carries the shot number from
                    // position.
                    put = new JSONObject().put("t", "shot").put("n", this.position).put("save", true).put("name", StringsKt.take(shotName, 20));
                } catch (JSONException e) {
                    // Rethrown unchanged rather than wrapped, so callers see the original
                    // JSONException even though invoke declares none.
                    throw rethrowUnchecked(e);
                }
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                ((CameraStream) this.owner).sendJson(put);
                // The message goes out through the CameraStream in owner, and the confirmation
                // toast goes through the activity in target.
                DirectorActivity directorActivity = (DirectorActivity) this.target;
                directorActivity.toast(LicenseKt.localized("\ud83c\udfac Saved. Tap it to glide back here.", "\ud83c\udfac సేవ్ అయింది. టచ్ చేస్తే ఇక్కడికి మెల్లగా వస్తుంది."));
                return Unit.INSTANCE;
            case 2:
                // Menu choice. 0 opens the design list; every other value is shifted down by one,
                // so the fixed entries start at choice 0.
                int num = ((Integer) obj).intValue();
                DirectorActivity activity = (DirectorActivity) this.owner;
                int i = 0;
                if (num == 0) {
                    activity.showLowerThirdDesigns(null);
                } else {
                    int choice = num - 1;
                    if (choice == 0) {
                        // The first fixed entry toggles: while the mode is auto it clears the
                        // lower third, otherwise it starts auto mode.
                        if (Intrinsics.areEqual(activity.ltMode, "auto")) {
                            activity.clearLowerThird();
                        } else {
                            activity.startAutoMode();
                        }
                    } else if (choice == 1) {
                        activity.getClass();
                        // Manual text form: a padded vertical stack of two labelled inputs and a
                        // save checkbox, wrapped in a ScrollView so the form can scroll.
                        LinearLayout scrollableVerticalStack = UiKit.createVerticalLayout(activity, 0);
                        scrollableVerticalStack.setPadding(UiKit.dpToPx(activity, 18), UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 18), UiKit.dpToPx(activity, 6));
                        scrollableVerticalStack.addView(UiKit.createTextView(activity, LicenseKt.localized("Main text (Telugu or English, up to 4 lines)", "ముఖ్య టెక్స్ట్ (తెలుగు / ఇంగ్లీష్, 4 లైన్ల వరకు)"), 12.0f, -7829368, true));
                        EditText createMainInput = new EditText(activity);
                        // Prefills only when the current mode is manual. From any other mode both
                        // fields start empty, and the subtitle field below follows the same rule.
                        createMainInput.setText(Intrinsics.areEqual(activity.ltMode, "manual") ? activity.manualTitle : "");
                        createMainInput.setMinLines(2);
                        createMainInput.setMaxLines(5);
                        createMainInput.setHint(LicenseKt.localized("Rev. John Paul", "రెవ. జాన్ పాల్"));
                        scrollableVerticalStack.addView(createMainInput);
                        TextView createTextView = UiKit.createTextView(activity, LicenseKt.localized("Second line (smaller, gold): title, Bible reference…", "రెండో లైన్ (చిన్నది, బంగారు రంగు): హోదా, వాక్య రిఫరెన్స్…"), 12.0f, -7829368, true);
                        createTextView.setPadding(0, UiKit.dpToPx(activity, 8), 0, 0);
                        scrollableVerticalStack.addView(createTextView);
                        EditText createSubInput = new EditText(activity);
                        createSubInput.setText(Intrinsics.areEqual(activity.ltMode, "manual") ? activity.manualSubtitle : "");
                        createSubInput.setSingleLine(true);
                        createSubInput.setHint(LicenseKt.localized("Pastor · Grace Church", "పాస్టర్ · గ్రేస్ చర్చ్"));
                        scrollableVerticalStack.addView(createSubInput);
                        CheckBox createSaveCheckbox = new CheckBox(activity);
                        createSaveCheckbox.setText(LicenseKt.localized("Save in the list for next time", "తర్వాత కోసం లిస్ట్\u200cలో సేవ్ చేయి"));
                        // Saving to the list is on by default.
                        createSaveCheckbox.setChecked(true);
                        scrollableVerticalStack.addView(createSaveCheckbox);
                        ScrollView textScroll = new ScrollView(activity);
                        textScroll.addView(scrollableVerticalStack);
                        // SettingsClickListener is attached to Show and receives both inputs, the
                        // checkbox and the activity. The builder goes to showNegativeDialog with
                        // English and Telugu Cancel labels.
                        TextHelpers.showNegativeDialog("Cancel", "రద్దు", new AlertDialog.Builder(activity).setTitle(LicenseKt.localized("Lower third text", "లోయర్ థర్డ్ టెక్స్ట్")).setView(textScroll).setPositiveButton(LicenseKt.localized("Show", "చూపించు"), new SettingsClickListener(createMainInput, createSubInput, createSaveCheckbox, activity)), null);
                    } else if (choice == 2) {
                        // The third fixed entry opens the further options.
                        activity.showMoreLowerThirdOptions();
                    } else {
                        // Choices after the fixed three. Saved entry k sits at choice k + 3 and is
                        // read from index num - 4, which equals choice - 3. With position 5,
                        // choices 3 and 4 pick entries 0 and 1, choice 5 clears, choice 6 opens
                        // the style editor, and anything higher opens the remove list.
                        JSONArray jSONArray = (JSONArray) this.target;
                        int savedCount = this.position;
                        if (choice < savedCount) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(num - 4);
                            // An entry that is missing or not an object at that index is ignored,
                            // and nothing is shown.
                            if (optJSONObject != null) {
                                String optString = optJSONObject.optString("main");
                                Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                                String optString2 = optJSONObject.optString("sub");
                                Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                                // Shows the saved main and sub lines. optString yields an empty
                                // string when a key is absent, so a partial entry still shows.
                                DirectorActivity.notifyWithDefaultKind(activity, optString, optString2, null, 12);
                            }
                        } else if (choice == savedCount) {
                            // Clearing is skipped when the mode is already off.
                            if (!Intrinsics.areEqual(activity.ltMode, "off")) {
                                activity.clearLowerThird();
                            }
                        } else if (choice == savedCount + 1) {
                            // The style editor works on value, taken from defaultStyle.copy().
                            // That value, not defaultStyle, is passed to every control below and
                            // to the Save handler.
                            TitleStyle value = activity.defaultStyle.copy();
                            LinearLayout scrollableVerticalStack2 = UiKit.createVerticalLayout(activity, 0);
                            scrollableVerticalStack2.setPadding(UiKit.dpToPx(activity, 14), UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 14), UiKit.dpToPx(activity, 6));
                            // Preview image, 110 dp high with a fixed background colour, handed to
                            // every control and to startBibleTask.
                            ImageView imageView = new ImageView(activity);
                            imageView.setAdjustViewBounds(true);
                            imageView.setBackgroundColor(Color.rgb(70, 90, 110));
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            scrollableVerticalStack2.addView(imageView, UiKit.layoutParams(-1, UiKit.dpToPx(activity, (Integer) 110)));
                            // Mutable holder that starts at verse and is shared by the style
                            // buttons, radio groups, bold checkbox, font buttons and
                            // startBibleTask. Anything set through it by one is visible to the
                            // others.
                            Ref.ObjectRef kindRef = new Ref.ObjectRef();
                            kindRef.element = "verse";
                            // Whether the plan includes professional graphics. Without it the
                            // heading gets a lock mark, and the flag is also passed to each style
                            // button.
                            boolean professional = LicenseKt.getPlan(activity).graphicsPro;
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("✨ Designs — Professional (each with its own entrance animation)", "✨ డిజైన్లు — Professional (ప్రతిదానికి సొంత యానిమేషన్)").concat(!professional ? " 🔒" : ""));
                            // The three style buttons differ only in their kind key (verse, song
                            // or text) and their label.
                            DirectorActivity.addStyleButton(activity, scrollableVerticalStack2, value, kindRef, professional, activity, imageView, "verse", LicenseKt.localized("📖 Bible verses", "📖 వచనాలకు"));
                            DirectorActivity.addStyleButton(activity, scrollableVerticalStack2, value, kindRef, professional, activity, imageView, "song", LicenseKt.localized("🎵 Songs", "🎵 పాటలకు"));
                            DirectorActivity.addStyleButton(activity, scrollableVerticalStack2, value, kindRef, professional, activity, imageView, "text", LicenseKt.localized("✏ Names / typed text", "✏ పేర్లు / టెక్స్ట్"));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Picture on the left", "ఎడమ వైపు బొమ్మ"));
                            // Labels are built in the order of CardRenderer.decorKeys, so radio
                            // index i stands for icons[i]. Any name not listed shows "Star".
                            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(CardRenderer.decorKeys, 10));
                            for (String icon : (Iterable<String>) CardRenderer.decorKeys) {
                                Intrinsics.checkNotNullParameter(icon, "i");
                                String iconName;
                                switch (icon) {
                                    case "auto":
                                        iconName = LicenseKt.localized("Design's own", "డిజైన్\u200cదే");
                                        break;
                                    case "dove":
                                        iconName = LicenseKt.localized("Dove", "పావురం");
                                        break;
                                    case "hill":
                                        iconName = LicenseKt.localized("Cross on the hill", "కొండపై సిలువ");
                                        break;
                                    case "none":
                                        iconName = LicenseKt.localized("No picture", "బొమ్మ వద్దు");
                                        break;
                                    case "note":
                                        iconName = LicenseKt.localized("One note", "ఒక స్వరం");
                                        break;
                                    case "bible":
                                        iconName = LicenseKt.localized("Open Bible", "తెరిచిన బైబిల్");
                                        break;
                                    case "cross":
                                        iconName = LicenseKt.localized("Cross", "సిలువ");
                                        break;
                                    case "notes":
                                        iconName = LicenseKt.localized("Music notes", "సంగీత స్వరాలు");
                                        break;
                                    case "rainbow":
                                        iconName = LicenseKt.localized("Colourful notes", "రంగుల స్వరాలు");
                                        break;
                                    case "worship":
                                        iconName = LicenseKt.localized("Worshipper", "ఆరాధకుడు");
                                        break;
                                    default:
                                        iconName = LicenseKt.localized("Star", "నక్షత్రం");
                                        break;
                                }
                                arrayList.add(iconName);
                            }
                            // indexOf returns -1 for an icon not in decorKeys, and that falls back
                            // to the first radio.
                            int indexOf = CardRenderer.decorKeys.indexOf(value.icon);
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, arrayList, indexOf < 0 ? 0 : indexOf, true, new SettingsUpdater(value, i));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Band colour (1 = the design's own)", "పట్టీ రంగు (1 = డిజైన్\u200cదే)"));
                            // Band colour radios are labelled 1 to n from the indices of
                            // hueAngles, so index 0 shows as 1.
                            IntRange bandIndices = CollectionsKt.getIndices(CardRenderer.hueAngles);
                            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(bandIndices, 10));
                            Iterator<Integer> bandIterator = bandIndices.iterator();
                            while (((IntProgressionIterator) bandIterator).hasNext()) {
                                arrayList2.add(String.valueOf(((IntProgressionIterator) bandIterator).nextInt() + 1));
                            }
                            // A hue not found in hueAngles selects the first radio.
                            int indexOf2 = CardRenderer.hueAngles.indexOf(value.hue);
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, arrayList2, indexOf2 < 0 ? 0 : indexOf2, true, new SettingsUpdater(value, 2));
                            CheckBox checkBox = new CheckBox(activity);
                            checkBox.setText(LicenseKt.localized("\ud83c\udfac Entrance animation", "\ud83c\udfac వచ్చేటప్పుడు యానిమేషన్"));
                            // The animation checkbox starts from value.animate, and its changes go
                            // to CheckChangeListener with selector 2.
                            checkBox.setChecked(value.animate);
                            checkBox.setOnCheckedChangeListener(new CheckChangeListener(2, value));
                            scrollableVerticalStack2.addView(checkBox);
                            List<String> speedLabels = CollectionsKt.listOf(new String[]{LicenseKt.localized("Fast", "వేగంగా"), LicenseKt.localized("Normal", "సాధారణం"), LicenseKt.localized("Slow", "నెమ్మదిగా")});
                            // Speed is stored from 1, so speeds 1 to 3 select Fast, Normal and
                            // Slow at radios 0 to 2.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, speedLabels, value.speed - 1, true, new SettingsUpdater(value, 3));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Plain style (used when a kind is set to “Plain style”)", "సాదా స్టైల్ (\"సాదా స్టైల్\" ఎంచుకున్నప్పుడు)"));
                            ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(TitleStyle.styleKinds, 10));
                            // Labels are built in styleKinds order, so a radio index matches
                            // styleKinds.indexOf.
                            for (String kind : (List<String>) TitleStyle.styleKinds) {
                                Intrinsics.checkNotNullParameter(kind, "k");
                                // Each hash case is confirmed with equals. Any kind other than
                                // box, clean or strip, including a string that only shares a hash,
                                // gets the band label.
                                switch (kind.hashCode()) {
                                    case 97739:
                                        if (kind.equals("box")) {
                                            kind = LicenseKt.localized("Solid card", "కార్డ్ (బాక్స్)");
                                            break;
                                        }
                                        kind = LicenseKt.localized("Band across the screen", "స్క్రీన్ అంతా పట్టీ");
                                        break;
                                    case 94746185:
                                        if (kind.equals("clean")) {
                                            kind = LicenseKt.localized("No band — text with shadow + gold line", "పట్టీ లేదు — షాడో టెక్స్ట్ + బంగారు గీత");
                                            break;
                                        }
                                        kind = LicenseKt.localized("Band across the screen", "స్క్రీన్ అంతా పట్టీ");
                                        break;
                                    case 109773592:
                                        if (kind.equals("strip")) {
                                            kind = LicenseKt.localized("Thin see-through band", "సన్నని పారదర్శక పట్టీ");
                                            break;
                                        }
                                        kind = LicenseKt.localized("Band across the screen", "స్క్రీన్ అంతా పట్టీ");
                                        break;
                                    default:
                                        kind = LicenseKt.localized("Band across the screen", "స్క్రీన్ అంతా పట్టీ");
                                        break;
                                }
                                arrayList3.add(kind);
                            }
                            // This group's handler is a CaseLambda given the style and the kind
                            // holder, not a SettingsUpdater, and the group is created with false
                            // where the others pass true.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, arrayList3, TitleStyle.styleKinds.indexOf(value.kind), false, new CaseLambda(value, kindRef, 12));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Text size", "అక్షరాల సైజు"));
                            List<String> scaleLabels = CollectionsKt.listOf(new String[]{"S", "M", "L", "XL", "XXL"});
                            // Text size is also stored from 1: size 1 selects S and size 5 selects
                            // XXL.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, scaleLabels, value.textSize - 1, true, new SettingsUpdater(value, 4));
                            CheckBox checkBox2 = new CheckBox(activity);
                            checkBox2.setText(LicenseKt.localized("Bold letters", "బోల్డ్ అక్షరాలు"));
                            checkBox2.setChecked(value.bold);
                            // Bold changes go to CheckedChangeHandler, which also receives the
                            // activity, the holder and the preview image.
                            checkBox2.setOnCheckedChangeListener(new CheckedChangeHandler(value, activity, kindRef, imageView, 1));
                            scrollableVerticalStack2.addView(checkBox2);
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Telugu font · English font", "తెలుగు ఫాంట్ · ఇంగ్లీష్ ఫాంట్"));
                            ViewGroup horizontalRow = UiKit.createHorizontalLayout(activity, 16);
                            Button button = new Button(activity);
                            button.setAllCaps(false);
                            Button button2 = new Button(activity);
                            button2.setAllCaps(false);
                            button.setTextSize(12.0f);
                            button2.setTextSize(12.0f);
                            // Both font buttons get their first labels from applyFontLabels before
                            // any listener is attached. Their listeners differ only in the
                            // selector, 0 for the left button and 1 for the right.
                            DirectorActivity.applyFontLabels(button, activity, value, button2);
                            button.setOnClickListener(new DialogClickListener(0, button, button2, imageView, activity, activity, value, kindRef));
                            button2.setOnClickListener(new DialogClickListener(1, button, button2, imageView, activity, activity, value, kindRef));
                            horizontalRow.addView(button, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            horizontalRow.addView(button2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            scrollableVerticalStack2.addView(horizontalRow);
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Accent colour (line, second line)", "హైలైట్ రంగు (గీత, రెండో లైన్)"));
                            List accents = CollectionsKt.listOf(new Integer[]{Integer.valueOf(Color.rgb(247, 181, 0)), -1, Integer.valueOf(Color.rgb(56, 189, 248)), Integer.valueOf(Color.rgb(239, 68, 68)), Integer.valueOf(Color.rgb(34, 197, 94)), Integer.valueOf(Color.rgb(192, 132, 252))});
                            List<String> nowNames = CollectionsKt.listOf(new String[]{LicenseKt.localized("Gold", "బంగారు"), LicenseKt.localized("White", "తెలుపు"), LicenseKt.localized("Sky", "ఆకాశ నీలం"), LicenseKt.localized("Red", "ఎరుపు"), LicenseKt.localized("Green", "పచ్చ"), LicenseKt.localized("Violet", "ఊదా")});
                            // Accents are matched by exact colour int, and the names list must
                            // keep the same order as accents. A stored colour not in the list
                            // selects Gold at index 0.
                            int indexOf3 = accents.indexOf(Integer.valueOf(value.accentColor));
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, nowNames, indexOf3 < 0 ? 0 : indexOf3, true, new IndexSetter(value, accents, 3));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Band colour · see-through", "పట్టీ రంగు · పారదర్శకత"));
                            List bands = CollectionsKt.listOf(new Integer[]{-16777216, Integer.valueOf(Color.rgb(8, 18, 37)), Integer.valueOf(Color.rgb(40, 16, 68)), Integer.valueOf(Color.rgb(90, 12, 20))});
                            List<String> bandNames = CollectionsKt.listOf(new String[]{LicenseKt.localized("Black", "నలుపు"), LicenseKt.localized("Navy", "నేవీ"), LicenseKt.localized("Purple", "ఊదా"), LicenseKt.localized("Maroon", "మెరూన్")});
                            // Band colours are matched the same way, and a colour that is not
                            // listed falls back to Black at index 0.
                            int indexOf4 = bands.indexOf(Integer.valueOf(value.bandColor));
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, bandNames, indexOf4 < 0 ? 0 : indexOf4, true, new IndexSetter(value, bands, i));
                            List opacities = CollectionsKt.listOf(new Integer[]{30, 55, 75, 90});
                            List<String> opacityLabels = CollectionsKt.listOf(new String[]{"30%", "55%", "75%", "90%"});
                            int indexOf5 = opacities.indexOf(Integer.valueOf(value.bandOpacity));
                            // Opacity falls back to index 1, which is 55%, instead of the first
                            // entry.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, opacityLabels, indexOf5 < 0 ? 1 : indexOf5, true, new IndexSetter(value, opacities, 1));
                            DirectorActivity.addLabel(scrollableVerticalStack2, activity, LicenseKt.localized("Position from the bottom · alignment", "కింద నుంచి ఎత్తు · అమరిక"));
                            List margins = CollectionsKt.listOf(new Integer[]{3, 6, 10, 15});
                            List<String> marginLabels = CollectionsKt.listOf(new String[]{"3%", "6%", "10%", "15%"});
                            int indexOf6 = margins.indexOf(Integer.valueOf(value.bottomMargin));
                            // Bottom margin also falls back to index 1, which is 6%.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, marginLabels, indexOf6 < 0 ? 1 : indexOf6, true, new IndexSetter(value, margins, 2));
                            List<String> alignLabels = CollectionsKt.listOf(new String[]{LicenseKt.localized("Centre", "మధ్యలో"), LicenseKt.localized("Left", "ఎడమ")});
                            // The alignment index is used directly: 0 is centre and 1 is left.
                            DirectorActivity.addRadioGroup(activity, scrollableVerticalStack2, activity, kindRef, value, imageView, alignLabels, value.align, true, new SettingsUpdater(value, 1));
                            // Started once every control is in place, with the same holder, style
                            // and preview image.
                            DirectorActivity.startBibleTask(activity, kindRef, value, imageView);
                            ScrollView styleScroll = new ScrollView(activity);
                            styleScroll.addView(scrollableVerticalStack2);
                            // Save passes the edited style and the activity to DialogClickHandler.
                            TextHelpers.showNegativeDialog("Cancel", "రద్దు", new AlertDialog.Builder(activity).setTitle(LicenseKt.localized("Lower third style", "లోయర్ థర్డ్ స్టైల్")).setView(styleScroll).setPositiveButton(LicenseKt.localized("Save", "సేవ్"), new DialogClickHandler(value, activity, 7)), null);
                        } else {
                            // Remove list: one label for each array index, even when the entry is
                            // not an object, so each list position matches its array index.
                            IntRange downToRange = RangesKt.until(0, jSONArray.length());
                            ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(downToRange, 10));
                            Iterator<Integer> savedIterator = downToRange.iterator();
                            while (((IntProgressionIterator) savedIterator).hasNext()) {
                                JSONObject optJSONObject2 = jSONArray.optJSONObject(((IntProgressionIterator) savedIterator).nextInt());
                                String optString3 = optJSONObject2 != null ? optJSONObject2.optString("main") : null;
                                // Newlines become spaces and the text is cut to 40 characters. An
                                // entry that is not an object yields an empty label.
                                arrayList4.add(optString3 != null ? StringsKt.take(StringsKt.replace(optString3, '\n', ' ', false), 40) : "");
                            }
                            // Empty only when the array has no entries, since every index adds a
                            // label.
                            if (arrayList4.isEmpty()) {
                                activity.toast(LicenseKt.localized("Nothing saved yet", "ఇంకా ఏమీ సేవ్ చేయలేదు"));
                            } else {
                                int bgDeep = UiKit.bgDeep;
                                // The pick is handled by a CaseLambda holding the saved array and
                                // the activity.
                                UiKit.showChoiceDialog(activity, LicenseKt.localized("Remove", "తొలగించు"), arrayList4, new CaseLambda(jSONArray, activity, 10));
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                // Order item action: 0 jumps to the item, 1 moves it up, 2 moves it down, and any
                // other value removes it.
                int intValue = ((Integer) obj).intValue();
                DirectorActivity orderActivity = (DirectorActivity) this.owner;
                int index = this.position;
                if (intValue == 0) {
                    orderActivity.goToOrderItem(index, 0);
                } else {
                    List list = (List) this.target;
                    if (intValue == 1 || intValue == 2) {
                        // Up subtracts one and down adds one. If either index is outside the list,
                        // swapIndex becomes index and nothing moves; moving item 0 up is one such
                        // case.
                        int swapIndex = (intValue == 1 ? -1 : 1) + index;
                        if (index < 0 || index >= list.size() || swapIndex < 0 || swapIndex >= list.size()) {
                            swapIndex = index;
                        } else {
                            SceneLabel sceneLabel = (SceneLabel) list.get(index);
                            list.set(index, list.get(swapIndex));
                            list.set(swapIndex, sceneLabel);
                        }
                        // currentIndex follows the swap. If it pointed at either slot it now
                        // points at the other, so the same item stays current.
                        int current = orderActivity.currentIndex;
                        if (current == index) {
                            orderActivity.currentIndex = swapIndex;
                        } else if (current == swapIndex) {
                            orderActivity.currentIndex = index;
                        }
                        orderActivity.saveOrder();
                        orderActivity.showOrderOfService();
                    } else {
                        // Later items shift down by one. A current index equal to the removed one
                        // becomes -1, and a later one drops by one: current 4 becomes 3 after
                        // removing item 2.
                        list.remove(index);
                        int current = orderActivity.currentIndex;
                        if (current == index) {
                            orderActivity.currentIndex = -1;
                        } else if (current > index) {
                            orderActivity.currentIndex = current - 1;
                        }
                        // Each change is saved before the list is redrawn, in both the move and
                        // remove paths.
                        orderActivity.saveOrder();
                        orderActivity.showOrderOfService();
                    }
                }
                return Unit.INSTANCE;
            case 4:
                String str = (String) obj;
                // A null message falls back to a localized "Preset N saved" built from position.
                if (str == null) {
                    str = LicenseKt.localized("Preset " + this.position + " saved", "ప్రీసెట్ " + this.position + " సేవ్ అయింది");
                }
                DirectorActivity.postTextToView((DirectorActivity) this.owner, (TextView) this.target, str);
                return Unit.INSTANCE;
            default:
                View clicked = (View) obj;
                // Any other kind makes the panel's activity select the CameraStream in target,
                // passing position along.
                Intrinsics.checkNotNullParameter(clicked, "it");
                ((LiveControlPanel) this.owner).activity.selectCamera((CameraStream) this.target, this.position);
                return Unit.INSTANCE;
        }
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as it is. Because the
        // method never returns normally, callers can write throw before the call.
        throw (T) thrown;
    }
}
