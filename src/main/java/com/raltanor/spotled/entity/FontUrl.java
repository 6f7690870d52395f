/*
 * Holds four font location strings, one per style (normal, bold, bold italic, italic), plus an int
 * currentType, each read and written directly through its getter and setter with no checks; unlike
 * the other entities here it is not Serializable.
 */
package com.raltanor.spotled.entity;

public class FontUrl {

    private String normal;
    private String bold;
    private String boldItalic;
    private String italic;
    /**
     * Nothing in this class ties this value to one of the four strings, and setting it changes
     * none of them.
     */
    private int currentType;

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getBold() {
        return bold;
    }

    public void setBold(String bold) {
        this.bold = bold;
    }

    public String getBoldItalic() {
        return boldItalic;
    }

    public void setBoldItalic(String boldItalic) {
        this.boldItalic = boldItalic;
    }

    public String getItalic() {
        return italic;
    }

    public void setItalic(String italic) {
        this.italic = italic;
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }
}
