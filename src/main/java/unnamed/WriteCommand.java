/*
 * Deferred write that acts on the WriteTarget it is given when apply is called.
 */
package unnamed;

public abstract class WriteCommand {
   public abstract void apply(WriteTarget target);
}
