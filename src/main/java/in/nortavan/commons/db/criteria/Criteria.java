package in.nortavan.commons.db.criteria;

import java.util.List;

/**
 * A query on one entity class: restrictions, group-bys, order and paging.
 */
public interface Criteria {

    Class<?> getEntity();

    List<Criterion> getCriterions();

    List<String> getGroupBys();

    List<Order> getOrderBys();

    Integer getFirstResult();

    Integer getMaxResults();

    Criteria add(Criterion criterion);

    Criteria addGroupBy(String propertyName);

    Criteria addOrderBy(Order order);

    Criteria setFirstResult(int firstResult);

    Criteria setMaxResults(int maxResults);
}
