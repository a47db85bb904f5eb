package in.nortavan.rest;

import in.nortavan.bulbulapplication.bean.ErrorMsg;

/**
 * The server's common answer: a status code, a message, and an error on failure.
 */
public class CommonResponse {

    private int statusCode;
    private String message;
    private ErrorMsg err;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorMsg getErr() {
        return err;
    }
}
