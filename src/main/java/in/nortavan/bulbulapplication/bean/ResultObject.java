/*
 * One search answer: a status code, a status message and the items found. statusMessage can be set
 * but has no getter in this class.
 */
package in.nortavan.bulbulapplication.bean;

import java.util.List;

/**
 * The answer of search/asset: a status and the items found.
 */
public class ResultObject {

    private int statusCode;
    private String statusMessage;
    /**
     * Stays null until setResult is called or the field is filled. No empty list is put in its
     * place.
     */
    private List<Favourite> result;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public List<Favourite> getResult() {
        return result;
    }

    public void setResult(List<Favourite> result) {
        this.result = result;
    }
}
