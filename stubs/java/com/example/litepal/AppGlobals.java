// Stand-in for the LitePal copy's AppGlobals (com.example.litepal), which is not served: gives the
// game's Application, found through utilcode's Utils.getApp(), since SevenPlaySDK.init() takes no
// Context.
package com.example.litepal;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class AppGlobals {

    public static Application getApplication() {
        return Utils.getApp();
    }
}
