/*
 * Shared intent-extra keys and screen-scaling helpers. The device size is static, mutable state:
 * ActivitiesHomeActivity writes the real display size here before it builds any page.
 * getScaledPoint then turns a position designed for a 1024 by 768 screen into pixels on the
 * current device.
 */
package com.velbevel.activities;

import android.graphics.Point;

import com.velbevel.activities.util.UnzipManager;

public class Constants {

  public static final float ASSUMED_Y = 768.0f;
  public static final float ASSUMED_X = 1024.0f;

  private static final String TAG = Constants.class.getSimpleName();
  /**
   * Defaults that hold only until setDeviceWidth and setDeviceHeight are called with the display
   * size.
   */
  private static int resultX = 1080;
  private static int resultY = 600;

  public static final String COM_VELBEVEL_BULBULTV_VISIT_BOOK =
      "com.velbevel.bulbultv.VISIT_BOOK";
  public static final String ZIP_EXTENSION = ".zip";
  public static final String ROOT_FOLDER = "root_folder";
  public static final String BOOK_ID = "book_id";

  public static final int IMAGE_DECODE_MAX_SIZE = 768;

  /**
   * Get scaled point on current screen according assumed co-ordinates.
   *
   * @param x actual x coordinate in demo screen
   * @param y accurate y coordinate in demo screen
   * @return return scaled point on current screen
   */
  public static Point getScaledPoint(float x, float y, boolean isHorizontalAware) {
    Point point = new Point();
    if (isHorizontalAware) {
      // getDeviceWidth() / ASSUMED_X is float division and the cast truncates, so on a 2048-wide
      // device x = 300.5 gives (int) (300.5 * 2.0) = 601.
      point.x = (int) (x * (getDeviceWidth() / ASSUMED_X));
      point.y = (int) (y * (getDeviceHeight() / ASSUMED_Y));
    } else {
      point.x = (int) (x * (getDeviceWidth() / ASSUMED_X));
      point.y = (int) (y * (getDeviceHeight() / ASSUMED_Y));
    }
    return point;
  }

  public static int getDeviceWidth() {
    return resultX;
  }

  public static void setDeviceWidth(int reference) {
    Constants.resultX = reference;
  }

  public static int getDeviceHeight() {
    return resultY;
  }

  public static void setDeviceHeight(int reference) {
    Constants.resultY = reference;
  }

  public static String getDownloadRoot() {
    return UnzipManager.BASE_FOLDER;
  }
}
