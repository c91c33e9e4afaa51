/*
 * Binds to a fragment's view hierarchy once, at build time: each PanelView and the first EditText
 * found under the root are wired to click, touch and window-inset handlers. Three fields carry the
 * state between those handlers: the open panel, whether the keyboard shows, and the last nonzero
 * keyboard height, which later sizes panels. Keyboard visibility comes from IME insets, and insets
 * that match the stored state are ignored, so a show or hide the helper already recorded is not
 * handled twice. Content scrolls wait in layout-change listeners, and each new switch or close
 * cancels those still waiting.
 */
package panelswitch

import android.content.res.Configuration
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.listener.ClickBeforeHolder
import app.listener.FocusListenerHolder
import app.listener.KeyboardListenerHolder
import app.listener.PanelListenerAdapter
import app.scroll.ScrollUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.view.panel.PanelView
import scroll.ContentScrollMeasurer

/**
 * Switches between the soft keyboard and the panels (PanelView) of a fragment's chat input: a tap
 * on a panel's trigger view opens that panel in place of the keyboard, a tap on the input field
 * opens the keyboard in place of the panel, and [hidePanel] closes whichever is open. When either
 * opens, each content view named by a ContentScrollMeasurer scrolls by its measured distance so
 * that the last messages stay above the input.
 */
class ChatTouchHelper private constructor(builder: Builder) {

    private val debug = builder.debug
    /**
     * These lists are the builder's own lists, not copies, so listeners added to the builder after
     * build are still called.
     */
    private val focusListeners = builder.focusListeners
    private val clickListeners = builder.clickListeners
    private val keyboardListeners = builder.keyboardListeners
    private val panelListeners = builder.panelListeners
    private val scrollMeasurers = builder.scrollMeasurers

    /**
     * Throws when the fragment has no view yet.
     */
    private val root: View = builder.fragment.requireView()
    /**
     * Panels and the input are looked up only here; views added to the hierarchy later are not
     * bound.
     */
    private val panels: List<PanelView> = findAll(root, PanelView::class.java)
    /**
     * The first EditText in depth-first order is the input; with none, showKeyboard does nothing.
     */
    private val editText: EditText? = findAll(root, EditText::class.java).firstOrNull()

    private var openPanel: PanelView? = null
    private var keyboardShowing = false
    /**
     * Kept while hidden; height-0 reports never overwrite it, and while it is 0 panels use their
     * layout height or the default.
     */
    private var keyboardHeight = 0
    /**
     * Each entry is a view and its one-shot scroll listener, kept so a later switch can remove it
     * before it fires.
     */
    private val pendingScrolls = mutableListOf<Pair<View, View.OnLayoutChangeListener>>()

