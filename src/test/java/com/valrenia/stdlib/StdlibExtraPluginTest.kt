/*
 * Calls each registry key the way the runtime does and checks the result's printed text, the
 * reported parameter name of a wrongly typed argument, and a repeated initialization. Arguments
 * are given as strings and turned into values by parse with one shared creator. Because the
 * registry is a static map shared by all plug-ins, the plug-ins are loaded and initialized once
 * per class instance, before any test runs. A second initialization therefore finds its keys
 * already taken.
 */
package com.valrenia.stdlib

import com.valrenia.npl.contrib.NativeImplWithoutRuntimePlugin
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.ArgumentRuntimeErrorException
import com.valrenia.npl.parse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestFactory
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertAll
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.DynamicTest.dynamicTest
import java.util.ServiceLoader

/**
 * Calls the registry as the runtime does, after the plug-ins are loaded and initialized once.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class StdlibExtraPluginTest {
    /**
     * onEach walks the loader at once, so every plug-in found is initialized when the instance is
     * built; PER_CLASS makes that happen once for all tests, and the loader is kept for the
     * re-initialization test.
     */
    private val plugins = ServiceLoader.load(NativeImplWithoutRuntimePlugin::class.java).onEach { it.initialize() }

    private val creator = PluginTypeCreator()

    /**
     * parse decides each argument's type, so "3" becomes a number, "true" a boolean and "[1,x]" a
     * list; getValue throws for a key that no plug-in registered.
     */
    private fun call(
        key: String,
        vararg args: String,
    ): Value = NativeImplWithoutRuntimePlugin.registry.getValue(key)(args.map { parse(it, creator) }, creator)

    /**
     * Numbers print without trailing zeros, so product folds 1*2*3*4.5 to 27.0 and prints "27",
     * and log(8, 2) gives the double 3.0, which prints "3".
     */
    @TestFactory
    fun `each key follows its rule`() =
        listOf(
            Triple("/stdlib/v1/collection/range", listOf("1", "10", "3"), "[1, 4, 7, 10]"),
            Triple("/Text::stdlib/v1/text/trim", listOf(" \u2003hi "), "hi"),
            Triple("/Text::stdlib/v1/text/trimLeft", listOf("  hi  "), "hi  "),
            Triple("/Text::stdlib/v1/text/trimRight", listOf("  hi  "), "  hi"),
            Triple("/Text::stdlib/v1/text/equals", listOf("Hello", "hELLO", "true"), "true"),
            Triple("/Text::stdlib/v1/text/slice", listOf("hello", "1", "3"), "el"),
            Triple("/Text::stdlib/v1/text/startsWith", listOf("Hello", "he", "true"), "true"),
            Triple("/Text::stdlib/v1/text/endsWith", listOf("Hello", "LO", "false"), "false"),
            Triple("/Text::stdlib/v1/text/indexOf", listOf("banana", "an", "false"), "1"),
            Triple("/Text::stdlib/v1/text/indexOfAll", listOf("aaaa", "aa", "false"), "[0, 2]"),
            Triple("/Text::stdlib/v1/text/lastIndexOf", listOf("banana", "AN", "true"), "3"),
            Triple("/Text::stdlib/v1/text/replaceFirst", listOf("a.a.a", ".", "-", "false"), "a-a.a"),
            Triple("/Text::stdlib/v1/text/replaceAll", listOf("a.A.a", "a", "b", "true"), "b.b.b"),
            Triple("/Text::stdlib/v1/text/toUppercase", listOf("straße"), "STRASSE"),
            Triple("/Text::stdlib/v1/text/toLowercase", listOf("HeLLo"), "hello"),
            Triple("/Text::stdlib/v1/text/containsText", listOf("Hello", "ELL", "true"), "true"),
            Triple("/Text::stdlib/v1/text/containsPattern", listOf("abc", "b."), "true"),
            Triple("/Text::stdlib/v1/text/matchesPattern", listOf("abc", "b."), "false"),
            Triple("/Text::stdlib/v1/text/split", listOf("a,,b", ","), "[a, , b]"),
            Triple("/Text::stdlib/v1/text/repeat", listOf("ab", "3"), "ababab"),
            Triple("/Text::stdlib/v1/text/isEmpty", listOf(""), "true"),
            Triple("/Text::stdlib/v1/text/removePrefix", listOf("pre-x", "pre-"), "x"),
            Triple("/Text::stdlib/v1/text/removeSuffix", listOf("x.kt", ".KT"), "x.kt"),
            Triple("/Collection<Number>::stdlib/v1/math/product", listOf("[2,3,4.5]"), "27"),
            Triple("/Number::stdlib/v1/math/log", listOf("8", "2"), "3"),
            Triple("/Number::stdlib/v1/math/toThePowerOf", listOf("2.5", "2"), "6.25"),
            Triple("/stdlib/v1/math/minBetween", listOf("-2", "5"), "-2"),
            Triple("/stdlib/v1/math/maxBetween", listOf("-2", "5"), "5"),
            Triple("/Collection<Number>::stdlib/v1/math/min", listOf("[1,9.5,-3]"), "-3"),
            Triple("/Collection<Number>::stdlib/v1/math/max", listOf("[1,9.5,-3]"), "9.5"),
        ).map { (key, args, expected) ->
            dynamicTest(key) { assertEquals(expected, call(key, *args.toTypedArray()).toString()) }
        }

    @Test
    fun `generateUUID gives a new 36-character text each call`() {
        // The key has no arguments, so call passes an empty input list.
        val uuid = call("/stdlib/v1/text/generateUUID").toString()
        assertEquals(36, uuid.length)
        // Two calls in a row must give different texts.
        assertNotEquals(uuid, call("/stdlib/v1/text/generateUUID").toString())
    }

    @Test
    fun `an argument of the wrong type is reported by its parameter name`() {
        // assertAll runs every case and reports all failures together, rather than stopping at the
        // first.
        assertAll(
            listOf(
                Triple("times", "/Text::stdlib/v1/text/repeat", listOf("ab", "x")),
                Triple("start", "/stdlib/v1/collection/range", listOf("a", "b", "1")),
                Triple("self", "/Collection<Number>::stdlib/v1/math/product", listOf("[2,x]")),
            ).map { (name, key, args) ->
                {
                    // In the product case, parse turns "x" into a text inside the list, so the
                    // element check fails and reports the list's own name "self".
                    val error = assertThrows<ArgumentRuntimeErrorException> { call(key, *args.toTypedArray()) }
                    assertEquals(name, error.name)
                }
            },
        )
    }

    @Test
    fun `initializing again fails on the first key`() {
        // The plug-ins already filled the registry when this instance was built, so the first key
        // a plug-in tries to add again is rejected.
        val error = assertThrows<RegistryKeyAlreadyExistsException> { plugins.first().initialize() }
        assertEquals("/stdlib/v1/collection/range", error.key)
    }
}
