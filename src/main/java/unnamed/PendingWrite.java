/*
 * Stores one write of text at an offset and length, replayed onto the WriteTarget passed to apply.
 */
package unnamed;

public final class PendingWrite extends WriteCommand {
   public final int offset;
   public final String text;
   public final int length;

   public PendingWrite(int offset, int length, String text) {
      this.offset = offset;
      this.text = text;
      this.length = length;
   }

   @Override
   public final void apply(WriteTarget endpoint) {
      endpoint.write(this.offset, this.length, this.text);
   }
}
