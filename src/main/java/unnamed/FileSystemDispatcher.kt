/*
 * Runs one of several file, file-handle or directory operations, chosen by the index fixed at
 * construction, on a positional argument array. args[0] is always the receiver object, and any
 * later entries are that operation's parameters. Indices 0 to 19 act on a FileSystemFile, 20 to 25
 * on a FileSystemFileHandle, and 26 and above on directories. Calls that read or move a handle's
 * channel position or size hold handle.lock, so they don't interleave with other code that locks
 * the same handle.
 */
package unnamed

import android.net.Uri

import expo.modules.filesystem.CreateOptions
import expo.modules.filesystem.FileInfo
import expo.modules.filesystem.FileMode
import expo.modules.filesystem.FileSystemDirectory
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemFileHandle
import expo.modules.filesystem.FileSystemPath
import expo.modules.filesystem.InfoOptions
import expo.modules.filesystem.RelocationOptions

/**
 * File system function bodies, selected by [index]; each takes the call arguments as an array.
 */
class FileSystemDispatcher(@JvmField val index: Int) : (Any?) -> Any? {
  override fun invoke(arguments: Any?): Any? {
    // A non-array argument throws ClassCastException here, and so does a wrong receiver type in
    // any branch below.
    val args = arguments as Array<*>
    return when (index) {
      0 -> (args[0] as FileSystemFile).text()
      1 -> (args[0] as FileSystemFile).base64()
      // Validates the file and checks read permission before building FileInfo. A missing file
      // yields exists=false with only its URI; otherwise size, last-modified and creation time are
      // filled in.
      2 -> {
        val options = args[1] as InfoOptions?
        val file = args[0] as FileSystemFile
        file.validateType()
        file.checkPermission(Permission.READ)
        val info: FileInfo
        if (!file.localFile().exists()) {
          // Even a missing file reports its normalized URI, so callers can still tell which path
          // was queried.
          info = FileInfo(false, FileUris.normalize(file.localFile().uri().toString()))
        } else {
          val uri = FileUris.normalize(file.localFile().uri().toString())
          val size: Long? = if (file.localFile().exists()) file.localFile().length() else null
          file.validateType()
          info = FileInfo(true, uri, null, size, file.localFile().lastModified(), file.localFile().creationTime)
          // md5 is compared with true, so a null options object or a null md5 both skip hashing.
          if (options != null && options.md5 == true) {
            info.md5 = file.hash("MD5")
          }
        }
        info
      }
      3 -> {
        val options = args[2] as RelocationOptions?
        val path = args[1] as FileSystemPath
        val file = args[0] as FileSystemFile
        // Blocks on the relocation task; cases 3 and 4 differ only in the final int passed to
        // RelocationTask.
        Blocking.run(RelocationTask(file, path, options, null, 0))
        Unit
      }
      4 -> {
        val options = args[2] as RelocationOptions?
        val path = args[1] as FileSystemPath
        val file = args[0] as FileSystemFile
        Blocking.run(RelocationTask(file, path, options, null, 1))
        Unit
      }
      5 -> {
        (args[0] as FileSystemFile).delete()
        Unit
      }
      6 -> {
        val text = args[1] as String
        (args[0] as FileSystemFile).write(text)
        Unit
      }
      7 -> {
        val mode = args[1] as FileMode
        (args[0] as FileSystemFile).open(mode)
      }
      8 -> {
        args[0] as FileSystemFile
        Unit
      }
      9 -> {
        val options = args[1] as CreateOptions?
        (args[0] as FileSystemFile).create(options ?: CreateOptions())
        Unit
      }
      10 -> (args[0] as FileSystemFile).bytes()
      11 -> {
        val file = args[0] as FileSystemFile
        file.validateType()
        file.localFile().lastModified()
      }
      12 -> {
        val file = args[0] as FileSystemFile
        file.validateType()
        file.localFile().lastModified()
      }
      13 -> (args[0] as FileSystemFile).localFile().creationTime
      14 -> {
        val uri: String = (args[0] as FileSystemFile).localFile().uri().toString()
        if (uri.endsWith("/")) uri.dropLast(1) else uri
      }
      15 -> (args[0] as FileSystemFile).exists()
      16 -> {
        val file = args[0] as FileSystemFile
        // Any hashing failure, such as a missing file, yields null instead of an exception.
        try {
          file.hash("MD5")
        } catch (e: Exception) {
          null
        }
      }
      17 -> {
        val path: FileSystemPath = args[0] as FileSystemFile
        // Starts at 0, so a missing file or any exception returns 0 rather than null.
        var size = 0L
        try {
          val length: Long? = if (path.localFile().exists()) path.localFile().length() else null
          if (length != null) {
            size = length
          }
        } catch (e: Exception) {
        }
        size
      }
      18 -> (args[0] as FileSystemFile).localFile().type
      19 -> {
        val mode = args[1] as FileMode
        (args[0] as FileSystemFile).open(mode)
      }
      20 -> {
        val length = (args[1] as Number).toLong()
        (args[0] as FileSystemFileHandle).read(length)
      }
      21 -> {
        val bytes = args[1] as ByteArray
        (args[0] as FileSystemFileHandle).write(bytes)
        Unit
      }
      22 -> {
        (args[0] as FileSystemFileHandle).close()
        Unit
      }
      23 -> {
        val handle = args[0] as FileSystemFileHandle
        // Reads the position under the handle's lock; a failing channel reports null instead of
        // throwing.
        synchronized(handle.lock) {
          try {
            handle.channel.position()
          } catch (e: Exception) {
            null
          }
        }
      }
      24 -> {
        val handle = args[0] as FileSystemFileHandle
        synchronized(handle.lock) {
          try {
            handle.channel.size()
          } catch (e: Exception) {
            null
          }
        }
      }
      25 -> {
        // Needs a boxed Long exactly; an Int argument fails this cast, unlike case 20, which
        // accepts any Number.
        val position = args[1] as Long
        val handle = args[0] as FileSystemFileHandle
        synchronized(handle.lock) {
          handle.channel.position(position)
        }
        Unit
      }
      26 -> {
        val uri = args[0] as Uri
        FileSystemDirectory(uri)
      }
      27 -> {
        val name = args[1] as String
        val directory = args[0] as FileSystemDirectory
        directory.validateType()
        directory.checkPermission(Permission.WRITE)
        directory.validateName(name)
        // createDirectory returns null on failure, which becomes FileSystemError code 18; success
        // wraps the new URI.
        val created = directory.localFile().createDirectory(name) ?: throw FileSystemError("directory could not be created", 18)
        FileSystemDirectory(created.uri())
      }
      28 -> {
        val mimeType = args[2] as String?
        val name = args[1] as String
        val directory = args[0] as FileSystemDirectory
        directory.validateType()
        directory.checkPermission(Permission.WRITE)
        directory.validateName(name)
        // A null MIME type defaults to "text/plain"; creation failure raises the same code 18 as
        // directory creation.
        val created = directory.localFile().createFile(mimeType ?: "text/plain", name) ?: throw FileSystemError("file could not be created", 18)
        FileSystemFile(created.uri())
      }
      else -> {
        // Any other index only checks that args[0] is a FileSystemDirectory and returns Unit.
        args[0] as FileSystemDirectory
        Unit
      }
    }
  }
}
