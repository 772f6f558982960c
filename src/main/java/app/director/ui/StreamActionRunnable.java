/*
 * Runs one playback command on a VideoFeed, chosen by action. 0 stops the threads and, unless the
 * feed is stalled, restarts decoding with false and without touching startPosition. 1, and any
 * value outside 0–3, rewinds startPosition to 0 and decodes with true. 2 releases the feed, and 3
 * rewinds and decodes with false. Every stop-and-restart pair runs inside synchronized(feed), so
 * it cannot interleave with other code that locks on the same feed.
 */
package app.director.ui;

public final class StreamActionRunnable implements Runnable {
    public final int action;
    public final VideoFeed target;

    public StreamActionRunnable(VideoFeed target, int type) {
        this.action = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                VideoFeed feed = this.target;
                // A stalled feed is only stopped, not restarted.
                if (feed.stalled) {
                    synchronized (feed) {
                        feed.stopThreads();
                    }
                } else {
                    synchronized (feed) {
                        feed.stopThreads();
                        feed.startDecoding(false);
                    }
                }
                break;
            }
            case 1: {
                VideoFeed feed = this.target;
                synchronized (feed) {
                    feed.stopThreads();
                    feed.startPosition = 0L;
                    feed.startDecoding(true);
                }
                break;
            }
            case 2: {
                // release is called without taking the feed's lock.
                this.target.release();
                break;
            }
            case 3: {
                VideoFeed feed = this.target;
                synchronized (feed) {
                    feed.stopThreads();
                    feed.startPosition = 0L;
                    feed.startDecoding(false);
                }
                break;
            }
            default: {
                VideoFeed feed = this.target;
                synchronized (feed) {
                    feed.stopThreads();
                    feed.startPosition = 0L;
                    feed.startDecoding(true);
                }
            }
        }

    }
}
