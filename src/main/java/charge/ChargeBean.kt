/*
 * Models a charge record read through Gson and keeps the user's chosen ChargeItem entries, matched
 * by payIdOrDefault rather than by equality. selectItem keeps either one placeholder item (pay id
 * missing, so "-1") or regular items with distinct pay ids, never both. Both total methods walk
 * that selection, taking a custom amount for the placeholder and unit price times quantity for the
 * rest, and format the sum to two decimals.
 */
package charge

import com.google.gson.annotations.SerializedName

/**
 * chargeItemSelected starts as an empty list but can be set to null through setSelectedItems; the
 * selection methods all read it through selectedItems, which replaces null with a fresh list.
 */
class ChargeBean(
    @SerializedName("transfer_id")
    val transferId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("address")
    private val address: String? = null,

    @SerializedName("receiving")
    val receiving: String? = null,

    @SerializedName("account")
    val account: String? = null,

    @SerializedName("remark")
    val remark: String? = null,

    @SerializedName("isDefault")
    val isDefault: String? = null,

    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("mChargeItemSelected")
    private var chargeItemSelected: MutableList<ChargeItem>? = ArrayList(),

    @SerializedName("moneyList")
    val moneyList: List<ChargeItem>? = null
) {

    /** Returns the selected items, creating an empty list when none is set. */
    fun selectedItems(): MutableList<ChargeItem> {
        var list = chargeItemSelected
        // Storing the new list back makes later calls return this same instance, so additions made
        // by callers persist.
        if (list == null) {
            list = ArrayList()
            setSelectedItems(list)
        }
        return list
    }

    fun setSelectedItems(list: MutableList<ChargeItem>?) {
        chargeItemSelected = list
    }

    /** Index of the first placeholder (custom amount) item among the selected ones, or -1. */
    fun selectedIndex(): Int {
        val list = selectedItems()
        for (i in list.indices) {
            if (list[i].isPlaceholder()) return i
        }
        return -1
    }

    fun hasSelection(): Boolean = selectedIndex() >= 0

    fun selectItem(item: ChargeItem?) {
        if (item == null) return

        // Choosing a placeholder drops every prior choice; choosing a regular item drops only the
        // placeholder, so the two kinds never sit in the list together.
        if (item.isPlaceholder()) {
            selectedItems().clear()
        } else {
            val selectedIndex = selectedIndex()
            val selectedList = selectedItems()
            if (selectedIndex >= 0) {
                removeItem(selectedList[selectedIndex])
            }
        }

        // Regular items stay unique by pay id: selecting a second item with pay id "7" overwrites
        // the existing "7" entry at its position instead of appending, so a changed quantity
        // replaces the old one.
        if (!containsItem(item)) {
            selectedItems().add(item)
        } else {
            val selectedList = selectedItems()
            var idx = -1
            for (i in selectedList.indices) {
                if (selectedList[i].payIdOrDefault() == item.payIdOrDefault()) {
                    idx = i
                    break
                }
            }
            if (idx >= 0) {
                selectedItems()[idx] = item
            }
        }
    }

    fun containsItem(item: ChargeItem?): Boolean {
        for (selected in selectedItems()) {
            if (selected.payIdOrDefault() == item?.payIdOrDefault()) return true
        }
        return false
    }

    fun removeItem(item: ChargeItem?) {
        if (item == null) return
        if (!containsItem(item)) return
        selectedItems().remove(item)
    }

    /**
     * Returns the selected placeholder item, or null; regular selections are never returned here.
     */
    fun getSelectedItem(): ChargeItem? = selectedIndex().takeIf { it >= 0 }?.let { selectedItems()[it] }

    fun getFormattedTotal(): String {
        var total = 0.0
        for (item in selectedItems()) {
            // getGoodsNumText writes a quantity below 1 back as 1, so computing a total can change
            // an item's goodsNum.
            total += if (item.isPlaceholder()) {
                (item.customMoneyRate?.toDouble() ?: 0.0)
            } else {
                (item.usdMoney?.toDouble() ?: 0.0) * item.getGoodsNumText().toInt()
            }
        }
        return if (total > 0.0) String.format("%.2f", total) + "$" else ""
    }

    /**
     * Same walk in the record's own currency, using customMoney and money; unlike
     * getFormattedTotal it formats a zero total too, as "0.00" followed by the currency text.
     */
    fun totalWithCurrency(): String {
        var total = 0.0
        for (item in selectedItems()) {
            total += if (item.isPlaceholder()) {
                (item.customMoney?.toDouble() ?: 0.0)
            } else {
                (item.money?.toDouble() ?: 0.0) * item.getGoodsNumText().toInt()
            }
        }
        return String.format("%.2f", total) + currency
    }

    /**
     * Equality and hashing cover every constructor field, including the mutable selection list, so
     * a bean's hash changes whenever its selection does.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChargeBean) return false

        if (transferId != other.transferId) return false
        if (name != other.name) return false
        if (address != other.address) return false
        if (receiving != other.receiving) return false
        if (account != other.account) return false
        if (remark != other.remark) return false
        if (isDefault != other.isDefault) return false
        if (currency != other.currency) return false
        if (chargeItemSelected != other.chargeItemSelected) return false
        if (moneyList != other.moneyList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = transferId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (receiving?.hashCode() ?: 0)
        result = 31 * result + (account?.hashCode() ?: 0)
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + (isDefault?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (chargeItemSelected?.hashCode() ?: 0)
        result = 31 * result + (moneyList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChargeBeanFameAccountType(" +
                "transfer_id=$transferId, " +
                "name=$name, " +
                "address=$address, " +
                "receiving=$receiving, " +
                "account=$account, " +
                "remark=$remark, " +
                "isDefault=$isDefault, " +
                "currency=$currency, " +
                "mChargeItemSelected=$chargeItemSelected, " +
                "moneyList=$moneyList" +
                ")"
    }
}
