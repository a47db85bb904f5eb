package in.nortavan.commons.db.criteria;

import java.util.Collection;

/**
 * A restriction on one property: a comparison with a value, a range ("between"), a set of values
 * ("in") or a null test.
 */
public class PropertyExpression implements Criterion {

    private final String propertyName;
    private String otherPropertyName;
    private final Object value1;
    private final Object value2;
    private final String op;

    public PropertyExpression(String propertyName, Object value, String op) {
        this(propertyName, value, null, op);
    }

    public PropertyExpression(String propertyName, Object value1, Object value2, String op) {
        this.propertyName = propertyName;
        this.value1 = value1;
        this.value2 = value2;
        this.op = op;
    }

    public PropertyExpression(String propertyName, String op) {
        this(propertyName, null, null, op);
    }

    public String getOp() {
        return op;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getOtherPropertyName() {
        return otherPropertyName;
    }

    public Object getValue1() {
        return value1;
    }

    public Object getValue2() {
        return value2;
    }

    /**
     * The values of an "in" restriction, given as a collection or an array.
     */
    public Object[] getValues() {
        if (value1 instanceof Collection) {
            return ((Collection<?>) value1).toArray();
        }
        return (Object[]) value1;
    }
}
