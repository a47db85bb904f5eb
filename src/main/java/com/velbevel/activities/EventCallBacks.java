/*
 * Three argument-free outcome callbacks an implementer receives: completion, success and failure.
 */
package com.velbevel.activities;

public interface EventCallBacks {
  void onCompleted();

  void onSuccess();

  void onFailure();
}
