package quamerex.parser.models;

/**
 * The record-audio button of a step page ("audioObject").
 */
public class AudioObject extends DoneButtonObject {
}
