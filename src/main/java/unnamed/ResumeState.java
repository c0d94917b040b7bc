/*
 * Continuation frame that stores a resumed result and hands control back to the owning task's run
 * method.
 */
package unnamed;

public final class ResumeState extends ContinuationFrame {
   public Object result;
   public int label;
   public PendingState continuation;
   public final SuspendTask owner;

   public ResumeState(SuspendTask owner, ContinuationFrame completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the frame as resumed
      this.label |= Integer.MIN_VALUE;
      // Passes this frame back so run can read result and label.
      return this.owner.run(0L, null, this);
   }
}
