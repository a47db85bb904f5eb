/*
 * Read-only holder for an asset list reply; statusCode is a String here, so compare it as text,
 * not as a number.
 */
package in.nortavan.bulbulapplication.bean;

import java.util.List;

public class AssetsResponse {

    private  String statusCode;
    private List<Favourite> result;
    private String statusMessage;

    public String getStatusCode() {
        return statusCode;
    }

    public List<Favourite> getResult() {
        return result;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
