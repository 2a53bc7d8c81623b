package com.valrenia.stdlib

import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.Value

/**
 * Stdlib operations for:
 * Collection<E>
 */
internal object StdlibCollection {
    /**
     * Returns a new [ListValue] made of numbers in the range [start, stop] with a delta of [step]
     *
     * @param input expects [3] Value or more<NumberValue>,
     *  [0] = start: The first number in the sequence
     *  [1] = stop: The position that will inclusively end the sequence
     *  [2] = step: The difference between every two successive numbers in the sequence
     * @return a new [ListValue]
     */
    fun range(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): ListValue {
        with(input) {
            // Checked in the order start, stop, step, so the first argument of the wrong type is
            // the one reported.
            val start = get(0).checkType<NumberValue>("start").value.toInt()
            val end = get(1).checkType<NumberValue>("stop").value.toInt()
            val step = get(2).checkType<NumberValue>("step").value.toInt()
            // The step must be positive or IntProgression.step throws, and a start above stop
            // gives an empty list. For example, 1, 10, 3 gives 1, 4, 7, 10.
            val range =
                IntRange(
                    start,
                    end,
                ).step(step)
                    .map { NumberValue(it) }
            return creator.createList(range)
        }
    }
}
