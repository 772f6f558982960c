/*
 * Refilters a country picker as the user types. It rebuilds the list of codes, stores it in the
 * shared holder and refills the adapter with one display row per code, so the holder and the
 * adapter rows keep the same order.
 */
package app.director.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import app.audio.CountryUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SearchFilterWatcher implements TextWatcher {
   public final kotlin.jvm.internal.Ref.ObjectRef holder;
   public final String query;
   public final List items;
   public final ArrayAdapter adapter;

   public SearchFilterWatcher(kotlin.jvm.internal.Ref.ObjectRef caller, String query, List items, ArrayAdapter adapter) { this.holder = caller; this.query = query; this.items = items; this.adapter = adapter; }

   @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

   @Override public void afterTextChanged(Editable s) {
      // The query is trimmed and lowercased with Locale.ROOT, so matching ignores case and
      // surrounding spaces.
      String q = kotlin.text.StringsKt.trim(String.valueOf(s)).toString().toLowerCase(Locale.ROOT);
      // The current selection always stays first in the list
      List pinned = kotlin.collections.CollectionsKt.listOf(query);
      List rest = new ArrayList();
      // Copies of the selected code are dropped so that it appears only once.
      for (Object n : items) { if (!Intrinsics.areEqual(n, query)) rest.add(n); }
      List visible = kotlin.collections.CollectionsKt.plus(pinned, rest);
      List filtered = new ArrayList();
      for (Object item : visible) {
         String code = (String) item;
         // An empty query keeps every code. Otherwise a code stays if its country name contains
         // the query or the code equals it exactly, and the pinned code is tested the same way.
         if (q.length() == 0) { filtered.add(item); continue; }
         String countryL = CountryUtils.countryName(code).toLowerCase(Locale.ROOT);
         boolean contains = kotlin.text.StringsKt.contains(countryL, q, false);
         String code2L = code.toLowerCase(Locale.ROOT);
         if (contains || code2L.equals(q)) filtered.add(item);
      }
      this.holder.element = filtered;
      this.adapter.clear();
      Iterable shown = (Iterable) holder.element;
      ArrayList rows = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(shown, 10));
      for (Object item2 : shown) {
         // Each row is the flag, two spaces, then the country name.
         rows.add(CountryUtils.flagEmoji((String) item2) + "  " + CountryUtils.countryName((String) item2));
      }
      this.adapter.addAll(rows);
      this.adapter.notifyDataSetChanged();
   }
}
