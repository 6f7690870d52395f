// Stand-in for the options-picker library's listener (com.bigkoo.pickerview), which no reachable
// registry serves: receives the root of a caller-supplied picker layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
