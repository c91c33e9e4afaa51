// Stand-in for AndroidAutoSize (me.jessyan.autosize.internal.CustomAdapt), which is not served:
// an activity or fragment that gives its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** true: the design size is a width; false: a height. */
    boolean isBaseOnWidth();

    /** The design size in dp that the screen's width (or height) is made to hold. */
    float getSizeInDp();
}
