// Stand-in for the helpers that FileSystemDispatcher calls: the permission kinds, the URI form,
// the blocking runner, the copy/move task and the file-system error.
package unnamed

import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemPath
import expo.modules.filesystem.RelocationOptions
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

enum class Permission { READ, WRITE }

class FileSystemError(message: String, code: Int) : RuntimeException("$message (code $code)")

object FileUris {
  /** Writes file:/path as file:///path. */
  fun normalize(uri: String) = uri.replace(Regex("^file:/(?!/)"), "file:///")
}

object Blocking {
  /** Runs the block to its end on the calling thread. */
  fun <T> run(block: () -> T): T = block()
}

/** Copies (kind 0) or moves (kind 1) the file to the destination, or into it when a directory. */
class RelocationTask(
  private val file: FileSystemFile,
  private val destination: FileSystemPath,
  private val options: RelocationOptions?,
  completion: Any?,
  private val kind: Int,
) : () -> Unit {
  override fun invoke() {
    val source = file.localFile().file
    var target = destination.localFile().file
    if (target.isDirectory) target = File(target, source.name)
    if (target.exists() && options?.overwrite != true) throw FileSystemError("$target already exists", 4)
    if (kind == 0) {
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    } else {
      Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
  }
}
