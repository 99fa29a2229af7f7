package iaik.servertools.observer;

/**
 * An object that can be observed by {@link Observer} instances.
 */
public interface Observable {

  /**
   * Adds an observer to the list of observers observing this observee.
   *
   * @param o The observer which will be informed about changes.
   */
  public void addObserver(Observer o);


  /**
   * Removes an observer from the list of observers observing this observee.
   *
   * @param o The observer which should be removed.
   * @return Whether the observer has been removed.
   */
  public boolean removeObserver(Observer o);

  /**
   * Notifies the observers of this observee.
   *
   * @param notificationData The notification data passed to the observers.
   */
  public void notify(NotificationData notificationData);
}
