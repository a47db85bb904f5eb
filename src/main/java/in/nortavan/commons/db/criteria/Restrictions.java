/*
 * Static factories that wrap a property name, operand values and an operator tag into
 * PropertyExpression objects, pair two criteria into an "and" or "or" LogicalExpression, or start
 * a conjunction or disjunction Junction. Nothing is checked here: names and values, null included,
 * go straight to the constructors.
 */
package in.nortavan.commons.db.criteria;

import java.util.Collection;

/**
 * The Restrictions class is used to provide different restrictions or bounds on Criteria search.
 * It works along with the Criteria interface.
 */
public class Restrictions {

    public static LogicalExpression and(Criterion lhs, Criterion rhs) {
        // Both sides are kept in the order given; the tag string "and" or "or" is the only
        // difference between the two factories.
        return new LogicalExpression(lhs, rhs, "and");
    }

    public static LogicalExpression or(Criterion lhs, Criterion rhs) {
        return new LogicalExpression(lhs, rhs, "or");
    }

    public static PropertyExpression between(String propertyName, Object lo, Object hi) {
        // Both bounds go to the four-argument constructor, lo before hi.
        return new PropertyExpression(propertyName, lo, hi, "between");
    }

    public static PropertyExpression idEq(Object value) {
        // Passes a null property name with the "equal" tag, so no property is named at this point.
        return new PropertyExpression(null, value, "equal");
    }

    public static PropertyExpression eq(String propertyName, Object value) {
        return new PropertyExpression(propertyName, value, "equal");
    }

    public static PropertyExpression eqProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, "equal");
    }

    public static PropertyExpression ne(String propertyName, Object value) {
        // Shares its constructor with eq and differs only in the "not_equal" tag.
        return new PropertyExpression(propertyName, value, "not_equal");
    }

    public static PropertyExpression neProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, "not_equal");
    }

    public static PropertyExpression isNull(String propertyName) {
        // Uses the two-argument constructor, which takes no operand at all.
        return new PropertyExpression(propertyName, "is_null");
    }

    public static PropertyExpression isNotNull(String propertyName) {
        return new PropertyExpression(propertyName, "is_not_null");
    }

    public static PropertyExpression ge(String propertyName, Object value) {
        // Comparison tags are the symbols ">=", ">", "<=" and "<", while equality uses the words
        // "equal" and "not_equal".
        return new PropertyExpression(propertyName, value, ">=");
    }

    public static PropertyExpression geProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, ">=");
    }

    public static PropertyExpression gt(String propertyName, Object value) {
        return new PropertyExpression(propertyName, value, ">");
    }

    public static PropertyExpression gtProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, ">");
    }

    public static PropertyExpression le(String propertyName, Object value) {
        return new PropertyExpression(propertyName, value, "<=");
    }

    public static PropertyExpression leProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, "<=");
    }

    public static PropertyExpression lt(String propertyName, Object value) {
        return new PropertyExpression(propertyName, value, "<");
    }

    public static PropertyExpression ltProperty(String propertyName, String otherPropertyName) {
        return new PropertyExpression(propertyName, otherPropertyName, "<");
    }

    public static PropertyExpression like(String propertyName, Object value) {
        // The pattern is passed unchanged; no wildcard characters are added here.
        return new PropertyExpression(propertyName, value, "like");
    }

    public static PropertyExpression in(String propertyName, Collection<?> values) {
        // The collection or array goes in as the single operand with the "in" tag, just as the
        // array overload below does.
        return new PropertyExpression(propertyName, values, "in");
    }

    public static PropertyExpression in(String propertyName, Object[] values) {
        return new PropertyExpression(propertyName, values, "in");
    }

    public static Junction conjunction() {
        // Starts a Junction tagged "conjunction"; the disjunction factory differs only in its tag.
        return new Junction("conjunction");
    }

    public static Junction disjunction() {
        return new Junction("disjunction");
    }
}
