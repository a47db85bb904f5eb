package in.nortavan.commons.db.criteria;

/**
 * One restriction of a Criteria: a PropertyExpression, LogicalExpression or Junction.
 */
public interface Criterion {
}
