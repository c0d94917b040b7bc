/*
 * Runs five library pieces in turn and prints what each gives. The first sends a back gesture
 * through a live activity, and the second closes a resource that fails while an earlier failure is
 * pending. The rest format a FormattedText and copy it, apply a PendingWrite to a lambda target,
 * and let ResumeState store a result before its task runs.
 */
package unnamed

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewRootImpl
import android.window.OnBackInvokedDispatcher
import java.io.Closeable
import java.io.IOException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowViewRootImpl

/** Calls jobs 1-5 of the library with input of its own and prints what came back. */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
  @Test
  fun run() {
    // Makes back keys go to registered OnBackInvokedCallbacks in Robolectric.
    ShadowApplication.setEnableOnBackInvokedCallback(true)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val dispatcher = BackInvokeDispatcher(0, BackPressHandler { println("1. back gesture reached onBackPressed") })
    activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, dispatcher)
    pressBack(activity)

    val failure = IllegalStateException("work failed")
    // The close error is not thrown here; it is attached to failure, whose suppressed messages are
    // printed next.
    Closeables.closeWithSuppressed(Closeable { throw IOException("disk gone") }, failure)
    println("2. close error attached as suppressed: ${failure.suppressed.map { it.message }}")

    // "cart" and "3" fill the two %s, giving "cart has 3 items".
    val text = FormattedText(null, null, MessageSpec("%s has %s items"), listOf("a"), false, "cart", "3")
    println("3. message '${text.message}', type ${text.type}, withNullable(true).isNullable ${text.withNullable(true).isNullable}")

    PendingWrite(4, 5, "hello").apply { offset, length, value -> println("4. write($offset, $length, $value)") }

    val frame = ResumeState({ arg, _, state -> "run($arg) saw ${(state as ResumeState).result}" }, null)
    // Printed in hex, the label shows the sign bit that invokeSuspend sets: from 0 it becomes
    // 80000000.
    println("5. invokeSuspend gave '${frame.invokeSuspend("value")}', label ${Integer.toHexString(frame.label)}")
  }

  companion object {
    /** Delivers a back key to the activity's window, as the system does. */
    fun pressBack(activity: Activity) {
      // The decor view's parent is the window's ViewRootImpl, which takes input events as the
      // system delivers them.
      val root = activity.window.decorView.parent as ViewRootImpl
      Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
      root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
      root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
      // Runs the queued main-looper work, so the callback has fired before pressBack returns.
      ShadowLooper.idleMainLooper()
    }
  }
}
