/*
 * Typed element that adds a source, a parent, a nullable flag and an item list; in LibraryTest,
 * FormattedText's withNullable gives a new copy.
 */
package unnamed;

import java.util.List;

public abstract class TextElement implements TypedElement {
   public abstract SourceInfo getSource();

   public abstract ParentElement getParent();

   public abstract boolean isNullable();

   public abstract TextElement withNullable(boolean nullable);

   public abstract TextElement withTypeHint(NodeType typeHint);

   public abstract List getItems();
}
