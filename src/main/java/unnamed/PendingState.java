/*
 * Empty marker type passed as the state argument of SuspendTask.run.
 */
package unnamed;

public interface PendingState {
}
