package model;

/**
 * A list item that tells how many grid columns it spans.
 */
public interface SpanItem {

    int getSpanSize();
}
