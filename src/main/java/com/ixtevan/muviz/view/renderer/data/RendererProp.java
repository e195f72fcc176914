/*
 * Holds the visualiser's shape catalogue and the ranges and defaults for its style settings, all
 * as static data filled in once when the class is first loaded. The static block links each
 * numeric shape id to a Renderer subclass in RENDERER_CLASSES, groups some ids into BAR_SHAPES and
 * AROUND_SHAPES, and builds one ShapeContainer per listed shape with its icon, name string and
 * compat version. A second part supplies sample byte arrays from integer-array resources: the
 * thirty rand_array_* resources are converted on first use into DEFAULT_DATA_LIST, and
 * rand_array_base is cached separately. The Context passed to the data getters is only used to
 * read resources and is never stored.
 */
package com.ixtevan.muviz.view.renderer.data;

import android.content.Context;
import android.graphics.Color;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.view.renderer.BarGlowRenderer;
import com.ixtevan.muviz.view.renderer.BarRenderer;
import com.ixtevan.muviz.view.renderer.CenteredBarRenderer;
import com.ixtevan.muviz.view.renderer.CenteredRoundedBarRenderer;
import com.ixtevan.muviz.view.renderer.CircleParticleRenderer;
import com.ixtevan.muviz.view.renderer.CirclesAroundRenderer;
import com.ixtevan.muviz.view.renderer.CrookedBarRenderer;
import com.ixtevan.muviz.view.renderer.FadeCirclesAroundRenderer;
import com.ixtevan.muviz.view.renderer.LineParticleRenderer;
import com.ixtevan.muviz.view.renderer.MagLineRenderer;
import com.ixtevan.muviz.view.renderer.MagSplitLineRenderer;
import com.ixtevan.muviz.view.renderer.MovingFillCircleRenderer;
import com.ixtevan.muviz.view.renderer.MovingFillSquareRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeFillCircleGlowRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeFillCircleRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeFillSquareRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeStrokeCircleGlowRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeStrokeCircleRenderer;
import com.ixtevan.muviz.view.renderer.MovingSizeStrokeSquareRenderer;
import com.ixtevan.muviz.view.renderer.MovingStrokeCircleRenderer;
import com.ixtevan.muviz.view.renderer.MovingStrokeSquareRenderer;
import com.ixtevan.muviz.view.renderer.OrganicBarRenderer;
import com.ixtevan.muviz.view.renderer.Renderer;
import com.ixtevan.muviz.view.renderer.RhombusParticleRenderer;
import com.ixtevan.muviz.view.renderer.RoundedBarRenderer;
import com.ixtevan.muviz.view.renderer.RoundedLineGlowRenderer;
import com.ixtevan.muviz.view.renderer.RoundedLineRenderer;
import com.ixtevan.muviz.view.renderer.RoundedPeakRenderer;
import com.ixtevan.muviz.view.renderer.SharpLineRenderer;
import com.ixtevan.muviz.view.renderer.SharpPeakRenderer;
import com.ixtevan.muviz.view.renderer.SiriWaveRenderer;
import com.ixtevan.muviz.view.renderer.SparseLineRenderer;
import com.ixtevan.muviz.view.renderer.StackedBarRenderer;
import com.ixtevan.muviz.view.renderer.StackedCircleRenderer;
import com.ixtevan.muviz.view.renderer.StaticFillCircleGlowRenderer;
import com.ixtevan.muviz.view.renderer.StaticFillCircleRenderer;
import com.ixtevan.muviz.view.renderer.StaticFillSquareRenderer;
import com.ixtevan.muviz.view.renderer.StaticStrokeCircleGlowRenderer;
import com.ixtevan.muviz.view.renderer.StaticStrokeCircleRenderer;
import com.ixtevan.muviz.view.renderer.StaticStrokeSquareRenderer;
import com.ixtevan.muviz.view.renderer.WaveAroundRenderer;
import com.ixtevan.muviz.view.renderer.WaveGlowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * This class contains constants for all the render options and
 * their modes along with their default values.
 */

