// Stand-in for Expo's module core: only the parts that InstallationMarkerModule calls, plus
// AppContext, which the host attaches, and AsyncFunction.call, the host's call of a function by
// its JS name.
package unnamed

import android.content.Context
import android.util.Log
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** The module base; the host attaches the Android Context to appContext. */
abstract class Module {
  @JvmField var appContext = AppContext(null)

  abstract fun definition(): ModuleDefinition
}

class AppContext(@JvmField val context: Context?)

/** The definition builder: functions by JS name, and the module's name. */
class ModuleDefinitionBuilder(private val module: Module, flag: Boolean) {
  @JvmField val functions = LinkedHashMap<String, AsyncFunction>()
  @JvmField var name: String? = null

  fun build() = ModuleDefinition(name ?: module.javaClass.simpleName, functions)
}

/** A finished module definition. */
class ModuleDefinition(@JvmField val name: String, @JvmField val functions: Map<String, AsyncFunction>)

/** The promise handed to a body of kind 0. */
class Promise

/** An async function; kind 0 bodies take the arguments and a promise, kind 1 the arguments. */
open class AsyncFunction(
  @JvmField val name: String,
  private val arguments: Array<ArgumentConverter>,
  private val body: Function<Any?>,
  private val kind: Int,
) {
  @Suppress("UNCHECKED_CAST")
  open fun call(vararg values: Any?): Any? {
    val args = Array(arguments.size) { arguments[it].convert(values[it]) }
    return if (kind == 0) (body as (Array<Any?>, Promise) -> Any?)(args, Promise()) else (body as (Array<Any?>) -> Any?)(args)
  }
}

/** An async function whose code names its result kind: Boolean, Double, Float, Int or String. */
class TypedAsyncFunction(name: String, arguments: Array<ArgumentConverter>, body: Function<Any?>, flag: Boolean, private val code: Int) :
  AsyncFunction(name, arguments, body, 1) {
  override fun call(vararg values: Any?): Any? {
    val result = super.call(*values)
    val kind = arrayOf(Boolean::class, Double::class, Float::class, Int::class, String::class)[code]
    check(result == null || kind.isInstance(result)) { "$name returned $result, not a ${kind.simpleName}" }
    return result
  }
}

/** The converter for one argument of the given type. */
class ArgumentConverter(provider: Any?, private val type: ArgumentType) {
  fun convert(value: Any?): Any? {
    val expected = type.type.classifier as KClass<*>
    require(expected.isInstance(value)) { "Expected a ${expected.simpleName}, got $value" }
    return value
  }
}

/** Converters cached by (class, nullable). */
object ArgumentConverters {
  @JvmField val cache = HashMap<Pair<KClass<*>, Boolean>, ArgumentConverter>()
}

/** An argument's type; ArgumentType.of gives one at once. */
abstract class ArgumentType {
  abstract val type: KType

  companion object {
    fun of(given: KType): ArgumentType = object : ArgumentType() {
      override val type = given
    }
  }
}

/** A type given lazily by its lambda, made lazy by the factory that LazyFactory.of gives. */
class LazyArgumentType(lazyOf: (() -> KType) -> Lazy<KType>, provider: () -> KType) : ArgumentType() {
  override val type by lazyOf(provider)
}

object LazyFactory {
  fun of(mode: LazyThreadSafetyMode): (() -> KType) -> Lazy<KType> = { lazy(mode, it) }
}

/** Trace-section labels, cut to the 127 characters that android.os.Trace takes. */
object TraceLabels {
  fun truncate(label: String) = label.take(127)
}

object ModuleLogger {
  fun warn(message: String) {
    Log.w("ExpoModulesCore", message)
  }
}

/** Fails the call, as a failed requirement does. */
object Arguments {
  fun reject(message: String): Unit = throw IllegalArgumentException(message)
}
