package com.valrenia.stdlib

import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.ArgumentRuntimeErrorException

/**
 * Attempt to cast into a [Value] with type [T] otherwise throw an [ArgumentRuntimeErrorException] with [name].
 *
 * This allows for the typecheck of received values against expected values during native calls.
 */
inline fun <reified T : Value> Value.checkType(name: String): T =
    this as? T
        ?: throw ArgumentRuntimeErrorException(name, listOf(type.resolved))
