// Stand-in for the language runtime's part, which can't be had here: an example start that loads the
// plug-ins, calls one registry key with the command-line arguments and prints the result.
package com.valrenia.npl

import com.valrenia.npl.contrib.NativeImplWithoutRuntimePlugin
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.Value
import java.util.ServiceLoader

fun main(args: Array<String>) {
    ServiceLoader.load(NativeImplWithoutRuntimePlugin::class.java).forEach { it.initialize() }
    val creator = PluginTypeCreator()
    val function = NativeImplWithoutRuntimePlugin.registry.getValue(args[0])
    println(function(args.drop(1).map { parse(it, creator) }, creator))
}

/**
 * Makes a value of an argument: true/false, a number, [a,b,...] a list of such values, else a text.
 */
fun parse(
    arg: String,
    creator: PluginTypeCreator,
): Value {
    val inner = arg.removeSurrounding("[", "]")
    return when {
        arg == "true" || arg == "false" -> creator.createBoolean(arg.toBoolean())
        arg.toBigDecimalOrNull() != null -> creator.createNumber(arg.toBigDecimal())
        arg == "[]" -> creator.createList(emptyList())
        inner != arg -> creator.createList(inner.split(",").map { parse(it, creator) })
        else -> creator.createText(arg)
    }
}
