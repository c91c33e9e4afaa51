package com.example.qi.wan.game.xy_365_base.widgets.htmltextview;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns server HTML into styled text for a TextView.
 */
public final class HtmlTextRenderer {

    private HtmlTextRenderer() {
    }

    /**
     * Returns the rendered text, without trailing blank lines; null source gives "". With a click
     * handler, the target TextView's links become clickable and its images load from the network.
     */
    public static CharSequence render(HtmlTextBuilder builder) {
        String source = builder.getSource();
        if (source == null) {
            return "";
        }
        HtmlTextClickHandler handler = builder.getClickHandler();
        Spanned spanned;
        if (handler != null) {
            handler.attach();
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, handler, null);
        } else {
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return spanned.subSequence(0, end);
    }
}
