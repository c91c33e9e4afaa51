/*
 * Callback receiving a clicked item together with an int position.
 */
package app.ui.listener;

public interface ItemClickListener<T> {
	void onItemClick(T item, int pos);
}
