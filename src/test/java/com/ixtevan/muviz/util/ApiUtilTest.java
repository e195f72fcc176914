/*
 * Runs ApiUtil's Retrofit service against a local BackendServer on a free port, switching the
 * signed-in user between calls by writing USER_ID to Settings. Calls are enqueued and finished by
 * polling: waitFor idles the main looper so callbacks posted there can run, until a result arrives
 * or 10 s pass. run keeps either the Response or the failure message id, body demands a Response,
 * and keys turns a feed page into design keys. TagAdapter is driven the same way, through its load
 * callbacks.
 */
package com.ixtevan.muviz.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.TagAdapter;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.FeedId;
import com.ixtevan.muviz.dataholder.UsageData;
import com.ixtevan.muviz.stub.BackendServer;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    private Context ctx;
    private Settings settings;
    private BackendServer server;
    private ApiUtil.Service service;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        settings = new Settings(ctx);
        server = BackendServer.start(0);
        settings.setStr("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
        // Fetched after API_BASE_URL points at the server, so requests go there.
        service = ApiUtil.getInstance(ctx).getService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 10 ms; an interrupt or 10 s without the condition fails the test.
     */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The call's Response on success, or the message id given to onFailure. */
    private static <T> Object run(Call<T> call) {
        // A one-element array lets the anonymous callback store its result; null means pending, so
        // waitFor stops at the first callback of either kind.
        Object[] result = new Object[1];
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(Response<T> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(int stringResId) {
                // The message id is boxed to an Integer, which failure tests compare with R.string
                // ids.
                result[0] = stringResId;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T body(Call<T> call) {
        Object result = run(call);
        // Shows the failure's message id in the assertion text.
        assertTrue("failed: " + result, result instanceof Response);
        return ((Response<T>) result).body();
    }

    private static List<String> keys(Call<List<FeedId>> call) {
        List<String> keys = new ArrayList<>();
        for (FeedId id : body(call)) keys.add(id.getKey());
        return keys;
    }

    private void setUser(String userId) {
        // Later calls act as this user, which the love and conversion tests rely on.
        settings.setStr("USER_ID", userId);
    }

    private DesignData share(String userId, String tag, int... shapes) {
        setUser(userId);
        DesignData design = new DesignData();
        design.setName("by " + userId);
        design.setTags(Collections.singletonList(tag));
        design.setRenderData(new ArrayList<>());
        // One RendererBean per shape, in order, so share with shapes 3 and 5 reads back 5 at index
        // 1.
        for (int shape : shapes) design.getRenderData().add(new RendererBean(shape));
        return body(service.shareDesign(design));
    }

    /** The first page as TagAdapter loads it: its size, or the message id of its failure. */
    private int[] tagAdapterFirstPage(String tag) {
        // Size starts at -1 because 0 is a valid size for an empty page; the message id stays 0
        // until onIssue sets one.
        int[] loaded = {-1, 0};
        // The adapter starts its first load when constructed; nothing else triggers it.
        new TagAdapter(ctx, tag) {
            @Override
            public void onInitLoadCompleted(int size) {
                loaded[0] = size;
            }

            @Override
            public void onIssue(int errorResId) {
                loaded[1] = errorResId;
            }

            @Override
            public void populateViewHolder(FeedViewHolder vHolder, DesignData designData, int position) {
            }
        };
        waitFor(() -> loaded[0] >= 0 || loaded[1] != 0);
        return loaded;
    }

    @Test
    public void sharedDesignShowsInTagSharedAndSimilarFeeds() {
        String a = share("u1", "bass", 3, 5).getDesignId();
        String b = share("u2", "chill", 5).getDesignId();
        String c = share("u2", "bass", 7).getDesignId();

        DesignData stored = body(service.getDesign(a));
        assertEquals("u1", stored.getUserId());
        assertEquals(Collections.singletonList("bass"), stored.getTags());
        assertEquals(5, stored.getRenderData().get(1).getShape());
        assertTrue(stored.getInAppUrl().endsWith(a));

        // The tag feed lists the newest design first. In the similar feeds, b shares shape 5 with
        // a while c shares only the tag, and only b comes back.
        assertEquals(Arrays.asList(c, a), keys(service.getTagFeed("bass", null, 1)));
        assertEquals(Collections.singletonList(a), keys(service.getSharedFeed("u1", 1)));
        assertEquals(Collections.singletonList(b), keys(service.getSimilarFeed(a, 1)));
        assertEquals(Collections.singletonList(a), keys(service.getSimilarFeed(b, 1)));
        assertEquals(2, tagAdapterFirstPage("bass")[0]);
    }

    @Test
    public void loveIsLovedCountAndLovedFeedAgreeAndUnLoveUndoes() {
        String a = share("u1", "t", 1).getDesignId();
        String b = share("u1", "t", 2).getDesignId();
        setUser("u2");
        body(service.love(a, new UsageData(ctx)));
        body(service.love(b, new UsageData(ctx)));
        assertTrue(body(service.isLoved(a)));
        // The most recently loved design comes first.
        assertEquals(Arrays.asList(b, a), keys(service.getLovedFeed(1)));
        setUser("u3");
        assertFalse(body(service.isLoved(a)));
        body(service.love(a, new UsageData(ctx)));
        // Loves from u2 and u3 make 2, in both the count and the design.
        assertEquals(2L, (long) body(service.getLoveCount(a)));
        assertEquals(2L, body(service.getDesign(a)).getLoves());

        // u3 takes back its love: the count drops to 1 and u3's loved feed empties, while u2's
        // love stays.
        body(service.unLove(a, new UsageData(ctx)));
        assertFalse(body(service.isLoved(a)));
        assertEquals(1L, (long) body(service.getLoveCount(a)));
        assertTrue(keys(service.getLovedFeed(1)).isEmpty());
        setUser("u2");
        assertTrue(body(service.isLoved(a)));
    }

    @Test
    public void pagingEndsWithAnEmptyPage() {
        List<String> shared = new ArrayList<>();
        // PAGE_SIZE + 1 designs. With a PAGE_SIZE of 10, page 1 holds indexes 10 down to 1, page 2
        // only index 0, and page 3 is empty.
        for (int i = 0; i < BackendServer.PAGE_SIZE + 1; i++) {
            shared.add(share("u1", "p", 1).getDesignId());
        }
        List<String> page1 = keys(service.getTagFeed("p", null, 1));
        assertEquals(BackendServer.PAGE_SIZE, page1.size());
        assertEquals(shared.get(BackendServer.PAGE_SIZE), page1.get(0));
        assertEquals(Collections.singletonList(shared.get(0)), keys(service.getSharedFeed("u1", 2)));
        assertTrue(keys(service.getTagFeed("p", null, 3)).isEmpty());
    }

    @Test
    public void convertUserMovesLovesAndCreations() {
        String a = share("u1", "t", 1).getDesignId();
        setUser("old");
        body(service.love(a, new UsageData(ctx)));
        CreationBean kept = creation("c1", false), gone = creation("c2", false);
        assertEquals(2, body(service.syncCreations(Arrays.asList(kept, gone))).size());
        List<CreationBean> synced = body(service.syncCreations(
                Collections.singletonList(creation("c2", true))));
        assertEquals(1, synced.size());
        assertEquals("c1", synced.get(0).getCreationId());

        setUser("new");
        // Run as the new user, the conversion moves the old user's love and creations; the old
        // user then no longer loves a.
        body(service.convertUser("old"));
        assertEquals(Collections.singletonList(a), keys(service.getLovedFeed(1)));
        assertEquals("c1", body(service.getCreations()).get(0).getCreationId());
        body(service.deleteCreations());
        assertTrue(body(service.getCreations()).isEmpty());
        setUser("old");
        assertFalse(body(service.isLoved(a)));
    }

    private static CreationBean creation(String id, boolean deleted) {
        CreationBean bean = new CreationBean();
        bean.setCreationId(id);
        bean.setUpdatedTime(deleted ? 2 : 1);
        bean.setDeleted(deleted);
        bean.setRenderData(Collections.singletonList(new RendererBean(4)));
        return bean;
    }

    @Test
    public void failuresGiveReadableMessages() {
        setUser("u1");
        // An unknown design id gives the server-error message; once the server stops, the adapter
        // and a direct call both give the no-internet message.
        assertEquals(R.string.server_error_msg, run(service.getDesign("missing")));
        server.stop();
        assertEquals(R.string.no_internet_msg, tagAdapterFirstPage("bass")[1]);
        assertEquals(R.string.no_internet_msg, run(service.isLoved("any")));
    }
}
