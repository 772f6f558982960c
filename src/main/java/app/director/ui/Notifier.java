package app.director.ui;

/** Where a background job (ClipSaver) reports its outcome for the user: the saved path or why it failed. */
public interface Notifier {
    void show(String message);
}
