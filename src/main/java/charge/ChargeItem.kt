/*
 * Describes one chargeable option of a ChargeBean, with prices kept as strings plus a mutable
 * quantity and custom amount. An item whose pay id is null or empty counts as a placeholder: it
 * reports the pay id "-1", and displayMoney shows its custom amount instead of the fixed price,
 * each followed by the parent's currency.
 */
package charge

import com.google.gson.annotations.SerializedName

class ChargeItem(
    @SerializedName("parent")
    var parent: ChargeBean? = null,

    @SerializedName("pay_id")
    val payId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("money")
    val money: String? = null,

    @SerializedName("usdMoney")
    val usdMoney: String? = "0",

    @SerializedName("mCusMoney")
    var customMoney: String? = "0",

    @SerializedName("mCusMoneyRate")
    var customMoneyRate: String? = "0",

    @SerializedName("mCusMoneyUnit")
    var customMoneyUnit: String? = "0",

    @SerializedName("goods_num")
    var goodsNum: Int = 1,

    @SerializedName("ui_pos")
    var uiPos: Int = -1
) {
    /** Returns the quantity as text, raising it to at least 1 first. */
    fun getGoodsNumText(): String {
        // Mutates the field, so a zero or negative quantity is stored back as 1; the totals in
        // ChargeBean call this and rely on it.
        if (goodsNum < 1) goodsNum = 1
        return goodsNum.toString()
    }

    fun setGoodsNumFromText(text: String?) {
        if (text.isNullOrEmpty()) return
        // Non-numeric text such as "2x" leaves goodsNum unchanged after printing the exception;
        // the value is not clamped here, so "0" is stored until getGoodsNumText runs.
        try {
            goodsNum = text.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isCustomMoneyEmpty(): Boolean {
        // Both null or empty and the literal "0" count as no custom amount; "0.0" does not.
        return customMoney.isNullOrEmpty() || "0" == customMoney
    }

    /** The pay id, or "-1" when it is missing or empty. */
    fun payIdOrDefault(): String = payId?.takeIf { it.isNotEmpty() } ?: "-1"

    /**
     * A real pay id of "-1" is also treated as a placeholder, since it cannot be told apart from a
     * missing one.
     */
    fun isPlaceholder(): Boolean = "-1" == payIdOrDefault()

    fun displayMoney(): String {
        return if (isPlaceholder()) {
            // An unset custom amount displays as an empty string rather than as a zero price.
            if (isCustomMoneyEmpty()) "" else customMoney + parent?.currency
        } else {
            money + parent?.currency
        }
    }

    /**
     * Equality includes parent, so comparing or hashing items also compares or hashes their owning
     * ChargeBean.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChargeItem) return false

        if (parent != other.parent) return false
        if (payId != other.payId) return false
        if (name != other.name) return false
        if (money != other.money) return false
        if (usdMoney != other.usdMoney) return false
        if (customMoney != other.customMoney) return false
        if (customMoneyRate != other.customMoneyRate) return false
        if (customMoneyUnit != other.customMoneyUnit) return false
        if (goodsNum != other.goodsNum) return false
        if (uiPos != other.uiPos) return false

        return true
    }

    override fun hashCode(): Int {
        var result = parent?.hashCode() ?: 0
        result = 31 * result + (payId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (money?.hashCode() ?: 0)
        result = 31 * result + (usdMoney?.hashCode() ?: 0)
        result = 31 * result + (customMoney?.hashCode() ?: 0)
        result = 31 * result + (customMoneyRate?.hashCode() ?: 0)
        result = 31 * result + (customMoneyUnit?.hashCode() ?: 0)
        result = 31 * result + goodsNum
        result = 31 * result + uiPos
        return result
    }

    override fun toString(): String {
        return "ChargeItem(" +
                "parent=$parent, " +
                "pay_id=$payId, " +
                "name=$name, " +
                "money=$money, " +
                "usdMoney=$usdMoney, " +
                "mCusMoney=$customMoney, " +
                "mCusMoneyRate=$customMoneyRate, " +
                "mCusMoneyUnit=$customMoneyUnit, " +
                "goods_num=$goodsNum, " +
                "ui_pos=$uiPos" +
                ")"
    }

    companion object
}
