package com.example.qi.wan.game.xy_365_base;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Base of the SDK's activities that host a fragment stack. A back press goes first to the shown
 * fragment deepest in the tree and then up through its parents; if none consumes it,
 * {@link #onBackPressedSupport()} runs. Popups shown over the activity register their own back
 * callbacks later and so get the press before this.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!FragmentStack.dispatchBackPressed(FragmentStack.active(getSupportFragmentManager()))) {
                    onBackPressedSupport();
                }
            }
        });
    }

    /**
     * Back when no fragment consumed it: pops the stack while it holds more than the root, else
     * closes the activity.
     */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** Loads the root fragment of the stack in the given container. */
    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }
}
