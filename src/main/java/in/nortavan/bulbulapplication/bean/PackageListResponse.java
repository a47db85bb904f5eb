/*
 * Holds a package list reply: a String status code, a status message and a list of PackageCategory
 * items, each with a setter so the reply can be built or filled in.
 */
package in.nortavan.bulbulapplication.bean;

import java.util.List;

public class PackageListResponse {
    private String statusCode;
    private List<PackageCategory> result;

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Declared after its getter but part of the same reply, alongside statusCode and result.
     */
    private String statusMessage;

    public String getStatusCode() {
        return statusCode;
    }

    public List<PackageCategory> getResult() {
        return result;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setResult(List<PackageCategory> result) {
        this.result = result;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
