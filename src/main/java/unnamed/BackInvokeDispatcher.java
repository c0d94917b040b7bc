/*
 * Forwards an Android back-invoked event to one stored target, whose type is chosen by an integer
 * kind fixed at construction.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokeDispatcher implements OnBackInvokedCallback {
   public final int kind;
   public final Object target;

   public BackInvokeDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public final void onBackInvoked() {
      // kind selects how the target is notified
      switch(this.kind) {
      case 0:
         ((BackPressHandler)this.target).onBackPressed();
         break;
      case 1:
         ((Action)this.target).invoke();
         break;
      // Any kind besides 0 and 1 runs the target as a Runnable.
      default:
         ((Runnable)this.target).run();
      }

   }
}
