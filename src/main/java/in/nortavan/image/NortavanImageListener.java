package in.nortavan.image;

/**
 * Receives the image picked from the gallery or taken with the camera.
 */
public interface NortavanImageListener {

    void onEvent(int id);

    void onEvent(int requestType, Object uri);
}
