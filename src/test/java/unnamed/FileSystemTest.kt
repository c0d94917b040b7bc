/*
 * Asserts what each FileSystemDispatcher index returns or throws. The tests work over a temporary
 * directory that JUnit creates anew for each test instance. The file and written helpers build
 * FileSystemFile paths under root, and written fills the file first. The assertions fix the
 * mapping: 0 text, 1 Base64, 2 info, 3 copy, 4 move, 5 delete, 6 write, 9 create, 10 bytes, 20 to
 * 25 handle operations, and 26 to 28 directory creation.
 */
package unnamed

import android.net.Uri
import expo.modules.filesystem.CreateOptions
import expo.modules.filesystem.FileInfo
import expo.modules.filesystem.FileMode
import expo.modules.filesystem.FileSystemDirectory
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.InfoOptions
import expo.modules.filesystem.RelocationOptions
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileSystemTest {
  private val root = Files.createTempDirectory("fs").toFile()
  /**
   * Expected MD5 hex digest of "hi", the default content that written stores.
   */
  private val hiMd5 = "49f68a5c8493ec2c0bf489821c21fc3b"

  private fun call(index: Int, vararg args: Any?) = FileSystemDispatcher(index).invoke(args)

  private fun file(name: String) = FileSystemFile(Uri.fromFile(File(root, name)))

  /**
   * Writes through java.io.File before returning the path, so the content exists before the
   * dispatcher first sees it.
   */
  private fun written(name: String, text: String = "hi") = file(name).also { File(root, name).writeText(text) }

  @Test
  fun readsContent() {
    val hi = written("a.txt")
    assertEquals("hi", call(0, hi))
    // "aGk=" is the Base64 of the two bytes "hi".
    assertEquals("aGk=", call(1, hi))
    assertArrayEquals("hi".toByteArray(), call(10, hi) as ByteArray)
    assertEquals(true, call(15, hi))
  }

  @Test
  fun infoOfPresentAndMissingFiles() {
    written("a.txt")
    val info = call(2, FileSystemFile(Uri.parse("file:$root/a.txt")), InfoOptions(true)) as FileInfo
    // creationTime is copied from the result itself, so only the other five fields are really
    // compared: md5, size 2 and the modification time.
    val expected = FileInfo(true, "file://$root/a.txt", hiMd5, 2L, File(root, "a.txt").lastModified(), info.creationTime)
    assertEquals(expected, info)
    // With null options, md5 is left null.
    assertNull((call(2, file("a.txt"), null) as FileInfo).md5)
    // A missing file gives only exists=false and its uri; the other fields keep their null
    // defaults.
    assertEquals(FileInfo(false, "file://$root/b.txt"), call(2, file("b.txt"), InfoOptions(true)))
  }

  @Test
  fun copiesAndMovesWithoutReplacingUnlessAllowed() {
    val hi = written("a.txt")
    val dir = FileSystemDirectory(Uri.fromFile(File(root, "d").apply { mkdir() }))
    // The destination is a directory, so the copy lands at d/a.txt under the source's name.
    call(3, hi, dir, null)
    assertEquals("hi", File(root, "d/a.txt").readText())
    // A second copy into d fails because d/a.txt now exists and no options allow replacing it.
    assertThrows(FileSystemError::class.java) { call(3, hi, dir, null) }
    written("b.txt", "old")
    // Default RelocationOptions still refuse an existing target; only overwrite=true lets the move
    // replace b.txt.
    assertThrows(FileSystemError::class.java) { call(4, hi, file("b.txt"), RelocationOptions()) }
    call(4, hi, file("b.txt"), RelocationOptions(overwrite = true))
    assertEquals("hi", File(root, "b.txt").readText())
    // A move leaves no source behind.
    assertFalse(File(root, "a.txt").exists())
  }

  @Test
  fun createsWritesAndDeletes() {
    val new = file("x/new.txt")
    // intermediates=true creates the missing x directory before the file.
    call(9, new, CreateOptions(intermediates = true))
    call(6, new, "text")
    assertEquals("text", File(root, "x/new.txt").readText())
    // Creating a file that already exists fails without overwrite.
    assertThrows(FileSystemError::class.java) { call(9, new, null) }
    call(5, new)
    assertFalse(File(root, "x/new.txt").exists())
    // Deleting a file that is already gone throws rather than being ignored.
    assertThrows(FileSystemError::class.java) { call(5, new) }
  }

  @Test
  fun fileHandleReadsWritesAndSeeks() {
    val hello = written("a.txt", "hello")
    val handle = call(7, hello, FileMode.ReadWrite)
    // Reading 3 bytes of "hello" gives "hel" and offset 3. Writing "p!" there makes "help!", still
    // 5 bytes long.
    assertArrayEquals("hel".toByteArray(), call(20, handle, 3) as ByteArray)
    assertEquals(3L, call(23, handle))
    call(21, handle, "p!".toByteArray())
    assertEquals(5L, call(24, handle))
    call(25, handle, 0L)
    // After seeking to 0, a request for 10 bytes returns only the 5 that exist.
    assertArrayEquals("help!".toByteArray(), call(20, handle, 10) as ByteArray)
    call(22, handle)
    // After close, the offset reads as null instead of throwing.
    assertNull(call(23, handle))
    assertThrows(ClassCastException::class.java) { call(25, call(19, hello, FileMode.ReadOnly), 0) }
  }

  @Test
  fun typeChecksOfArguments() {
    val dir = FileSystemDirectory(Uri.fromFile(root))
    // Entry 8 accepts a file path, even a missing one, and returns Unit; entry 29 accepts only a
    // directory, and each throws ClassCastException on the other kind.
    assertEquals(Unit, call(8, file("a.txt")))
    assertThrows(ClassCastException::class.java) { call(8, dir) }
    assertEquals(Unit, call(29, dir))
    assertThrows(ClassCastException::class.java) { call(29, file("a.txt")) }
  }

  @Test
  fun propertiesOfPresentAndMissingFiles() {
    val hi = written("a.txt")
    val modified = File(root, "a.txt").lastModified()
    assertEquals(modified, call(11, hi))
    assertEquals(modified, call(12, hi))
    // Only a positive value is required here.
    assertTrue(call(13, hi) as Long > 0)
    assertEquals("file://$root/", call(14, FileSystemFile(Uri.parse("file://$root//"))))
    assertEquals(hiMd5, call(16, hi))
    assertEquals(2L, call(17, hi))
    assertEquals("text/plain", call(18, hi))
    // For a missing file, md5 is null but size is 0L rather than null.
    assertNull(call(16, file("b.txt")))
    assertEquals(0L, call(17, file("b.txt")))
  }

  @Test
  fun directoryMakesChildren() {
    val dir = call(26, Uri.fromFile(root)) as FileSystemDirectory
    val sub = call(27, dir, "sub") as FileSystemDirectory
    assertTrue(File(root, "sub").isDirectory)
    // A null mime type still yields notes.txt under the new directory.
    assertEquals("file://$root/sub/notes.txt", call(28, sub, "notes", null).toString())
    assertTrue(File(root, "sub/notes.txt").isFile)
    // Empty, ".", ".." and names containing a slash are refused, and so is "sub", which already
    // exists.
    for (bad in listOf("", ".", "..", "a/b", "sub")) {
      assertThrows(FileSystemError::class.java) { call(27, dir, bad) }
    }
    // The directory path points at a regular file, so creating a child in it fails.
    val notDirectory = FileSystemDirectory(Uri.fromFile(File(root, "sub/notes.txt")))
    assertThrows(FileSystemError::class.java) { call(28, notDirectory, "x", "text/plain") }
  }
}
