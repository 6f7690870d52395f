/*
 * Builds an animation frame whose 2-byte content is the frame count. Behind it come every lattice
 * frame's bytes in list order, then a time frame and an optional effects frame. Because
 * DynamicColorFrameObject extends LatticeFrameObject, the list may hold either kind.
 * ObjectFactory.newFrameAnimationObject creates it and calls setContent once.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

import java.util.List;

/**
 * 点阵帧动画对象
 */
public class FrameAnimationObject extends Object {
    public FrameAnimationObject() {
        super(Constants.ID_FRAME_ANIMATION);
        content = new byte[2];
    }

    public void setContent(List<LatticeFrameObject> latticeFrames, TimeObject timeObject, SpecialEffectsObject effectsObject) {
        // Only the number of frames goes in the header; each frame still carries its own 4-byte
        // length from Object.getData, so frames of different sizes can follow one another.
        Utils.setTwoBytesData(content, latticeFrames.size(), 0);
        byte[] bytes = getLatticeFrameData(latticeFrames);

        byte[] timeData = timeObject.getData();
        // Unlike timeObject, a null effectsObject is allowed: getObjectData turns it into zero
        // bytes, so the effects frame is simply left out.
        byte[] effectsData = getObjectData(effectsObject);

        followContent = new byte[bytes.length + timeData.length + effectsData.length];
        System.arraycopy(bytes, 0, followContent, 0, bytes.length);
        int offset = bytes.length;
        System.arraycopy(timeData, 0, followContent, offset, timeData.length);
        offset += timeData.length;
        System.arraycopy(effectsData, 0, followContent, offset, effectsData.length);
    }

    /**
     * Sums every frame's length first, then copies each frame at the running offset; an empty list
     * yields an empty array.
     */
    private byte[] getLatticeFrameData(List<LatticeFrameObject> objects) {
        int size = 0;
        for (LatticeFrameObject object : objects) {
            size += object.getData().length;
        }
        byte[] datas = new byte[size];
        int offset = 0;
        for (LatticeFrameObject object : objects) {
            byte[] data = object.getData();
            System.arraycopy(data, 0, datas, offset, data.length);
            offset += data.length;
        }
        return datas;
    }

    private byte[] getDynamicColorFrameData(List<DynamicColorFrameObject> objects) {
        int size = 0;
        for (DynamicColorFrameObject object : objects) {
            size += object.getData().length;
        }
        byte[] datas = new byte[size];
        int offset = 0;
        for (DynamicColorFrameObject object : objects) {
            byte[] data = object.getData();
            System.arraycopy(data, 0, datas, offset, data.length);
            offset += data.length;
        }
        return datas;
    }

    /**
     * Maps null to an empty array, so callers can concatenate without a null check.
     */
    private byte[] getObjectData(Object object) {
        if (object == null) {
            return new byte[0];
        } else {
            return object.getData();
        }
    }

    @Override
    public void handleData(byte[] data) {

    }
}
