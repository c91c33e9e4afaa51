/*
 * Declares the contract for filling a view holder from one list item.
 */
package app.binding;

public interface ItemBinder<T, VH> {

    void onBindView(VH holder, T item, int position, int type);
}
