/*
 * Callback for a paged view's scroll progress, selection and scroll-state changes.
 */
package app.ui.listener;

public interface PageChangeListener {
	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);
}
