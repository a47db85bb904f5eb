package quamerex.parser.models;

/**
 * The take-picture button of a page ("pictureObject").
 */
public class PictureObject extends DoneButtonObject {
}
