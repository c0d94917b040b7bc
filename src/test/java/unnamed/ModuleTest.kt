/*
 * Drives InstallationMarkerModule's JS functions by name. It checks how the marker and
 * queue-generation records are validated, stored and read back. attach builds the module, gives it
 * the Robolectric application and takes its definition before each test. call looks up a function
 * and invokes it as the host would.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModuleTest {
  private lateinit var definition: ModuleDefinition

  private fun call(name: String, vararg args: Any?) = definition.functions.getValue(name).call(*args)

  private val marker = "0f8fad5b-d9cb-469f-a165-70867728950e"
  private val operation = "7c9e6679-7425-40de-944b-e07fc1f90ae7"
  /**
   * Builds generation JSON with its keys in alphabetical order; the id, version and marker can
   * each be varied to test rejection.
   */
  private fun generation(id: String = "16fd2706-8baf-433b-82eb-8c7fada847da", version: Int = 1, mark: String = marker) =
    """{"generationId":"$id","installationMarker":"$mark","operationId":"$operation","version":$version}"""

  @Before
  fun attach() {
    val module = InstallationMarkerModule()
    module.appContext = AppContext(RuntimeEnvironment.getApplication())
    definition = module.definition()
  }

  @Test
  fun readMarkerGivesStoredOrNull() {
    assertNull(call("readInstallationMarkerAsync"))
    call("createInstallationMarkerAsync", marker)
    assertEquals(marker, call("readInstallationMarkerAsync"))
  }

  @Test
  fun createMarkerStoresLowerCaseOnce() {
    // An upper-case marker is stored in lower case. A later create with another UUID returns the
    // stored marker instead of replacing it.
    assertEquals(marker, call("createInstallationMarkerAsync", marker.uppercase()))
    assertEquals(marker, call("createInstallationMarkerAsync", operation))
  }

  @Test
  fun createMarkerRefusesBadUuids() {
    // Wrong group lengths, non-UUID text and a non-string each throw IllegalArgumentException, and
    // none is stored.
    for (bad in listOf("1-2-3-4-5", "not a uuid", 42)) {
      assertThrows(IllegalArgumentException::class.java) { call("createInstallationMarkerAsync", bad) }
    }
    assertNull(call("readInstallationMarkerAsync"))
  }

  @Test
  fun readGenerationGivesStoredOrNull() {
    assertNull(call("readQueueGenerationAsync"))
    // Read must echo exactly what create returned.
    val stored = call("createQueueGenerationAsync", generation())
    assertEquals(stored, call("readQueueGenerationAsync"))
  }

  @Test
  fun createGenerationRebuildsInFixedOrderAndRefusesAnother() {
    // The output lists the keys as version, operationId, generationId, installationMarker,
    // whatever order the input used.
    val expected = """{"version":1,"operationId":"$operation","generationId":"16fd2706-8baf-433b-82eb-8c7fada847da","installationMarker":"$marker"}"""
    // The upper-case marker is lowered, and the same generation sent again returns the stored one.
    assertEquals(expected, call("createQueueGenerationAsync", generation(mark = marker.uppercase())))
    assertEquals(expected, call("createQueueGenerationAsync", generation()))
    // A different generationId throws IllegalStateException, not IllegalArgumentException.
    assertThrows(IllegalStateException::class.java) { call("createQueueGenerationAsync", generation(operation)) }
  }

  @Test
  fun createGenerationRefusesWrongShape() {
    // Version 2 and an unknown extra key are both refused, and neither is stored.
    assertThrows(IllegalArgumentException::class.java) { call("createQueueGenerationAsync", generation(version = 2)) }
    assertThrows(IllegalArgumentException::class.java) {
      call("createQueueGenerationAsync", generation().replace("}", ""","extra":1}"""))
    }
    assertNull(call("readQueueGenerationAsync"))
  }
}
