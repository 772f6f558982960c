/*
 * Function1 with two variants that share one HashMap. Variant 0 parses tab-separated lines into a
 * nested map from an integer key to an inner map of integer keys to strings. Any other variant
 * takes an indexed surface source, looks up its description in the map and returns the stored
 * Integer, or Integer.MAX_VALUE when the description is absent.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TabRowParser implements Function1 {
    public final int variant;
    public final HashMap table;

    public TabRowParser(HashMap map, int i) {
        this.variant = i;
        this.table = map;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // Parses "key\tsubKey\tvalue" into table[key][subKey] = value
                String l = (String) obj;
                Intrinsics.checkNotNullParameter(l, "l");
                // The outer key must be non-empty and a second tab must follow the first, so lines
                // with a leading tab or fewer than two tabs are skipped. "3\t7\tHello" stores
                // table[3][7] = "Hello", and everything after the second tab, tabs included,
                // becomes the value.
                int second = StringsKt.indexOf(l, '\t', 0, false);
                int third = StringsKt.indexOf(l, '\t', second + 1, false);
                if (second > 0 && third > second) {
                    String outerText = l.substring(0, second);
                    Intrinsics.checkNotNullExpressionValue(outerText, "substring(...)");
                    // A key that is not a decimal integer makes parseInt throw
                    // NumberFormatException.
                    Integer outerKey = Integer.parseInt(outerText);
                    HashMap hashMap = this.table;
                    // The inner map is created on the first use of an outer key; a repeated inner
                    // key overwrites the earlier value.
                    Object rowMap = hashMap.get(outerKey);
                    if (rowMap == null) {
                        rowMap = new HashMap();
                        hashMap.put(outerKey, rowMap);
                    }
                    Map map = (Map) rowMap;
                    String innerText = l.substring(second + 1, third);
                    Intrinsics.checkNotNullExpressionValue(innerText, "substring(...)");
                    Integer innerKey = Integer.parseInt(innerText);
                    String valueText = l.substring(third + 1);
                    Intrinsics.checkNotNullExpressionValue(valueText, "substring(...)");
                    map.put(innerKey, valueText);
                }
                return Unit.INSTANCE;
            default:
                IndexedValue indexedValue = (IndexedValue) obj;
                Intrinsics.checkNotNullParameter(indexedValue, "it");
                List list = SceneConfig.designIds;
                Integer num = (Integer) this.table.get(SlideRenderer.describeSource((SurfaceSource2) indexedValue.getValue()));
                return num == null ? Integer.MAX_VALUE : num;
        }
    }
}
