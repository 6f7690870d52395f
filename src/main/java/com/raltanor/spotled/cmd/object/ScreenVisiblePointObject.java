package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.util.Utils;

public class ScreenVisiblePointObject extends Object {

    public ScreenVisiblePointObject() {
        super(0x10);
    }

    /**
     * Replies are only printed as hex. No content is ever set, so getData returns null.
     */
    @Override
    public void handleData(byte[] data) {
        System.out.println(Utils.hexToString(data));
    }
}
