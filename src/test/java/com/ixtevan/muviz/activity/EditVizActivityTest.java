/*
 * Drives the design editor and its layer screen through their views and checks both the edited
 * layer beans and the drawn preview. Each test opens the editor with open(), which freezes the
 * preview on one fixed audio frame so that two renderings can be compared with Bitmap.sameAs. The
 * helpers click an editor item, move the shared seekbar, turn a pager or a switch, or confirm the
 * colour dialog, and each one then runs the main looper so the change lands before anything is
 * read. The layer bean under test comes from design(), which catches the layers screen intent, and
 * the asserts then watch that bean change as the editors move.
 */
package com.ixtevan.muviz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.ColorPagerAdapter;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.RandDataGenerator;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The design editor and its layer screen, driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditVizActivityTest {

    /**
     * The stock palette that the colour and glow pagers page through; the tests index it from its
     * end because the pager's last page is not a stock colour.
     */
    private static final int[] STOCK = RendererProp.STOCK_COLORS_ARRAY;

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same application, so the flags set here hold in every test.
        app = RuntimeEnvironment.getApplication();
        // Both flags mark the intro and the visualiser selection as already seen, so the editor
        // opens without sending the user through those screens.
        Settings settings = new Settings(app);
        settings.setBool("INTRO_SHOWN", true);
        settings.setBool("VIZ_SELECTION_SHOWN", true);
        // The microphone and overlay grants let the activities under test start without leaving
        // for a permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // The preview's sample data restarts its animation for ever; frames must wait for the
        // clock, or the looper would never be idle.
        ShadowChoreographer.setPaused(true);
        // Material's snackbar queue outlives a test: a snack still "shown" by an earlier test
        // would hold back the next one.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
    }

    /**
     * Runs posted work for 50 ms of looper time; with frames paused this also advances the clock
     * that the frames wait for.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the editor and waits for the shape editor it opens by itself. */
    private EditVizActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and the first layout, so the
        // views have sizes when preview() draws them.
        EditVizActivity a = Robolectric.buildActivity(EditVizActivity.class, intent).setup().get();
        // a still preview: one fixed frame instead of the moving sample data
        RandDataGenerator.getInstance(app).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // A fixed frame of 256 bytes with values from 20 to 109 in a repeating ramp (i = 0 gives
        // 20, i = 1 gives 27, i = 13 gives 21), so that every later preview draws the same input
        // and only an edit can change it.
        byte[] frame = new byte[256];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (20 + (i * 7) % 90);
        }
        ((AppVizView) a.findViewById(R.id.preview_viz_view)).refresh(frame, 1);
        idle();
        return a;
    }

    /** The design as the editor hands it to the layer screen. */
    private DesignData design(EditVizActivity a) {
        a.findViewById(R.id.layers_btn).performClick();
        // The button only starts the layers screen, so the design is read back from that intent;
        // the asserts then read layer changes through the beans of this object.
        return (DesignData) shadowOf(a).getNextStartedActivity().getSerializableExtra("wrapperObj");
    }

    private Bitmap preview(Activity a) {
        idle();
        View v = a.findViewById(R.id.preview_viz_view);
        // The bitmap has the view's laid-out size; a view with no width or height would make
        // createBitmap throw, so this must run after layout.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Returns the preview as it looks once the new editor is open, which gives the 'before' image
     * for the next change.
     */
    private Bitmap click(Activity a, int itemId) {
        a.findViewById(itemId).performClick();
        return preview(a);
    }

    /**
     * Every editor shares one seekbar, so the same progress means different values: spacing is
     * progress + 2, bar width and shadow distance are progress + 1.
     */
    private void slide(Activity a, int progress) {
        ((SeekBar) a.findViewById(R.id.seekbar)).setProgress(progress);
        idle();
    }

    private void page(Activity a, int position) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    private int pageCount(Activity a) {
        return ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /**
     * The one switch that turns shadow, glow, gradient and similar effects on.
     */
    private void setSwitch(Activity a, boolean on) {
        ((SwitchCompat) a.findViewById(R.id.editor_switch)).setChecked(on);
        idle();
    }

    /** Types a hex colour into the open picker dialog and confirms it. */
    private void pickColor(String hex) {
        idle();
        // The picker is taken as the last dialog shown, so it must be the one that the preceding
        // click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hex text goes into the first EditText found in the dialog.
        findEditText(dialog.getWindow().getDecorView()).setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private TextView findText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled (Spanned) label
        // still matches a plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Returns null while no visible view holds that text, which is how the tests tell whether a
     * snackbar is showing.
     */
    private TextView snackText(Activity a, int resId) {
        idle();
        return findText(a.getWindow().getDecorView(), a.getString(resId));
    }

    private int shapePage(int shapeId) {
        // Gives -1 if no entry is equal to a container built from the id alone; page() would then
        // be handed an invalid position.
        return RendererProp.SHAPE_PROP_LIST.indexOf(new ShapeContainer(shapeId));
    }

    @Test
    public void openingWithoutDesignGivesOneBarLayerInTheShapeEditor() {
        EditVizActivity a = open(null);
        assertEquals(a.getString(R.string.p_shape), ((TextView) a.findViewById(R.id.editor_title)).getText().toString());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        List<RendererBean> layers = design(a).getRenderData();
        assertEquals(1, layers.size());
        assertEquals(RendererProp.SHAPE_BAR_ID, layers.get(0).getShape());
        // The lone layer must equal a fresh bar bean, which means it carries every default of that
        // shape.
        assertEquals(new RendererBean(RendererProp.SHAPE_BAR_ID), layers.get(0));
    }

    @Test
    public void eachEditorChangesTheLayerAndThePreview() {
        EditVizActivity a = open(null);
        // From here on, layer is the bean the editors change; the assertions check it after each
        // slide or click.
        RendererBean layer = design(a).getRenderData().get(0);
        Bitmap before = preview(a);
        Bitmap after;

        click(a, R.id.spacing_item);
        // Progress 8 gives spacing 10 because spacing is progress + 2.
        slide(a, 8);
        assertEquals(10, layer.getSpacing());
        after = preview(a);
        assertFalse(after.sameAs(before));

        before = click(a, R.id.height_item);
        slide(a, 0);
        assertEquals(RendererProp.MIN_HEIGHT, layer.getHeight());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.bar_width_item);
        // The maximum of 15 allows progress 0 to 15, which are widths 1 to 16.
        assertEquals(15, ((SeekBar) a.findViewById(R.id.seekbar)).getMax()); // a bar shape: 16 widths
        slide(a, 2);
        // Progress 2 gives width 3, as width is progress + 1.
        assertEquals(3, layer.getBarWidth().getWidth());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.transparency_item);
        slide(a, 60);
        assertEquals(60, layer.getTransparency());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.color_item);
        // With stock colours first and the custom picker last, page count − 2 is the last stock
        // colour.
        page(a, pageCount(a) - 2);
        assertEquals(STOCK[STOCK.length - 1], layer.getColor());
        assertEquals(a.getString(R.string.color_from_stock), layer.getColorSource());
        assertFalse(preview(a).sameAs(before));
        // the last page is the custom picker
        before = preview(a);
        ViewPager pager = a.findViewById(R.id.pager);
        ((View) ((ColorPagerAdapter) pager.getAdapter()).getLayout(pageCount(a) - 1).getParent()).performClick();
        pickColor("#00FF00");
        assertEquals(0xFF00FF00, layer.getColor());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.shadow_item);
        // Until the switch is on, a cover view blocks the shadow controls.
        assertEquals(View.VISIBLE, a.findViewById(R.id.editor_controls_disabler).getVisibility());
        setSwitch(a, true);
        // Progress 5 gives a distance of 6.
        slide(a, 5);
        assertTrue(layer.getShadow().isEnabled());
        assertEquals(6, layer.getShadow().getDistance());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.glow_item);
        setSwitch(a, true);
        // The glow pager is laid out the same way, so count − 3 is the second to last stock
        // colour.
        page(a, pageCount(a) - 3);
        assertTrue(layer.getGlow().isEnabled());
        assertEquals(STOCK[STOCK.length - 2], layer.getGlow().getColor());
        assertEquals(0xFF00FF00, layer.getColor()); // the glow pager leaves the layer's colour
        assertFalse(preview(a).sameAs(before));

        // the switch of the glow editor is on: opening the gradient editor leaves glow as it is
        before = click(a, R.id.gradient_item);
        assertEquals(a.getString(R.string.p_gradient), ((TextView) a.findViewById(R.id.editor_title)).getText().toString());
        assertTrue(layer.getGlow().isEnabled());
        // Turning the gradient on with the switch only makes the next colour pick apply;
        // start_color_sel then opens the same hex picker.
        setSwitch(a, true);
        a.findViewById(R.id.start_color_sel).performClick();
        pickColor("#0000FF");
        assertTrue(layer.getGradient().isEnabled());
        assertEquals(0xFF0000FF, layer.getGradient().getStartColor());
        assertFalse(preview(a).sameAs(before));

        before = click(a, R.id.shape_item);
        // Wave Around is one of the shapes drawn around the centre, which is what makes the
        // rotation item appear.
        page(a, shapePage(RendererProp.WAVE_AROUND_ID));
        assertEquals(RendererProp.WAVE_AROUND_ID, layer.getShape());
        assertFalse(preview(a).sameAs(before));

        // rotation is offered for shapes drawn around the centre only
        assertEquals(View.VISIBLE, a.findViewById(R.id.rotation_editor_item).getVisibility());
        before = click(a, R.id.rotation_editor_item);
        // The rotation editor hides the reset button that the shape editor showed.
        assertEquals(View.GONE, a.findViewById(R.id.editor_reset).getVisibility()); // it held the shape's reset
        slide(a, 90);
        assertEquals(90, layer.getRotation().getRotationAngle());
        assertFalse(preview(a).sameAs(before));
        a.findViewById(R.id.rotate_btn).performClick();
        idle();
        assertTrue(layer.getRotation().isRotate());
        // Progress 35 gives (35 − 20) / 10 = 1.5.
        slide(a, 35); // speed -2..2 in tenths
        assertEquals(1.5f, layer.getRotation().getRotationSpeed(), 0.001f);
    }

    @Test
    public void resetRestoresTheValue() {
        EditVizActivity a = open(null);
        RendererBean layer = design(a).getRenderData().get(0);
        click(a, R.id.spacing_item);
        slide(a, 10);
        assertEquals(12, layer.getSpacing());
        a.findViewById(R.id.editor_reset).performClick();
        idle();
        assertEquals(RendererProp.DEFAULT_SPACING, layer.getSpacing());
        // The bar is put back to DEFAULT_SPACING − 2, which follows the same rule as before:
        // spacing = progress + 2.
        assertEquals(RendererProp.DEFAULT_SPACING - 2, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
    }

    /** The layers screen answers with the given layer picked, as ReorderVizActivity does. */
    private void pickLayer(EditVizActivity a, DesignData design, int position) {
        a.findViewById(R.id.layers_btn).performClick();
        // Hands the layers screen's answer straight back, with the chosen position, so the editor
        // acts as it would after a real pick.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("wrapperObj", design).putExtra("currentPos", position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void afterPickingALayerResetAndBackGoByTheDesign() {
        RendererBean first = new RendererBean(RendererProp.SHAPE_BAR_ID);
        RendererBean second = new RendererBean(RendererProp.SHAPE_BAR_ID);
        // A second layer with a spacing other than the default, so a reset has to go back to 10
        // and not to DEFAULT_SPACING.
        second.setSpacing(10);
        DesignData design = new DesignData();
        design.setRenderData(new ArrayList<>(Arrays.asList(first, second)));
        Intent intent = new Intent(app, EditVizActivity.class).putExtra("wrapperObj", design);

        // Both opens pass the same intent; the first pass changes nothing, so the second starts
        // from the same design.
        EditVizActivity a = open(intent);
        pickLayer(a, design, 1);
        // Picking a layer alone is not a change, so back finishes at once.
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing()); // nothing changed

        a = open(intent);
        click(a, R.id.spacing_item);
        pickLayer(a, design, 1);
        // Progress 0 moves the picked layer away from its spacing of 10.
        slide(a, 0);
        a.findViewById(R.id.editor_reset).performClick();
        idle();
        // The reset restores the spacing the design gave this layer, not the shape's default.
        assertEquals(10, second.getSpacing());
        // a change to the layer left still asks first
        slide(a, 0);
        // The change to layer 1 is still unsaved after switching to layer 0, so back stops and
        // asks.
        pickLayer(a, design, 0);
        a.findViewById(R.id.back_btn).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void proShapeShowsTheGoProSnack() {
        EditVizActivity a = open(null);
        // Paging the shape editor onto a pro shape is enough to raise the snackbar.
        page(a, shapePage(RendererProp.SHAPE_SIRI_WAVE_ID));
        TextView snack = snackText(a, R.string.go_pro_snack_msg);
        assertNotNull(snack);
        // the shape is applied all the same
        assertEquals(RendererProp.SHAPE_SIRI_WAVE_ID, design(a).getRenderData().get(0).getShape());
        // The snack's action button opens the upgrade screen.
        snackText(a, R.string.pro_action_label).performClick();
        assertEquals(GoProActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithChangesAsksFirst() {
        EditVizActivity a = open(null);
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing()); // nothing changed

        a = open(null);
        click(a, R.id.height_item);
        // Any change to the height marks the design as changed.
        slide(a, 2);
        a.findViewById(R.id.back_btn).performClick();
        assertFalse(a.isFinishing());
        // The confirmation is the snackbar's action; only tapping it lets the activity finish.
        snackText(a, R.string.back_confirm_action).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveAddsACreation() {
        EditVizActivity a = open(null);
        click(a, R.id.spacing_item);
        // Progress 4 gives spacing 6, which is what the saved creation must hold.
        slide(a, 4);
        a.findViewById(R.id.save_btn).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // Both extras default to false here, so the asserts pass only when they are present and
        // true.
        assertTrue(result.getBooleanExtra("saveStatus", false));
        assertTrue(result.getBooleanExtra("isAddition", false));
        // Reads the creations back from the database rather than from the activity.
        List<CreationBean> saved = new DatabaseUtil(app).getCreations();
        assertEquals(1, saved.size());
        assertEquals(6, saved.get(0).getRenderData().get(0).getSpacing());
        assertTrue(new Settings(app).getBool("CREATION_TOUCHED"));
    }

    @Test
    public void savingAnOpenedCreationUpdatesIt() {
        DatabaseUtil db = new DatabaseUtil(app);
        CreationBean stored = new CreationBean();
        stored.setRenderData(new ArrayList<>(Arrays.asList(new RendererBean(RendererProp.SHAPE_ROUNDED_BAR_ID))));
        assertTrue(db.addCreation(stored));
        DesignData opened = new DesignData();
        opened.setRenderData(db.getCreations().get(0).getRenderData());
        // updateKey is the stored creation's local id as a string; it makes the save update that
        // creation instead of adding a new one.
        Intent intent = new Intent(app, EditVizActivity.class)
                .putExtra("wrapperObj", opened).putExtra("updateKey", String.valueOf(stored.getLocalId()));

        EditVizActivity a = open(intent);
        click(a, R.id.height_item);
        // Progress 10 is the top of the height bar, which is stored as MAX_HEIGHT.
        slide(a, 10);
        a.findViewById(R.id.save_btn).performClick();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("saveStatus", false));
        // The default here is true, so the assert passes only when isAddition is present and
        // false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isAddition", true));
        List<CreationBean> saved = db.getCreations();
        assertEquals(1, saved.size());
        assertEquals(RendererProp.SHAPE_ROUNDED_BAR_ID, saved.get(0).getRenderData().get(0).getShape());
        // The shape is kept from the stored creation, the height is taken from the edit, and there
        // is still only one row.
        assertEquals(RendererProp.MAX_HEIGHT, saved.get(0).getRenderData().get(0).getHeight());
    }

    /**
     * Child index equals adapter position only while every row is on screen and the list is not
     * scrolled.
     */
    private View row(ListView list, int position, int viewId) {
        return list.getChildAt(position).findViewById(viewId);
    }

    @Test
    public void layersAddDeleteMoveAndComeBackToTheEditor() {
        EditVizActivity editor = open(null);
        click(editor, R.id.spacing_item);
        // This first layer's spacing is the value that must show again when the editor comes back
        // to it.
        slide(editor, 8); // first layer: spacing 10
        editor.findViewById(R.id.layers_btn).performClick();
        Intent toLayers = shadowOf(editor).getNextStartedActivity();
        // The layers screen opens on the layer being edited, which is index 0 of a fresh design.
        assertEquals(0, toLayers.getIntExtra("currentPos", -1));

        ReorderVizActivity layers = Robolectric.buildActivity(ReorderVizActivity.class, toLayers).setup().get();
        ListView list = layers.findViewById(R.id.reorder_list);
        layers.findViewById(R.id.add_layer_btn).performClick();
        layers.findViewById(R.id.add_layer_btn).performClick();
        idle();
        List<RendererBean> beans = ((DesignData) toLayers.getSerializableExtra("wrapperObj")).getRenderData();
        RendererBean first = beans.get(0), second = beans.get(1);
        // Two additions reach MAX_LAYERS, and the add button is then hidden.
        assertEquals(RendererProp.MAX_LAYERS, list.getCount());
        assertEquals(View.GONE, layers.findViewById(R.id.add_layer_btn).getVisibility());
        assertTrue(beans.get(2).isSelected()); // a new layer is the selected one

        // Deleting the selected third layer selects the layer above it, and the add button shows
        // again because the count is below the limit.
        row(list, 2, R.id.delete_icon).performClick(); // the selected one: the one above is selected
        idle();
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, layers.findViewById(R.id.add_layer_btn).getVisibility());
        assertTrue(second.isSelected());

        // Tapping the reorder icon of row 1 swaps it with row 0; the assertSame checks show that
        // the beans themselves moved, not copies.
        row(list, 1, R.id.reorder_icon).performClick();
        idle();
        assertSame(second, beans.get(0));
        assertSame(first, beans.get(1));

        // The first bean now sits at row 1; the 150 ms idle lets the screen finish and set its
        // result.
        row(list, 1, R.id.viz_view).performClick(); // picks the first layer, now second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(layers.isFinishing());
        Intent result = shadowOf(layers).getResultIntent();
        // The result carries the picked position, 1.
        assertEquals(1, result.getIntExtra("currentPos", -1));

        // The result goes back to the editor, which still has the spacing editor open.
        shadowOf(editor).receiveResult(toLayers, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // the spacing editor is open again on the picked layer
        assertEquals(8, ((SeekBar) editor.findViewById(R.id.seekbar)).getProgress());
        slide(editor, 0);
        assertEquals(RendererProp.MIN_SPACING, first.getSpacing());
        assertEquals(RendererProp.DEFAULT_SPACING, second.getSpacing());
        assertEquals(Arrays.asList(second, first), design(editor).getRenderData());
    }
}
