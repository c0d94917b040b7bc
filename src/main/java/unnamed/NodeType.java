/*
 * Node type with a single constant, which FormattedText reports as its type.
 */
package unnamed;

public enum NodeType {
   DEFAULT
}
