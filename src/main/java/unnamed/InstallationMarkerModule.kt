/*
 * Registers a module with four async functions that read or create two small files in a directory
 * under the app's no-backup storage. One file is an installation marker holding a single UUID, and
 * the other is a queue generation holding a four-field JSON object. Every read and create holds
 * the module's lock, so a create's check-then-write cannot interleave with another call. Values
 * are normalized both when written and when read back, so comparisons run on canonical text. Each
 * file is written once through AtomicFile and then re-read to confirm it was stored; later creates
 * return the stored value.
 */
package unnamed

import android.content.Context
import android.os.Trace
import android.util.AtomicFile

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID

import kotlin.reflect.typeOf

import org.json.JSONObject

class InstallationMarkerModule : Module() {
  /**
   * Single monitor shared by all four functions, covering both the marker file and the generation
   * file.
   */
  @JvmField
  val lock = Any()

  override fun definition(): ModuleDefinition {
    // The section ends in the finally block, so beginSection and endSection stay paired even if
    // building the definition throws.
    Trace.beginSection(TraceLabels.truncate("[ExpoModulesCore] " + (InstallationMarkerModule::class.java.toString() + ".ModuleDefinition")))
    try {
      val builder = ModuleDefinitionBuilder(this, false)
      val functions = builder.functions
      builder.name = "ForgeVetInstallation"

      // Takes no arguments and resolves to the stored UUID, or null when no marker file exists
      // yet. A missing context or directory makes getMarkerFile() return null, and the !! turns
      // that into an exception.
      functions.put(
        "readInstallationMarkerAsync",
        AsyncFunction("readInstallationMarkerAsync", arrayOf<ArgumentConverter>(), { _: Array<Any?> ->
          synchronized(lock) { readInstallationMarker(getMarkerFile()!!) }
        }, 1)
      )

      val floatType: Class<*>? = Float::class.javaPrimitiveType
      val doubleType: Class<*>? = Double::class.javaPrimitiveType
      val booleanType: Class<*>? = Boolean::class.javaPrimitiveType
      val intType: Class<*>? = Int::class.javaPrimitiveType

      val createMarker: AsyncFunction
      // Compares the parameter class with Promise; the else branch builds an explicit String
      // argument converter.
      if (String::class.java.equals(Promise::class.java)) {
        createMarker = AsyncFunction("createInstallationMarkerAsync", arrayOf<ArgumentConverter>(), { _: Array<Any?>, promise: Promise ->
          createInstallationMarker(this, promise as String)
        }, 0)
      } else {
        // Argument converter for the single String parameter, cached or built lazily
        val argument = ArgumentConverters.cache[Pair(String::class, false)]
          ?: ArgumentConverter(
            null,
            runCatching { LazyArgumentType(LazyFactory.of(LazyThreadSafetyMode.SYNCHRONIZED)) { typeOf<String>() } }.getOrNull()
              ?: ArgumentType.of(typeOf<String>())
          )
        val arguments = arrayOf(argument)
        val body = { args: Array<Any?> -> createInstallationMarker(this, args[0] as String) }
        // Every branch passes the same converter and body; only the trailing int differs, by which
        // primitive class String is compared against.
        createMarker = if (String::class.java.equals(intType)) {
          TypedAsyncFunction("createInstallationMarkerAsync", arguments, body, false, 3)
        } else if (String::class.java.equals(booleanType)) {
          TypedAsyncFunction("createInstallationMarkerAsync", arguments, body, false, 0)
        } else if (String::class.java.equals(doubleType)) {
          TypedAsyncFunction("createInstallationMarkerAsync", arguments, body, false, 1)
        } else if (String::class.java.equals(floatType)) {
          TypedAsyncFunction("createInstallationMarkerAsync", arguments, body, false, 2)
        } else if (String::class.java.equals(String::class.java)) {
          TypedAsyncFunction("createInstallationMarkerAsync", arguments, body, false, 4)
        } else {
          AsyncFunction("createInstallationMarkerAsync", arguments, body, 1)
        }
      }
      functions.put("createInstallationMarkerAsync", createMarker)

      functions.put(
        "readQueueGenerationAsync",
        AsyncFunction("readQueueGenerationAsync", arrayOf<ArgumentConverter>(), { _: Array<Any?> ->
          synchronized(lock) {
            // Holds the same lock as the marker functions, so a generation read cannot see a
            // half-finished create.
            readQueueGeneration(generationFile())
          }
        }, 1)
      )

      val createGeneration: AsyncFunction
      if (String::class.java.equals(Promise::class.java)) {
        // Built the same way as createInstallationMarkerAsync, with a String parameter passed to
        // createQueueGeneration.
        createGeneration = AsyncFunction("createQueueGenerationAsync", arrayOf<ArgumentConverter>(), { _: Array<Any?>, promise: Promise ->
          createQueueGeneration(this, promise as String)
        }, 0)
      } else {
        val argument = ArgumentConverters.cache[Pair(String::class, false)]
          ?: ArgumentConverter(
            null,
            runCatching { LazyArgumentType(LazyFactory.of(LazyThreadSafetyMode.SYNCHRONIZED)) { typeOf<String>() } }.getOrNull()
              ?: ArgumentType.of(typeOf<String>())
          )
        val arguments = arrayOf(argument)
        val body = { args: Array<Any?> -> createQueueGeneration(this, args[0] as String) }
        createGeneration = if (String::class.java.equals(intType)) {
          TypedAsyncFunction("createQueueGenerationAsync", arguments, body, false, 3)
        } else if (String::class.java.equals(booleanType)) {
          TypedAsyncFunction("createQueueGenerationAsync", arguments, body, false, 0)
        } else if (String::class.java.equals(doubleType)) {
          TypedAsyncFunction("createQueueGenerationAsync", arguments, body, false, 1)
        } else if (String::class.java.equals(floatType)) {
          TypedAsyncFunction("createQueueGenerationAsync", arguments, body, false, 2)
        } else if (String::class.java.equals(String::class.java)) {
          TypedAsyncFunction("createQueueGenerationAsync", arguments, body, false, 4)
        } else {
          AsyncFunction("createQueueGenerationAsync", arguments, body, 1)
        }
      }
      functions.put("createQueueGenerationAsync", createGeneration)

      return builder.build()
    } finally {
      Trace.endSection()
    }
  }

