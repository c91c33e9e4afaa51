// Stand-in for AndroidAutoSize (me.jessyan.autosize.DefaultAutoAdaptStrategy), which is not
// served: a target that implements CustomAdapt gets the density of its design size; any other
// activity keeps (or gets back) the system density.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {

    @Override
    public void applyAdapt(Object target, Activity activity) {
        if (target instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else if (target instanceof Activity) {
            AutoSize.cancelAdapt(activity);
        }
    }
}
