/*
 * Immutable holder of one text id with its English and Telugu forms and a fallback. All four
 * values must be non-null.
 */
package app.director.ui;

import kotlin.jvm.internal.Intrinsics;

public final class LocalizedString {
	public final String id;
	public final String english;
	public final String telugu;
	public final String fallback;

	public LocalizedString(String id, String english, String telugu, String fallback) {
		// Each check throws at once on null, naming the parameter as id, en, te or def.
		Intrinsics.checkNotNullParameter(id, "id");
		Intrinsics.checkNotNullParameter(english, "en");
		Intrinsics.checkNotNullParameter(telugu, "te");
		Intrinsics.checkNotNullParameter(fallback, "def");
		this.id = id;
		this.english = english;
		this.telugu = telugu;
		this.fallback = fallback;
	}
}
