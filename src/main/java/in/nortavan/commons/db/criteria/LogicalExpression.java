/*
 * Immutable node of a restriction tree: two child restrictions and the operator string that joins
 * them, each read back unchanged through its getter.
 */
package in.nortavan.commons.db.criteria;

/**
 * Two restrictions joined by "and" or "or".
 */
public class LogicalExpression implements Criterion {

    private final Criterion lhs;
    private final Criterion rhs;
    private final String op;

    public LogicalExpression(Criterion lhs, Criterion rhs, String op) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.op = op;
    }

    public Criterion getLhs() {
        return lhs;
    }

    public Criterion getRhs() {
        return rhs;
    }

    public String getOp() {
        return op;
    }
}
