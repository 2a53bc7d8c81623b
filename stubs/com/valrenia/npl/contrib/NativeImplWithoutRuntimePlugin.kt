// Stand-in for the language runtime, which can't be had here: only what the plug-in calls.
package com.valrenia.npl.contrib

import com.valrenia.npl.lang.runtime.NativeImplWithoutRuntime

/**
 * A plug-in that the runtime finds with ServiceLoader and asks to fill the static registry.
 */
abstract class NativeImplWithoutRuntimePlugin {
    /**
     * Holds the static registry, shared by all plug-ins.
     */
    companion object {
        val registry: MutableMap<String, NativeImplWithoutRuntime> = mutableMapOf()
    }

    abstract fun initialize()
}
