/*
 * Holds a text node whose message is formatted once from a template and string arguments; the
 * scope and type methods return this same instance, and only a nullability change builds a new
 * node.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class FormattedText extends TextElement {
   public final SourceInfo source;
   public final FormatParent parent;
   public final MessageSpec format;
   public final List items;
   public final boolean nullable;
   public final String[] args;
   public final String message;

   public FormattedText(SourceInfo source, FormatParent parent, MessageSpec format, List items, boolean nullable, String... args) {
      this.source = source;
      this.parent = parent;
      this.format = format;
      this.items = items;
      this.nullable = nullable;
      this.args = args;
      // Formatting runs eagerly, so a template and argument mismatch throws here, and later
      // changes to the args array leave message unchanged.
      this.message = String.format(format.template, args);
   }

   @Override
   public NodeType getType() {
      return NodeType.DEFAULT;
   }

   @Override
   public SourceInfo getSource() {
      return this.source;
   }

   @Override
   public ParentElement getParent() {
      return this.parent;
   }

   @Override
   public boolean isNullable() {
      return this.nullable;
   }

   @Override
   public Scoped withScope(Scope scope) {
      return this;
   }

   @Override
   public TypedElement withScopeHint(Scope scope) {
      return this;
   }

   @Override
   public TypedElement withType(NodeType type) {
      return this;
   }

   @Override
   public TextElement withNullable(boolean nullable) {
      // Copies args so the two nodes do not share one array, while source, parent, format and
      // items are shared.
      return new FormattedText(this.source, this.parent, this.format, this.items, nullable, Arrays.copyOf(this.args, this.args.length));
   }

   @Override
   public TextElement withTypeHint(NodeType typeHint) {
      return this;
   }

   @Override
   public List getItems() {
      return this.items;
   }
}
