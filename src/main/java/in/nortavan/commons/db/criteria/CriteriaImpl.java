/*
 * Collects the parts of a query on one entity class: filter criteria, group-by property names,
 * orderings, and an optional offset and row limit. Each mutator returns the same object so calls
 * can be chained. The getters hand back the live lists rather than copies, so changes made through
 * them alter this criteria.
 */
package in.nortavan.commons.db.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Through Criteria user can specify query.
 */
public class CriteriaImpl implements Criteria {

    private Class<?> entity;
    private List<Criterion> criterions;
    private List<String> groupBys;
    private List<Order> orderBys;
    /**
     * Stays null until set, which tells "never set" apart from an explicit 0.
     */
    private Integer startPosition;
    private Integer maxResults;


    /**
     * Instantiates a new criteria impl.
     *
     * @param entity on which query is applied
     */
    protected CriteriaImpl(Class<?> entity) {
        this.entity = entity;
        // The lists start empty rather than null, so the getters never return null lists.
        this.criterions = new ArrayList<Criterion>();
        this.groupBys = new ArrayList<String>();
        this.orderBys = new ArrayList<Order>();
    }

    @Override
    public Class<?> getEntity() {
        return entity;
    }

    @Override
    public List<Criterion> getCriterions() {
        return criterions;
    }

    @Override
    public List<String> getGroupBys() {
        return groupBys;
    }

    @Override
    public List<Order> getOrderBys() {
        return orderBys;
    }

    @Override
    public Integer getFirstResult() {
        return startPosition;
    }

    @Override
    public Integer getMaxResults() {
        return maxResults;
    }

    /**
     * A null argument is dropped without error, so a conditional restriction can be passed as null
     * without breaking the chain; items keep the order they were added in.
     */
    @Override
    public Criteria add(Criterion criterion) {
        if (criterion != null) {
            this.criterions.add(criterion);
        }
        return this;
    }

    @Override
    public Criteria addGroupBy(String propertyName) {
        if (propertyName != null) {
            this.groupBys.add(propertyName);
        }
        return this;
    }

    @Override
    public Criteria addOrderBy(Order order) {
        if (order != null) {
            this.orderBys.add(order);
        }
        return this;
    }

    @Override
    public Criteria setFirstResult(int firstResult) {
        // The int is boxed into the Integer field; calling again replaces the earlier value.
        this.startPosition = firstResult;
        return this;
    }

    @Override
    public Criteria setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

}
