/*
 * Holds one layer's settings as plain fields plus five nested option objects, each created with
 * RendererProp defaults, so a fresh layer is complete. Jackson reads and writes it through the
 * getters and setters and skips unknown JSON properties and the selection flag. clone gives an
 * independent layer by copying each nested part through its package-private copy method. equals
 * and hashCode cover the drawn settings, and a null nested part matches only another null.
 */
package com.ixtevan.muviz.view.renderer.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One layer of a design: the shape and every option the editor sets on it. Saved as JSON in the
 * local database and sent to and from the API, so it keeps a public no-arg constructor and plain
 * getters and setters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RendererBean implements Serializable, Cloneable {

    /**
     * Every setting starts at its RendererProp default, so a bean Jackson reads from JSON that
     * lacks a property keeps the default rather than zero.
     */
    private int shape = RendererProp.DEFAULT_SHAPE_ID;
    private int color = RendererProp.DEFAULT_COLOR;
    /**
     * The only field with no default. It stays null until set, and equals, hashCode and toString
     * ignore it.
     */
    private String colorSource;
    private int transparency = RendererProp.DEFAULT_TRANSPARENCY;
    private int spacing = RendererProp.DEFAULT_SPACING;
    private int height = RendererProp.DEFAULT_HEIGHT;
    /**
     * Each nested part starts as its own new instance, so two fresh beans never share one. A
     * setter may still put null here, which clone, equals and hashCode all accept.
     */
    private BarWidth barWidth = new BarWidth();
    private Glow glow = new Glow();
    private Shadow shadow = new Shadow();
    private Rotation rotation = new Rotation();
    private Gradient gradient = new Gradient();
    // Only marks the layer picked in the layer list; not part of the design.
    private boolean selected;

    public RendererBean() {
    }

    /**
     * Sets only the shape, so new RendererBean(id) is a default layer of that shape.
     */
    public RendererBean(int shape) {
        this.shape = shape;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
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

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public BarWidth getBarWidth() {
        return barWidth;
    }

    /**
     * Stores the given object itself, so later changes made through the caller's reference show up
     * in this layer. null is accepted.
     */
    public void setBarWidth(BarWidth barWidth) {
        this.barWidth = barWidth;
    }

    public Glow getGlow() {
        return glow;
    }

    public void setGlow(Glow glow) {
        this.glow = glow;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public void setGradient(Gradient gradient) {
        this.gradient = gradient;
    }

    /**
     * JsonIgnore on both accessors keeps selected out of written JSON and skips it on read, so
     * saved or shared designs never carry it.
     */
    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A deep copy: the nested parts are copied too, so changing the copy leaves this layer as it
     * was.
     */
    @Override
    public RendererBean clone() {
        try {
            // super.clone copies every field as it is, including selected and the colorSource
            // reference. The lines below then replace the five nested objects with fresh copies.
            RendererBean copy = (RendererBean) super.clone();
            // Without these copies, the clone and this layer would share nested parts, and
            // copy.getGlow().setColor(...) would change this layer too. A null part stays null.
            copy.barWidth = barWidth == null ? null : barWidth.copy();
            copy.glow = glow == null ? null : glow.copy();
            copy.shadow = shadow == null ? null : shadow.copy();
            copy.rotation = rotation == null ? null : rotation.copy();
            copy.gradient = gradient == null ? null : gradient.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone cannot throw here. The catch only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Compares what the layer draws; the colour's source label and the selection mark are left
     * out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RendererBean)) return false;
        RendererBean that = (RendererBean) o;
        // Scalars compare with ==. Nested parts go through eq and their own equals, so beans
        // holding equal but distinct Glow objects are equal.
        return shape == that.shape && color == that.color && transparency == that.transparency
                && spacing == that.spacing && height == that.height
                && eq(barWidth, that.barWidth) && eq(glow, that.glow) && eq(shadow, that.shadow)
                && eq(rotation, that.rotation) && eq(gradient, that.gradient);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields equals compares, boxed into an array. Arrays.hashCode uses 0
        // for a null element, matching eq, so equal beans share a hash.
        return java.util.Arrays.hashCode(new Object[]{shape, color, transparency, spacing, height,
                barWidth, glow, shadow, rotation, gradient});
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Shows only the shape and the colour in hex. For example, color -1 prints as ffffffff.
        return "RendererBean{shape=" + shape + ", color=" + Integer.toHexString(color) + "}";
    }

    /**
     * Jackson writes this as a nested object with one width property under the layer's barWidth
     * key.
     */
    public static class BarWidth implements Serializable {
        private int width = RendererProp.DEFAULT_BAR_WIDTH;

        public BarWidth() {
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Field-by-field copy used by RendererBean.clone. It is package-private, so code outside
         * this package copies through the layer's clone.
         */
        BarWidth copy() {
            BarWidth c = new BarWidth();
            c.width = width;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null, and hashCode returns width itself, so equal widths
            // always hash alike.
            return o instanceof BarWidth && ((BarWidth) o).width == width;
        }

        @Override
        public int hashCode() {
            return width;
        }
    }

    /**
     * Glow, Shadow, Rotation and Gradient follow the BarWidth pattern: RendererProp defaults, a
     * no-arg constructor for Jackson, a field copy for clone, and equals over every field.
     */
    public static class Glow implements Serializable {
        private boolean enabled = RendererProp.DEFAULT_GLOW_STATE;
        private int color = RendererProp.DEFAULT_GLOW_COLOR;

        public Glow() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        Glow copy() {
            Glow c = new Glow();
            c.enabled = enabled;
            c.color = color;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Glow)) return false;
            Glow that = (Glow) o;
            return enabled == that.enabled && color == that.color;
        }

        @Override
        public int hashCode() {
            // Int arithmetic wraps on overflow, which only changes the hash. For example, enabled
            // true with color -1 gives 31 + -1 = 30.
            return 31 * (enabled ? 1 : 0) + color;
        }
    }

    public static class Shadow implements Serializable {
        private boolean enabled = RendererProp.DEFAULT_SHADOW_STATE;
        private int distance = RendererProp.DEFAULT_SHADOW_DISTANCE;

        public Shadow() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        Shadow copy() {
            Shadow c = new Shadow();
            c.enabled = enabled;
            c.distance = distance;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Shadow)) return false;
            Shadow that = (Shadow) o;
            return enabled == that.enabled && distance == that.distance;
        }

        @Override
        public int hashCode() {
            // enabled true with distance 4 gives 35, and enabled false with distance 35 also gives
            // 35. equals still tells these two apart.
            return 31 * (enabled ? 1 : 0) + distance;
        }
    }

    public static class Rotation implements Serializable {
        private boolean rotate = RendererProp.DEFAULT_ROTATION_STATE;
        // Fractional speeds (0.1 steps) are kept, so this stays a float.
        private float rotationSpeed = RendererProp.DEFAULT_ROTATION_SPEED;
        private int rotationAngle = RendererProp.DEFAULT_ROTATION_ANGLE;

        public Rotation() {
        }

        public boolean isRotate() {
            return rotate;
        }

        public void setRotate(boolean rotate) {
            this.rotate = rotate;
        }

        public float getRotationSpeed() {
            return rotationSpeed;
        }

        public void setRotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
        }

        public int getRotationAngle() {
            return rotationAngle;
        }

        public void setRotationAngle(int rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        Rotation copy() {
            Rotation c = new Rotation();
            c.rotate = rotate;
            c.rotationSpeed = rotationSpeed;
            c.rotationAngle = rotationAngle;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Rotation)) return false;
            Rotation that = (Rotation) o;
            // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
            // Float.floatToIntBits in hashCode draws the same lines, so equal objects get equal
            // hashes.
            return rotate == that.rotate && Float.compare(rotationSpeed, that.rotationSpeed) == 0
                    && rotationAngle == that.rotationAngle;
        }

        @Override
        public int hashCode() {
            // For example, rotate true, speed 0 and angle 5 give (31 + 0) * 31 + 5 = 966.
            return (31 * (rotate ? 1 : 0) + Float.floatToIntBits(rotationSpeed)) * 31 + rotationAngle;
        }
    }

    public static class Gradient implements Serializable {
        private boolean enabled = RendererProp.DEFAULT_GRADIENT_STATE;
        private int startColor = RendererProp.DEFAULT_GRADIENT_START_COLOR;
        private int endColor = RendererProp.DEFAULT_GRADIENT_END_COLOR;

        public Gradient() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getStartColor() {
            return startColor;
        }

        public void setStartColor(int startColor) {
            this.startColor = startColor;
        }

        public int getEndColor() {
            return endColor;
        }

        public void setEndColor(int endColor) {
            this.endColor = endColor;
        }

        Gradient copy() {
            Gradient c = new Gradient();
            c.enabled = enabled;
            c.startColor = startColor;
            c.endColor = endColor;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Gradient)) return false;
            Gradient that = (Gradient) o;
            // All three fields count, so two gradients with the start and end colours swapped are
            // not equal.
            return enabled == that.enabled && startColor == that.startColor && endColor == that.endColor;
        }

        @Override
        public int hashCode() {
            // For example, enabled false, start 1 and end 2 give (0 + 1) * 31 + 2 = 33.
            return ((enabled ? 1 : 0) * 31 + startColor) * 31 + endColor;
        }
    }
}
