/*
 * Contract for a trigger identified by a view id, reporting whether it is visible and whether it
 * is active.
 */
package app.binding2

interface BindingTrigger {
    val bindingTriggerViewId: Int
    fun isTriggerVisible(): Boolean
    fun isTriggerActive(): Boolean
}
