/*
 * Holds a format template; FormattedText formats with it, so "%s of %s" with one, two gives "one
 * of two".
 */
package unnamed;

public final class MessageSpec {
   public final String template;

   public MessageSpec(String template) {
      this.template = template;
   }
}
