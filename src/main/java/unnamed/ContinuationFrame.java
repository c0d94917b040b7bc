/*
 * Base frame that keeps the frame to resume after it; subclasses run their step in invokeSuspend.
 */
package unnamed;

public abstract class ContinuationFrame {
   public final ContinuationFrame completion;

   public ContinuationFrame(ContinuationFrame completion) {
      this.completion = completion;
   }

   public abstract Object invokeSuspend(Object result);
}
