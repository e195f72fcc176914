/*
 * Robolectric tests for DatabaseUtil's store of saved creations and of the live design. Rows are
 * saved directly with addCreation or through EditVizActivity's save button, then updated by local
 * id, soft-deleted, and read back newest first or after a sync time. After a sync, the rows
 * already synced are swapped for the server's list. layers() builds a two-layer design whose
 * nested glow, rotation, gradient, shadow and width values are all non-default, so each round trip
 * tests every field through RendererBean.equals. Several checks read through a new DatabaseUtil,
 * which shows the data came from storage.
 */
package com.ixtevan.muviz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ixtevan.muviz.activity.EditVizActivity;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    private Context ctx;
    private DatabaseUtil db;

    @Before
    public void setUp() {
        // The size checks in each test assume an empty store at the start, which Robolectric's
        // fresh application per test provides.
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseUtil(ctx);
    }

    /**
     * Returns a new mutable list each time, so a test can change one copy and still compare it
     * against an untouched one. The negative rotation speed and the nested settings check that
     * signs and sub-objects survive storage.
     */
    private static List<RendererBean> layers() {
        RendererBean a = new RendererBean(RendererProp.SHAPE_STACKED_CIRCLE_ID);
        a.setColor(0xFF00BBAB);
        a.getGlow().setEnabled(true);
        a.getGlow().setColor(0xFFFF1782);
        a.getRotation().setRotate(true);
        a.getRotation().setRotationSpeed(-1.5f);
        a.getGradient().setEnabled(true);
        a.getGradient().setEndColor(0xFF123456);
        RendererBean b = new RendererBean(RendererProp.SHAPE_BAR_ID);
        b.getShadow().setEnabled(true);
        b.getShadow().setDistance(6);
        b.getBarWidth().setWidth(12);
        b.setSpacing(9);
        b.setHeight(14);
        b.setTransparency(40);
        return new ArrayList<>(Arrays.asList(a, b));
    }

    // As EditVizActivity.saveRenderer adds a new creation
    private CreationBean save(List<RendererBean> renderData, long time) {
        CreationBean bean = new CreationBean();
        // The updated time decides both the list order and which rows retrieveCreations returns.
        bean.setUpdatedTime(time);
        bean.setRenderData(renderData);
        assertTrue(db.addCreation(bean));
        return bean;
    }

    // Opens the editor on a design (and a creation's updateKey) and presses save
    private void saveInEditor(List<RendererBean> renderData, String updateKey) {
        DesignData design = new DesignData();
        design.setRenderData(renderData);
        // The editor reads the design from "wrapperObj". An "updateKey" holding a creation's local
        // id as text makes it update that row, and without one it adds a new creation.
        Intent intent = new Intent(ctx, EditVizActivity.class).putExtra("wrapperObj", design);
        if (updateKey != null) intent.putExtra("updateKey", updateKey);
        // setup() takes the activity through create, start and resume, so it has read its extras
        // before saveRenderer runs.
        ActivityController<EditVizActivity> controller = Robolectric.buildActivity(EditVizActivity.class, intent).setup();
        controller.get().saveRenderer(null);
        // Saving sets CREATION_TOUCHED, which the test uses as proof that the save path ran.
        assertTrue(new Settings(ctx).getBool("CREATION_TOUCHED"));
        controller.destroy();
    }

    @Test
    public void designSavedFromEditorComesBackWithSameLayers() {
        saveInEditor(layers(), null);

        List<CreationBean> list = new DatabaseUtil(ctx).getCreations();
        assertEquals(1, list.size());
        List<RendererBean> back = list.get(0).getRenderData();
        assertEquals(layers(), back);
        // The zero delta demands exactly -1.5, not just a value close to it.
        assertEquals(-1.5f, back.get(0).getRotation().getRotationSpeed(), 0f);
        assertFalse(list.get(0).isDeleted());
    }

    @Test
    public void creationUpdatedInEditorKeepsItsId() {
        save(layers(), 1000);
        CreationBean stored = db.getCreations().get(0);

        List<RendererBean> changed = layers();
        changed.get(1).setShape(RendererProp.SHAPE_SIRI_WAVE_ID);
        // The update goes through the editor with the stored row's local id as the key.
        saveInEditor(changed, String.valueOf(stored.getLocalId()));

        List<CreationBean> list = db.getCreations();
        assertEquals(1, list.size());
        // Both ids stay the same, so the update rewrote the row instead of adding another.
        assertEquals(stored.getLocalId(), list.get(0).getLocalId());
        assertEquals(stored.getCreationId(), list.get(0).getCreationId());
        assertEquals(changed, list.get(0).getRenderData());

        CreationBean missing = new CreationBean();
        missing.setLocalId(stored.getLocalId() + 99);
        // A local id with no row makes updateCreation return false.
        assertFalse(db.updateCreation(missing));
    }

    @Test
    public void deletedCreationLeavesListButIsSentAtNextSync() {
        CreationBean kept = save(layers(), 1000);
        CreationBean gone = save(layers(), 1100);

        assertTrue(db.markDeleted(gone.getLocalId()));
        // markDeleted returns false when no row has that local id.
        assertFalse(db.markDeleted(12345));

        List<CreationBean> list = db.getCreations();
        assertEquals(1, list.size());
        assertEquals(kept.getLocalId(), list.get(0).getLocalId());

        // the deletion is newer than the last sync, so the server hears of it
        List<CreationBean> toSync = db.retrieveCreations(1100);
        // The kept row, unchanged since 1000, is not returned. The deleted row is, with its
        // deleted flag set.
        assertEquals(1, toSync.size());
        assertEquals(gone.getCreationId(), toSync.get(0).getCreationId());
        assertTrue(toSync.get(0).isDeleted());
    }

    @Test
    public void createdListIsNewestFirst() {
        CreationBean old = save(layers(), 1000);
        CreationBean recent = save(layers(), 3000);
        List<CreationBean> list = db.getCreations();
        // Sorted by updated time, largest first: 3000 comes before 1000.
        assertEquals(recent.getLocalId(), list.get(0).getLocalId());
        assertEquals(old.getLocalId(), list.get(1).getLocalId());
    }

    @Test
    public void syncReplacesSyncedRowsWithServerList() {
        CreationBean synced = save(layers(), 1000);
        CreationBean unsynced = save(layers(), 5000);
        // Only the row updated at 5000 is later than 2000.
        assertEquals(1, db.retrieveCreations(2000).size());

        // CreatedFragment after a sync at 2000: drop the synced rows, store the server's list
        new Settings(ctx).setLong("LAST_SYNC_TIME", 2000);
        // With LAST_SYNC_TIME at 2000, the row at 1000 is dropped and the row at 5000 stays.
        db.deleteSyncedCreations();
        assertEquals(Arrays.asList(unsynced.getCreationId()), Arrays.asList(db.getCreations().get(0).getCreationId()));
        assertEquals(1, db.getCreations().size());
        List<CreationBean> fromServer = new ArrayList<>();
        CreationBean copy = new CreationBean();
        copy.setCreationId(synced.getCreationId());
        copy.setUpdatedTime(1000);
        copy.setRenderData(layers());
        fromServer.add(copy);
        CreationBean sameAsUnsynced = new CreationBean();
        sameAsUnsynced.setCreationId(unsynced.getCreationId());
        sameAsUnsynced.setUpdatedTime(5000);
        // A different shape makes the server's copy tell apart from the local row with the same
        // creation id.
        sameAsUnsynced.setRenderData(new ArrayList<>(Arrays.asList(new RendererBean(4))));
        fromServer.add(sameAsUnsynced);
        assertTrue(db.addCreations(fromServer));

        // one row per creation: the server's copy replaced the local row of the same creation
        List<CreationBean> list = db.getCreations();
        assertEquals(2, list.size());
        // The unsynced creation now holds the server's layer and, at 5000, still sorts before the
        // re-added synced one at 1000.
        assertEquals(unsynced.getCreationId(), list.get(0).getCreationId());
        assertEquals(4, list.get(0).getRenderData().get(0).getShape());
        assertEquals(synced.getCreationId(), list.get(1).getCreationId());
    }

    @Test
    public void liveDesignSurvivesNewDatabaseUtil() {
        DesignData none = db.getLiveData();
        // With no live design stored, getLiveData returns one layer of the default shape.
        assertEquals(Arrays.asList(new RendererBean(RendererProp.DEFAULT_SHAPE_ID)), none.getRenderData());

        assertTrue(db.setLiveData(layers()));
        assertEquals(layers(), new DatabaseUtil(ctx).getLiveData().getRenderData());

        List<RendererBean> next = layers().subList(1, 2);
        // A second setLiveData replaces the first; the earlier layers do not remain.
        assertTrue(new DatabaseUtil(ctx).setLiveData(next));
        assertEquals(next, new DatabaseUtil(ctx).getLiveData().getRenderData());
    }

    @Test
    public void editorResetCopyDetectsChangesButNotSelection() {
        RendererBean layer = layers().get(0);
        RendererBean resetCopy = layer.clone();
        layer.setSelected(true);
        // Equality and clone ignore the selection flag, so selecting a layer in the editor does
        // not count as a change.
        assertEquals(resetCopy, layer);

        layer.getGradient().setStartColor(0xFF000001);
        assertNotEquals(resetCopy, layer);
        // The clone holds its own gradient, so changing the original's start color leaves the
        // reset copy at the default.
        assertEquals(RendererProp.DEFAULT_GRADIENT_START_COLOR, resetCopy.getGradient().getStartColor());
    }
}
