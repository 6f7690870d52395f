package com.raltanor.spotled.entity;

import java.io.Serializable;

/**
 * One item of a Works: a text (type 1, with its font) or a frame (type 0). colors holds one colour
 * per character or per pixel, image the base64 preview. status 1 makes the LED remap the effect
 * mode; it is null unless the server sent it.
 */
public class SingleWork implements Serializable {

    private int id;
    private int type;
    private String text;
    private int[] colors;
    private String image;
    private SpecialEffects effects;
    private Font[] dzkFonts;
    private Integer status;

    public SingleWork() {
    }

    public SingleWork(int type, String text, int[] colors, String image, SpecialEffects effects, Font[] dzkFonts) {
        this.type = type;
        this.text = text;
        this.colors = colors;
        this.image = image;
        this.effects = effects;
        this.dzkFonts = dzkFonts;
    }

    /**
     * Copies the content but not the id, so the copy is a new item (id 0) for its list. The
     * colours are copied; effects and fonts are shared.
     */
    public SingleWork(SingleWork work) {
        this.type = work.type;
        this.text = work.text;
        this.colors = work.colors == null ? null : work.colors.clone();
        this.image = work.image;
        this.effects = work.effects;
        this.dzkFonts = work.dzkFonts;
        this.status = work.status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public SpecialEffects getEffects() {
        return effects;
    }

    public void setEffects(SpecialEffects effects) {
        this.effects = effects;
    }

    public Font[] getDzkFonts() {
        return dzkFonts;
    }

    public void setDzkFonts(Font[] dzkFonts) {
        this.dzkFonts = dzkFonts;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
