/*
 * Describes one bundled font asset: its readable name, asset path and whether it came from the
 * Telugu folder.
 */
package app.director.ui;

public final class FontEntry {

    public final boolean telugu;

    public final String name;

    public final String path;

    public FontEntry(String name, String path, boolean telugu) {
        this.name = name;
        this.path = path;
        this.telugu = telugu;
    }
}
