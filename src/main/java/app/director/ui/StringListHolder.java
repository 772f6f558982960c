package app.director.ui;

import java.util.ArrayList;
import java.util.List;

/** A label with a list of items. */
public final class StringListHolder {
    /**
     * Both fields start empty rather than null.
     */
    public final List items = new ArrayList();
    public String label = "";
}
