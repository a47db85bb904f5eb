package in.nortavan.bulbulapplication;

/**
 * Permission name tied to this application id, guarding cloud message delivery.
 */
public final class Manifest {
  public static final class permission {
    /** Permission to receive remote notifications from the Google Cloud Messaging. */
    public static final String C2D_MESSAGE = "com.velbevel.bulbultv.permission.C2D_MESSAGE";
  }
}
