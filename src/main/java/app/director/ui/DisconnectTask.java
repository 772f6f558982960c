/*
 * Runnable that sleeps for the given timeout plus three seconds and then disconnects an
 * HttpURLConnection; an interrupt during the sleep ends the task without disconnecting.
 */
package app.director.ui;

import java.net.HttpURLConnection;

public final class DisconnectTask implements Runnable {
    public final long timeoutMillis;
    public final HttpURLConnection connection;

    public DisconnectTask(long j, HttpURLConnection httpURLConnection) {
        this.timeoutMillis = j;
        this.connection = httpURLConnection;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(this.timeoutMillis + 3000);
            this.connection.disconnect();
        } catch (InterruptedException ignored) {
        }
    }
}
