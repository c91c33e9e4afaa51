package u3b2u3a9oooo

import android.app.Activity

/**
 * The object SevenPlayWebView exposes to its pages as "androidObject", bound to the activity that
 * shows the page.
 */
class JsBridge(val activity: Activity)
