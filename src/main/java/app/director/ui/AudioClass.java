/*
 * Lists four fixed audio categories: speech, music, quiet and an unsure case.
 */
package app.director.ui;

public enum AudioClass {
    SPEECH,
    MUSIC,
    QUIET,
    UNSURE
}
