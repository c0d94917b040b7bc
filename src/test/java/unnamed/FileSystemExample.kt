/*
 * Runs the FileSystemDispatcher entries in one pass and prints each call with its result. It
 * creates a temporary root (26), a docs subdirectory (27) and a notes file (28), then writes text
 * and reads it back four ways. It copies and moves the file, then works a read-write handle
 * through read, offset, write, size, seek and close. Finally it prints the properties and deletes
 * the file.
 */
package unnamed

import android.net.Uri
import expo.modules.filesystem.FileMode
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.InfoOptions
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays the module that calls FileSystemDispatcher's bodies, in a fresh directory. */
@RunWith(RobolectricTestRunner::class)
class FileSystemExample {
  private fun call(index: Int, vararg args: Any?): Any? {
    val result = FileSystemDispatcher(index).invoke(args)
    println("$index(${args.joinToString { show(it) }}) -> ${show(result)}")
    return result
  }

  /**
   * A ByteArray's toString shows no content, so bytes are printed decoded as text.
   */
  private fun show(value: Any?) = if (value is ByteArray) "bytes '${String(value)}'" else value.toString()

  @Test
  fun run() {
    val root = call(26, Uri.fromFile(Files.createTempDirectory("example").toFile()))
    val docs = call(27, root, "docs")
    val file = call(28, docs, "notes", null)
    call(6, file, "hello, file")
    for (index in listOf(0, 1, 10, 15)) call(index, file)
    call(2, file, InfoOptions(true))
    // copy.txt does not exist yet, so entry 3 copies notes to this exact path; entry 4 then moves
    // it into root because root is a directory.
    val copy = FileSystemFile(Uri.parse("$docs/copy.txt"))
    call(3, file, copy, null)
    call(4, copy, root, null)
    val handle = call(7, file, FileMode.ReadWrite)
    // Reading 5 bytes gives "hello" and leaves the position at 5. The write then overwrites from
    // there: "hello, file" becomes "hello and more", which is 14 bytes.
    call(20, handle, 5)
    call(23, handle)
    call(21, handle, " and more".toByteArray())
    call(24, handle)
    call(25, handle, 0L)
    call(20, handle, 100)
    call(22, handle)
    for (index in 11..18) call(index, file)
    call(5, file)
    // The file was just deleted, so exists now prints false.
    call(15, file)
  }
}
