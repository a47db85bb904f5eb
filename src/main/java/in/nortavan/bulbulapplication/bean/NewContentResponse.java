package in.nortavan.bulbulapplication.bean;

import java.util.List;

/**
 * The new content since the last update.
 */
public class NewContentResponse {

    private List<NewContentResult> result;

    public List<NewContentResult> getResult() {
        return result;
    }
}
