package bluetooth;

import eventdata.EventData;

import events.EventSink;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one GATT connection, and the sinks that wait for the answer to an operation,
 * by operation key ("connect", ...).
 */
public final class GattSession {
    public int state;
    public final Map<String, EventSink> waiters = new HashMap<>();

    /**
     * Resets the connection state. The waiters stay, so a report after cleanup still reaches them.
     */
    public void cleanup() {
        this.state = 0;
    }

    /**
     * Hands the message to the sink waiting on key, once.
     */
    public void report(String key, String message) {
        // remove makes delivery once-only: a second report on the same key finds no sink and is
        // dropped.
        EventSink sink = this.waiters.remove(key);
        if (sink != null) {
            sink.deliver(new EventData(key, message));
        }
    }
}
