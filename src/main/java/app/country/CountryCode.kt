/*
 * Holds one country's dial code, ISO code and names, derives a plus-prefixed dial code and a flag
 * emoji, and matches search text case-insensitively against the displayed name.
 */
package app.country

import java.util.Locale

class CountryCode(
    val dialCode: String,
    val isoCode: String,
    val englishName: String,
    var localName: String?
) {
    val flagEmoji get(): String = toFlagEmoji(isoCode)

    val dialCodeWithPlus get(): String = "+$dialCode"

    /**
     * Two entries are equal when their English names match, whatever their codes; hashCode uses
     * the same field, so sets and maps treat them consistently.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CountryCode) {
            return false
        }

        return other.englishName == englishName
    }

    fun matchesName(mSearchText: String): Boolean {
        return getDisplayName().contains(mSearchText, ignoreCase = true)
    }

    /**
     * Falls back to the English name when the local name is null or empty, so search then matches
     * against the English name.
     */
    fun getDisplayName(): String {
        return if (localName.isNullOrEmpty()) englishName else localName!!
    }

    fun toFlagEmoji(countryCode: String): String {
        // 通过长度简单校验是否输入了正确的国家ISO码
        if (countryCode.length != 2) {
            return ""
        }
        // 校验成功以后尝试转换成 Emoji
        val regionCode = (if (countryCode.lowercase(Locale.ROOT) == "uk") "gb" else countryCode)
            .uppercase(Locale.ROOT)
        val flag = StringBuilder()
        for (letter in regionCode) {
            // 字母 A 对应区域指示符 U+1F1E6
            flag.appendCodePoint(letter.code - 0x41 + 0x1F1E6)
        }
        return flag.toString()
    }

    override fun hashCode(): Int {
        return englishName.hashCode()
    }

    override fun toString(): String {
        return "CountryCodingV2(code=$dialCode, locale=$isoCode, en=$englishName, countryTag=$localName)"
    }
}
