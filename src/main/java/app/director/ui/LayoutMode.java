package app.director.ui;

/** Which camera the automatic camera choice wants on air: the one on the speaker, or the wide one. */
public enum LayoutMode {
    SPEAKER,
    WIDE
}