public class RendererProp {
    //list of improved updates (mostly uses static variables)
    private static long INIT_COMPAT_VERSION = 44;
    /**
     * Each of these values is handed to setCompatFromVersion in the static block, and several
     * shapes share one, e.g. all six ShapeContainer glow entries take GLOW_SET_VERSION_1 (82) and
     * every original bar, peak, line, square and circle takes INIT_COMPAT_VERSION (44).
     */
    private static long GLOW_WAVE_VERSION = 70;
    private static long STACKED_BAR_CIRCLE_VERSION = 75;
    private static long GLOW_SET_VERSION_1 = 82;
    private static long SIRI_WAVE_VERSION = 84;
    private static long LINE_PARTICLE_VERSION = 88;
    private static long CIRCLE_PARTICLE_VERSION = 91;
    private static long ORGANIC_BAR_VERSION = 98;
    /**
     * Unlike its neighbours this one is public and no ShapeContainer in this class is built with
     * it, so it is the only version value other classes can read directly.
     */
    public static long GRADIENT_VERSION = 99;
    private static long ROTATE_AROUND_VERSION = 100;
    private static long RHOMBUS_PARTICLE_VERSION = 101;
    private static long MAG_LINE_VERSION = 102;
    private static long MAG_SPLIT_LINE_VERSION = 103;
    private static long WAVE_AROUND_VERSION = 106;
    private static long FADE_CIRCLE_AROUND_VERSION = 110;


    /**
     * One shared generator for the class; getDefaultData draws from it to choose which cached
     * array to return.
     */
    private static final Random rand = new Random();
    //for directly defined default data
    private static final byte[] defaultData = new byte[1024];


    //cached result of getZeroData
    private static byte[] zeroArr;

    /**
     * Thickness bounds, with the default of 3 lying inside the inclusive range 1 to 7.
     */
    public static final int MIN_THICKNESS = 1;
    public static final int MAX_THICKNESS = 7;
    public static final int DEFAULT_THICKNESS = 3;

    /**
     * Transparency starts at the low end of its range, so by default nothing is made see-through.
     */
    public static final int MIN_TRANSPARENCY = 0;
    public static final int MAX_TRANSPARENCY = 70;
    public static final int DEFAULT_TRANSPARENCY = 0;

    /**
     * Spacing runs from 2 to 15, default 3.
     */
    public static final int MIN_SPACING = 2;
    public static final int MAX_SPACING = 15;
    public static final int DEFAULT_SPACING = 3;

    /**
     * Height runs from 5 to 15, with the default of 10 in the middle of the range.
     */
    public static final int MIN_HEIGHT = 5;
    public static final int MAX_HEIGHT = 15;
    public static final int DEFAULT_HEIGHT = 10;

    /**
     * Only an upper bound is given for layers; there is no matching minimum or default constant
     * here.
     */
    public static final int MAX_LAYERS = 3;

    /**
     * The inclusive range 0 to 359 gives exactly 360 distinct angle steps, starting from 0 by
     * default.
     */
    public static final int MIN_ROTATION_ANGLE = 0;
    public static final int MAX_ROTATION_ANGLE = 359;
    public static final int DEFAULT_ROTATION_ANGLE = 0;

    /**
     * The bounds are whole numbers while the default is a float, so values between them such as
     * 0.2 are expected; negative speeds lie within the range as well as positive ones.
     */
    public static final int MIN_ROTATION_SPEED = -2;
    public static final int MAX_ROTATION_SPEED = 2;
    public static final float DEFAULT_ROTATION_SPEED = 0.2f;

    /**
     * Bar width default 8 sits at the midpoint of 1 to 16.
     */
    public static final int MIN_BAR_WIDTH = 1;
    public static final int MAX_BAR_WIDTH = 16;
    public static final int DEFAULT_BAR_WIDTH = 8;

    /**
     * Shadow distance mirrors the thickness range: 1 to 7 with default 3.
     */
    public static final int MIN_SHADOW_DISTANCE = 1;
    public static final int MAX_SHADOW_DISTANCE = 7;
    public static final int DEFAULT_SHADOW_DISTANCE = 3;

