/*
 * Names two social registration providers as enum constants.
 */
package com.velbevel.smacx.login.util;

public enum RegistrationType {
    FACEBOOK,
    GPLUS
}
