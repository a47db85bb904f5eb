package in.nortavan.commons.db.criteria;

/**
 * A factory for creating Criteria objects.
 */
public class CriteriaFactory {

    /**
     * Instantiates a new criteria.
     *
     * @param entity the entity class
     * @return the criteria
     */
    public static Criteria create(Class<?> entity) {
        // Each call returns a new, empty criteria for the given entity class.
        return new CriteriaImpl(entity);
    }
}
