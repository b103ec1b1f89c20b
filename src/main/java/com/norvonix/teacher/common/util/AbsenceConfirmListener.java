/*
 * Callback that receives the list position and view of a confirmed item.
 */
package com.norvonix.teacher.common.util;

import android.view.View;

public interface AbsenceConfirmListener {
    public void onConfirmClik(int position, View view);
}
