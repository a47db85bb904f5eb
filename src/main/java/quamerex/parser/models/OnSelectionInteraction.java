/*
 * Event model decoded from on_selection_interaction; adds nothing beyond EventInteraction.
 */
package quamerex.parser.models;

public class OnSelectionInteraction extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
