package com.ixtevan.muviz.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The local database: the user's creations (the Created tab) and the live design the overlay
 * draws. Layers are stored as JSON.
 *
 * Sync with the server (CreatedFragment): retrieveCreations(LAST_SYNC_TIME) gives every row changed
 * since the last sync, deletions included (markDeleted keeps the row, flagged and with a new
 * time); once the server has them, deleteSyncedCreations drops every row changed up to
 * LAST_SYNC_TIME and addCreations stores the server's list in their place.
 *
 * Each call opens the database and closes it again, so the many short-lived instances the screens
 * and the service create leave no connection open.
 */
public class DatabaseUtil extends SQLiteOpenHelper {

    private static final String TAG = DatabaseUtil.class.getName();

    private static final String DB_NAME = "muviz.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_CREATIONS = "creations";
    private static final String COL_ID = "_id";
    private static final String COL_CREATION_ID = "creation_id";
    private static final String COL_UPDATED_TIME = "updated_time";
    private static final String COL_DELETED = "deleted";
    private static final String COL_RENDER_DATA = "render_data";

    private static final String TABLE_LIVE = "live_data";
    // the live design is one row with this id
    private static final long LIVE_ROW_ID = 1;

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Context ctx;

    public DatabaseUtil(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.ctx = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CREATIONS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_CREATION_ID + " TEXT UNIQUE, "
                + COL_UPDATED_TIME + " INTEGER NOT NULL DEFAULT 0, "
                + COL_DELETED + " INTEGER NOT NULL DEFAULT 0, "
                + COL_RENDER_DATA + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LIVE + " ("
                + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_RENDER_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new creation; its new row id is set as the bean's local id. */
    public synchronized boolean addCreation(CreationBean bean) {
        ContentValues values = toValues(bean);
        if (values == null) return false;
        try {
            long id = getWritableDatabase().insert(TABLE_CREATIONS, null, values);
            if (id == -1) return false;
            bean.setLocalId(id);
            return true;
        } finally {
            close();
        }
    }

    /**
     * Stores creations from the server. One with the creation id of a stored row replaces that
     * row, so a creation is never stored twice.
     */
    public synchronized boolean addCreations(List<CreationBean> beans) {
        if (beans == null) return true;
        boolean ok = true;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (CreationBean bean : beans) {
                    ContentValues values = toValues(bean);
                    if (values == null
                            || db.insertWithOnConflict(TABLE_CREATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                        ok = false;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            close();
        }
        return ok;
    }

    /** Saves new layers and time for the creation with the bean's local id; false if none. */
    public synchronized boolean updateCreation(CreationBean bean) {
        String json = toJson(bean.getRenderData());
        if (json == null) return false;
        ContentValues values = new ContentValues();
        values.put(COL_RENDER_DATA, json);
        values.put(COL_UPDATED_TIME, bean.getUpdatedTime());
        return update(values, bean.getLocalId());
    }

    /**
     * Hides a creation from the list. The row stays, flagged and with the current time, until a
     * sync has told the server.
     */
    public synchronized boolean markDeleted(long localId) {
        ContentValues values = new ContentValues();
        values.put(COL_DELETED, 1);
        values.put(COL_UPDATED_TIME, System.currentTimeMillis());
        return update(values, localId);
    }

    /** Every creation changed after the given time, deleted ones included, oldest first. */
    public synchronized List<CreationBean> retrieveCreations(long since) {
        return query(COL_UPDATED_TIME + " > ?", new String[]{String.valueOf(since)},
                COL_UPDATED_TIME + " ASC");
    }

    /** The Created tab's list: creations not deleted, newest first. */
    public synchronized List<CreationBean> getCreations() {
        return query(COL_DELETED + " = ?", new String[]{"0"}, COL_UPDATED_TIME + " DESC, " + COL_ID + " DESC");
    }

    /** Drops the creations the server already has: those changed up to LAST_SYNC_TIME. */
    public synchronized void deleteSyncedCreations() {
        long lastSync = new Settings(ctx).getLong("LAST_SYNC_TIME");
        try {
            getWritableDatabase().delete(TABLE_CREATIONS, COL_UPDATED_TIME + " <= ?",
                    new String[]{String.valueOf(lastSync)});
        } finally {
            close();
        }
    }

    /** Stores the layers the overlay draws ("go live"). */
    public synchronized boolean setLiveData(List<RendererBean> renderData) {
        String json = toJson(renderData);
        if (json == null) return false;
        ContentValues values = new ContentValues();
        values.put(COL_ID, LIVE_ROW_ID);
        values.put(COL_RENDER_DATA, json);
        try {
            return getWritableDatabase().insertWithOnConflict(TABLE_LIVE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } finally {
            close();
        }
    }

    /** The live design; one default layer when none was applied yet. */
    public synchronized DesignData getLiveData() {
        List<RendererBean> renderData = null;
        try {
            Cursor cursor = getReadableDatabase().query(TABLE_LIVE, new String[]{COL_RENDER_DATA},
                    COL_ID + " = ?", new String[]{String.valueOf(LIVE_ROW_ID)}, null, null, null);
            try {
                if (cursor.moveToFirst()) renderData = fromJson(cursor.getString(0));
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
        if (renderData == null || renderData.isEmpty()) {
            renderData = new ArrayList<>();
            renderData.add(new RendererBean(RendererProp.DEFAULT_SHAPE_ID));
        }
        DesignData design = new DesignData();
        design.setRenderData(renderData);
        return design;
    }

    private boolean update(ContentValues values, long localId) {
        try {
            return getWritableDatabase().update(TABLE_CREATIONS, values, COL_ID + " = ?",
                    new String[]{String.valueOf(localId)}) > 0;
        } finally {
            close();
        }
    }

    private List<CreationBean> query(String selection, String[] args, String orderBy) {
        List<CreationBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CREATIONS,
                new String[]{COL_ID, COL_CREATION_ID, COL_UPDATED_TIME, COL_DELETED, COL_RENDER_DATA},
                selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                CreationBean bean = new CreationBean();
                bean.setLocalId(cursor.getLong(0));
                bean.setCreationId(cursor.getString(1));
                bean.setUpdatedTime(cursor.getLong(2));
                bean.setDeleted(cursor.getInt(3) != 0);
                List<RendererBean> renderData = fromJson(cursor.getString(4));
                bean.setRenderData(renderData != null ? renderData : new ArrayList<RendererBean>());
                list.add(bean);
            }
        } finally {
            cursor.close();
            close();
        }
        return list;
    }

    private ContentValues toValues(CreationBean bean) {
        String json = toJson(bean.getRenderData());
        if (json == null) return null;
        // a new creation gets the id that names it on the server and on other devices
        if (bean.getCreationId() == null) bean.setCreationId(UUID.randomUUID().toString());
        ContentValues values = new ContentValues();
        values.put(COL_CREATION_ID, bean.getCreationId());
        values.put(COL_UPDATED_TIME, bean.getUpdatedTime());
        values.put(COL_DELETED, bean.isDeleted() ? 1 : 0);
        values.put(COL_RENDER_DATA, json);
        return values;
    }

    private static String toJson(List<RendererBean> renderData) {
        try {
            return MAPPER.writeValueAsString(renderData != null ? renderData : new ArrayList<RendererBean>());
        } catch (Exception e) {
            Log.e(TAG, "Cannot write layers", e);
            return null;
        }
    }

    private static List<RendererBean> fromJson(String json) {
        if (json == null) return null;
        try {
            return MAPPER.readValue(json, new TypeReference<List<RendererBean>>() {});
        } catch (Exception e) {
            Log.e(TAG, "Cannot read layers", e);
            return null;
        }
    }
}
