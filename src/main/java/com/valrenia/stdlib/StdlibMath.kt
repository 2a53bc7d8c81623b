package com.valrenia.stdlib

import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.Value
import java.math.BigDecimal
import kotlin.math.pow

/**
 * Stdlib operations for:
 * Number
 * Collection<Number>
 */
internal object StdlibMath {
    /**
     * Returns the product of the numbers in a list, 1 for an empty list
     *
     * @param input expects [1] Value or more,
     *  [0] = self<ListValue>: The numbers to multiply
     * @return a new [NumberValue]
     */
    fun collectionProduct(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue = creator.createNumber(numbers(input[0]).fold(BigDecimal.ONE, BigDecimal::multiply))

    /**
     * Returns the logarithm of a number to a base
     *
     * @param input expects [2] Value or more<NumberValue>,
     *  [0] = self: The number
     *  [1] = base: The base of the logarithm
     * @return a new [NumberValue]
     */
    fun log(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue {
        with(input) {
            val self = get(0).checkType<NumberValue>("self").value.toDouble()
            val base = get(1).checkType<NumberValue>("base").value.toDouble()
            return creator.createNumber(BigDecimal.valueOf(kotlin.math.log(self, base)))
        }
    }

    /**
     * Returns a number raised to a power
     *
     * @param input expects [2] Value or more<NumberValue>,
     *  [0] = self: The number
     *  [1] = exponent: The power to raise it to
     * @return a new [NumberValue]
     */
    fun toThePowerOf(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue {
        with(input) {
            val self = get(0).checkType<NumberValue>("self").value.toDouble()
            val exponent = get(1).checkType<NumberValue>("exponent").value.toDouble()
            return creator.createNumber(BigDecimal.valueOf(self.pow(exponent)))
        }
    }

    /**
     * Returns the smaller of two numbers
     *
     * @param input expects [2] Value or more<NumberValue>,
     *  [0] = a: The first number
     *  [1] = b: The second number
     * @return a new [NumberValue]
     */
    fun min(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue = between(input, creator, BigDecimal::min)

    /**
     * Returns the larger of two numbers
     *
     * @param input expects [2] Value or more<NumberValue>,
     *  [0] = a: The first number
     *  [1] = b: The second number
     * @return a new [NumberValue]
     */
    fun max(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue = between(input, creator, BigDecimal::max)

    /**
     * Returns the smallest number in a list, which must not be empty
     *
     * @param input expects [1] Value or more,
     *  [0] = self<ListValue>: The numbers to compare
     * @return a new [NumberValue]
     */
    fun collectionMin(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue = creator.createNumber(numbers(input[0]).min())

    /**
     * Returns the largest number in a list, which must not be empty
     *
     * @param input expects [1] Value or more,
     *  [0] = self<ListValue>: The numbers to compare
     * @return a new [NumberValue]
     */
    fun collectionMax(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue = creator.createNumber(numbers(input[0]).max())

    /**
     * Checks the two numbers a and b of [input] and returns the one that [pick] chooses.
     */
    private fun between(
        input: List<Value>,
        creator: PluginTypeCreator,
        pick: (BigDecimal, BigDecimal) -> BigDecimal,
    ): NumberValue {
        with(input) {
            val a = get(0).checkType<NumberValue>("a").value
            val b = get(1).checkType<NumberValue>("b").value
            return creator.createNumber(pick(a, b))
        }
    }

    /**
     * Checks that [self] is a list of numbers and returns them.
     */
    private fun numbers(self: Value): List<BigDecimal> =
        self.checkType<ListValue>("self").value.map { it.checkType<NumberValue>("self").value }
}
