/*
 * Immutable holder that pairs an English string and a Telugu string with an integer order and
 * weight; the constructor rejects a null text in either language before storing the four values.
 */
package app.director.ui;

import kotlin.jvm.internal.Intrinsics;

public final class BilingualText {
    public final int order;
    public final String englishText;
    public final String teluguText;
    public final int weight;

    public BilingualText(int order, String english, String telugu, int weight) {
        Intrinsics.checkNotNullParameter(english, "en");
        Intrinsics.checkNotNullParameter(telugu, "te");
        this.order = order;
        this.englishText = english;
        this.teluguText = telugu;
        this.weight = weight;
    }
}
