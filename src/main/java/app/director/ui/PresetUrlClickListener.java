/*
 * Sets an EditText's text when a view is clicked: preset indices 0 to 3 write fixed stream
 * addresses, and any other index advances the letter in a trailing /output/ path of the current
 * text.
 */
package app.director.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PresetUrlClickListener implements View.OnClickListener { public final int presetIndex; public final EditText target;
  public PresetUrlClickListener(EditText target, int presetIndex) { this.presetIndex = presetIndex; this.target = target; }
  @Override public final void onClick(View v) {
      switch (presetIndex) {
          case 0:
              target.setText("rtmps://a.rtmps.youtube.com/live2");
              break;
          case 1:
              target.setText("rtmps://live-api-s.facebook.com:443/rtmp/");
              break;
          case 2:
              // Only the scheme is written, leaving the host and key to be typed.
              target.setText("rtmp://");
              break;
          case 3:
              target.setText("http://127.0.0.1:8787/output/A");
              break;
          default:
              {
                  // URL 끝의 /output/<A-J> 를 다음 문자로 바꾼다 (J 다음은 A).
                  final Pattern PAT = Pattern.compile("/output/([A-J])$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                  EditText et = target;
                  Editable rawEdit = et.getText();
                  CharSequence src = rawEdit;
                  kotlin.text.MatchResult m = new kotlin.text.Regex(PAT).find(src, 0);
                  // Text with no trailing /output/ plus one letter from A to J, such as /output/K
                  // or text after the letter, leaves the field unchanged.
                  if (m != null) {
                      String letter = m.getGroupValues().get(1).toUpperCase(java.util.Locale.ROOT);
                      // Example: C is 67, minus @ (64) gives 3, mod 10 stays 3, plus A gives D; J
                      // gives 10, mod 10 is 0, so it wraps to A.
                      char next = (char) ((char) (((int) letter.charAt(0)) - '@') % 10 + 'A');
                      String tmp = et.getText().toString();
                      String prefix = tmp.substring(0, m.getRange().getFirst());
                      et.setText(prefix + "/output/" + next);
                  }
              }
              break;
      }
  }
}
