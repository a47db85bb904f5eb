/*
 * Integer codes for the kinds of activity screen, carried between screens as an int extra under
 * the TYPE key. A book's puzzle type is compared against them, and UNKNOWN (-1) marks a book whose
 * type can't be used.
 */
package com.velbevel.activities;

public final class ActivityType {

  public static final String TYPE = "activity_type";
  public static final int UNKNOWN = -1;
  public static final int SORTING_GAME = 1;
  public static final int TAP_TO_PLAY = 2;
  public static final int MEMORY_MATCH = 3;
  public static final int MATCH = 4;
  public static final int CONNECT_THE_DOTS = 5;
  public static final int JIGSAW = 6;
  public static final int COLORING_ACTIVITY = 7;
  public static final int STEP_ACTIVITY = 8;
  public static final int ACTIVITY_BUNDLE_STEP_ACTIVITY = 9;
  public static final int MUSICAL_KAROAKE = 10;
  public static final int MUSICAL_MIX = 11;
  public static final int TWO_PLAYER_ACTIVITY = 12;
  public static final int FLIP_ACTIVITY = 13;
  public static final int TRACING_ACTIVITY = 14;
}
