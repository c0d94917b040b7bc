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
  override fun invoke(o: Any?): Any? {
    // Every call passes its arguments as an array; anything else fails this cast.
    val args = o as Array<*>
    return when (index) {
      0 -> (args[0] as FileSystemFile).E0()
      1 -> (args[0] as FileSystemFile).F0()
      2 -> {
        val options = args[1] as InfoOptions?
        val file = args[0] as FileSystemFile
        file.C0()
        file.B0(ij1.READ)
        val info: FileInfo
        if (!file.w0().exists()) {
          // A missing file gets only exists=false and its URI, with no size, dates or MD5.
          info = FileInfo(false, jm6.b(file.w0().b().toString()))
        } else {
          val uri = jm6.b(file.w0().b().toString())
          // Rechecks existence, so a file removed meanwhile reports a null size instead of
          // failing.
          val size: Long? = if (file.w0().exists()) file.w0().length() else null
          file.C0()
          info = FileInfo(true, uri, null, size, file.w0().m(), file.w0().creationTime)
          // The MD5 is computed only when requested, since hashing reads the whole file.
          if (options != null && options.md5 == true) {
            info.md5 = file.I0("MD5")
          }
        }
        info
      }
      3 -> {
        val options = args[2] as RelocationOptions?
        val path = args[1] as FileSystemPath
        val file = args[0] as FileSystemFile
        zq5.d(qk1(file, path, options, null, 0))
        Unit
      }
      4 -> {
        val options = args[2] as RelocationOptions?
        val path = args[1] as FileSystemPath
        val file = args[0] as FileSystemFile
        zq5.d(qk1(file, path, options, null, 1))
        Unit
      }
      5 -> {
        (args[0] as FileSystemFile).v0()
        Unit
      }
      6 -> {
        val text = args[1] as String
        (args[0] as FileSystemFile).A0(text)
        Unit
      }
      7 -> {
        val mode = args[1] as FileMode
        (args[0] as FileSystemFile).K0(mode)
      }
      8 -> {
        // Only checks the argument type; a wrong type throws ClassCastException.
        args[0] as FileSystemFile
        Unit
      }
      9 -> {
        val options = args[1] as CreateOptions?
        (args[0] as FileSystemFile).G0(options ?: CreateOptions())
        Unit
      }
      10 -> (args[0] as FileSystemFile).J0()
      11 -> {
        val file = args[0] as FileSystemFile
        file.C0()
        file.w0().m()
      }
      12 -> {
        val file = args[0] as FileSystemFile
        file.C0()
        file.w0().m()
      }
      13 -> (args[0] as FileSystemFile).w0().creationTime
      14 -> {
        val string: String = (args[0] as FileSystemFile).w0().b().toString()
        // Removes at most one trailing slash from the URI string.
        if (string.endsWith("/")) string.dropLast(1) else string
      }
      15 -> (args[0] as FileSystemFile).D0()
      16 -> {
        val file = args[0] as FileSystemFile
        try {
          // Any hashing failure is reported as null rather than thrown.
          file.I0("MD5")
        } catch (e: Exception) {
          null
        }
      }
      17 -> {
        val path: FileSystemPath = args[0] as FileSystemFile
        var size = 0L
        try {
          // A missing file or a failed read reports size 0.
          val length: Long? = if (path.w0().exists()) path.w0().length() else null
          if (length != null) {
            size = length
          }
        } catch (e: Exception) {
        }
        size
      }
      18 -> (args[0] as FileSystemFile).w0().type
      19 -> {
        val mode = args[1] as FileMode
        (args[0] as FileSystemFile).K0(mode)
      }
      20 -> {
        val length = (args[1] as Number).toLong()
        (args[0] as FileSystemFileHandle).t0(length)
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
        // Reads the channel under the handle's lock; a failure yields null.
        synchronized(handle.k0) {
          try {
            handle.j0.position()
          } catch (e: Exception) {
            null
          }
        }
      }
      24 -> {
        val handle = args[0] as FileSystemFileHandle
        synchronized(handle.k0) {
          try {
            handle.j0.size()
          } catch (e: Exception) {
            null
          }
        }
      }
      25 -> {
        // Requires a boxed Long exactly, unlike case 20, which accepts any Number.
        val position = args[1] as Long
        val handle = args[0] as FileSystemFileHandle
        synchronized(handle.k0) {
          handle.j0.position(position)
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
        directory.C0()
        directory.B0(ij1.WRITE)
        directory.E0(name)
        val created = directory.w0().c(name) ?: throw nb2("directory could not be created", 18)
        FileSystemDirectory(created.b())
      }
      28 -> {
        val mimeType = args[2] as String?
        val name = args[1] as String
        val directory = args[0] as FileSystemDirectory
        directory.C0()
        directory.B0(ij1.WRITE)
        directory.E0(name)
        // When no MIME type is given, it defaults to text/plain.
        val created = directory.w0().j(mimeType ?: "text/plain", name) ?: throw nb2("file could not be created", 18)
        FileSystemFile(created.b())
      }
      else -> {
        args[0] as FileSystemDirectory
        Unit
      }
    }
  }
}
