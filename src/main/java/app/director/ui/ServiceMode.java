/*
 * Service modes. Declaration order sets the ordinals: OFF 0, SERMON 1, WORSHIP 2.
 */
package app.director.ui;

public enum ServiceMode {
	OFF,
	SERMON,
	WORSHIP;

	ServiceMode() {
	}
}
