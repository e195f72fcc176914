package com.ixtevan.muviz.dataholder;

/**
 * One colour offered by the editor's colour pager, with the label of where it comes from
 * (wallpaper, stock, picker). Two containers are equal when their colours are, so a layer's
 * colour is found with indexOf(new ColorContainer(color)).
 */
public class ColorContainer {

    private int color;
    private String colorSource;
    private boolean firstItem;

    public ColorContainer() {
    }

    public ColorContainer(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getColorSource() {
        return colorSource;
    }

    public void setColorSource(String colorSource) {
        this.colorSource = colorSource;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorContainer && ((ColorContainer) o).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
