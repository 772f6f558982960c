/*
 * Callback interface through which the link code reports connection events, incoming data and
 * messages, status text, link and search state, and the list of discovered Directors.
 */
package app.camera;

import java.util.List;

import org.json.JSONObject;

public interface LinkListener {
    void onConnected();

    void onData(byte[] data);

    void onMessage(JSONObject message);

    void setBusy(boolean busy);

    void setLinkState(boolean linked, boolean streaming);

    void setSearching(boolean searching);

    void showDirectors(List directors);

    void showStatus(String status);
}
