/*
 * Hides the soft keyboard for whichever view has focus in the given Activity.
 */
package com.bribetia.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public KeyboardUtil() {
    }

    /**
     * 收起软键盘
     */
    public static void closeKeyboard(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // ctx must be an Activity, since it is cast to one; with no focused view, nothing happens.
        View currentView = ((Activity) ctx).getCurrentFocus();
        if (imm != null && currentView != null) {
            imm.hideSoftInputFromWindow(currentView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
