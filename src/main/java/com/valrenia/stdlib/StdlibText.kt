/*
 * Implements text built-ins for the scripting runtime. Each function receives the call's arguments
 * as a positional list of runtime Values, with the receiver text at index 0. It unwraps them to
 * Kotlin strings, numbers and booleans, applies a Kotlin standard-library string operation, and
 * wraps the result through the PluginTypeCreator. Most functions check each argument with a safe
 * cast and throw ArgumentRuntimeErrorException, which names the parameter and the argument's
 * resolved type. The casing, contains and pattern functions use plain casts for their text
 * arguments, so a non-text argument there raises ClassCastException instead. No state is kept
 * between calls.
 */
package com.valrenia.stdlib

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PluginTypeCreator
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.ArgumentRuntimeErrorException
import java.util.UUID

/**
 * Stateless holder. Each function's arity and argument order are fixed only by the indices it
 * reads, so a caller passing fewer arguments gets IndexOutOfBoundsException before any type check
 * runs.
 */
object StdlibText {
    fun trim(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        // The elvis throw runs only when the cast yields null, so the error reports the type the
        // argument actually had.
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        // Kotlin's trim removes leading and trailing characters for which isWhitespace is true,
        // for example "  a b \n" becomes "a b"; inner spaces stay.
        return creator.createText(self.trim())
    }

    fun trimLeft(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        // Only the leading whitespace goes: " ab " becomes "ab ".
        val result = self.trimStart()
        return creator.createText(result)
    }

    fun trimRight(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        // Only the trailing whitespace goes: " ab " becomes " ab".
        val result = self.trimEnd()
        return creator.createText(result)
    }

    fun equalsOther(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val other =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("other", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // With ignoreCase true, "ABC" and "abc" compare equal; with false they differ.
        return creator.createBoolean(self.equals(other, ignoreCase))
    }

    fun slice(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val start =
            (
                input[1] as? NumberValue
                    ?: throw ArgumentRuntimeErrorException("indexStart", listOf(input[1].type.resolved))
            ).value.toInt()
        val end =
            (
                input[2] as? NumberValue
                    ?: throw ArgumentRuntimeErrorException("indexEnd", listOf(input[2].type.resolved))
            ).value.toInt()
        // The end index is exclusive: "hello" with 1 and 3 gives "el". A negative start, an end
        // past the length, or a start after the end throws StringIndexOutOfBoundsException, not
        // the argument error.
        val result = self.substring(start, end)
        return creator.createText(result)
    }

    fun startsWith(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val prefix =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("prefix", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // An empty prefix always yields true.
        val result = self.startsWith(prefix, ignoreCase)
        return creator.createBoolean(result)
    }

    fun endsWith(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val suffix =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("suffix", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // Mirrors startsWith at the end of the text, so "report.TXT" with ".txt" and ignoreCase
        // true yields true.
        val result = self.endsWith(suffix, ignoreCase)
        return creator.createBoolean(result)
    }

    fun indexOf(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val segment =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("segment", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // The search starts at index 0 and yields -1 when the segment is absent; an empty segment
        // yields 0.
        val result = self.indexOf(segment, 0, ignoreCase)
        return creator.createNumber(result)
    }

    fun indexOfAll(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): ListValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val segment =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("segment", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // The case option is passed to the compiled Regex because the literal search below runs
        // through a regex, not through String.indexOf.
        val regexOptions = if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()
        // The segment is escaped so it is matched literally, not as a pattern
        val occurrences =
            Regex(Regex.escape(segment), regexOptions)
                .findAll(self)
                .map { NumberValue(it.range.first) }
                .toList()
        // findAll resumes after the end of each match, so overlaps are not reported: "aaa" with
        // "aa" gives [0]. An empty segment matches at every position, so "ab" gives [0, 1, 2]. The
        // elements are built with the NumberValue constructor rather than through creator.
        return creator.createList(occurrences)
    }

    fun lastIndexOf(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): NumberValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val segment =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("segment", listOf(input[1].type.resolved))).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // The search runs backward from the end: "abab" with "ab" gives 2, and an absent segment
        // gives -1.
        val result = self.lastIndexOf(segment, ignoreCase = ignoreCase)
        return creator.createNumber(result)
    }

    fun replaceFirst(
        values: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (values[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(values[0].type.resolved))).value
        val oldText =
            (values[1] as? TextValue ?: throw ArgumentRuntimeErrorException("old", listOf(values[1].type.resolved))).value
        val newText =
            (values[2] as? TextValue ?: throw ArgumentRuntimeErrorException("new", listOf(values[2].type.resolved))).value
        val ignoreCase = (
            values[3] as? BooleanValue
                ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(values[3].type.resolved))
        ).value

        // The old text is matched literally, not as a regex. Only its first occurrence is
        // replaced, so "aXa" with "a" to "b" gives "bXa". Text without a match comes back
        // unchanged.
        val result = self.replaceFirst(oldText, newText, ignoreCase)
        return creator.createText(result)
    }

    fun replaceAll(
        values: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (values[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(values[0].type.resolved))).value
        val oldText =
            (values[1] as? TextValue ?: throw ArgumentRuntimeErrorException("old", listOf(values[1].type.resolved))).value
        val newText =
            (values[2] as? TextValue ?: throw ArgumentRuntimeErrorException("new", listOf(values[2].type.resolved))).value
        val ignoreCase = (
            values[3] as? BooleanValue
                ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(values[3].type.resolved))
        ).value

        // All non-overlapping literal occurrences are replaced left to right: "aaa" with "aa" to
        // "b" gives "ba". An empty old text inserts the new text around every character, so "ab"
        // with "" to "-" gives "-a-b-".
        val result = self.replace(oldText, newText, ignoreCase)
        return creator.createText(result)
    }

