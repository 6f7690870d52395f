/*
 * Never sets content, so getData returns null; incoming data is only printed as hex to standard
 * output.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

public class ScreenVisiblePointObject extends Object {

    public ScreenVisiblePointObject() {
        super(Constants.ID_SCREEN_VISIBLE_POINT);
    }

    @Override
    public void handleData(byte[] data) {
        System.out.println(Utils.hexToString(data));
    }
}
