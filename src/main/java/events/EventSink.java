package events;

import eventdata.EventData;

/**
 * Receives events, such as the answer a Bluetooth operation waits for.
 */
public interface EventSink {
    /**
     * Called with each event meant for this sink. GattSession calls it at most once per key.
     */
    void deliver(EventData eventData);
}
