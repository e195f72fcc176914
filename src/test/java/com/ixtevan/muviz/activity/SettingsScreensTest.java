/*
 * Robolectric tests for the overlay-position, audio-response, shape-filter and FAQ activities,
 * checking what each writes to Settings, which services and activities it starts and which result
 * it sets. Each test seeds Settings before building its activity, because the screens read stored
 * values during setup. setUp grants microphone and overlay access first. Service starts are read
 * back through drainServiceCalls, so a test drains once after setup to drop calls made on resume,
 * then checks only the calls its own action causes.
 */
package com.ixtevan.muviz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.VerticalSeekBar;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * The settings screens: overlay position, audio response, shape filter and FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private Settings settings;

    @Before
    public void setUp() {
        // Settings is built on the same application the activities run in, so values set here are
        // the ones the screens read, as the assertions below rely on.
        app = RuntimeEnvironment.getApplication();
        settings = new Settings(app);
        // Service calls only go out with microphone and overlay access.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Empties the shadow's queue of started services and collects each intent's actionType extra,
     * or -1 when it has none. Being a set, repeats collapse and order is lost, so tests can only
     * check membership.
     */
    private Set<Integer> drainServiceCalls() {
        Set<Integer> calls = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            calls.add(intent.getIntExtra("actionType", -1));
        }
        return calls;
    }

    /**
     * Runs every task posted to the main looper, so layout has happened before view sizes or pager
     * pages are read.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positionRowsStoreThePositionAndOffsetsAndTellTheService() {
        // Position 1 with a vertical offset of 120 is stored before the activity is built, so the
        // checks below show that resume keeps the offset rather than resetting it.
        settings.setInt("VIZ_POSITION", 1);
        settings.setInt("POSITION_ADJUSTMENT_VAL", 120);
        VizPositionActivity activity = Robolectric.buildActivity(VizPositionActivity.class).setup().get();
        // The stored position is re-applied on resume with its offsets kept.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viz_position_above_selector).getVisibility());
        assertEquals(120, settings.getInt("POSITION_ADJUSTMENT_VAL"));
        // Drops the calls made during setup, so the check after the drag sees only the drag's
        // calls.
        drainServiceCalls();

        // Dragging the vertical slider to its top stores the largest offset.
        idle();
        VerticalSeekBar vertical = activity.findViewById(R.id.vertical_seekbar);
        // The touch below lands at y 0, which is the top edge only once the slider has a real
        // height from layout.
        assertTrue(vertical.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and time, x 0 and y 0; the test expects this single tap to
        // push progress to max.
        vertical.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 0, 0));
        vertical.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 0, 0));
        assertEquals(vertical.getMax(), vertical.getProgress());
        // Expected offset is progress minus half the max, with progress at max: a max of 200 gives
        // 200 - 100 = 100, and an odd max of 201 gives 201 - 100 = 101, since integer division
        // rounds the half down.
        assertEquals(vertical.getMax() - vertical.getMax() / 2, settings.getInt("POSITION_ADJUSTMENT_VAL"));
        assertTrue(drainServiceCalls().contains(4));

        // A tap on the status bar row selects it, clears both offsets and updates the overlay.
        settings.setInt("POSITION_ADJUSTMENT_VAL_X", -40);
        ((View) activity.findViewById(R.id.viz_position_statusbar_selector).getParent()).performClick();
        // Storing -40 in X just before the tap makes the zero below prove the tap clears the
        // horizontal offset as well as the vertical one.
        assertEquals(2, settings.getInt("VIZ_POSITION"));
        assertEquals(0, settings.getInt("POSITION_ADJUSTMENT_VAL"));
        assertEquals(0, settings.getInt("POSITION_ADJUSTMENT_VAL_X"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viz_position_statusbar_selector).getVisibility());
        // Only the chosen row's selector is visible; the one for the earlier position 1 is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viz_position_above_selector).getVisibility());
        Set<Integer> calls = drainServiceCalls();
        // Both action types 4 and 5 must occur; the set ignores their order and how often each
        // came.
        assertTrue(calls.contains(4) && calls.contains(5));
    }

    @Test
    public void firstRunDoneOpensHomeAndMarksTheSelectionShown() {
        // With VIZ_SELECTION_SHOWN unset, Done counts as the first run: it starts HomeActivity,
        // records the flag and does not finish.
        VizPositionActivity activity = Robolectric.buildActivity(VizPositionActivity.class).setup().get();
        activity.openHomeActivity(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.getBool("VIZ_SELECTION_SHOWN"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterDoneFinishesWithOkOnlyWhenThePositionChanged() {
        // Once the selection has been shown, Done finishes the screen and reports through its
        // result code instead of opening home.
        settings.setBool("VIZ_SELECTION_SHOWN", true);
        settings.setInt("VIZ_POSITION", 1);
        VizPositionActivity same = Robolectric.buildActivity(VizPositionActivity.class).setup().get();
        same.openHomeActivity(null);
        assertTrue(same.isFinishing());
        // The position equals the stored 1, so the result stays canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        VizPositionActivity moved = Robolectric.buildActivity(VizPositionActivity.class).setup().get();
        // A bare view is passed in, and the test expects the selected position then to differ from
        // the stored 1, which turns the result into RESULT_OK.
        moved.selectPositionUnder(new View(moved));
        moved.openHomeActivity(null);
        assertEquals(Activity.RESULT_OK, shadowOf(moved).getResultCode());
        assertNull(shadowOf(moved).getNextStartedActivity());
    }

    @Test
    public void audioSlidersWriteSettingsAndLeavingWithoutDoneRestoresThem() {
        settings.setInt("FRAME_DELAY", 20);
        ActivityController<AudioRateActivity> controller = Robolectric.buildActivity(AudioRateActivity.class).setup();
        AudioRateActivity activity = controller.get();
        SeekBar frame = activity.findViewById(R.id.seekbar_frame_rate);
        SeekBar audio = activity.findViewById(R.id.seekbar_audio_rate);
        SeekBar height = activity.findViewById(R.id.seekbar_height);
        // Initial progress maps from stored values: delay 20 shows as 30, so progress and delay
        // sum to 50; the unset audio rate shows as 80, restored below as 100, so those sum to 180;
        // unset height shows as 0.
        assertEquals(30, frame.getProgress());
        assertEquals(80, audio.getProgress());
        assertEquals(0, height.getProgress());
        drainServiceCalls();

        frame.setProgress(35);
        audio.setProgress(0);
        height.setProgress(25);
        // Each setProgress writes through at once: frame 35 gives 50 - 35 = 15, audio 0 gives 180
        // - 0 = 180, and height 25 gives 1 + 25 / 50 = 1.5.
        assertEquals(15, settings.getInt("FRAME_DELAY"));
        assertEquals(180, settings.getInt("AUDIO_RESPONSE_RATE"));
        assertEquals(1.5f, settings.getFloat("HEIGHT_MULTIPLIER"), 0.001f);
        assertTrue(drainServiceCalls().contains(11));

        // Pausing without Done puts back the values held on entry: the seeded delay 20, 100 for
        // the audio rate and 1.0 for height.
        controller.pause();
        assertEquals(20, settings.getInt("FRAME_DELAY"));
        assertEquals(100, settings.getInt("AUDIO_RESPONSE_RATE"));
        assertEquals(1.0f, settings.getFloat("HEIGHT_MULTIPLIER"), 0.001f);
    }

    @Test
    public void audioDoneKeepsTheEditsAndResetsGoBackToDefaults() {
        // A stored 1.8, which is progress 40 by 1 + 40 / 50, gives resetHeight something to undo.
        settings.setFloat("HEIGHT_MULTIPLIER", 1.8f);
        ActivityController<AudioRateActivity> controller = Robolectric.buildActivity(AudioRateActivity.class).setup();
        AudioRateActivity activity = controller.get();
        ((SeekBar) activity.findViewById(R.id.seekbar_audio_rate)).setProgress(130);
        // resetHeight moves the height slider to 0, which is multiplier 1.0.
        activity.resetHeight(null);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar_height)).getProgress());
        // After Done, pause keeps the edits: audio progress 130 stays saved as 180 - 130 = 50
        // instead of being restored.
        activity.setDoneClicked(null);
        controller.pause();
        assertTrue(activity.isFinishing());
        assertEquals(50, settings.getInt("AUDIO_RESPONSE_RATE"));
        assertEquals(1.0f, settings.getFloat("HEIGHT_MULTIPLIER"), 0.001f);
    }

    @Test
    public void filterStoresThePickedShapeAndReturnsResultSixOnlyOnChange() {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // The pager's current item and title are only settled after the main looper runs.
        idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.pager_title);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(app.getString(R.string.all), title.getText().toString());

        // Page 2 shows the second shape of the list (page 0 is "All").
        int shapeId = RendererProp.SHAPE_PROP_LIST.get(1).getShapeId();
        // Page n maps to SHAPE_PROP_LIST index n - 1, so page 2 is index 1; false switches pages
        // without a smooth scroll.
        pager.setCurrentItem(2, false);
        idle();
        activity.applyFilter(null);
        // The shape id is stored as a string, and a changed filter returns RESULT_OK with result
        // extra 6.
        assertEquals(String.valueOf(shapeId), settings.getStr("FILTERED_SHAPE_ID"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("result", 0));

        // Re-opened, the stored shape is preselected; applying it unchanged sends no result.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();
        // The stored id is mapped back to page 2 when the screen opens.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        again.applyFilter(null);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // An unchanged apply finishes without setting any result intent.
        assertNull(shadowOf(again).getResultIntent());

        // Clear goes back to "all", which is a change.
        FilterActivity cleared = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();
        cleared.clearFilter(null);
        // Clear stores the literal "all"; the stored id was a shape id before, so this counts as a
        // change and reports 6.
        assertEquals("all", settings.getStr("FILTERED_SHAPE_ID"));
        assertEquals(6, shadowOf(cleared).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void faqShowsItsTextAndFeedbackOpensAMailIntent() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.faq_text)).getText().toString();
        assertTrue(shown.contains("Why does it ask for the microphone?"));
        // The FAQ text is shown with its markup rendered, so no literal bold tag is left in the
        // visible string.
        assertFalse(shown.contains("<b>"));

        // The address is read from Settings when sending, so storing it after setup still takes
        // effect.
        settings.setStr("FEEDBACK_MAIL_ID", "team@example.org");
        activity.sendMailer(null);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto URI targets mail apps; the address goes in EXTRA_EMAIL as an
        // array.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("team@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Feedback"));
    }

    @Test
    public void feedbackWithoutAMailAppShowsTheAddressInAToast() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // which reaches the no-mail-app path.
        shadowOf(app).checkActivities(true);
        activity.sendMailer(null);
        // The toast joins the no-mail message and the resource address with one space;
        // FEEDBACK_MAIL_ID is not set in this test.
        assertEquals(app.getString(R.string.no_mail_app) + " " + app.getString(R.string.feedback_mail_id),
                ShadowToast.getTextOfLatestToast());
    }
}
