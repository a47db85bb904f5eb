/*
 * Event model decoded from on_faliure_interaction; toString only delegates upward.
 */
package quamerex.parser.models;

public class OnFaliureInteraction extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
