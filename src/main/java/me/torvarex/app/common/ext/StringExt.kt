package me.torvarex.app.common.ext

import android.net.Uri
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Expects a decimal integer string. toInt throws NumberFormatException for anything else,
 * including values outside the Int range. Negative counts and counts below 10000 come back
 * unchanged.
 */
fun String.formatToReadableCount(): String {
    val number = this.toInt()
    if (number < 0) return this
    if (number < 10000) return this

    val wan = number / 10000
    val remainder = number % 10000
    // Only the thousands digit of the remainder is kept, so the tenths place is cut off, not
    // rounded: 109999 gives wan 10 and qian 9, so "10.9".
    val qian = remainder / 1000

    // Counts of 10000 and above are expressed in units of 10000 with one truncated decimal,
    // e.g. 12000 -> 1.2, 12345 -> 1.2
    return when {
        qian == 0 && (remainder == 0 || remainder % 1000 == 0) -> "$wan" // e.g. 50000 -> 5
        qian == 0 -> "$wan" // e.g. 50001 -> 5
        else -> "$wan.$qian"
    }
}

// 星座
fun String.toZodiacSign(): String {
    // Only yyyy-MM-dd with a two-digit month and day parses. "2000-1-5" or any other shape returns
    // an empty string. In each month, a day at or below the bound belongs to the earlier sign.
    return try {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val date = LocalDate.parse(this, formatter)
        val month = date.monthValue
        val day = date.dayOfMonth

        when (month) {
            1 -> if (day <= 19) "摩羯座" else "水瓶座"
            2 -> if (day <= 18) "水瓶座" else "双鱼座"
            3 -> if (day <= 20) "双鱼座" else "白羊座"
            4 -> if (day <= 19) "白羊座" else "金牛座"
            5 -> if (day <= 20) "金牛座" else "双子座"
            6 -> if (day <= 21) "双子座" else "巨蟹座"
            7 -> if (day <= 22) "巨蟹座" else "狮子座"
            8 -> if (day <= 22) "狮子座" else "处女座"
            9 -> if (day <= 22) "处女座" else "天秤座"
            10 -> if (day <= 23) "天秤座" else "天蝎座"
            11 -> if (day <= 22) "天蝎座" else "射手座"
            12 -> if (day <= 21) "射手座" else "摩羯座"
            else -> "未知星座"
        }
    } catch (e: DateTimeParseException) {
        ""
    }
}

fun String.withBreakableWords(): String {
    // Insert a zero-width space (U+200B) between the characters of every run of 5 or more
    // non-whitespace, non-CJK characters, so the text can wrap even if it's one long word
    val regex = Regex("[^\\s\\u4e00-\\u9fa5]{5,}")
    // For example, "hello" becomes h, e, l, l, o joined by U+200B, while a four-character run like
    // "abcd" stays as is. Punctuation outside the excluded range, such as a full-width comma,
    // counts toward the run.
    return regex.replace(this) { matchResult ->
        matchResult.value.toCharArray().joinToString("\u200B")
    }
}

/**
 * Appends "..." after the first maxLength chars, so the result can be maxLength + 3 long:
 * "abcdefghij" gives "abcdefghi...". Strings at or under the limit come back unchanged.
 */
fun String.truncate(maxLength: Int = 9): String {
    return if (this.length > maxLength) {
        this.take(maxLength) + "..."
    } else {
        this
    }
}

/**
 * Splits a string into three parts: text before the first number, the number itself, and text after the number.
 * Example: "1个赞" -> Triple("", "1", "个赞")
 * Example: "1条新的未读消息" -> Triple("", "1", "条新的未读消息")
 */
fun String.momentsTitleWithNum(): Triple<String, String, String> {
    // Only the first run of ASCII digits is split out: "第2页共10页" splits at "2". With no digit, the
    // whole string is the prefix and the other two parts are empty.
    val matchResult = Regex("""\d+""").find(this)
    return if (matchResult != null) {
        val number = matchResult.value
        val range = matchResult.range
        val prefix = substring(0, range.first)
        // range.last is inclusive, hence the + 1.
        val suffix = substring(range.last + 1)
        Triple(prefix, number, suffix)
    } else {
        Triple(this, "", "")
    }
}

/**
 * Each name in params replaces all existing values of that name, and a null value removes that
 * name entirely. Other parameters keep their values and repeats and come before the new ones.
 * Blank input is returned untouched.
 */
fun String.appendOrUpdateQueryParam(params: Map<String, Any?>): String {
    if (isBlank()) return this

    val uri = Uri.parse(this)
    // clearQuery leaves scheme, path and fragment in place. The kept parameters are copied back
    // one value at a time, decoded by getQueryParameters and re-encoded by appendQueryParameter.
    val builder = uri.buildUpon().clearQuery()
    uri.queryParameterNames
        .filterNot { it in params }
        .forEach { existingName ->
            uri.getQueryParameters(existingName).forEach { existingValue ->
                builder.appendQueryParameter(existingName, existingValue)
            }
        }
    params.forEach { (name, value) ->
        value?.let { builder.appendQueryParameter(name, it.toString()) }
    }

    return builder.build().toString()
}
