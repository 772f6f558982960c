/*
 * Describes one discovered Director by address, name and TCP port. Discovery refreshes lastSeen,
 * the only mutable field, and drops stale entries.
 */
package app.camera;

public final class DirectorEndpoint {
    public final String ip;
    public long lastSeen;
    public final String name;
    public final int port;

    public DirectorEndpoint(String ip, String name, int port, long lastSeen) {
        this.ip = ip;
        this.name = name;
        this.port = port;
        this.lastSeen = lastSeen;
    }
}
