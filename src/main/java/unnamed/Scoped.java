/*
 * Element that yields a version of itself for a Scope; FormattedText returns itself.
 */
package unnamed;

public interface Scoped {
   Scoped withScope(Scope scope);
}
