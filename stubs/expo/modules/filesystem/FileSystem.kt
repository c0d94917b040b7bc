// Stand-in for Expo's file-system classes (expo.modules.filesystem): only what FileSystemDispatcher
// calls, working over java.io.File and file:// URIs.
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
import unnamed.FileSystemError
import unnamed.Permission

/** The file behind a path, as localFile() gives it. */
class LocalFile(@JvmField val file: File, private val uri: Uri = Uri.fromFile(file)) {
  fun exists() = file.exists()

  fun length() = file.length()

  fun uri() = uri

  fun lastModified() = file.lastModified()

  val creationTime: Long
    get() = Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis()

  val type: String? get() = URLConnection.guessContentTypeFromName(file.name)

  fun createDirectory(name: String) = File(file, name).takeIf { it.mkdir() }?.let(::LocalFile)

  fun createFile(mime: String, name: String): LocalFile? {
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
    val child = File(file, if (extension == null || name.endsWith(".$extension")) name else "$name.$extension")
    return child.takeIf { it.createNewFile() }?.let(::LocalFile)
  }
}

abstract class FileSystemPath(private val uri: Uri) {
  private val file = File(checkNotNull(uri.path))

  fun localFile() = LocalFile(file, uri)

  override fun toString() = uri.toString()

  /** A file path that is a directory fails, and so does a directory path that is a file. */
  fun validateType() {
    val directory = this is FileSystemDirectory
    if (if (directory) file.isFile else file.isDirectory) {
      throw FileSystemError("$file is not a ${if (directory) "directory" else "file"}", 10)
    }
  }

  fun checkPermission(permission: Permission) {
    if (file.exists() && !(if (permission == Permission.READ) file.canRead() else file.canWrite())) {
      throw FileSystemError("No $permission permission for $file", 13)
    }
  }
}

class FileSystemFile(uri: Uri) : FileSystemPath(uri) {
  private val file get() = localFile().file

  fun text() = file.readText()

  fun base64(): String = Base64.getEncoder().encodeToString(bytes())

  fun bytes() = file.readBytes()

  fun exists() = file.exists()

  fun delete() {
    if (!file.delete()) throw FileSystemError("$file could not be deleted", 5)
  }

  fun write(text: String) = file.writeText(text)

  fun create(options: CreateOptions) {
    if (options.overwrite) file.delete()
    if (options.intermediates) file.parentFile?.mkdirs()
    if (!file.createNewFile()) throw FileSystemError("$file could not be created", 18)
  }

  fun open(mode: FileMode) = FileSystemFileHandle(RandomAccessFile(file, mode.mode).channel)

  fun hash(algorithm: String) = MessageDigest.getInstance(algorithm).digest(bytes()).joinToString("") { "%02x".format(it) }
}

class FileSystemDirectory(uri: Uri) : FileSystemPath(uri) {
  /** Refuses a child name that is empty or leaves the directory. */
  fun validateName(name: String) {
    if (name.isEmpty() || '/' in name || name == "." || name == "..") throw FileSystemError("Invalid name: '$name'", 11)
  }
}

class FileSystemFileHandle(@JvmField val channel: FileChannel) {
  @JvmField val lock = Any()

  /** Reads up to length bytes from the position. */
  fun read(length: Long): ByteArray = synchronized(lock) {
    val buffer = ByteBuffer.allocate(minOf(length, channel.size() - channel.position()).coerceAtLeast(0).toInt())
    while (buffer.hasRemaining() && channel.read(buffer) >= 0) Unit
    buffer.array().copyOf(buffer.position())
  }

  fun write(bytes: ByteArray) {
    synchronized(lock) { channel.write(ByteBuffer.wrap(bytes)) }
  }

  fun close() = synchronized(lock) { channel.close() }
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
