package in.nortavan.commons.db.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Any number of restrictions joined as a "conjunction" (and) or "disjunction" (or).
 */
public class Junction implements Criterion {

    private final String op;
    private final List<Criterion> criterions = new ArrayList<Criterion>();

    public Junction(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }

    public List<Criterion> getCriterions() {
        return criterions;
    }
}
