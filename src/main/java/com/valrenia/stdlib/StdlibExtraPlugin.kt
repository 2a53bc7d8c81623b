/*
 * Builds a fixed table of native stdlib functions and loads it into the plugin's inherited
 * registry. Each entry maps a path-like key to a NativeWithoutRuntime wrapper. The wrapper's
 * lambda casts the creator to PluginTypeCreator and hands the raw argument list to
 * StdlibCollection, StdlibMath or StdlibText. The three tables live in the companion and are
 * merged once. initialize then copies them into the registry and fails on the first key already
 * present. @AutoService writes the service-loader entry for NativeImplWithoutRuntimePlugin so
 * ServiceLoader can find this class.
 */
package com.valrenia.stdlib

import com.google.auto.service.AutoService
import com.valrenia.npl.contrib.NativeImplWithoutRuntimePlugin
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.runtime.NativeImplWithoutRuntime
import com.valrenia.npl.lang.runtime.NativeWithoutRuntime

/**
 * Add standard library extra functions to the static registry.
 */
@Suppress("TOO_MANY_LINES_IN_LAMBDA")
@AutoService(NativeImplWithoutRuntimePlugin::class)
class StdlibExtraPlugin : NativeImplWithoutRuntimePlugin() {
    /**
     * Built once, when the companion is first used, and shared by every instance, so each
     * initialize call offers the same wrapper objects. Keys have an optional receiver type before
     * `::` (Text, Number, Collection<Number>) followed by stdlib/v1/<area>/<name>.
     */
    companion object {
        /**
         * Matches the prefix of the Text-receiver keys in textEntries; the generateUUID key has no
         * Text:: part and does not start with it.
         */
        const val TEXT_EXT_KEY = "/Text::stdlib/v1/text"

        /**
         * range reads three NumberValues, truncates each with toInt and builds IntRange(start,
         * stop).step(step), so stop is inclusive. For example, start 1, stop 7, step 3 gives [1,
         * 4, 7], and stop 8 gives the same list. Kotlin's step throws IllegalArgumentException for
         * a step of zero or below, and a start above stop gives an empty list. A creator that is
         * not a PluginTypeCreator fails the cast with ClassCastException before range runs.
         */
        private val collectionEntries: Map<String, NativeImplWithoutRuntime> =
            mapOf(
                "/stdlib/v1/collection/range" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibCollection.range(input, creator as PluginTypeCreator)
                    },
            )
        /**
         * Keys without a receiver (minBetween, maxBetween) call StdlibMath.min and max. The
         * Collection<Number> keys call collectionMin, collectionMax and collectionProduct. For
         * these five, the key's last segment and the method name differ.
         */
        private val mathEntries: Map<String, NativeImplWithoutRuntime> =
            mapOf(
                "/Collection<Number>::stdlib/v1/math/product" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.collectionProduct(input, creator as PluginTypeCreator)
                    },
                "/Number::stdlib/v1/math/log" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.log(input, creator as PluginTypeCreator)
                    },
                "/Number::stdlib/v1/math/toThePowerOf" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.toThePowerOf(input, creator as PluginTypeCreator)
                    },
                "/stdlib/v1/math/minBetween" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.min(input, creator as PluginTypeCreator)
                    },
                "/stdlib/v1/math/maxBetween" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.max(input, creator as PluginTypeCreator)
                    },
                "/Collection<Number>::stdlib/v1/math/min" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.collectionMin(input, creator as PluginTypeCreator)
                    },
                "/Collection<Number>::stdlib/v1/math/max" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibMath.collectionMax(input, creator as PluginTypeCreator)
                    },
            )

        /**
         * Each lambda passes the argument list untouched to the StdlibText method named like the
         * key's last segment, except equals, which calls equalsOther.
         */
        private val textEntries: Map<String, NativeImplWithoutRuntime> =
            mapOf(
                "/Text::stdlib/v1/text/trim" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.trim(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/trimLeft" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.trimLeft(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/trimRight" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.trimRight(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/equals" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.equalsOther(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/slice" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.slice(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/startsWith" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.startsWith(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/endsWith" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.endsWith(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/indexOf" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.indexOf(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/indexOfAll" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.indexOfAll(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/lastIndexOf" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.lastIndexOf(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/replaceFirst" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.replaceFirst(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/replaceAll" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.replaceAll(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/toUppercase" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.toUppercase(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/toLowercase" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.toLowercase(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/containsText" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.containsText(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/containsPattern" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.containsPattern(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/matchesPattern" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.matchesPattern(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/split" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.split(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/repeat" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.repeat(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/isEmpty" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.isEmpty(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/removePrefix" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.removePrefix(input, creator as PluginTypeCreator)
                    },
                "/Text::stdlib/v1/text/removeSuffix" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.removeSuffix(input, creator as PluginTypeCreator)
                    },
                "/stdlib/v1/text/generateUUID" to
                    NativeWithoutRuntime.create { input, creator ->
                        StdlibText.generateUUID(input, creator as PluginTypeCreator)
                    },
            )
        /**
         * Map plus keeps insertion order, so entries register as collection, then math, then text.
         * If two tables shared a key, plus would silently keep the later table's value, so that
         * clash would never reach the check in initialize.
         */
        private val allEntries: Map<String, NativeImplWithoutRuntime> =
            collectionEntries +
                mathEntries +
                textEntries
    }

    /**
     * Registration is not all-or-nothing: when a clash throws, every entry visited before it stays
     * in the registry and the rest are not added.
     */
    override fun initialize() {
        allEntries.forEach { (key, nativeImpl) ->
            registry.putIfAbsent(key, nativeImpl)?.run {
                // putIfAbsent returns the value already stored for the key, or null when it stored
                // the new one. So this branch runs, and throws, only when the key was already
                // present, for example after a second initialize on the same registry.
                throw RegistryKeyAlreadyExistsException(key)
            }
        }
    }
}
