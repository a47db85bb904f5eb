/*
 * Immutable pair of a property name and a direction: isAscending true means ascending, false
 * descending, and neither can change after construction.
 */
package in.nortavan.commons.db.criteria;

/**
 * Ordering of the results by one property.
 */
public class Order {

    private final String propertyName;
    private final boolean ascending;

    public Order(String propertyName, boolean ascending) {
        this.propertyName = propertyName;
        this.ascending = ascending;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
