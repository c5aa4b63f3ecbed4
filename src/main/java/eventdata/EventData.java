package eventdata;

/**
 * One event: its key and its message.
 */
public final class EventData {
    /**
     * The operation key the event answers, as used for GattSession's waiters.
     */
    public final String key;
    public final String message;

    public EventData(String key, String message) {
        this.key = key;
        this.message = message;
    }
}
