/*
 * End-to-end Robolectric tests for the design preview and the screens it opens: share, tag, user,
 * go-pro, go-live and the editor. Each test starts a local BackendServer on an open port, points
 * API_BASE_URL at it and then builds the API service, so designs and loves are seeded over real
 * HTTP. Those calls answer off the main thread, so body and waitFor loop between idling the main
 * looper and sleeping until a condition holds or ten seconds pass. Sharing as a user leaves that
 * user in USER_ID, so tests set the viewer's id again before opening a screen.
 */
package com.ixtevan.muviz.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.FeedId;
import com.ixtevan.muviz.dataholder.UsageData;
import com.ixtevan.muviz.service.AppService;
import com.ixtevan.muviz.stub.BackendServer;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class VizPreviewActivityTest {

    private Application app;
    private Settings settings;
    private BackendServer server;
    private ApiUtil.Service service;
    /** The local id of the creation made last by localCreation. */
    private String localKey;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions and overlay access are granted up front, so no screen in these tests meets a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        settings = new Settings(app);
        settings.setBool("INTRO_SHOWN", true);
        settings.setBool("VIZ_SELECTION_SHOWN", true);
        // Port 0 lets the server pick an open port, which is read back into the base URL.
        server = BackendServer.start(0);
        settings.setStr("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
        // Fetched only after API_BASE_URL points at this test's server.
        service = ApiUtil.getInstance(app).getService();
    }

    @After
    public void tearDown() {
        // A test that restarts the server assigns the new one to server, so the running instance
        // is the one stopped here.
        server.stop();
    }

    /**
     * Each round advances the main looper by 20 ms of shadow time and sleeps 5 ms of real time.
     * This lets network threads deliver answers and delayed main tasks run. The test fails with
     * "timed out" after 10 s of wall time.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Enqueues the call and waits until onSuccess stores the body; a call that never reaches
     * onSuccess ends in the timeout failure. The list is a holder the callback can fill from
     * inside the anonymous class.
     */
    private static <T> T body(Call<T> call) {
        List<T> result = new ArrayList<>();
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(Response<T> response) {
                result.add(response.body());
            }
        });
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * One RendererBean per shape id, in the given order; tests compare these lists with equals,
     * such as layers(1, 23) against the render data read back.
     */
    private static List<RendererBean> layers(int... shapes) {
        List<RendererBean> list = new ArrayList<>();
        for (int shape : shapes) list.add(new RendererBean(shape));
        return list;
    }

    /** Shares a design as the given user, who then stays the signed-in one. */
    private DesignData share(String userId, List<String> tags, boolean pro, int... shapes) {
        settings.setStr("USER_ID", userId);
        DesignData design = new DesignData();
        // The name is "by " plus the user id, the prefix rowNames filters on.
        design.setName("by " + userId);
        design.setTags(tags);
        design.setPro(pro);
        design.setRenderData(layers(shapes));
        // Returns the design as the server answers it, carrying the id the tests read with
        // getDesignId.
        return body(service.shareDesign(design));
    }

    private VizPreviewActivity open(DesignData design, String updateKey) {
        Intent intent = new Intent(app, VizPreviewActivity.class).putExtra("wrapperObj", design);
        // updateKey is added only for local creations, which pass the id kept in localKey.
        if (updateKey != null) intent.putExtra("updateKey", updateKey);
        return Robolectric.buildActivity(VizPreviewActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The usernames shown by the loaded rows of a feed list. */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.username);
            // Only rows whose username starts with "by " count, which skips the footer and any row
            // without a design name.
            if (name != null && name.getText().toString().startsWith("by ")) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> waitForRows(RecyclerView list, int count) {
        waitFor(() -> {
            // Each round measures and lays out the list at 1080 by 4000 so the RecyclerView
            // creates children for items that have arrived; without layout it has no children to
            // read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // Waits for exactly count rows, so extra rows also keep it waiting until the timeout.
            return rowNames(list).size() == count;
        });
        return rowNames(list);
    }

    private static void clickRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.username);
            // Only rows laid out now are searched; a name not on screen fails the test.
            if (label != null && name.equals(label.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A stored local creation, as the Created tab hands it to the preview. */
    private DesignData localCreation(int... shapes) {
        CreationBean bean = new CreationBean();
        bean.setUpdatedTime(System.currentTimeMillis());
        bean.setRenderData(layers(shapes));
        // The bean is saved first, and its local id is read afterwards into localKey for the
        // updateKey extra.
        assertTrue(new DatabaseUtil(app).addCreation(bean));
        localKey = String.valueOf(bean.getLocalId());
        // The design handed on has render data only: no name, id or tags.
        DesignData design = new DesignData();
        design.setRenderData(bean.getRenderData());
        return design;
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void localCreationIsDeletedOnlyAfterConfirmation() {
        VizPreviewActivity preview = open(localCreation(1), localKey);
        // Opened with a local key, the preview hides the love button.
        assertEquals(View.GONE, preview.findViewById(R.id.favourite_item).getVisibility());
        View delete = preview.findViewById(R.id.delete_item);
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the negative button posted before the database is checked.
        shadowOf(getMainLooper()).idle();
        // Cancelling keeps the creation stored and the preview open.
        assertEquals(1, new DatabaseUtil(app).getCreations().size());
        assertFalse(preview.isFinishing());

        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(new DatabaseUtil(app).getCreations().isEmpty());
        // Confirming deletes the row, sets CREATION_TOUCHED and finishes the preview.
        assertTrue(settings.getBool("CREATION_TOUCHED"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void submittedCreationIsInTheUsersSharedFeed() {
        settings.setStr("USER_ID", "me");
        settings.setStr("USER_NAME", "by me");
        // A stored id, name and sign-in type 1 let submit go to the share screen; without them it
        // shows the sign-in dialog, as submitWhenSignedOutOffersSignIn checks.
        settings.setInt("SIGN_IN_TYPE", 1);
        // A purchased sharer: the shared design is still marked pro for the others.
        settings.setBool("IS_PURCHASED", true);
        VizPreviewActivity preview = open(localCreation(1, 23), localKey);
        preview.findViewById(R.id.submit_item).performClick();
        // The share screen is started for a result, and its intent is reused to build the real
        // VizShareActivity.
        Intent shareIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(VizShareActivity.class.getName(), startedClass(shareIntent));

        VizShareActivity share = Robolectric.buildActivity(VizShareActivity.class, shareIntent)
                .setup().get();
        ((EditText) share.findViewById(R.id.tags_input)).setText("#Neon, bass neon");
        // The tags "#Neon, bass neon" come back as [neon, bass]: lowercased, without the hash or
        // separators, the repeated neon kept once and first-seen order kept.
        share.findViewById(R.id.submit_btn).performClick();
        // Submitting is asynchronous, so the test waits for the share screen to finish.
        waitFor(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // The shared feed of "me" holds exactly the new entry, whose key fetches the full design.
        List<FeedId> feed = body(service.getSharedFeed("me", 1));
        assertEquals(1, feed.size());
        DesignData shared = body(service.getDesign(feed.get(0).getKey()));
        assertEquals("by me", shared.getName());
        assertEquals(Arrays.asList("neon", "bass"), shared.getTags());
        assertEquals(layers(1, 23), shared.getRenderData());

        settings.setBool("IS_PURCHASED", false);
        // Viewed by another user without a purchase, the shared design shows the pro label and
        // go-live leads to GoPro.
        settings.setStr("USER_ID", "other");
        VizPreviewActivity other = open(shared, null);
        assertEquals(View.VISIBLE, other.findViewById(R.id.pro_label).getVisibility());
        other.findViewById(R.id.go_live_item).performClick();
        assertEquals(GoProActivity.class.getName(),
                startedClass(shadowOf(other).getNextStartedActivityForResult().intent));
    }

    @Test
    public void failedSubmitKeepsTheShareScreenOpen() {
        settings.setStr("USER_ID", "me");
        Intent intent = new Intent(app, VizShareActivity.class)
                .putExtra("wrapperObj", localCreation(1)).putExtra("updateKey", localKey);
        VizShareActivity share = Robolectric.buildActivity(VizShareActivity.class, intent)
                .setup().get();
        // Stopping the server before submit makes the request fail.
        server.stop();
        View submit = share.findViewById(R.id.submit_btn);
        submit.performClick();
        // Submit is disabled while the request runs and enabled again when it fails, with the
        // progress view hidden and the screen left open.
        assertFalse(submit.isEnabled());
        waitFor(submit::isEnabled);
        assertFalse(share.isFinishing());
        assertEquals(View.GONE, share.findViewById(R.id.share_progress).getVisibility());
    }

    @Test
    public void submitWhenSignedOutOffersSignIn() {
        // No USER_ID is set here, so submit shows the sign-in dialog instead of starting the share
        // screen.
        VizPreviewActivity preview = open(localCreation(1), localKey);
        preview.findViewById(R.id.submit_item).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        // Accepting finishes the preview with result extra 4.
        assertEquals(4, shadowOf(preview).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void feedDesignShowsNameTagsAndLovesThenLovesAndUnloves() {
        DesignData design = share("u1", Arrays.asList("neon", "bass"), false, 1);
        String id = design.getDesignId();
        settings.setStr("USER_ID", "u2");
        // u1 shares, u2 loves, and USER_ID is then set to "me", who has not loved the design; the
        // count starts at 1.
        body(service.love(id, new UsageData(app)));
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(body(service.getDesign(id)), null);
        assertEquals("by u1", text(preview, R.id.username_label));
        ViewGroup tags = preview.findViewById(R.id.tags_container);
        assertEquals(2, tags.getChildCount());
        assertEquals("#neon", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("#bass", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("1", text(preview, R.id.favourite_count));

        View love = preview.findViewById(R.id.favourite_item);
        // The button stays disabled until the viewer's love status has loaded.
        waitFor(love::isEnabled);
        love.performClick();
        // Each click changes the server state, and the wait lasts until the count changes and the
        // button is enabled again; isLoved confirms it from the server.
        waitFor(() -> "2".equals(text(preview, R.id.favourite_count)) && love.isEnabled());
        assertTrue(body(service.isLoved(id)));
        love.performClick();
        waitFor(() -> "1".equals(text(preview, R.id.favourite_count)) && love.isEnabled());
        assertFalse(body(service.isLoved(id)));
    }

    @Test
    public void failedLoveStatusLeavesTheButtonToFetchItAgain() throws Exception {
        DesignData design = share("u1", Arrays.asList("neon"), false, 1);
        int port = server.getPort();
        // The server is down when the preview opens, so the love-status request fails, yet the
        // button still becomes enabled.
        server.stop();
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(design, null);
        View love = preview.findViewById(R.id.favourite_item);
        waitFor(love::isEnabled);

        // Restarted on the same port so the stored base URL still reaches it; it starts empty, so
        // the design is shared again.
        server = BackendServer.start(port);
        share("u1", Arrays.asList("neon"), false, 1); // the same design id on the new server
        settings.setStr("USER_ID", "me");
        love.performClick();
        // The click still ends with the design loved: count 1 and isLoved true on the server.
        waitFor(() -> "1".equals(text(preview, R.id.favourite_count)) && love.isEnabled());
        assertTrue(body(service.isLoved(design.getDesignId())));
    }

    @Test
    public void similarDesignOpensInPlaceAndBackReturns() {
        DesignData first = share("u1", new ArrayList<>(), false, 1);
        share("u2", Arrays.asList("glow"), false, 1, 2);
        // first has no tags and layer 1; u2 shares layers 1 and 2 tagged glow, and u3 layer 3;
        // only u2's row is expected as similar.
        share("u3", Arrays.asList("glow"), false, 3);
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(first, null);
        assertEquals(View.GONE, preview.findViewById(R.id.tags_container).getVisibility());
        RecyclerView similar = preview.findViewById(R.id.similar_lv);
        assertEquals(Arrays.asList("by u2"), waitForRows(similar, 1));

        // The click replaces the shown design inside this activity, so the labels below come from
        // u2's design.
        clickRow(similar, "by u2");
        assertEquals("by u2", text(preview, R.id.username_label));
        // The tags of the opened design show although the first design had none.
        ViewGroup tags = preview.findViewById(R.id.tags_container);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals("#glow", ((TextView) tags.getChildAt(0)).getText().toString());

        // Back returns to the previous design, and onKeyUp reports it handled, so the activity
        // stays open.
        assertTrue(preview.onKeyUp(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("by u1", text(preview, R.id.username_label));
        assertFalse(preview.isFinishing());
    }

    @Test
    public void similarRowReboundBeforeItsAnswersShowsOnlyTheNewDesign() {
        DesignData first = share("u1", new ArrayList<>(), false, 1);
        share("u2", new ArrayList<>(), false, 1);
        share("u3", new ArrayList<>(), false, 1);
        settings.setStr("USER_ID", "me");
        RecyclerView similar = open(first, null).findViewById(R.id.similar_lv);
        // All three designs share layer 1; the list shows the two others, newest first.
        assertEquals(Arrays.asList("by u3", "by u2"), waitForRows(similar, 2));
        HomeFlowTest.lateAnswersSkipReboundRow(similar, server, "by u2");
    }

    @Test
    public void tagAndUserScreensListDesignsFromTheServer() {
        DesignData first = share("u1", Arrays.asList("neon"), false, 1);
        share("u1", Arrays.asList("bass"), false, 2);
        share("u2", Arrays.asList("neon"), false, 3);
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(first, null);

        ((ViewGroup) preview.findViewById(R.id.tags_container)).getChildAt(0).performClick();
        // Tapping the first tag starts TagActivity, and its intent builds that screen.
        Intent tagIntent = shadowOf(preview).getNextStartedActivity();
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, tagIntent).setup().get();
        assertEquals("#neon", text(tag, R.id.action_bar_title));
        // The neon tag lists u2's and u1's neon designs, newest first; u1's bass design is left
        // out.
        assertEquals(Arrays.asList("by u2", "by u1"),
                waitForRows(tag.findViewById(R.id.viz_list_view), 2));
        assertEquals(View.VISIBLE, tag.findViewById(R.id.viz_list_view).getVisibility());

        // Tapping the user row opens UserActivity for u1, which lists both of u1's designs.
        preview.findViewById(R.id.username_layout).performClick();
        Intent userIntent = shadowOf(preview).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, userIntent).setup().get();
        assertEquals("by u1", text(user, R.id.action_bar_title));
        assertEquals(Arrays.asList("by u1", "by u1"),
                waitForRows(user.findViewById(R.id.viz_list_view), 2));

        // Past a page, both screens open on their newest row.
        DesignData newest = null;
        // Ten more neon designs from u3 push both lists past one page; newest ends as the last of
        // them.
        for (int i = 0; i < 10; i++) newest = share("u3", Arrays.asList("neon"), false, 4);
        // The tag screen is rebuilt from the same intent, and the user screen is opened for u3's
        // newest design.
        assertEquals(0, firstShownRow(Robolectric.buildActivity(TagActivity.class, tagIntent).setup().get()));
        assertEquals(0, firstShownRow(Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra("wrapperObj", newest)).setup().get()));
    }

    @Test
    public void userScreenWithoutAUserShowsTheEmptyState() {
        // Built with no extras, the user screen has no user and shows the no-shared layout.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, user.findViewById(R.id.no_shared_layout).getVisibility());
    }

    /** The first row on screen once a feed screen has its first page (10 rows and the footer). */
    private static int firstShownRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.viz_list_view);
        // Waits for 11 items, the ten-row page plus footer, then runs 100 ms of posted main tasks
        // so any scroll takes effect before the first visible position is read.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void goLiveOnFreeDesignStoresItStartsTheServiceAndShowsSuccess() {
        // A free design with layers 1 and 2.
        DesignData design = share("u1", Arrays.asList("neon"), false, 1, 2);
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(design, null);
        preview.findViewById(R.id.go_live_item).performClick();
        // Go-live finishes asynchronously, so the test waits until an activity has been started.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(GoLiveSuccessActivity.class.getName(),
                startedClass(shadowOf(preview).getNextStartedActivity()));
        // The design's layers are stored as the live data, SHOW_VIZ is set and AppService is
        // started.
        assertEquals(layers(1, 2), new DatabaseUtil(app).getLiveData().getRenderData());
        assertTrue(settings.getBool("SHOW_VIZ"));
        assertEquals(AppService.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void goLiveOnProDesignOpensGoPro() {
        // A pro design with layer 23.
        DesignData design = share("u1", Arrays.asList("neon"), true, 23);
        settings.setStr("USER_ID", "me");
        VizPreviewActivity preview = open(design, null);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pro_label).getVisibility());
        preview.findViewById(R.id.go_live_item).performClick();
        assertEquals(GoProActivity.class.getName(),
                startedClass(shadowOf(preview).getNextStartedActivityForResult().intent));
        // The go-pro path leaves SHOW_VIZ unset.
        assertFalse(settings.getBool("SHOW_VIZ"));
    }

    @Test
    public void customizeReturnsTheEditedDesign() {
        VizPreviewActivity preview = open(localCreation(1), localKey);
        // The local creation with layer 1 is not pro, so no label shows before editing.
        assertEquals(View.GONE, preview.findViewById(R.id.pro_label).getVisibility());
        preview.findViewById(R.id.customize_item).performClick();
        Intent editIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(EditVizActivity.class.getName(), startedClass(editIntent));
        // The editor receives the same local key the preview was opened with.
        assertEquals(localKey, editIntent.getStringExtra("updateKey"));

        // The editor answers as EditVizActivity.saveRenderer does: here a pro layer was added.
        DesignData edited = (DesignData) editIntent.getSerializableExtra("wrapperObj");
        edited.getRenderData().add(new RendererBean(23));
        edited.setPro(true);
        // The edit is delivered as a RESULT_OK answer with saveStatus true and isAddition false.
        shadowOf(preview).receiveResult(editIntent, Activity.RESULT_OK, new Intent()
                .putExtra("wrapperObj", edited).putExtra("saveStatus", true)
                .putExtra("isAddition", false));
        assertFalse(preview.isFinishing());
        // The preview stays open and takes the edited design: the pro label now shows and go-live
        // leads to GoPro.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pro_label).getVisibility());
        preview.findViewById(R.id.go_live_item).performClick();
        assertEquals(GoProActivity.class.getName(),
                startedClass(shadowOf(preview).getNextStartedActivityForResult().intent));
    }
}
