package iaik.servertools.observer;

/**
 * Marker interface for the data passed to observers on notification.
 */
public interface NotificationData {
    // empty by purpose
}
