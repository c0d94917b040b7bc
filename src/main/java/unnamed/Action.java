/*
 * Callback with no arguments or result; LibraryTest uses one as a kind-1 back target.
 */
package unnamed;

public interface Action {
   void invoke();
}
