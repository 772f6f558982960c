/*
 * One click listener whose kind chooses among a country picker dialog, a value request on
 * DirectorActivity, a PTZ camera connect, and a dismiss-then-callback step. The first constructor
 * serves kinds 0 to 2 with a TextView or Button in view. The second fixes kind 3 and stores a
 * String in view instead, with the dialog reference in second and the callback in first, so each
 * branch casts the fields back in its own layout.
 */
package app.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import app.audio.CountryComparator;
import app.audio.CountryUtils;
import app.director.ui.PtzCamera;
import app.director.ui.PtzReportFunction;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object view;

    public ButtonClickListener(Object obj, Object obj2, TextView textView, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.view = textView;
    }

    /**
     * The dialog is held in an ObjectRef and read only at click time, so a dialog stored after
     * this listener is built is still dismissed.
     */
    public ButtonClickListener(kotlin.jvm.internal.Ref.ObjectRef ref, kotlin.jvm.functions.Function1 callback, String value) {
        this.kind = 3;
        this.second = ref;
        this.first = callback;
        this.view = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                Set codes = CountryUtils.sixtyHzCountries;
                String[] isoCountries = Locale.getISOCountries();
                // Codes are ordered by CountryComparator, and the same sorted iterable goes to
                // ActionDispatcher, so a chosen index matches the label built at that position
                // below.
                Iterable iterable = kotlin.collections.ArraysKt.sortedWith(isoCountries, new CountryComparator());
                int bg = UiKit.bgDeep;
                String title = LicenseKt.localized("Country", "\u0c26\u0c47\u0c36\u0c02");
                // Presizes the list to the iterable's size, or to 10 when the iterable is not a
                // collection.
                ArrayList list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (String code : (Iterable<String>) iterable) {
                    list.add(CountryUtils.flagEmoji(code) + " " + CountryUtils.countryName(code));
                }
                // ActionDispatcher kind 1 gets the country ref, the sorted codes and the button to
                // act on when a country is picked.
                ActionDispatcher dispatcher = new ActionDispatcher((kotlin.jvm.internal.Ref.ObjectRef) this.second, iterable, (Button) this.view, 1);
                UiKit.showChoiceDialog((AccountActivity) this.first, title, list, dispatcher);
                return;
            }
            case 1: {
                CaseLambda callback = new CaseLambda((kotlin.jvm.internal.Ref.ObjectRef) this.second, (Button) this.view, 9);
                ((DirectorActivity) this.first).requestValue(callback);
                return;
            }
            case 2: {
                // The report function gets the TextView and the director, and goes with a second
                // callback into connectAsync.
                PtzReportFunction report = new PtzReportFunction(0, (TextView) this.view, (DirectorActivity) this.second);
                ValueFormatter done = new ValueFormatter(25);
                ((PtzCamera) this.first).connectAsync(report, done);
                return;
            }
            default: {
                // A null element means no dialog was stored; the callback still runs with the
                // string.
                Dialog dialog = (AlertDialog) ((kotlin.jvm.internal.Ref.ObjectRef) this.second).element;
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((kotlin.jvm.functions.Function1) this.first).invoke((String) this.view);
                return;
            }
        }
    }
}
