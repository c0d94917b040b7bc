package unnamed;

public abstract class Exceptions {
   // Attaches suppressed to thrown, as try-with-resources does.
   public static final void addSuppressed(Throwable thrown, Throwable suppressed) {
      thrown.addSuppressed(suppressed);
   }
}
