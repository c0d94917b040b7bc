// Stand-in for Expo's module core (its minified names): only the parts that
// InstallationMarkerModule calls, plus AppContext, which the host attaches, and ah.call, the
// host's call of a function by its JS name.
package unnamed

import android.content.Context
import android.util.Log
import java.nio.charset.Charset
import kotlin.reflect.KClass

/** The module base; the host attaches the Android Context to appContext. */
abstract class d73 {
  @JvmField var appContext = AppContext(null)

  abstract fun a(): i73

  fun b(): AppContext = appContext
}

class AppContext(context: Context?) {
  @JvmField val b = ContextRef(context)
}

class ContextRef(private val context: Context?) {
  fun f(): Context? = context
}

/** The definition builder: f holds the functions by JS name, l the module's name. */
class h73(private val module: d73, flag: Boolean) {
  @JvmField val f = LinkedHashMap<String, ah>()
  @JvmField var l: String? = null

  fun j() = i73(l ?: module.javaClass.simpleName, f)
}

/** A finished module definition. */
class i73(@JvmField val name: String, @JvmField val functions: Map<String, ah>)

/** The promise handed to a body of kind 0. */
class sp3

/** An async function; kind 0 bodies take the arguments and a promise, kind 1 the arguments. */
open class ah(@JvmField val name: String, private val arguments: Array<qa>, private val body: Function<Any?>, private val kind: Int) {
  @Suppress("UNCHECKED_CAST")
  open fun call(vararg values: Any?): Any? {
    val args = Array(arguments.size) { arguments[it].convert(values[it]) }
    return if (kind == 0) (body as (Array<Any?>, sp3) -> Any?)(args, sp3()) else (body as (Array<Any?>) -> Any?)(args)
  }
}

/** An async function whose code names its result kind: Boolean, Double, Float, Int or String. */
class lw(name: String, arguments: Array<qa>, body: Function<Any?>, flag: Boolean, private val code: Int) :
  ah(name, arguments, body, 1) {
  override fun call(vararg values: Any?): Any? {
    val result = super.call(*values)
    val kind = arrayOf(Boolean::class, Double::class, Float::class, Int::class, String::class)[code]
    check(result == null || kind.isInstance(result)) { "$name returned $result, not a ${kind.simpleName}" }
    return result
  }
}

/** The converter for one argument of the given type. */
class qa(provider: Any?, private val type: m57) {
  fun convert(value: Any?): Any? {
    require(type.type.isInstance(value)) { "Expected a ${type.type.simpleName}, got $value" }
    return value
  }
}

/** Converters cached by (class, nullable). */
object ua {
  @JvmField val a = HashMap<Pair<KClass<*>, Boolean>, qa>()
}

/** Describes classes: a.b(cls) a class, e(cls) its type. */
object q54 {
  @JvmField val a = Classes

  fun e(cls: Class<*>): KClass<*> = a.b(cls)

  object Classes {
    fun b(cls: Class<*>): KClass<*> = cls.kotlin
  }
}

/** An argument's type; m57.a gives one at once. */
abstract class m57 {
  abstract val type: KClass<*>

  companion object {
    fun a(given: KClass<*>): m57 = object : m57() {
      override val type = given
    }
  }
}

/** A type given lazily by its lambda, made lazy by the factory that n57.a gives. */
class c05(lazyOf: (() -> KClass<*>) -> Lazy<KClass<*>>, provider: () -> KClass<*>) : m57() {
  override val type by lazyOf(provider)
}

object n57 {
  fun a(mode: LazyThreadSafetyMode): (() -> KClass<*>) -> Lazy<KClass<*>> = { lazy(mode, it) }
}

object wh3 {
  @JvmField val i = LazyThreadSafetyMode.SYNCHRONIZED
}

/** Trace-section labels, cut to the 127 characters that android.os.Trace takes. */
object u47 {
  fun e(label: String) = label.take(127)
}

object we0 {
  @JvmField val a: Charset = Charsets.UTF_8
}

object lh3 {
  fun s(message: String) {
    Log.w("ExpoModulesCore", message)
  }
}

/** Fails the call, as a failed requirement does. */
object xz {
  fun k(message: String): Unit = throw IllegalArgumentException(message)
}