    /**
     * Every on/off style option starts disabled, so a fresh setup draws with no rotation, shadow,
     * glow or gradient until one is switched on.
     */
    public static final boolean DEFAULT_ROTATION_STATE = false;
    public static final boolean DEFAULT_SHADOW_STATE = false;
    public static final boolean DEFAULT_GLOW_STATE = false;
    public static final boolean DEFAULT_GRADIENT_STATE = false;
    /**
     * Android colour ints are ARGB, so 0xFFFFFFFF is fully opaque white for both the main and glow
     * colours.
     */
    public static final int DEFAULT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_GLOW_COLOR = 0xFFFFFFFF;
    /**
     * The gradient defaults run from opaque mid grey (0x88 in each channel) to opaque white.
     */
    public static final int DEFAULT_GRADIENT_START_COLOR = 0xFF888888;
    public static final int DEFAULT_GRADIENT_END_COLOR = 0xFFFFFFFF;
    /**
     * The default shape value 1 is the same as SHAPE_BAR_ID, so a new setup uses the plain bar
     * renderer.
     */
    public static final int DEFAULT_SHAPE_ID = 1;

    /**
     * Zero is not registered in RENDERER_CLASSES, so a HashMap lookup with it returns null rather
     * than a renderer class.
     */
    public static final int SHAPE_ALL_ID = 0;
    /**
     * Shape ids are not declared in numeric order, but the values 1 through 41 are each used
     * exactly once; a new id has to avoid all of them, because RENDERER_CLASSES.put with a
     * repeated key silently replaces the earlier class.
     */
    public static final int SHAPE_BAR_ID = 1;
    public static final int SHAPE_ROUNDED_BAR_ID = 2;
    public static final int SHAPE_CROOKED_BAR_ID = 3;
    /**
     * Declared among the bars although its value, 35, is far from the other bar ids.
     */
    public static final int SHAPE_ORGANIC_BAR_ID = 35;
    public static final int SHAPE_CENTERED_BAR_ID = 21;
    public static final int SHAPE_CENTERED_ROUNDED_BAR_ID = 22;
    /**
     * This id and the two circles-around ids below lack the SHAPE_ prefix; they are the three
     * members of AROUND_SHAPES.
     */
    public static final int WAVE_AROUND_ID = 40;
    public static final int SHAPE_SIRI_WAVE_ID = 32;
    public static final int SHAPE_SHARP_PEAK_ID = 4;
    public static final int SHAPE_ROUNDED_PEAK_ID = 5;
    public static final int SHAPE_SHARP_LINE_ID = 7;
    public static final int SHAPE_ROUNDED_LINE_ID = 8;
    public static final int SHAPE_SPARSE_LINE_ID = 10;
    /**
     * Line particle (33) also belongs to BAR_SHAPES, unlike the other particle ids.
     */
    public static final int SHAPE_LINE_PARTICLE_ID = 33;
    public static final int SHAPE_CIRCLE_PARTICLE_ID = 34;
    /**
     * Circles-around (36) and its fading variant (41) share the around group and the
     * circle/particle icons below.
     */
    public static final int CIRCLES_AROUND_PARTICLE_ID = 36;
    public static final int FADE_CIRCLES_AROUND_PARTICLE_ID = 41;
    public static final int SHAPE_RHOMBUS_PARTICLE_ID = 37;
    public static final int SHAPE_MAG_LINE_ID = 38;
    public static final int SHAPE_MAG_SPLIT_LINE_ID = 39;
    /**
     * The six circle ids cover static, moving and moving-size variants, each in a fill and a
     * stroke form; the square ids below follow the same six-way pattern.
     */
    public static final int SHAPE_STATIC_FILL_CIRCLE_ID = 9;
    public static final int SHAPE_MOVING_FILL_CIRCLE_ID = 6;
    public static final int SHAPE_MOVING_SIZE_FILL_CIRCLE_ID = 11;
    public static final int SHAPE_STATIC_STROKE_CIRCLE_ID = 13;
    public static final int SHAPE_MOVING_STROKE_CIRCLE_ID = 12;
    public static final int SHAPE_MOVING_SIZE_STROKE_CIRCLE_ID = 14;

    /**
     * All six square ids have renderer classes, but only the four moving variants get a
     * ShapeContainer in the static block.
     */
    public static final int SHAPE_STATIC_FILL_SQUARE_ID = 16;
    public static final int SHAPE_MOVING_FILL_SQUARE_ID = 15;
    public static final int SHAPE_MOVING_SIZE_FILL_SQUARE_ID = 17;
    public static final int SHAPE_STATIC_STROKE_SQUARE_ID = 19;
    public static final int SHAPE_MOVING_STROKE_SQUARE_ID = 18;
    public static final int SHAPE_MOVING_SIZE_STROKE_SQUARE_ID = 20;

