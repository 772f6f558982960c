/*
 * Opens a choice dialog for a button tap, titled with the text view's text as it reads at click
 * time and offering the pending list. The pick goes to a LabelSelectListener that shares this
 * listener's holder, items, button and pending list.
 */
package app.director.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

public final class ApplyClickListener implements View.OnClickListener {
   public final int kind;
   public final DirectorActivity activity;
   public final List items;
   public final kotlin.jvm.internal.Ref.ObjectRef holder;
   public final List pending;
   public final Button button;
   public final TextView textView;

   public ApplyClickListener(DirectorActivity activity, TextView textView, List pending, kotlin.jvm.internal.Ref.ObjectRef holder, List items, Button button, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.textView = textView;
      this.pending = pending;
      this.holder = holder;
      this.items = items;
      this.button = button;
   }

   @Override public void onClick(View v) {
      // The two branches differ only in the mode number handed to LabelSelectListener: kind 0
      // passes 0, and any other kind passes 1.
      if (this.kind != 0) {
         UiKit.showChoiceDialog(this.activity, this.textView.getText().toString(), this.pending, new LabelSelectListener(this.holder, this.items, this.button, this.pending, 1));
      } else {
         UiKit.showChoiceDialog(this.activity, this.textView.getText().toString(), this.pending, new LabelSelectListener(this.holder, this.items, this.button, this.pending, 0));
      }
   }
}
