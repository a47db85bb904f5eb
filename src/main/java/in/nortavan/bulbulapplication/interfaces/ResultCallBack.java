package in.nortavan.bulbulapplication.interfaces;

/**
 * Receives the result or the error of a background request.
 */
public interface ResultCallBack {

    void onResultListener(Object object);

    void onResultListener(Object object, int requestCode);

    void onErrorListener(Object object);
}
