/*
 * Runs the home screen flows end to end against a BackendServer started on a free local port, with
 * the app's API base URL stored in Settings to point at it. Network answers come back on other
 * threads, so waitFor polls a condition in real time and runs the main looper between checks, up
 * to a 15 s deadline. tab() reaches into the user fragment's inner pager for its Created,
 * Favourites and Shared lists and returns null until those views exist, which lets polling start
 * before they are built. seed() and post() fill the server over plain HTTP, and checkPagesAndRetry
 * stops and restarts the same server to check paging and the footer retry.
 */
package com.ixtevan.muviz.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.FooterViewHolder;
import com.ixtevan.muviz.activity.adapter.HomeViewPagerAdapter;
import com.ixtevan.muviz.activity.fragment.UserFragment;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.stub.BackendServer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private Application app;
    private Settings settings;
    private BackendServer server;
    /**
     * Kept so the server can be restarted on the same port, which means the base URL in Settings
     * stays valid.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = new Settings(app);
        // Port 0 lets the system choose a free port, which getPort then reports.
        server = BackendServer.start(0);
        port = server.getPort();
        settings.setStr("API_BASE_URL", "http://127.0.0.1:" + port + "/");
    }

    @After
    public void tearDown() {
        // server is replaced whenever checkPagesAndRetry restarts it, so this stops whichever
        // instance is current.
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, Duration.ofMillis(20));
    }

    /** Between checks the main looper runs for step (ZERO: what is due now; null: nothing). */
    private static void waitFor(BooleanSupplier done, Duration step) {
        // Polls in wall-clock time because the answers arrive on other threads; if the deadline
        // passes, the assert fails with the message timed out.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // A null step leaves the looper alone, so messages that are posted pile up and can be
            // counted; ZERO runs only the messages that are due now.
            if (step != null) shadowOf(getMainLooper()).idleFor(step);
            try {
                // Gives the network threads time to post their answers between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void grantAccess() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Home for a user who went through the gate before, with the user tab shown. */
    private HomeActivity openHome() {
        settings.setBool("INTRO_SHOWN", true);
        settings.setBool("VIZ_SELECTION_SHOWN", true);
        grantAccess();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The user tab and its inner pager are built asynchronously, so the test waits until the
        // second inner tab has its view.
        waitFor(() -> tab(home, 1) != null && tab(home, 1).getView() != null);
        return home;
    }

    private static View userView(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Position 1 of the home pager holds the user fragment; its inner pager holds the lists.
        return ((HomeViewPagerAdapter) pager.getAdapter()).getFragment(1).getView();
    }

    private static Fragment tab(HomeActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Returns null until the adapters and views exist, so waitFor conditions can call this
        // before the screen is built.
        if (pager.getAdapter() == null) return null;
        Fragment user = ((HomeViewPagerAdapter) pager.getAdapter()).getFragment(1);
        if (user.getView() == null) return null;
        ViewPager userPager = user.getView().findViewById(R.id.viewpager_user);
        return ((HomeViewPagerAdapter) userPager.getAdapter()).getFragment(position);
    }

    private static boolean shown(Fragment tab, int id) {
        return tab.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.viz_list_view);
    }

    private static int tabCount(HomeActivity home) {
        return ((TabLayout) userView(home).findViewById(R.id.tabs_user)).getTabCount();
    }

    private static String rowName(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Footer rows and positions that are not laid out give null, which the conditions that
        // poll it treat as not yet shown.
        if (!(holder instanceof FeedViewHolder)) return null;
        return ((TextView) holder.itemView.findViewById(R.id.username)).getText().toString();
    }

    /**
     * A spare row of the list is bound to its first design and, once that design's answers have
     * come but before they are shown, rebound to the second: the late answers leave the row as it
     * was, and it ends up showing the second design.
     */
    @SuppressWarnings("unchecked")
    static void lateAnswersSkipReboundRow(RecyclerView rv, BackendServer server, String second) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The row is made with the adapter outside the list, so nothing but these two binds ever
        // touches it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(rv, 2);
        TextView name = row.itemView.findViewById(R.id.username);
        TextView count = row.itemView.findViewById(R.id.fav_count);
        String shown = name.getText() + "/" + count.getText();
        ShadowPausedMessageQueue queue = Shadow.extract(getMainLooper().getQueue());
        // Drains the queue first, so the count taken next holds only what the binds add.
        shadowOf(getMainLooper()).idle();
        int queued = queue.internalGetSize();
        // The first bind queues a delayed reset of the row and then, as answers come, the first
        // design and its count.
        adapter.onBindViewHolder(row, 0);
        // The delayed reset of the row, then the first design and its count.
        waitFor(() -> queue.internalGetSize() >= queued + 3, null);
        // The server answers under its lock, so holding it keeps the second design's answers back.
        synchronized (server) {
            // This second bind happens while the first design's answers are queued but not yet
            // run.
            adapter.onBindViewHolder(row, 1);
            shadowOf(getMainLooper()).idle();
            // Running the first design's late answers must leave the row's name and count exactly
            // as they were before either bind.
            assertEquals(shown, name.getText() + "/" + count.getText());
        }
        // ZERO runs only messages that are due, so the delayed resets have not fired when the name
        // switches.
        waitFor(() -> second.equals(name.getText().toString()), Duration.ZERO);
        // Past the time of the delayed resets of both binds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // After both delayed resets have run, the row still shows the second design.
        assertEquals(second, name.getText().toString());
    }

    private void post(String path, String user, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        c.setRequestMethod("POST");
        // The server takes the acting user from the X-User-Id header.
        c.setRequestProperty("X-User-Id", user);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status below 300 counts as success.
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();
    }

    /** 12 designs d1..d12 shared by sharer, each loved by lover when given. */
    private void seed(String sharer, String lover) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 1; i <= 12; i++) {
            DesignData design = new DesignData();
            design.setName("design " + i);
            design.setTags(Collections.singletonList("t"));
            design.setRenderData(new ArrayList<>(Collections.singletonList(new RendererBean(1))));
            post("designs", sharer, mapper.writeValueAsString(design));
            // The love path assumes the server gives the i-th design the id d followed by i.
            if (lover != null) post("designs/d" + i + "/love", lover, "{}");
        }
    }

    /**
     * The first page (10 rows and the footer) is listed, newest first; page 2 fails while the
     * server is down, the footer shows the message, and tapping it after a restart loads page 2.
     */
    private void checkPagesAndRetry(RecyclerView rv, String sharer, String lover) throws Exception {
        // 11 items are 10 design rows and the footer; the newest design is listed first.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11
                && "design 12".equals(rowName(rv, 0)) && "design 11".equals(rowName(rv, 1)));
        lateAnswersSkipReboundRow(rv, server, "design 11");

        // With the server down, the next page request is bound to fail.
        server.stop();
        // Scrolling far past the end brings the footer into view, which asks for page 2.
        rv.scrollBy(0, 100000);
        waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
            return h instanceof FooterViewHolder
                    && ((FooterViewHolder) h).getFooterMsgLayout().getVisibility() == View.VISIBLE;
        });
        // Position 10 is the footer, right after the 10 rows of page 1.
        FooterViewHolder footer = (FooterViewHolder) rv.findViewHolderForAdapterPosition(10);
        assertEquals(app.getString(R.string.no_internet_msg), footer.getMessageView().getText().toString());

        // Reusing the port keeps the base URL in Settings valid; seeding again is done so that
        // page 2 has designs to return.
        server = BackendServer.start(port);
        seed(sharer, lover);
        List<Integer> inserted = new ArrayList<>();
        // Records where rows are inserted, so the assert can check that page 2 goes in before the
        // footer rather than after it.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Tapping the footer message retries the failed page.
        footer.getFooterMsgLayout().performClick();
        // 13 items are 12 rows and the footer, which by then has moved to position 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // Page 2 goes in before the footer.
        assertEquals(Arrays.asList(10, 11), inserted);
    }

    @Test
    public void newUserGoesThroughIntroAndGateToHome() {
        // No flags are set yet, so home sends a new user to the intro.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // The start button records INTRO_SHOWN before it moves on.
        intro.findViewById(R.id.intro_start).performClick();
        assertTrue(settings.getBool("INTRO_SHOWN"));
        assertTrue(intro.isFinishing());
        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, next).setup();
        permission.get().findViewById(R.id.mic_access_btn).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions[0]);
        permission.get().findViewById(R.id.overlay_access_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(permission.get()).getNextStartedActivityForResult().intent.getAction());
        // Only the microphone: still here.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission screen checks the grants again when it resumes; with the microphone alone
        // it stays open.
        permission.pause().resume();
        assertFalse(permission.get().isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        permission.pause().resume();
        // Once the overlay permission is granted as well, the next resume finishes the screen.
        assertTrue(permission.get().isFinishing());
        next = shadowOf(permission.get()).getNextStartedActivity();
        assertEquals(VizPositionActivity.class.getName(), next.getComponent().getClassName());

        VizPositionActivity position = Robolectric.buildActivity(VizPositionActivity.class, next).setup().get();
        // openHomeActivity is the click handler, called here without a view.
        position.openHomeActivity(null);
        next = shadowOf(position).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Now that the intro flags are set, home starts no other screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // An anonymous user id, the user tab with Created and Favourites, both empty.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), settings.getStr("USER_ID"));
        waitFor(() -> tab(home2, 1) != null && tab(home2, 1).getView() != null
                && shown(tab(home2, 0), R.id.no_creations_layout) && shown(tab(home2, 1), R.id.no_favourite_layout));
        // A signed-out user has only two inner tabs, Created and Favourites.
        assertEquals(2, tabCount(home2));
        assertTrue(userView(home2).findViewById(R.id.signed_out_layout).getVisibility() == View.VISIBLE);
        // The menu opens the screens nothing else opens.
        shadowOf(home2).clickMenuItem(R.id.action_filter);
        assertEquals(FilterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createdShowsSavedDesignAndOpensItsPreview() {
        CreationBean creation = new CreationBean();
        creation.setUpdatedTime(System.currentTimeMillis());
        creation.setRenderData(new ArrayList<>(Collections.singletonList(new RendererBean(3))));
        DatabaseUtil db = new DatabaseUtil(app);
        db.addCreation(creation);
        // The local id is read back from the database, because the preview intent must carry it as
        // updateKey.
        long localId = db.getCreations().get(0).getLocalId();

        HomeActivity home = openHome();
        RecyclerView rv = list(tab(home, 0));
        // The Created list loads from the local database asynchronously.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(shown(tab(home, 0), R.id.viz_list_view));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(VizPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // updateKey is the local id as a string, so a save from the preview would update this
        // creation.
        assertEquals(String.valueOf(localId), preview.getStringExtra("updateKey"));
        DesignData design = (DesignData) preview.getSerializableExtra("wrapperObj");
        assertEquals(3, design.getRenderData().get(0).getShape());
    }

    @Test
    public void createdMessageForACollectedTabIsDropped() {
        HomeActivity home = openHome();
        waitFor(() -> shown(tab(home, 0), R.id.no_creations_layout));
        // The handler keeps its fragment through a weak reference, and clearing that reference
        // acts like a collected fragment.
        Handler handler = ReflectionHelpers.getField(tab(home, 0), "feedHandler");
        // as when the tab was destroyed and garbage collected with the message still queued
        ReflectionHelpers.<WeakReference<?>>getField(handler, "fragment").clear();
        // A message with what 1 must be dropped because the fragment is gone, and it must not
        // crash.
        handler.sendEmptyMessage(1);
        shadowOf(getMainLooper()).idle();
        // The tab is not changed by the dropped message.
        assertTrue(shown(tab(home, 0), R.id.no_creations_layout));
    }

    @Test
    public void favouritesListPagesAndRetryAFailedPage() throws Exception {
        // The favourites are tied to the anonymous uid, which is why USER_ID is set to it before
        // seeding.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        settings.setStr("USER_ID", uid);
        // The uid loves all 12 designs, so the Favourites list has a full first page and then a
        // second page.
        seed("artist", uid);

        HomeActivity home = openHome();
        checkPagesAndRetry(list(tab(home, 1)), "artist", uid);
    }

    /** The filter screen, opened from Home's menu, stores the shape id and returns its result. */
    private static void filter(HomeActivity home, Settings settings, String shapeId) {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result, but here only its request is captured and the
        // screen itself is not run.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The filter's choice is written straight to Settings, where home reads it once the result
        // arrives.
        settings.setStr("FILTERED_SHAPE_ID", shapeId);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", 6));
    }

    @Test
    public void designsTabListsSharedDesignsOfTheFilteredShape() throws Exception {
        seed("artist", null);
        DesignData rounded = new DesignData();
        rounded.setName("rounded");
        rounded.setRenderData(new ArrayList<>(Collections.singletonList(new RendererBean(2))));
        post("designs", "artist", new ObjectMapper().writeValueAsString(rounded));

        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.viewpager);
        RecyclerView rv = list(((HomeViewPagerAdapter) pager.getAdapter()).getFragment(0));
        assertEquals(0, pager.getCurrentItem());
        // The extra design posted last is the newest, which is why it comes before design 12; page
        // 1 still shows 10 rows and the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 11
                && "rounded".equals(rowName(rv, 0)) && "design 12".equals(rowName(rv, 1)));
        lateAnswersSkipReboundRow(rv, server, "design 12");
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VizPreviewActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Only the single design posted with RendererBean(2) matches "2", which gives one row and
        // the footer.
        filter(home, settings, "2");
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && "rounded".equals(rowName(rv, 0)));
        // "all" removes the filter and brings back the full first page.
        filter(home, settings, "all");
        waitFor(() -> rv.getAdapter().getItemCount() == 11 && "design 12".equals(rowName(rv, 1)));

        // "Find designs" on the empty Favourites tab shows the designs tab.
        pager.setCurrentItem(1);
        waitFor(() -> shown(tab(home, 1), R.id.no_favourite_layout));
        // Find designs switches the home pager back to the designs tab.
        tab(home, 1).getView().findViewById(R.id.no_favourite_layout_add).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** Signs in as Ada on the stand-in's sign-in screen and hands its answer to home. */
    private static void signIn(HomeActivity home, boolean withPhoto) {
        userView(home).findViewById(R.id.sign_in_button).performClick();
        Intent signInIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The sign-in activity runs from the intent that home started; its text fields and button
        // give an account with the typed name and email.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signInIntent).setup().get();
        ((EditText) hub.findViewById(android.R.id.text1)).setText("Ada");
        ((EditText) hub.findViewById(android.R.id.text2)).setText("ada@example.com");
        hub.findViewById(android.R.id.button1).performClick();
        Intent result = shadowOf(hub).getResultIntent();
        // With the photo extra removed, home must show the profile even though the account has no
        // photo.
        if (!withPhoto) result.removeExtra("standin_photo"); // an account with no profile photo
        shadowOf(home).receiveResult(signInIntent, Activity.RESULT_OK, result);
    }

    @Test
    public void signInWithoutPhotoOrWithoutFirebaseUserShowsTheProfile() {
        HomeActivity home = openHome();
        signIn(home, false);
        // Signing in adds a third tab, Shared.
        waitFor(() -> tabCount(home) == 3);
        assertEquals("Ada", ((TextView) userView(home).findViewById(R.id.profile_name)).getText().toString());

        userView(home).findViewById(R.id.sign_out_button).performClick();
        waitFor(() -> tabCount(home) == 2);
        // With no Firebase user left, the next sign-in must still end with the profile shown and
        // the progress hidden.
        FirebaseAuth.getInstance().signOut(); // as when the anonymous sign-in had failed
        signIn(home, true);
        waitFor(() -> tabCount(home) == 3);
        // The progress cover is hidden once the sign-in has finished.
        assertEquals(View.GONE, home.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void signInShowsProfileAndSharedTab_signOutRemovesIt() throws Exception {
        HomeActivity home = openHome();
        // Saved before sign-in so the assert can check that the Google account replaces the
        // anonymous USER_ID.
        String anonymousId = settings.getStr("USER_ID");
        View user = userView(home);

        signIn(home, true);
        waitFor(() -> tabCount(home) == 3 && tab(home, 2).getView() != null
                && shown(tab(home, 2), R.id.no_shared_layout));
        assertEquals("Ada", ((TextView) user.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) user.findViewById(R.id.profile_email)).getText().toString());
        assertTrue(user.findViewById(R.id.signed_in_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.progress_layout).getVisibility());
        String googleId = settings.getStr("USER_ID");
        assertNotEquals(anonymousId, googleId);
        // SIGN_IN_TYPE is 1 after the Google sign-in; sign-out sets it back to 0.
        assertEquals(1, settings.getInt("SIGN_IN_TYPE"));

        // The user's shares appear when the tabs reload, paged, with the footer retry.
        seed(googleId, null);
        ((UserFragment) ((HomeViewPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager))
                .getAdapter()).getFragment(1)).updateFragmentView();
        // The Shared tab is at inner position 2 and pages the user's 12 shares in the same way as
        // the other lists.
        checkPagesAndRetry(list(tab(home, 2)), googleId, null);

        user.findViewById(R.id.sign_out_button).performClick();
        waitFor(() -> tabCount(home) == 2);
        assertTrue(user.findViewById(R.id.signed_out_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, settings.getInt("SIGN_IN_TYPE"));
        // After sign-out USER_ID moves to a new anonymous uid, the one the assert below matches
        // against the current Firebase user.
        assertNotEquals(googleId, settings.getStr("USER_ID"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), settings.getStr("USER_ID"));
    }
}
