/*
 * Immutable pair of an order status string and an Int text colour value.
 */
package charge

data class OrderStatus(val orderStatus: String, val orderStatusTextColor: Int) {

    override fun toString(): String =
        "StoreExChangeOrderStatus(orderStatus=$orderStatus, orderStatusTextColor=$orderStatusTextColor)"
}
