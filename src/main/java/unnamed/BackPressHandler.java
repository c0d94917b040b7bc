/*
 * Back-press callback that BackInvokeDispatcher of kind 0 calls on a back gesture.
 */
package unnamed;

public interface BackPressHandler {
   void onBackPressed();
}
