package in.nortavan.bulbulapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_ACTIVITY2 = true;
  public static final String APPLICATION_ID = "com.velbevel.bulbultv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2019022216;
  public static final String VERSION_NAME = "1.7.5";
  public static final String BULBUL_BASE_URL = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1");
  public static final String ONE_SIGNAL_APPID = "YOUR_ONESIGNAL_APP_ID";
}
