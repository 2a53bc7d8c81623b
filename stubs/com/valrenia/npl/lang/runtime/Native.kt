// Stand-in for the language runtime, which can't be had here: only what the plug-in calls.
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

/**
 * A native function as the registry holds it; the runtime calls it with the arguments and a creator.
 */
class NativeImplWithoutRuntime(
    private val body: (List<Value>, Any) -> Value,
) {
    operator fun invoke(
        input: List<Value>,
        creator: Any,
    ): Value = body(input, creator)
}

/**
 * Makes native functions from lambdas.
 */
object NativeWithoutRuntime {
    fun create(body: (List<Value>, Any) -> Value) = NativeImplWithoutRuntime(body)
}

/**
 * Thrown when the argument [name] of a native call has the wrong type.
 */
class ArgumentRuntimeErrorException(
    val name: String,
    val types: List<String>,
) : RuntimeException("argument '$name' has the wrong type: ${types.joinToString()}")