    /**
     * Both stacked shapes take STACKED_BAR_CIRCLE_VERSION as their compat value.
     */
    public static final int SHAPE_STACKED_BAR_ID = 24;
    public static final int SHAPE_STACKED_CIRCLE_ID = 25;

    //glow shapes
    public static final int SHAPE_BAR_GLOW_ID = 26;
    /**
     * Each of these glow ids maps to its own Glow renderer class rather than reusing the non-glow
     * renderer for the same shape.
     */
    public static final int SHAPE_ROUNDED_LINE_GLOW_ID = 27;
    public static final int SHAPE_STATIC_FILL_CIRCLE_GLOW_ID = 28;
    public static final int SHAPE_MOVING_SIZE_FILL_CIRCLE_GLOW_ID = 29;
    public static final int SHAPE_STATIC_STROKE_CIRCLE_GLOW_ID = 30;
    public static final int SHAPE_MOVING_SIZE_STROKE_CIRCLE_GLOW_ID = 31;

    /**
     * The wave glow id is the lowest glow value, 23, and is kept apart from the later glow set; it
     * uses GLOW_WAVE_VERSION instead of GLOW_SET_VERSION_1.
     */
    public static final int SHAPE_WAVE_GLOW_ID = 23;

    /**
     * A single comma-separated string of ids, matching in turn the wave glow, siri wave, line
     * particle, circle particle, circles-around, rhombus particle, magnet line, magnet split line,
     * wave around and fade circles-around constants; if an id changes above, this text has to be
     * edited by hand because it is not built from the constants.
     */
    public static final String PRO_SHAPES = "23,32,33,34,36,37,38,39,40,41";

