/*
 * ParentElement subtype that declares no members of its own.
 */
package unnamed;

public interface FormatParent extends ParentElement {
}
