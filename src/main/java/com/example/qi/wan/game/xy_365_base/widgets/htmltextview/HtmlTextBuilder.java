package com.example.qi.wan.game.xy_365_base.widgets.htmltextview;

/**
 * What HtmlTextRenderer renders: the HTML source and the click handler that makes its links
 * clickable and loads its images.
 */
public class HtmlTextBuilder {

    private String source;
    private HtmlTextClickHandler clickHandler;

    public HtmlTextBuilder source(String source) {
        this.source = source;
        return this;
    }

    public HtmlTextBuilder setSource(String source) {
        return source(source);
    }

    public HtmlTextBuilder setText(String source) {
        return source(source);
    }

    public HtmlTextBuilder clickHandler(HtmlTextClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        return this;
    }

    public HtmlTextBuilder setClickHandler(HtmlTextClickHandler clickHandler) {
        return clickHandler(clickHandler);
    }

    public String getSource() {
        return source;
    }

    public HtmlTextClickHandler getClickHandler() {
        return clickHandler;
    }
}
