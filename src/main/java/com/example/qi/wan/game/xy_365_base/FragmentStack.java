package com.example.qi.wan.game.xy_365_base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * The transactions behind the SDK's fragment stack. Every fragment of a stack lives in one
 * container of one fragment manager; started fragments go on the back stack, the one below is
 * hidden, and back pops them again.
 */
final class FragmentStack {

    private FragmentStack() {
    }

    static String tag(Fragment fragment) {
        return fragment.getClass().getName();
    }

    /** Adds the first fragment of a container; it gets a back stack entry like every later one. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        Fragment fragment = (Fragment) root;
        fm.beginTransaction()
                .add(containerId, fragment, tag(fragment))
                .addToBackStack(tag(fragment))
                .commitAllowingStateLoss();
    }

    /** Adds sibling roots (tabs) to one container; only the one at showPosition stays shown. */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... roots) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < roots.length; i++) {
            Fragment fragment = (Fragment) roots[i];
            ft.add(containerId, fragment, tag(fragment) + "#" + i);
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide != null) {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
    }

    /** Puts {@code to} on top of the container, hiding {@code below}; back brings below again. */
    static void start(FragmentManager fm, int containerId, Fragment below, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        FragmentTransaction ft = fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, fragment, tag(fragment));
        if (below != null && below != fragment) {
            ft.hide(below);
            if (fragment instanceof SupportFragment) {
                ((SupportFragment) fragment).mBelow = below;
            }
        }
        ft.addToBackStack(tag(fragment)).commitAllowingStateLoss();
    }

    /** The shown stack fragment on top of a container, or null. */
    static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.getId() == containerId && f.isAdded() && !f.isHidden()
                    && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    /** The fragment that {@code fragment} hid when it was started, or null. */
    static Fragment below(FragmentManager fm, Fragment fragment) {
        if (fragment instanceof SupportFragment && ((SupportFragment) fragment).mBelow != null) {
            return ((SupportFragment) fragment).mBelow;
        }
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(fragment);
        for (int i = index - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.getId() == fragment.getId() && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    /** The shown stack fragment that is deepest in the tree, where a back press starts. */
    static ISupportFragment active(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden() && !f.isRemoving()) {
                ISupportFragment child = active(f.getChildFragmentManager());
                return child != null ? child : (ISupportFragment) f;
            }
        }
        return null;
    }

    /** Offers the press to the fragment, then to its parents; true when one consumed it. */
    static boolean dispatchBackPressed(ISupportFragment fragment) {
        while (fragment != null) {
            if (fragment.onBackPressedSupport()) {
                return true;
            }
            Fragment parent = ((Fragment) fragment).getParentFragment();
            fragment = parent instanceof ISupportFragment ? (ISupportFragment) parent : null;
        }
        return false;
    }
}