    fun toUppercase(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        // A plain cast, so a non-text receiver fails with ClassCastException rather than the
        // argument error used elsewhere.
        val self = (input[0] as TextValue).value
        // Kotlin's uppercase is locale-invariant, and the length can change, for example "ß"
        // becomes "SS".
        val result = self.uppercase()
        return creator.createText(result)
    }

    fun toLowercase(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self = (input[0] as TextValue).value
        // Lowercasing is likewise locale-invariant, so results do not depend on the platform's
        // default locale.
        val result = self.lowercase()
        return creator.createText(result)
    }

    fun containsText(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self = (input[0] as TextValue).value
        val segment = (input[1] as TextValue).value
        val ignoreCase =
            (
                input[2] as? BooleanValue
                    ?: throw ArgumentRuntimeErrorException("ignoreCase", listOf(input[2].type.resolved))
            ).value
        // An empty segment is contained in any text, so the result is then true.
        val result = self.contains(segment, ignoreCase)
        return creator.createBoolean(result)
    }

    fun containsPattern(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self = (input[0] as TextValue).value
        val pattern = (input[1] as TextValue).value
        // The caller's text is compiled as a regex on every call; invalid syntax throws
        // PatternSyntaxException.
        val regex = Regex(pattern)
        // containsMatchIn succeeds if the pattern matches anywhere: "abc" with "b" gives true.
        val result = regex.containsMatchIn(self)
        return creator.createBoolean(result)
    }

    fun matchesPattern(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self = (input[0] as TextValue).value
        val pattern = (input[1] as TextValue).value
        val regex = Regex(pattern)
        // matches requires the whole text to match, so "abc" with "b" gives false while "a.c"
        // gives true.
        val result = regex.matches(self)
        return creator.createBoolean(result)
    }

    fun split(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): ListValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val delimiter =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("delimiter", listOf(input[1].type.resolved))).value
        // The delimiter is literal, and empty pieces are kept: "a,,b" with "," gives ["a", "",
        // "b"], and text without the delimiter gives a one-element list. Elements are built with
        // the TextValue constructor rather than through creator.
        val result = self.split(delimiter).map { TextValue(it) }
        return creator.createList(result)
    }

    fun repeat(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val times =
            (
                input[1] as? NumberValue
                    ?: throw ArgumentRuntimeErrorException("times", listOf(input[1].type.resolved))
            ).value.toInt()
        // A count of zero gives an empty text, "ab" with 3 gives "ababab", and a negative count
        // throws IllegalArgumentException.
        val result = self.repeat(times)
        return creator.createText(result)
    }

    fun isEmpty(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): BooleanValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        // True only for length zero; whitespace-only text such as " " is not empty.
        val result = self.isEmpty()
        return creator.createBoolean(result)
    }

    fun removePrefix(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val prefix =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("prefix", listOf(input[1].type.resolved))).value
        // The prefix is removed once and only if the text starts with it, case-sensitively: "aab"
        // with "a" gives "ab", and "Ab" with "a" is unchanged.
        val result = self.removePrefix(prefix)
        return creator.createText(result)
    }

    fun removeSuffix(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        val self =
            (input[0] as? TextValue ?: throw ArgumentRuntimeErrorException("self", listOf(input[0].type.resolved))).value
        val suffix =
            (input[1] as? TextValue ?: throw ArgumentRuntimeErrorException("suffix", listOf(input[1].type.resolved))).value
        val result = self.removeSuffix(suffix)
        // As with removePrefix, one trailing match is removed: "abb" with "b" gives "ab".
        return creator.createText(result)
    }

    fun generateUUID(
        input: List<Value>,
        creator: PluginTypeCreator,
    ): TextValue {
        // The arguments are not read. randomUUID yields a random version-4 UUID, rendered as 36
        // characters of lowercase hex digits and hyphens.
        val result = UUID.randomUUID().toString()
        return creator.createText(result)
    }
}
