package com.ralronia.aegis.telemetry;

/**
 * A viewer's playback session on the analytics server: the players send the video's
 * information, their events and, with each, a beat (the player's state as JSON, from the stats
 * provider the player sets). A session handler sends them; until the server has answered the
 * session id it keeps them.
 */
public abstract class PlaybackAnalytics {

    /** Time between two beats sent on their own (ms). */
    private static final long BEAT_INTERVAL_MS = 10000;

    /** The session's id from the server; null until it has answered. */
    protected String sessionId;
    /** When the session was made (ms since the epoch). */
    protected final long sessionInitTime;
    protected final String viewerId;
    /** Where beats come from; null until a player sets its stats provider. */
    protected Callback beatSource;
    protected final long beatInterval = BEAT_INTERVAL_MS;

    protected PlaybackAnalytics(String viewerId, String appId) throws SessionException {
        this.viewerId = viewerId;
        this.sessionInitTime = currentTime();
    }

    protected synchronized boolean hasSession() {
        return sessionId != null;
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    /** Seconds since the session was made. */
    public double getTimestamp() {
        return (currentTime() - sessionInitTime) / 1000.0;
    }

    /** The player whose state goes with the session's beats. */
    public void setStatsProvider(final StatsProvider provider) {
        beatSource = provider == null ? null : new Callback() {
            @Override
            public String getBeat() {
                return provider.getStats();
            }
        };
    }

    /** The video's information (JSON) with the player's state (JSON). */
    public void sendMediaInfo(String info, String stats) {
        sendStats(info, stats);
    }

    /** A player event: its name, its data (JSON) and the player's state (JSON). */
    public void sendEvent(String name, String data, String stats) {
        recordEvent(name, data, stats);
    }

    /** Ends the session: what is still kept is sent, no more beats are. */
    public void release() {
        close();
    }

    public abstract void recordEvent(String eventName, String eventData, String beat);

    public abstract void sendStats(String info, String beats);

    public abstract void close();

    /** Gives the player's state for a beat. */
    public interface StatsProvider {
        String getStats();
    }

    /** Gives a beat (the player's state, JSON). */
    public interface Callback {
        String getBeat();
    }

    public static class SessionException extends Exception {
        public SessionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
