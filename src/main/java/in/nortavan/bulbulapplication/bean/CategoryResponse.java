package in.nortavan.bulbulapplication.bean;

import java.util.List;

/**
 * The video categories; each result entry is a list of names.
 */
public class CategoryResponse {

    private int errorCode;
    private List<Object> result;

    public int getErrorCode() {
        return errorCode;
    }

    public List<Object> getResult() {
        return result;
    }
}
