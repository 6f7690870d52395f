/*
 * Carries one effect-mode byte; ObjectFactory supplies the mode, remapped by getMode for text
 * items.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

/**
 * 特效对象
 */
public class SpecialEffectsObject extends Object {
    public SpecialEffectsObject() {
        super(Constants.ID_SPECIAL_EFFECTS);
        content = new byte[1];
    }

    /**
     * @param e 展示效果
     */
    public void setContent(int e) {
        content[0] = (byte) (e & 0xff);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
