// Stand-in for the language runtime, which can't be had here: only what the plug-in calls.
package com.valrenia.npl.lang

import java.math.BigDecimal

/**
 * A value of the language; its [type] is what the errors report.
 */
abstract class Value {
    val type: Type
        get() = Type(javaClass.simpleName.removeSuffix("Value"))

    /**
     * The name of a value's type.
     */
    class Type(
        val resolved: String,
    )
}

/**
 * A text value.
 */
class TextValue(
    val value: String,
) : Value() {
    override fun toString() = value
}

/**
 * A number value, which may hold decimals.
 */
class NumberValue(
    val value: BigDecimal,
) : Value() {
    constructor(value: Int) : this(BigDecimal(value))

    override fun toString(): String = value.stripTrailingZeros().toPlainString()
}

/**
 * A true or false value.
 */
class BooleanValue(
    val value: Boolean,
) : Value() {
    override fun toString() = value.toString()
}

/**
 * A list of values.
 */
class ListValue(
    val value: List<Value>,
) : Value() {
    override fun toString() = value.toString()
}

/**
 * Makes the values that plug-in functions return.
 */
class PluginTypeCreator {
    fun createText(value: String) = TextValue(value)

    fun createBoolean(value: Boolean) = BooleanValue(value)

    fun createNumber(value: Int) = NumberValue(value)

    fun createNumber(value: BigDecimal) = NumberValue(value)

    fun createList(value: List<Value>) = ListValue(value)
}
