/*
 * Scrolls a view vertically by a pixel offset and decides whether it sits at its top or bottom
 * edge. Each check picks its method by the concrete view type: AbsListView, RecyclerView, WebView
 * or a generic ViewGroup. RecyclerView checks combine layout manager positions with the first
 * child's offset. When a single child is at least as tall as the list, they fall back to
 * canScrollVertically. getDecorInsetTop reads RecyclerView's private decoration insets by
 * reflection to correct that offset. All methods are static and keep no state.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Field;

public class ScrollUtils {
    /**
     * Scrolls by dy pixels vertically. RecyclerView moves without animation. AbsListView gets dy as
     * the distance and 0 as the duration.
     */
    public static void scrollViewBy(View view, int dy) {
        if (view instanceof RecyclerView) {
            view.scrollBy(0, dy);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollBy(0, dy);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(dy, 0);
        } else {
            // The lookup asks for a smoothScrollBy with Integer parameters declared on the view's
            // own class; if none exists or invoke throws, the catch scrolls immediately instead.
            try {
                view.getClass().getDeclaredMethod("smoothScrollBy", Integer.class, Integer.class).invoke(view, 0, dy);
            } catch (Exception e) {
                view.scrollBy(0, dy);
            }
        }
    }

    /**
     * slack is a pixel slack used only for WebView. Plain views that are not ViewGroups never count as
     * at the bottom.
     */
    public static boolean isAtBottom(View view, int slack) {
        // AbsListView, RecyclerView and WebView are all ViewGroups, so they must be tested before
        // the generic ViewGroup branch or they would get the child-height check.
        if (view instanceof AbsListView) {
            return isListAtBottom((AbsListView) view);
        }
        if (view instanceof RecyclerView) {
            return isRecyclerAtBottom((RecyclerView) view);
        }
        if (view instanceof WebView) {
            return isWebViewAtBottom((WebView) view, slack);
        }
        if (view instanceof ViewGroup) {
            return isViewGroupAtBottom((ViewGroup) view);
        }
        return false;
    }

    public static boolean isAtTop(View view, int slack) {
        if (view instanceof AbsListView) {
            return isListAtTop((AbsListView) view);
        }
        if (view instanceof RecyclerView) {
            return isRecyclerAtTop((RecyclerView) view);
        }
        // Any other view counts as at the top when the magnitude of its scrollY is at most 2*slack, so
        // slack = 5 allows up to 10 px. A null view is never at the top.
        return view != null && Math.abs(view.getScrollY()) <= slack * 2;
    }

    public static boolean isListAtTop(AbsListView absListView) {
        if (absListView != null) {
            // Offset of the first child from the top padding, for example child top 12 with
            // padding 12 gives 0; with no children it is 0, so an empty list at position 0 counts
            // as top.
            int top = absListView.getChildCount() > 0 ? absListView.getChildAt(0).getTop() - absListView.getPaddingTop() : 0;
            if (absListView.getFirstVisiblePosition() == 0 && top == 0) {
                return true;
            }
        }
        return false;
    }

    public static int getDecorInsetTop(RecyclerView.LayoutParams layoutParams) {
        try {
            // mDecorInsets holds item decoration offsets; any reflection failure prints the trace
            // and yields 0, so the top calculation then ignores decorations.
            Field declaredField = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            declaredField.setAccessible(true);
            return ((Rect) declaredField.get(layoutParams)).top;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isRecyclerAtTop(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // No layout manager or no items counts as at the top, while isRecyclerAtBottom returns
        // false for the same cases.
        if (layoutManager == null) {
            return true;
        }
        if (layoutManager.getItemCount() == 0) {
            return true;
        }
        int top;
        if (recyclerView.getChildCount() > 0) {
            View firstChild = recyclerView.getChildAt(0);
            // A first child at least as tall as the list can't be judged by positions, so the list
            // asks whether it can still scroll up; before ICS it also needs scrollY ≤ 0.
            if (firstChild != null && firstChild.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return !ViewCompat.canScrollVertically(recyclerView, -1);
                }
                return !ViewCompat.canScrollVertically(recyclerView, -1) && recyclerView.getScrollY() <= 0;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
            // For example, child top 20, topMargin 8, decor top 4 and padding 8 give 20 − 8 − 4 −
            // 8 = 0, which counts as top.
            top = firstChild.getTop() - layoutParams.topMargin - getDecorInsetTop(layoutParams) - recyclerView.getPaddingTop();
        } else {
            top = 0;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            // The check < 1 accepts position 0 and also −1, which is returned when no item is
            // completely visible; the offset must still be exactly 0.
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() < 1 && top == 0;
        }
        // Only the first span's entry is checked; layout managers of any other type never count as
        // at the top.
        return layoutManager instanceof StaggeredGridLayoutManager
                && ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null)[0] < 1
                && top == 0;
    }

    public static boolean isWebViewAtBottom(WebView webView, int slack) {
        // Content height is scaled before comparing. For example, 1000 × 2.0 − (800 + 1150) = 50,
        // which counts as the bottom when slack ≥ 25.
        return webView != null
                && webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) <= slack * 2;
    }

    public static boolean isViewGroupAtBottom(ViewGroup viewGroup) {
        // For example, a child 1500 px tall with scrollY 700 and height 800 gives 1500 ≤ 1500, so
        // it is at the bottom; a group with no children is never at the bottom.
        View firstChild = viewGroup.getChildAt(0);
        return firstChild != null && firstChild.getMeasuredHeight() <= viewGroup.getScrollY() + viewGroup.getHeight();
    }

    public static boolean isListAtBottom(AbsListView absListView) {
        // Needs an adapter and at least one child. The last visible position must be the adapter's
        // last index, and the last child's bottom must fit the measured height. For example, with
        // 20 items, last visible 19 and bottom 980 ≤ 1000, it returns true.
        if (absListView != null && absListView.getAdapter() != null && absListView.getChildCount() > 0 && absListView.getLastVisiblePosition() == absListView.getAdapter().getCount() - 1 && absListView.getChildAt(absListView.getChildCount() - 1).getBottom() <= absListView.getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    public static boolean isRecyclerAtBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager;
        // A null list, no layout manager or zero items is never at the bottom.
        if (recyclerView == null || (layoutManager = recyclerView.getLayoutManager()) == null || layoutManager.getItemCount() == 0) {
            return false;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            // A last child at least as tall as the list falls back to asking whether it can still
            // scroll down.
            if (lastChild != null && lastChild.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return !ViewCompat.canScrollVertically(recyclerView, 1);
                }
                return !ViewCompat.canScrollVertically(recyclerView, 1) && recyclerView.getScrollY() >= 0;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Otherwise the final item must be completely visible, not just partly shown.
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() != linearLayoutManager.getItemCount() - 1) {
                return false;
            }
            return true;
        } else if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
            return false;
        } else {
            // Any span whose last completely visible position is the final index is enough, unlike
            // the top check, which looks at the first span only.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
            int lastIndex = layoutManager.getItemCount() - 1;
            for (int position : lastPositions) {
                if (position == lastIndex) {
                    return true;
                }
            }
            return false;
        }
    }
}
