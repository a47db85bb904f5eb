package com.velbevel.activities.visitor;

/**
 * The games decode pack images through the book reader's BitmapUtil.decodeFile.
 */
public class BitmapUtil extends com.velbevel.bulbul.util.BitmapUtil {
}
