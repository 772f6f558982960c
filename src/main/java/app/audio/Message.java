/*
 * Holds a message type, a payload and an extra value. The no-argument form gives type -1 with two
 * empty lists.
 */
package app.audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class Message {
    public int type;
    public final Object payload;
    public final Serializable extra;

    public Message(int type, HashMap data, String sender) {
        this.type = type;
        this.payload = data;
        this.extra = sender;
    }

    public Message() {
        this.type = -1;
        this.payload = new ArrayList();
        this.extra = new ArrayList();
    }
}
