/*
 * Callback reporting a finished operation's string result and its request code.
 */
package com.velbevel.bulbul.listener;

public interface IResultCallBack {
    void onEventFinished(String result, int requestCode);
}
