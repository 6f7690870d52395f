// Stand-in for the options-picker library's listener (com.bigkoo.pickerview), which no reachable
// registry serves: told the selected index of each wheel when the picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * @param v the view that confirmed the choice
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
