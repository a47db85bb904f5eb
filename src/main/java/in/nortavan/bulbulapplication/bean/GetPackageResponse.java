package in.nortavan.bulbulapplication.bean;

import java.util.List;

/**
 * The classes or learning terms of a school.
 */
public class GetPackageResponse {

    private List<Categories> result;

    public List<Categories> getResult() {
        return result;
    }
}
