/*
 * Wraps an insertion-ordered map of property names to decoded values.
 */
package app.audio;

import java.util.LinkedHashMap;

public final class AmfObject {
    public final LinkedHashMap properties;

    public AmfObject(LinkedHashMap properties) {
        this.properties = properties;
    }
}
