/*
 * Event model decoded from on_pack_completion; adds no fields or behaviour.
 */
package quamerex.parser.models;

public class OnPackCompletion extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
