/*
 * Scoped element that has a NodeType and gives versions of itself with a new scope hint or type.
 */
package unnamed;

public interface TypedElement extends Scoped {
   NodeType getType();

   TypedElement withScopeHint(Scope scope);

   TypedElement withType(NodeType type);
}
