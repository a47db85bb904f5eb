/*
 * Event model decoded from on_puzzle_completion; adds no fields or behaviour.
 */
package quamerex.parser.models;

public class OnPuzzleCompletion extends EventInteraction {

    public String toString(){
        return  super.toString();
    }
}
