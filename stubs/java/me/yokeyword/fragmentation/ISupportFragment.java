// Stand-in for Fragmentation (me.yokeyword.fragmentation.ISupportFragment), which is not served:
// the fragment type of the SDK's own fragment stack (xy_365_base.SupportFragment). A back press is
// offered to it first; true means it consumed the press.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    boolean onBackPressedSupport();
}
