package in.nortavan.bulbulapplication.interfaces;

/**
 * Receives a tap or an event by the id of the view or action, with its data when there is some.
 */
public interface OnEventListener {

    void onEventListener(int id);

    void onEventListener(int id, Object object);
}
