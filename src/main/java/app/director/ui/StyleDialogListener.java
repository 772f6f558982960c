/*
 * Positive-button handler for a style dialog that reads the ticker text, a title, a size choice
 * and a style choice. It writes them into the activity's default TitleStyle and SharedPreferences.
 * Size and style radio groups are matched to positions through parallel lists of button ids. The
 * ticker starts only when the ticker field has text.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StyleDialogListener implements DialogInterface.OnClickListener {
    public final DirectorActivity activity;
    public final EditText tickerInput;
    public final EditText titleInput;
    public final ArrayList sizeIds;
    public final RadioGroup sizeGroup;
    public final List styleValues;
    public final ArrayList styleIds;
    public final RadioGroup styleGroup;

    public StyleDialogListener(DirectorActivity activity, EditText tickerInput, EditText titleInput, ArrayList sizeIds, RadioGroup sizeGroup, List styleValues, ArrayList styleIds, RadioGroup styleGroup) {
        this.activity = activity;
        this.tickerInput = tickerInput;
        this.titleInput = titleInput;
        this.sizeIds = sizeIds;
        this.sizeGroup = sizeGroup;
        this.styleValues = styleValues;
        this.styleIds = styleIds;
        this.styleGroup = styleGroup;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = this.activity.getPrefs().edit();
        // The ticker text is trimmed and saved at once, with its own apply.
        edit.putString("tickerText", StringsKt.trim(this.tickerInput.getText().toString()).toString()).apply();
        TitleStyle designItem = this.activity.defaultStyle;
        String title = StringsKt.trim(this.titleInput.getText().toString()).toString();
        designItem.getClass();
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        designItem.labelText = title;
        TitleStyle speedStyle = this.activity.defaultStyle;
        ArrayList arrayList = this.sizeIds;
        Integer checkedSizeId = this.sizeGroup.getCheckedRadioButtonId();

        // An unchecked group (-1) or an id not in the list gives index -1, which falls back to 0.
        // The speed is then index plus one, so the third size button gives 3.
        int indexOf = arrayList.indexOf(checkedSizeId);
        if (indexOf < 0) {
            indexOf = 0;
        }
        speedStyle.labelSpeed = indexOf + 1;
        TitleStyle colorStyle = this.activity.defaultStyle;
        List list = this.styleValues;
        ArrayList styleIdList = this.styleIds;
        Integer checkedStyleId = this.styleGroup.getCheckedRadioButtonId();

        // The same fallback picks the first style value when nothing matches; the value at the
        // matched position becomes the label colour.
        int styleIndex = styleIdList.indexOf(checkedStyleId);
        if (styleIndex < 0) {
            styleIndex = 0;
        }
        colorStyle.labelColor = ((Number) list.get(styleIndex)).intValue();
        // The whole default style is saved as JSON under "ltStyle" after all three fields are set.
        this.activity.getPrefs().edit().putString("ltStyle", this.activity.defaultStyle.toJson().toString()).apply();
        // The ticker starts only when the input holds non-whitespace text.
        if (!StringsKt.isBlank(this.tickerInput.getText())) {
            this.activity.startTicker();
        }
    }
}
