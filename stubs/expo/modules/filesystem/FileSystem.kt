// Stand-in for Expo's file-system classes (expo.modules.filesystem, minified members): only what
// FileSystemDispatcher calls, working over java.io.File and file:// URIs.
package expo.modules.filesystem

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.RandomAccessFile
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.security.MessageDigest
import java.util.Base64
import unnamed.ij1
import unnamed.nb2

/** The file behind a path, as w0() gives it. */
class LocalFile(@JvmField val file: File, private val uri: Uri = Uri.fromFile(file)) {
  fun exists() = file.exists()

  fun length() = file.length()

  fun b() = uri

  fun m() = file.lastModified()

  val creationTime: Long
    get() = Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis()

  val type: String? get() = URLConnection.guessContentTypeFromName(file.name)

  fun c(name: String) = File(file, name).takeIf { it.mkdir() }?.let(::LocalFile)

  fun j(mime: String, name: String): LocalFile? {
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
    val child = File(file, if (extension == null || name.endsWith(".$extension")) name else "$name.$extension")
    return child.takeIf { it.createNewFile() }?.let(::LocalFile)
  }
}

abstract class FileSystemPath(private val uri: Uri) {
  private val file = File(checkNotNull(uri.path))

  fun w0() = LocalFile(file, uri)

  override fun toString() = uri.toString()

  /** A file path that is a directory fails, and so does a directory path that is a file. */
  fun C0() {
    val directory = this is FileSystemDirectory
    if (if (directory) file.isFile else file.isDirectory) {
      throw nb2("$file is not a ${if (directory) "directory" else "file"}", 10)
    }
  }

  fun B0(permission: ij1) {
    if (file.exists() && !(if (permission == ij1.READ) file.canRead() else file.canWrite())) {
      throw nb2("No $permission permission for $file", 13)
    }
  }
}

class FileSystemFile(uri: Uri) : FileSystemPath(uri) {
  private val file get() = w0().file

  fun E0() = file.readText()

  fun F0(): String = Base64.getEncoder().encodeToString(J0())

  fun J0() = file.readBytes()

  fun D0() = file.exists()

  fun v0() {
    if (!file.delete()) throw nb2("$file could not be deleted", 5)
  }

  fun A0(text: String) = file.writeText(text)

  fun G0(options: CreateOptions) {
    if (options.overwrite) file.delete()
    if (options.intermediates) file.parentFile?.mkdirs()
    if (!file.createNewFile()) throw nb2("$file could not be created", 18)
  }

  fun K0(mode: FileMode) = FileSystemFileHandle(RandomAccessFile(file, mode.mode).channel)

  fun I0(algorithm: String) = MessageDigest.getInstance(algorithm).digest(J0()).joinToString("") { "%02x".format(it) }
}

class FileSystemDirectory(uri: Uri) : FileSystemPath(uri) {
  /** Refuses a child name that is empty or leaves the directory. */
  fun E0(name: String) {
    if (name.isEmpty() || '/' in name || name == "." || name == "..") throw nb2("Invalid name: '$name'", 11)
  }
}

class FileSystemFileHandle(@JvmField val j0: FileChannel) {
  @JvmField val k0 = Any()

  /** Reads up to length bytes from the position. */
  fun t0(length: Long): ByteArray = synchronized(k0) {
    val buffer = ByteBuffer.allocate(minOf(length, j0.size() - j0.position()).coerceAtLeast(0).toInt())
    while (buffer.hasRemaining() && j0.read(buffer) >= 0) Unit
    buffer.array().copyOf(buffer.position())
  }

  fun write(bytes: ByteArray) {
    synchronized(k0) { j0.write(ByteBuffer.wrap(bytes)) }
  }

  fun close() = synchronized(k0) { j0.close() }
}

data class FileInfo(
  @JvmField val exists: Boolean,
  @JvmField val uri: String,
  @JvmField var md5: String? = null,
  @JvmField val size: Long? = null,
  @JvmField val modificationTime: Long? = null,
  @JvmField val creationTime: Long? = null,
)

data class InfoOptions(@JvmField val md5: Boolean? = null)

data class CreateOptions(@JvmField val intermediates: Boolean = false, @JvmField val overwrite: Boolean = false)

data class RelocationOptions(@JvmField val overwrite: Boolean = false)

/** How a handle opens its file, as a RandomAccessFile mode. */
enum class FileMode(@JvmField val mode: String) {
  ReadOnly("r"),
  ReadWrite("rw"),
}
