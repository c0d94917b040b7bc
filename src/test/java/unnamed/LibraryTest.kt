/*
 * Fixes the behaviour of five library classes. BackInvokeDispatcher calls its target according to
 * a kind number. Closeables.closeWithSuppressed either throws a close error or attaches it to an
 * earlier failure. FormattedText formats once and copies its arguments, PendingWrite forwards its
 * fields, and ResumeState stores its result and marks its label.
 */
package unnamed

import android.app.Activity
import android.window.OnBackInvokedDispatcher
import java.io.Closeable
import java.io.IOException
import java.util.MissingFormatArgumentException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
  @Test
  fun backGestureNotifiesTargetOfEachKind() {
    ShadowApplication.setEnableOnBackInvokedCallback(true)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val calls = mutableListOf<String>()
    // Kinds 0, 1 and 7 pair with BackPressHandler, Action and Runnable. Each is registered,
    // triggered and unregistered on its own, so one press fires exactly one target.
    val targets = listOf(0 to BackPressHandler { calls += "handler" }, 1 to Action { calls += "action" }, 7 to Runnable { calls += "runnable" })
    for ((kind, target) in targets) {
      val callback = BackInvokeDispatcher(kind, target)
      activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
      LibraryExample.pressBack(activity)
      activity.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback)
    }
    assertEquals(listOf("handler", "action", "runnable"), calls)
    // Kind 1 with a Runnable target throws ClassCastException, so the kind must match the target's
    // type.
    assertThrows(ClassCastException::class.java) { BackInvokeDispatcher(1, Runnable {}).onBackInvoked() }
  }

  @Test
  fun closeWithSuppressedKeepsTheEarlierFailure() {
    val closeError = IOException("close")
    val failing = Closeable { throw closeError }
    // With no earlier failure, the close error itself is thrown.
    assertSame(closeError, assertThrows(IOException::class.java) { Closeables.closeWithSuppressed(failing, null) })
    val earlier = IllegalStateException("earlier")
    Closeables.closeWithSuppressed(failing, earlier)
    // Given an earlier failure, the close error becomes that failure's only suppressed exception.
    assertSame(closeError, earlier.suppressed.single())
    // A null closeable throws nothing.
    Closeables.closeWithSuppressed(null, earlier)
  }

  @Test
  fun formattedTextFormatsOnceAndCopiesArgs() {
    val items = listOf("item")
    // "extra" goes beyond the template's two %s and is ignored, as in String.format.
    val text = FormattedText(null, null, MessageSpec("%s of %s"), items, false, "one", "two", "extra")
    assertEquals("one of two", text.message)
    assertEquals(NodeType.DEFAULT, text.type)
    // withScope and withType return the same instance.
    assertSame(text, text.withScope(null))
    assertSame(text, text.withType(null))
    // withNullable builds a new instance with a fresh args array but the same items list, and it
    // keeps the formatted message.
    val copy = text.withNullable(true) as FormattedText
    assertEquals(true, copy.isNullable)
    assertEquals("one of two", copy.message)
    assertNotSame(text.args, copy.args)
    assertSame(items, copy.items)
    // Too few arguments fail in the constructor, so formatting happens eagerly.
    assertThrows(MissingFormatArgumentException::class.java) { FormattedText(null, null, MessageSpec("%s %s"), items, false, "one") }
  }

  @Test
  fun pendingWriteAppliesToTarget() {
    val writes = mutableListOf<String>()
    PendingWrite(3, 7, "text").apply { offset, length, text -> writes += "$offset,$length,$text" }
    assertEquals(listOf("3,7,text"), writes)
  }

  @Test
  fun resumeStateStoresResultAndReenters() {
    // With label 2 preset, invokeSuspend stores "value" as the result and calls the task with 0L
    // and a null state. It also sets the sign bit, so the label becomes Int.MIN_VALUE or 2, which
    // is 0x80000002.
    val frame = ResumeState({ arg, state, f -> listOf(arg, state, (f as ResumeState).result) }, null)
    frame.label = 2
    assertEquals(listOf(0L, null, "value"), frame.invokeSuspend("value"))
    assertEquals(Int.MIN_VALUE or 2, frame.label)
  }
}
