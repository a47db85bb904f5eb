package in.nortavan.bulbulapplication.bean;

import java.util.List;

/**
 * The categories of a class of a school.
 */
public class GetCategoriesResponse {

    private List<Categories> result;

    public List<Categories> getResult() {
        return result;
    }
}
