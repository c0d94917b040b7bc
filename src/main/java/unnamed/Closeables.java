/*
 * Closes a possibly null resource while keeping an exception that is already in flight.
 */
package unnamed;

import java.io.Closeable;

public abstract class Closeables {
   public static final void closeWithSuppressed(Closeable closeable, Throwable throwable) {
      try {
         if (closeable != null) {
            if (throwable == null) {
               closeable.close();
            } else {
               // With a primary error present, a close failure is attached to it as suppressed
               // instead of replacing it.
               try {
                  closeable.close();
               } catch (Throwable closeError) {
                  Exceptions.addSuppressed(throwable, closeError);
               }
            }
         }
      } catch (Throwable thrown) {
         // Checked exceptions from close are rethrown unchecked, so callers need no throws clause.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
