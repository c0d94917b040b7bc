/*
 * Prints each JS function's result or error for a scripted list of calls, so the module's
 * behaviour can be read without assertions.
 */
package unnamed

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the host's part for InstallationMarkerModule: builds it, attaches a Context, calls by name. */
@RunWith(RobolectricTestRunner::class)
class ModuleExample {
  @Test
  fun run() {
    val module = InstallationMarkerModule()
    module.appContext = AppContext(RuntimeEnvironment.getApplication())
    val definition = module.definition()
    println("module ${definition.name}: ${definition.functions.keys}")
    val marker = "3F2504E0-4F89-11D3-9A0C-0305E82C3301"
    val generation = """{"installationMarker":"$marker","version":1,""" +
      """"operationId":"6ba7b810-9dad-11d1-80b4-00c04fd430c8","generationId":"6ba7b811-9dad-11d1-80b4-00c04fd430c8"}"""
    // The order matters. The first read runs before any marker exists, and the second valid create
    // shows that the stored marker is kept. The generation with its last id digit changed shows
    // that a second generation is refused, and 42 shows a non-string being rejected.
    val calls = listOf(
      "readInstallationMarkerAsync" to emptyList(),
      "createInstallationMarkerAsync" to listOf("not-a-uuid"),
      "createInstallationMarkerAsync" to listOf(marker),
      "createInstallationMarkerAsync" to listOf("6ba7b812-9dad-11d1-80b4-00c04fd430c8"),
      "readInstallationMarkerAsync" to emptyList(),
      "readQueueGenerationAsync" to emptyList(),
      "createQueueGenerationAsync" to listOf(generation),
      "createQueueGenerationAsync" to listOf(generation.replace("d430c8\"}", "d430c9\"}")),
      "createQueueGenerationAsync" to listOf(42),
      "readQueueGenerationAsync" to emptyList<Any>(),
    )
    for ((name, args) in calls) {
      // runCatching keeps one failing call from ending the run; getValue throws if a name is not
      // defined.
      val result = runCatching { definition.functions.getValue(name).call(*args.toTypedArray()) }
      println("$name$args -> ${result.getOrElse { "error: $it" }}")
    }
  }
}
