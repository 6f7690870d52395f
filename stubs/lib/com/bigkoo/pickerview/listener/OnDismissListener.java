// Stand-in for the options-picker library's listener (com.bigkoo.pickerview), which no reachable
// registry serves: told when a picker has been closed, whatever closed it.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    /**
     * @param o the picker that closed
     */
    void onDismiss(Object o);
}
