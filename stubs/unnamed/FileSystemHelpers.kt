// Stand-in for the minified helpers that FileSystemDispatcher calls: the permission kinds, the URI
// form, the blocking runner, the copy/move task and the file-system error.
package unnamed

import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemPath
import expo.modules.filesystem.RelocationOptions
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

enum class ij1 { READ, WRITE }

class nb2(message: String, code: Int) : RuntimeException("$message (code $code)")

object jm6 {
  /** Writes file:/path as file:///path. */
  fun b(uri: String) = uri.replace(Regex("^file:/(?!/)"), "file:///")
}

object zq5 {
  /** Runs the block to its end on the calling thread. */
  fun <T> d(block: () -> T): T = block()
}

/** Copies (kind 0) or moves (kind 1) the file to the destination, or into it when a directory. */
class qk1(
  private val file: FileSystemFile,
  private val destination: FileSystemPath,
  private val options: RelocationOptions?,
  completion: Any?,
  private val kind: Int,
) : () -> Unit {
  override fun invoke() {
    val source = file.w0().file
    var target = destination.w0().file
    if (target.isDirectory) target = File(target, source.name)
    if (target.exists() && options?.overwrite != true) throw nb2("$target already exists", 4)
    if (kind == 0) {
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    } else {
      Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
  }
}
