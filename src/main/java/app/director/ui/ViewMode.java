/*
 * Three layout choices, one for each constant.
 */
package app.director.ui;

public enum ViewMode {
    FULL,
    PIP,
    SPLIT
}
