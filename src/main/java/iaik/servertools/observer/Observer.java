package iaik.servertools.observer;

/**
 * An object that is informed about changes of an {@link Observable}.
 */
public interface Observer {

    /**
     * Called when an observed object sends a notification.
     *
     * @param notificationData The notification data provided by the observed object.
     */
    public void notify(NotificationData notificationData);
}
