/*
 * LinkedHashMap keyed by String with Map values that drops its eldest entry whenever an insert
 * pushes it past four entries. Each lookup and removal override checks the argument types first. A
 * key that is not a String, or a value that is not a Map, gets null, false or the supplied default
 * before LinkedHashMap is reached.
 */
package app.director.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BoundedStringMap extends LinkedHashMap {
    @Override
    public final Object remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return super.remove((String) obj);
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (!(obj2 instanceof Map)) {
            return false;
        }
        return super.remove((String) obj, (Map) obj2);
    }

    @Override
    public final boolean containsKey(Object obj) {
        if (!(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof Map)) {
            return false;
        }
        return super.containsValue((Map) obj);
    }

    @Override
    public final Object get(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return super.get((String) obj);
    }

    @Override
    public final Object getOrDefault(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return obj2;
        }
        return super.getOrDefault((String) obj, (Map) obj2);
    }

    // Keeps at most four entries, dropping the eldest
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        Intrinsics.checkNotNullParameter(entry, "e");
        // LinkedHashMap calls this after each put; at five entries size() is 5 > 4, so the eldest
        // goes and four remain.
        return super.size() > 4;
    }

    /**
     * The third argument is LinkedHashMap's accessOrder flag. With true, entries are ordered by
     * last access, so eviction drops the least recently used; with false, it drops the earliest
     * inserted.
     */
    public BoundedStringMap(int i, float f, boolean z) {
        super(i, f, z);
    }
}