    init {
        panels.forEach { panel ->
            panel.visibility = View.GONE
            // findViewById gives null for a trigger id missing from the hierarchy, so that panel
            // gets no click handler and no tap opens it.
            root.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { v ->
                clickListeners.forEach { it.onClick(v) }
                // Tapping the open panel's trigger again goes back to the keyboard when
                // isTriggerActive allows it; any other tap shows this panel.
                if (openPanel === panel && panel.isTriggerActive()) {
                    showKeyboard()
                } else {
                    showPanel(panel)
                }
            }
        }
        // A tap on an unfocused field only focuses it (no click), so the touch opens the keyboard
        // then; a tap on a focused field is a click.
        editText?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && !v.isFocused) onInputTapped(v)
            // Returning false lets the field handle the touch as usual, so focusing and cursor
            // placement still happen.
            false
        }
        editText?.setOnClickListener { v -> onInputTapped(v) }
        editText?.setOnFocusChangeListener { v, hasFocus ->
            focusListeners.forEach { it.onFocusChange(v, hasFocus) }
        }
        // Comparing with keyboardShowing drops repeated inset passes and the states that
        // showPanel, showKeyboard or hidePanel already set.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (visible != keyboardShowing) onKeyboardState(visible, height)
            // Passes the insets on so the root's default inset handling still runs.
            ViewCompat.onApplyWindowInsets(v, insets)
        }
        log("bound ${panels.size} panel(s), input ${editText != null}")
    }

    /**
     * Closes the open panel or the keyboard. Returns false when neither was open.
     */
    fun hidePanel(): Boolean {
        // Only one of the two can be open, so this closes the panel and leaves the keyboard state
        // alone.
        val panel = openPanel
        if (panel != null) {
            closePanel(panel)
            // closePanel sends no onNone itself; callers that open something else send their own
            // event instead.
            panelListeners.forEach { it.onNone() }
            log("panel hidden")
            return true
        }
        if (keyboardShowing) {
            editText?.let { KeyboardUtils.hideSoftInput(it) }
            // Records the hidden state at once; the insets that follow match it and are ignored.
            onKeyboardState(false, 0)
            return true
        }
        return false
    }

    private fun showPanel(panel: PanelView) {
        // The same panel is not closed, so showing it again only resizes and reports it.
        openPanel?.takeIf { it !== panel }?.let { closePanel(it) }
        if (keyboardShowing) {
            editText?.let { KeyboardUtils.hideSoftInput(it) }
            // State is set directly and panel listeners get no onNone here, because onPanel
            // follows below.
            keyboardShowing = false
            keyboardListeners.forEach { it.onKeyboardHeightChanged(false, 0) }
        }
        // Example: a keyboard last seen at 800 px gives an 800 px panel; with no keyboard yet, a
        // layout height of 600 gives 600; a match_parent or wrap_content height (negative) gives
        // 260 dp.
        val height = when {
            keyboardHeight > 0 -> keyboardHeight
            panel.layoutParams != null && panel.layoutParams.height > 0 -> panel.layoutParams.height
            else -> SizeUtils.dp2px(DEFAULT_PANEL_HEIGHT_DP)
        }
        val oldW = panel.width
        // A hidden panel reports an old height of 0, so listeners see it grow from nothing.
        val oldH = if (panel.visibility == View.VISIBLE) panel.height else 0
        panel.layoutParams?.let {
            it.height = height
            // Setting the params again makes the view request a new layout with the new height.
            panel.layoutParams = it
        }
        panel.visibility = View.VISIBLE
        openPanel = panel
        panelListeners.forEach {
            it.onPanel(panel)
            it.onPanelSizeChange(panel, isPortrait(), oldW, oldH, root.width, height)
        }
        scrollContent(height)
        log("panel ${panel.bindingTriggerViewId} shown, height $height")
    }

    private fun closePanel(panel: PanelView) {
        cancelPendingScrolls()
        val oldW = panel.width
        val oldH = panel.height
        panel.visibility = View.GONE
        openPanel = null
        // The panel keeps its width and reports a new height of 0.
        panelListeners.forEach { it.onPanelSizeChange(panel, isPortrait(), oldW, oldH, oldW, 0) }
    }

    private fun onInputTapped(v: View) {
        clickListeners.forEach { it.onClick(v) }
        showKeyboard()
    }

    private fun showKeyboard() {
        val input = editText ?: return
        openPanel?.let { closePanel(it) }
        input.requestFocus()
        KeyboardUtils.showSoftInput(input)
        // Skipped when the keyboard already shows, so listeners are not told twice; before any
        // height is known the height passed is 0 and no content scroll starts.
        if (!keyboardShowing) onKeyboardState(true, keyboardHeight)
    }

    private fun onKeyboardState(visible: Boolean, height: Int) {
        keyboardShowing = visible
        if (visible && height > 0) keyboardHeight = height
        keyboardListeners.forEach { it.onKeyboardHeightChanged(visible, height) }
        if (visible) {
            // However the keyboard appears, an open panel closes.
            openPanel?.let { closePanel(it) }
            panelListeners.forEach { it.onKeyboard() }
            if (height > 0) scrollContent(height)
        } else if (openPanel == null) {
            panelListeners.forEach { it.onNone() }
        }
        log("keyboard ${if (visible) "shown" else "hidden"}, height $height")
    }

    private fun scrollContent(defaultDistance: Int) {
        // Only the latest switch scrolls; listeners from an earlier one are dropped first.
        cancelPendingScrolls()
        scrollMeasurers.forEach { measurer ->
            val target = scrollTarget(root.findViewById(measurer.getScrollViewId())) ?: return@forEach
            val distance = measurer.getScrollDistance(defaultDistance)
            if (distance <= 0) return@forEach
            // Scrolls once the layout pass that makes room for the panel has shrunk the view.
            val listener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int
                ) {
                    // Passes that keep the height, such as moves or width changes, neither scroll
                    // nor end the wait.
                    if (b - t == oldB - oldT) return
                    // One-shot: removed on the first height change, whether it scrolls or not.
                    v.removeOnLayoutChangeListener(this)
                    pendingScrolls.remove(v to this)
                    // Only a shrink scrolls; example: a list going from 1200 px to 700 px high
                    // under a 500 px panel scrolls by the measured distance, while growth leaves
                    // it alone.
                    if (b - t < oldB - oldT) ScrollUtils.scrollViewBy(v, distance)
                }
            }
            target.addOnLayoutChangeListener(listener)
            pendingScrolls.add(target to listener)
        }
    }

    private fun cancelPendingScrolls() {
        pendingScrolls.forEach { (view, listener) -> view.removeOnLayoutChangeListener(listener) }
        pendingScrolls.clear()
    }

    private fun scrollTarget(view: View?): View? {
        // A scrollable view is used as is; otherwise the first RecyclerView inside it, otherwise
        // the view itself.
        if (view == null || view is RecyclerView || view is AbsListView || view is ScrollView) return view
        return findAll(view, RecyclerView::class.java).firstOrNull() ?: view
    }

    /**
     * Any orientation other than landscape, undefined included, counts as portrait.
     */
    private fun isPortrait(): Boolean =
        root.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    private fun log(msg: String) {
        if (debug) Log.d(TAG, msg)
    }

    /**
     * Collects the listeners and content measurers, then binds them to the fragment's view.
     */
    class Builder(internal val fragment: Fragment) {
        internal var debug = false
        internal val focusListeners = mutableListOf<FocusListenerHolder>()
        internal val clickListeners = mutableListOf<ClickBeforeHolder>()
        internal val keyboardListeners = mutableListOf<KeyboardListenerHolder>()
        internal val panelListeners = mutableListOf<PanelListenerAdapter>()
        internal val scrollMeasurers = mutableListOf<ContentScrollMeasurer>()

        fun setDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        /**
         * Each call adds a new holder set up by the block, so several listeners of one kind can be
         * registered and all are called in order.
         */
        fun addEditTextFocusChangeListener(block: FocusListenerHolder.() -> Unit): Builder {
            focusListeners.add(FocusListenerHolder().apply(block))
            return this
        }

        fun addViewClickListener(block: ClickBeforeHolder.() -> Unit): Builder {
            clickListeners.add(ClickBeforeHolder().apply(block))
            return this
        }

        fun addKeyboardStateListener(block: KeyboardListenerHolder.() -> Unit): Builder {
            keyboardListeners.add(KeyboardListenerHolder().apply(block))
            return this
        }

        fun addPanelChangeListener(block: PanelListenerAdapter.() -> Unit): Builder {
            panelListeners.add(PanelListenerAdapter().apply(block))
            return this
        }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit): Builder {
            scrollMeasurers.add(ContentScrollMeasurerBuilder().apply(block))
            return this
        }

        /** Must be called once the fragment's view exists (from onViewCreated on). */
        fun build(): ChatTouchHelper = ChatTouchHelper(this)
    }

    /**
     * A ContentScrollMeasurer given as two lambdas; without them no view is named and the distance
     * is the default one.
     */
    class ContentScrollMeasurerBuilder : ContentScrollMeasurer {
        private var distance: ((Int) -> Int)? = null
        private var viewId: (() -> Int)? = null

        /**
         * Called inside the builder block to supply the lambda; ChatTouchHelper calls the override
         * that takes the default distance.
         */
        fun getScrollDistance(distance: (Int) -> Int) {
            this.distance = distance
        }

        fun getScrollViewId(viewId: () -> Int) {
            this.viewId = viewId
        }

        override fun getScrollDistance(defaultDistance: Int): Int =
            distance?.invoke(defaultDistance) ?: defaultDistance

        /**
         * With no lambda given, NO_ID names no view, so scrollContent skips this measurer.
         */
        override fun getScrollViewId(): Int = viewId?.invoke() ?: View.NO_ID
    }

    companion object {
        private const val TAG = "ChatTouchHelper"
        /**
         * Panel height used when neither a keyboard height nor a positive layout height is known.
         */
        private const val DEFAULT_PANEL_HEIGHT_DP = 260f

        /**
         * Depth-first, parent before children, and the view itself is included; this order decides
         * which EditText is the input.
         */
        private fun <T : View> findAll(view: View, type: Class<T>): List<T> {
            val found = mutableListOf<T>()
            if (type.isInstance(view)) found.add(type.cast(view)!!)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) found.addAll(findAll(view.getChildAt(i), type))
            }
            return found
        }
    }
}
