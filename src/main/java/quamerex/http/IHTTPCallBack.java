/*
 * Receives either a request's response body with its request code, or an error message.
 */
package quamerex.http;

public interface IHTTPCallBack {
    void resultService(String result, int code);

    void error(String string);
}
