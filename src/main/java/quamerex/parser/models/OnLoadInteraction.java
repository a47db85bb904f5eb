/*
 * Event model decoded from on_load_interaction; adds nothing beyond EventInteraction.
 */
package quamerex.parser.models;

public class OnLoadInteraction extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