  fun getMarkerFile(): File? {
    // Without an application context, this logs a warning and returns null.
    val context: Context = appContext.context ?: run {
      ModuleLogger.warn("Контекст приложения недоступен")
      return null
    }
    // Android doesn't include noBackupFilesDir in automatic backups, so the marker is not restored
    // from a backup.
    val root = File(context.noBackupFilesDir, "forgevet-installation")
    // Calls mkdirs only when the directory is missing; if creation fails, this logs a warning and
    // returns null.
    if (!root.exists() && !root.mkdirs()) {
      ModuleLogger.warn("Не удалось создать защищённый каталог")
      return null
    }
    return File(root, "marker-v1")
  }

  private fun generationFile(): File {
    // Lives beside the marker file and relies on getMarkerFile() having created the directory.
    return File(getMarkerFile()!!.parentFile, "queue-generation-v1")
  }

  companion object {
    @JvmStatic
    fun createInstallationMarker(module: InstallationMarkerModule, expectedUuid: String): String =
      synchronized(module.lock) {
        val file = module.getMarkerFile()!!
        // An existing marker wins, so expectedUuid is ignored once a value is stored and repeated
        // calls return the first UUID.
        readInstallationMarker(file) ?: run {
          val normalized = normalizeUuid(expectedUuid)
          val atomic = AtomicFile(file)
          val output: FileOutputStream = atomic.startWrite()
          try {
            // If normalizeUuid returned null, the !! throws inside the try, so failWrite discards
            // the started write.
            output.write(normalized!!.toByteArray(Charsets.UTF_8))
            // Forces the bytes to storage before finishWrite commits the new file.
            output.fd.sync()
            atomic.finishWrite(output)
          } catch (error: Throwable) {
            atomic.failWrite(output)
            throw error
          }
          // Re-reads through the normal read path, so the value returned is exactly what a later
          // read will see.
          checkNotNull(readInstallationMarker(file)) {
            "Маркер установки не сохранился"
          }
        }
      }

    @JvmStatic
    fun createQueueGeneration(module: InstallationMarkerModule, generationJson: String): String =
      synchronized(module.lock) {
        val file = module.generationFile()
        val normalized = normalizeQueueGeneration(generationJson)
        // The stored value must equal the normalized input; a different generation fails check
        // with IllegalStateException, and an equal one is returned without rewriting.
        readQueueGeneration(file)?.let { stored ->
          check(stored == normalized) {
            "Уже зафиксирована другая генерация очереди"
          }
          return@synchronized stored
        }
        val atomic = AtomicFile(file)
        val output: FileOutputStream = atomic.startWrite()
        try {
          output.write(normalized!!.toByteArray(Charsets.UTF_8))
          output.fd.sync()
          atomic.finishWrite(output)
        } catch (error: Throwable) {
          atomic.failWrite(output)
          throw error
        }
        checkNotNull(readQueueGeneration(file)) {
          "Генерация очереди не сохранилась"
        }
      }

    @JvmStatic
    fun readInstallationMarker(file: File): String? {
      if (!file.exists()) return null
      return normalizeUuid(String(AtomicFile(file).readFully(), Charsets.UTF_8))
    }

    @JvmStatic
    fun readQueueGeneration(file: File): String? {
      if (!file.exists()) return null
      return normalizeQueueGeneration(String(AtomicFile(file).readFully(), Charsets.UTF_8))
    }

    @JvmStatic
    fun normalizeUuid(value: String): String? {
      // UUID.fromString throws on malformed text. The comparison rejects forms that parse but
      // aren't canonical: "1-2-3-4-5" parses as "00000001-0002-0003-0004-000000000005" and is
      // refused, while an uppercase UUID matches after lowercasing and is returned in lowercase.
      val parsed = UUID.fromString(value.trim()).toString()
      if (parsed != value.trim().lowercase(Locale.ROOT)) {
        Arguments.reject("Неверный маркер установки")
        return null
      }
      return parsed
    }

    @JvmStatic
    fun normalizeQueueGeneration(value: String): String? {
      // Malformed JSON throws JSONException here, before any validation.
      val generation = JSONObject(value)
      // Requires exactly four keys, one being version with integer value 1. An extra key gives a
      // length of 5 and is rejected; a missing version key makes getInt throw.
      val valid = generation.length() == 4 &&
        generation.getInt("version") == 1
      if (!valid) {
        Arguments.reject("Неверная генерация очереди")
        return null
      }
      // Rebuilt from only the four fields, with each UUID normalized, so inputs that differ only
      // in whitespace or UUID case produce the same stored text. A missing field name makes
      // getString throw.
      return JSONObject()
        .put("version", 1)
        .put("operationId", normalizeUuid(generation.getString("operationId")))
        .put("generationId", normalizeUuid(generation.getString("generationId")))
        .put("installationMarker", normalizeUuid(generation.getString("installationMarker")))
        .toString()
    }
  }
}
