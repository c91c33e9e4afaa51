// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoAdaptStrategy), which is not served: what
// to do with an activity or fragment when it is created.
package me.jessyan.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {

    void applyAdapt(Object target, Activity activity);
}