    /**
     * Predefined initial color array
     */
    public static final int[] STOCK_COLORS_ARRAY = {
            Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), Color.parseColor("#2F2D3C"), Color.parseColor("#1A1A1A"),
            Color.parseColor("#505778"), Color.parseColor("#606F93"), Color.parseColor("#FFA3FF"), Color.parseColor("#D0021B"),
            Color.parseColor("#E2424F"), Color.parseColor("#FF1782"), Color.parseColor("#EE0176"), Color.parseColor("#FF4761"),
            Color.parseColor("#FF3700"), Color.parseColor("#FF5F00"), Color.parseColor("#FC3B3C"), Color.parseColor("#A4663E"),
            Color.parseColor("#FFC239"), Color.parseColor("#FFC500"), Color.parseColor("#F5A623"), Color.parseColor("#FFF126"),
            Color.parseColor("#FF9E43"), Color.parseColor("#213135"), Color.parseColor("#1DDA89"), Color.parseColor("#92FF00"),
            Color.parseColor("#00CB6E"), Color.parseColor("#00BE5F"), Color.parseColor("#00E464"), Color.parseColor("#00E76B"),
            Color.parseColor("#E8FE85"), Color.parseColor("#00FCCD"), Color.parseColor("#A0FFFC"), Color.parseColor("#29FFF9"),
            Color.parseColor("#00BBAB"), Color.parseColor("#007CE1"), Color.parseColor("#0078FF"), Color.parseColor("#00A9EB"),
            Color.parseColor("#00C7E7"), Color.parseColor("#0CE3DE"), Color.parseColor("#8F00DD"), Color.parseColor("#681454"),
            Color.parseColor("#6B10B8"), Color.parseColor("#6E47C8"), Color.parseColor("#AB00FE"), Color.parseColor("#F700C7"),
            Color.parseColor("#FE2072"), Color.parseColor("#A901F7"),
    };

    //contains all shapes along with their icon and name
    public static final List<ShapeContainer> SHAPE_PROP_LIST = new ArrayList<>();
    //subcategory shapes
    public static final List<Integer> BAR_SHAPES = new ArrayList<>();
    /**
     * Holds the three ids drawn around a centre: wave around, circles around and fade circles
     * around.
     */
    public static final List<Integer> AROUND_SHAPES = new ArrayList<>();

    //byte forms of the rand_array_* resources
    public static final List<byte[]> DEFAULT_DATA_LIST = new ArrayList<>();

    /**
     * Id to renderer class map filled by the static block with 41 entries, one per id from 1 to
     * 41, which is more than the 39 ShapeContainer entries; the two static square ids are mapped
     * here but have no ShapeContainer, so the two collections must not be assumed to match one to
     * one.
     */
    public static final Map<Integer, Class<? extends Renderer>> RENDERER_CLASSES = new HashMap<>();

    static {
        // Java runs static initialisers in source order, so every list and map used in this block
        // has already been created by its field declaration above before the first put or add
        // here.
        RENDERER_CLASSES.put(SHAPE_BAR_ID, BarRenderer.class);
        RENDERER_CLASSES.put(SHAPE_STACKED_BAR_ID, StackedBarRenderer.class);

        RENDERER_CLASSES.put(SHAPE_ROUNDED_BAR_ID, RoundedBarRenderer.class);
        RENDERER_CLASSES.put(SHAPE_CROOKED_BAR_ID, CrookedBarRenderer.class);
        RENDERER_CLASSES.put(SHAPE_ORGANIC_BAR_ID, OrganicBarRenderer.class);
        RENDERER_CLASSES.put(SHAPE_CENTERED_BAR_ID, CenteredBarRenderer.class);
        RENDERER_CLASSES.put(SHAPE_CENTERED_ROUNDED_BAR_ID, CenteredRoundedBarRenderer.class);
        // The particle and around renderers are registered before the wave, peak and line
        // renderers, but since this is a HashMap the registration order has no effect on lookups.
        RENDERER_CLASSES.put(FADE_CIRCLES_AROUND_PARTICLE_ID, FadeCirclesAroundRenderer.class);
        RENDERER_CLASSES.put(CIRCLES_AROUND_PARTICLE_ID, CirclesAroundRenderer.class);
        RENDERER_CLASSES.put(SHAPE_RHOMBUS_PARTICLE_ID, RhombusParticleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_LINE_PARTICLE_ID, LineParticleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_CIRCLE_PARTICLE_ID, CircleParticleRenderer.class);
        RENDERER_CLASSES.put(WAVE_AROUND_ID, WaveAroundRenderer.class);
        RENDERER_CLASSES.put(SHAPE_SIRI_WAVE_ID, SiriWaveRenderer.class);
        RENDERER_CLASSES.put(SHAPE_SHARP_PEAK_ID, SharpPeakRenderer.class);
        RENDERER_CLASSES.put(SHAPE_ROUNDED_PEAK_ID, RoundedPeakRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MAG_LINE_ID, MagLineRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MAG_SPLIT_LINE_ID, MagSplitLineRenderer.class);
        RENDERER_CLASSES.put(SHAPE_SHARP_LINE_ID, SharpLineRenderer.class);
        RENDERER_CLASSES.put(SHAPE_ROUNDED_LINE_ID, RoundedLineRenderer.class);
        RENDERER_CLASSES.put(SHAPE_SPARSE_LINE_ID, SparseLineRenderer.class);

        // Circle renderers: stacked plus the six static, moving and moving-size fill and stroke
        // variants.
        RENDERER_CLASSES.put(SHAPE_STACKED_CIRCLE_ID, StackedCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_STATIC_FILL_CIRCLE_ID, StaticFillCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_FILL_CIRCLE_ID, MovingFillCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_FILL_CIRCLE_ID, MovingSizeFillCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_STATIC_STROKE_CIRCLE_ID, StaticStrokeCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_STROKE_CIRCLE_ID, MovingStrokeCircleRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_STROKE_CIRCLE_ID, MovingSizeStrokeCircleRenderer.class);

        // All six square variants are registered, including the two static ones that the
        // ShapeContainer list later leaves out.
        RENDERER_CLASSES.put(SHAPE_STATIC_FILL_SQUARE_ID, StaticFillSquareRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_FILL_SQUARE_ID, MovingFillSquareRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_FILL_SQUARE_ID, MovingSizeFillSquareRenderer.class);

        RENDERER_CLASSES.put(SHAPE_STATIC_STROKE_SQUARE_ID, StaticStrokeSquareRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_STROKE_SQUARE_ID, MovingStrokeSquareRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_STROKE_SQUARE_ID, MovingSizeStrokeSquareRenderer.class);

        //glow shapes
        RENDERER_CLASSES.put(SHAPE_BAR_GLOW_ID, BarGlowRenderer.class);
        // Wave glow is registered among the glow renderers even though its id, 23, is not in the
        // 26 to 31 glow run.
        RENDERER_CLASSES.put(SHAPE_WAVE_GLOW_ID, WaveGlowRenderer.class);
        RENDERER_CLASSES.put(SHAPE_ROUNDED_LINE_GLOW_ID, RoundedLineGlowRenderer.class);

        RENDERER_CLASSES.put(SHAPE_STATIC_FILL_CIRCLE_GLOW_ID, StaticFillCircleGlowRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_FILL_CIRCLE_GLOW_ID, MovingSizeFillCircleGlowRenderer.class);

        RENDERER_CLASSES.put(SHAPE_STATIC_STROKE_CIRCLE_GLOW_ID, StaticStrokeCircleGlowRenderer.class);
        RENDERER_CLASSES.put(SHAPE_MOVING_SIZE_STROKE_CIRCLE_GLOW_ID, MovingSizeStrokeCircleGlowRenderer.class);

        //subcat shapes

        BAR_SHAPES.add(SHAPE_BAR_ID);
        // BAR_SHAPES is a List, so membership checks on it scan its seven entries; it leaves out
        // crooked and organic bars while including bar glow and line particle.
        BAR_SHAPES.add(SHAPE_ROUNDED_BAR_ID);

        BAR_SHAPES.add(SHAPE_STACKED_BAR_ID);
        BAR_SHAPES.add(SHAPE_CENTERED_BAR_ID);
        BAR_SHAPES.add(SHAPE_CENTERED_ROUNDED_BAR_ID);
        BAR_SHAPES.add(SHAPE_BAR_GLOW_ID);
        BAR_SHAPES.add(SHAPE_LINE_PARTICLE_ID);

        // These three are the only ids added to AROUND_SHAPES.
        AROUND_SHAPES.add(WAVE_AROUND_ID);
        AROUND_SHAPES.add(CIRCLES_AROUND_PARTICLE_ID);
        AROUND_SHAPES.add(FADE_CIRCLES_AROUND_PARTICLE_ID);

        //initialize with compat versions along with standard
        //shape properties
        ShapeContainer shape;

        // A single ShapeContainer variable is reused, but each block creates a new object before
        // adding it, so every list entry is a separate instance; the list keeps insertion order,
        // so anyone iterating it sees bars first and the glow set last.
        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        // Shapes that existed from the first set take INIT_COMPAT_VERSION, while later additions
        // take the constant for their own release, e.g. organic bar below gets ORGANIC_BAR_VERSION
        // (98).
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_STACKED_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_stacked_bar);
        // Name resources are category labels shared by many shapes, so the stacked, rounded,
        // crooked, organic and centered bars all carry the same shape_type_bar name and are told
        // apart only by id and icon.
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(STACKED_BAR_CIRCLE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_ROUNDED_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_rounded_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_CROOKED_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_crooked_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_ORGANIC_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_organic_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(ORGANIC_BAR_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_CENTERED_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_centered_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_CENTERED_ROUNDED_BAR_ID);
        shape.setShapeIconResId(R.drawable.shape_centered_rounded_bar);
        shape.setShapeNameResId(R.string.shape_type_bar);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        //magnet shapes
        shape = new ShapeContainer();
        // Both magnet shapes use the line category name but have their own compat values, 102 and
        // 103.
        shape.setShapeId(SHAPE_MAG_LINE_ID);
        shape.setShapeIconResId(R.drawable.shape_mag_line);
        shape.setShapeNameResId(R.string.shape_type_line);
        shape.setCompatFromVersion(MAG_LINE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MAG_SPLIT_LINE_ID);
        shape.setShapeIconResId(R.drawable.shape_mag_split_line);
        shape.setShapeNameResId(R.string.shape_type_line);
        shape.setCompatFromVersion(MAG_SPLIT_LINE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        //fade circles
        shape = new ShapeContainer();
        // Fade circles-around is named with the circle category, while the plain circles-around
        // entry further down uses the particle category.
        shape.setShapeId(FADE_CIRCLES_AROUND_PARTICLE_ID);
        shape.setShapeIconResId(R.drawable.shape_fade_circle_around);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(FADE_CIRCLE_AROUND_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        // Wave around carries the peak category name, like siri wave and the two peak shapes.
        shape.setShapeId(WAVE_AROUND_ID);
        shape.setShapeIconResId(R.drawable.shape_wave_around);
        shape.setShapeNameResId(R.string.shape_type_peak);
        shape.setCompatFromVersion(WAVE_AROUND_VERSION);
        SHAPE_PROP_LIST.add(shape);

        //circle around shape
        shape = new ShapeContainer();
        // Circles-around takes ROTATE_AROUND_VERSION, the only shape given that value.
        shape.setShapeId(CIRCLES_AROUND_PARTICLE_ID);
        shape.setShapeIconResId(R.drawable.shape_circle_around);
        shape.setShapeNameResId(R.string.shape_type_particle);
        shape.setCompatFromVersion(ROTATE_AROUND_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_RHOMBUS_PARTICLE_ID);
        shape.setShapeIconResId(R.drawable.shape_rhombus_particle);
        shape.setShapeNameResId(R.string.shape_type_particle);
        shape.setCompatFromVersion(RHOMBUS_PARTICLE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_LINE_PARTICLE_ID);
        shape.setShapeIconResId(R.drawable.shape_line_particle);
        shape.setShapeNameResId(R.string.shape_type_particle);
        shape.setCompatFromVersion(LINE_PARTICLE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_CIRCLE_PARTICLE_ID);
        shape.setShapeIconResId(R.drawable.shape_circle_particle);
        shape.setShapeNameResId(R.string.shape_type_particle);
        shape.setCompatFromVersion(CIRCLE_PARTICLE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_SIRI_WAVE_ID);
        shape.setShapeIconResId(R.drawable.shape_siri);
        shape.setShapeNameResId(R.string.shape_type_peak);
        shape.setCompatFromVersion(SIRI_WAVE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        // Wave glow uses the p_glow name resource rather than a shape-type name, as do the six
        // later glow entries.
        shape.setShapeId(SHAPE_WAVE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_wave_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_WAVE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_SHARP_PEAK_ID);
        shape.setShapeIconResId(R.drawable.shape_sharp_peak);
        shape.setShapeNameResId(R.string.shape_type_peak);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_ROUNDED_PEAK_ID);
        shape.setShapeIconResId(R.drawable.shape_rounded_peak);
        shape.setShapeNameResId(R.string.shape_type_peak);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_SHARP_LINE_ID);
        shape.setShapeIconResId(R.drawable.shape_sharp_line);
        shape.setShapeNameResId(R.string.shape_type_line);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_ROUNDED_LINE_ID);
        shape.setShapeIconResId(R.drawable.shape_rounded_line);
        shape.setShapeNameResId(R.string.shape_type_line);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_SPARSE_LINE_ID);
        shape.setShapeIconResId(R.drawable.shape_sparse_line);
        shape.setShapeNameResId(R.string.shape_type_line);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        // The square entries list only the moving fill, moving stroke, moving-size fill and
        // moving-size stroke variants.
        shape.setShapeId(SHAPE_MOVING_FILL_SQUARE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_fill_square);
        shape.setShapeNameResId(R.string.shape_type_square);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_STROKE_SQUARE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_stroke_square);
        shape.setShapeNameResId(R.string.shape_type_square);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_FILL_SQUARE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_fill_square);
        shape.setShapeNameResId(R.string.shape_type_square);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_STROKE_SQUARE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_stroke_square);
        shape.setShapeNameResId(R.string.shape_type_square);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        // Stacked circle shares STACKED_BAR_CIRCLE_VERSION (75) with the stacked bar entry near
        // the top.
        shape.setShapeId(SHAPE_STACKED_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_stacked_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(STACKED_BAR_CIRCLE_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_STATIC_FILL_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_static_fill_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_FILL_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_fill_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_FILL_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_fill_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_STATIC_STROKE_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_static_stroke_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_STROKE_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_stroke_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_STROKE_CIRCLE_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_stroke_circle);
        shape.setShapeNameResId(R.string.shape_type_circle);
        shape.setCompatFromVersion(INIT_COMPAT_VERSION);
        SHAPE_PROP_LIST.add(shape);

        //glow
        shape = new ShapeContainer();
        // The six glow entries from here to the end of the block all take GLOW_SET_VERSION_1.
        shape.setShapeId(SHAPE_BAR_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_bar_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_ROUNDED_LINE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_rounded_line_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_STATIC_FILL_CIRCLE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_static_fill_circle_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_FILL_CIRCLE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_fill_circle_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_STATIC_STROKE_CIRCLE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_static_stroke_circle_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);

        shape = new ShapeContainer();
        shape.setShapeId(SHAPE_MOVING_SIZE_STROKE_CIRCLE_GLOW_ID);
        shape.setShapeIconResId(R.drawable.shape_moving_size_stroke_circle_glow);
        shape.setShapeNameResId(R.string.p_glow);
        shape.setCompatFromVersion(GLOW_SET_VERSION_1);
        SHAPE_PROP_LIST.add(shape);
    }

    /**
     * Builds a new byte array the same length as the input; an empty input gives an empty result
     * and a null input throws a NullPointerException at the length read.
     */
    private static byte[] intToBytArr(int[] intArr) {
        byte[] bArr = new byte[intArr.length];
        // The cast keeps only the low eight bits of each int, so 100 stays 100, 200 becomes -56,
        // 255 becomes -1 and 256 becomes 0.
        for (int i = 0; i < intArr.length; i++) bArr[i] = (byte) intArr[i];
        return bArr;
    }

    /**
     * Fills DEFAULT_DATA_LIST from the thirty rand_array_* integer-array resources, so after one
     * call the list holds thirty byte arrays and index i holds rand_array_(i+1).
     */
    private static void initDefaultData(Context cx) {
        // DEFAULT_DATA_LIST is created at declaration and never reassigned, so once this guard
        // sees a filled list the method returns at once and the resources are read only on the
        // first call.
        if (!Commons.isNullOrEmpty(DEFAULT_DATA_LIST)) return;
        // Additions follow resource number order; getOneDefaultData relies on this order to map a
        // position to a specific resource.
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_1)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_2)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_3)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_4)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_5)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_6)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_7)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_8)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_9)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_10)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_11)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_12)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_13)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_14)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_15)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_16)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_17)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_18)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_19)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_20)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_21)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_22)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_23)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_24)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_25)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_26)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_27)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_28)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_29)));
        DEFAULT_DATA_LIST.add(
                intToBytArr(cx.getResources().getIntArray(R.array.rand_array_30)));
    }

    /**
     * Gets any one of the default arrays, picked at random
     */
    public static byte[] getDefaultData(Context cx) {
        // The list is loaded before the random pick, so rand.nextInt always receives the filled
        // size; with thirty arrays it picks an index from 0 to 29.
        initDefaultData(cx);
        // The stored array itself is returned, not a copy, so a caller that writes into it changes
        // that entry for all later callers.
        return DEFAULT_DATA_LIST.get(rand.nextInt(DEFAULT_DATA_LIST.size()));
    }

    /**
     * Gets the default array at the given position
     */
    public static byte[] getOneDefaultData(Context cx, int position) {
        // Loading first is needed because the list is empty until initDefaultData has run, and get
        // on an empty list would throw.
        initDefaultData(cx);
        // The position must be from 0 to 29 once the thirty arrays are loaded; any other value
        // makes List.get throw IndexOutOfBoundsException; like getDefaultData, the cached array
        // itself is returned.
        return DEFAULT_DATA_LIST.get(position);
    }

    /**
     * Returns the base data array, loaded once from resources
     */
    public static byte[] getZeroData(Context cx) {
        // After the first call the same cached array is returned and the Context is not used at
        // all.
        if (zeroArr != null) return zeroArr;
        //create new if not already instantiated
        zeroArr = intToBytArr(cx.getResources().getIntArray(R.array.rand_array_base));
        // The cached array is handed out directly, so changes a caller makes to it are seen by
        // every later call.
        return zeroArr;
    }
}
