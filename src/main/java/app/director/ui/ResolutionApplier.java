/*
 * Function0 that derives a height from the resolution radio group and a value from the bitrate
 * radio group, then asks CountryUtils.bitrateFor for a bitrate. It updates the text field only
 * while the field still holds a number equal to the previous suggestion, so a number the user
 * typed is kept.
 */
package app.director.ui;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.audio.CountryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recomputes the suggested bitrate after a resolution or bitrate option changes. target.element holds
 * the last value this class suggested.
 */
public final class ResolutionApplier implements kotlin.jvm.functions.Function0 {
    public final RadioGroup resolutionGroup;
    public final RadioButton hdButton;
    public final List bitrateValues;
    public final ArrayList optionIds;
    public final RadioGroup bitrateGroup;
    public final EditText bitrateInput;
    /**
     * Must start equal to the number first put in bitrateInput; otherwise the first change leaves
     * the field untouched.
     */
    public final kotlin.jvm.internal.Ref.IntRef target;

    public ResolutionApplier(RadioGroup radioGroup, RadioButton radioButton, List list, ArrayList arrayList, RadioGroup radioGroup2, EditText editText, kotlin.jvm.internal.Ref.IntRef intRef) {
        this.resolutionGroup = radioGroup;
        this.hdButton = radioButton;
        this.bitrateValues = list;
        this.optionIds = arrayList;
        this.bitrateGroup = radioGroup2;
        this.bitrateInput = editText;
        this.target = intRef;
    }

    @Override
    public final Object invoke() {
        boolean z2 = this.resolutionGroup.getCheckedRadioButtonId() == this.hdButton.getId();
        List list = this.bitrateValues;
        ArrayList arrayList = this.optionIds;
        int checkedRadioButtonId = this.bitrateGroup.getCheckedRadioButtonId();
        Integer valueOf = Integer.valueOf(checkedRadioButtonId);
        // optionIds and bitrateValues are parallel lists. When no button is checked, or the
        // checked id is not in the list, the first value is used.
        int indexOf = arrayList.indexOf(valueOf);
        if (indexOf < 0) {
            indexOf = 0;
        }
        int iIntValue = ((Number) list.get(indexOf)).intValue();
        int i = z2 ? 720 : 1080;
        int iBitrateFor = CountryUtils.bitrateFor(i, iIntValue);
        Integer numParseOrNull = kotlin.text.StringsKt.toIntOrNull(this.bitrateInput.getText().toString());
        int i2 = this.target.element;
        // Only overwrite the field while it still shows the previously suggested value
        if (numParseOrNull != null && numParseOrNull.intValue() == i2) {
            this.bitrateInput.setText(String.valueOf(iBitrateFor));
        }
        // Updated even when the field was kept. So a user-typed 5000 stays until some later
        // suggestion happens to equal 5000.
        this.target.element = iBitrateFor;
        return kotlin.Unit.INSTANCE;
    }
}
