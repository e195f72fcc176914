package com.ixtevan.muviz.dataholder;

/**
 * One shape of RendererProp.SHAPE_PROP_LIST: id, icon, name and the first version that draws it.
 * Two containers are equal when their shape ids are, so a layer's shape is found with
 * indexOf(new ShapeContainer(shapeId)).
 */
public class ShapeContainer {

    private int shapeId;
    private int shapeIconResId;
    private int shapeNameResId;
    private long compatFromVersion;

    public ShapeContainer() {
    }

    public ShapeContainer(int shapeId) {
        this.shapeId = shapeId;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    public int getShapeIconResId() {
        return shapeIconResId;
    }

    public void setShapeIconResId(int shapeIconResId) {
        this.shapeIconResId = shapeIconResId;
    }

    public int getShapeNameResId() {
        return shapeNameResId;
    }

    public void setShapeNameResId(int shapeNameResId) {
        this.shapeNameResId = shapeNameResId;
    }

    public long getCompatFromVersion() {
        return compatFromVersion;
    }

    public void setCompatFromVersion(long compatFromVersion) {
        this.compatFromVersion = compatFromVersion;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShapeContainer && ((ShapeContainer) o).shapeId == shapeId;
    }

    @Override
    public int hashCode() {
        return shapeId;
    }
}
