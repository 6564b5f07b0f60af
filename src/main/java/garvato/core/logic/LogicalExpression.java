package garvato.core.logic;

/**
 * What a commitment's antecedent and consequent are, and what the social state lists as facts.
 */
public interface LogicalExpression {
}
