/*
 * Adds no members; it inherits everything from On_success_interaction.
 */
package com.velbevel.activities.model.taptoplay;

public class On_faliure_interaction extends On_success_interaction{
}
