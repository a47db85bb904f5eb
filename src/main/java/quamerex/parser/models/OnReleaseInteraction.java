/*
 * Event model decoded from on_release_interaction; adds nothing beyond EventInteraction.
 */
package quamerex.parser.models;

public class OnReleaseInteraction extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
