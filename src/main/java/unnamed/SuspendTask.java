/*
 * Step called with a long, a pending state and a frame; it returns any object.
 */
package unnamed;

public interface SuspendTask {
   Object run(long arg, PendingState state, ContinuationFrame frame);
}
