package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * One constraint of a constraints file.
 */
public abstract class Query {
}
