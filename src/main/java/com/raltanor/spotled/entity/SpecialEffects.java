package com.raltanor.spotled.entity;

import java.io.Serializable;

/**
 * Display effect of one item; mode is the effect index sent to the LED.
 */
public class SpecialEffects implements Serializable {

    private int mode;

    public SpecialEffects() {
    }

    public SpecialEffects(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
