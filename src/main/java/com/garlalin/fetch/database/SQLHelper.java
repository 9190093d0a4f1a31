/*
 * Keeps parsed ads and their tracking URLs in one SQLite database, shared through a single
 * process-wide instance. Parsing writes ad records through parserToDB, and the downloaders add
 * local paths; both go through upsert, which refreshes the created time that getExpiredAds
 * compares against. Tracker rows are inserted per parsed URL, flagged occurred by hasOccurred,
 * read back by fetchImpressionTrackers or fetchOccurredEvents, and flagged tracked by isTracked
 * once sent. A row is meant to pass through insert, occur, fetch, track and clear in that order; a
 * row that skips a step stays until clearEventTrackers or a delete by id removes it.
 */
package com.garlalin.fetch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stores the parsed ads in vast_record (one row per ad id; the columns of FormatAttribute among
 * them) and their tracker URLs in event_tracker (keys of Tracker). A tracker row is fired once it
 * has occurred, and marked tracked once its URL reached the server.
 */
public class SQLHelper extends SQLiteOpenHelper {

    /**
     * Created on first use; getInstance holds the class lock, so two threads never build two
     * helpers over the same database file.
     */
    private static SQLHelper instance = null;

    private SQLHelper(Context context) {
        super(context, "garlalin_fetch.db", null, 1);
    }

    public static synchronized SQLHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds an activity alive.
            instance = new SQLHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // event_tracker has no key, so one ad and key may have many rows: one per URL, plus one
        // per answer attempt.
        db.execSQL("CREATE TABLE event_tracker (ad_id INTEGER, event_key TEXT, depth INTEGER, type TEXT, url TEXT,"
                + " occurred INTEGER DEFAULT 0, tracked INTEGER DEFAULT 0)");
        // vast_record is keyed by ad_id, so each ad has at most one row; played counts plays from
        // 0, and created is rewritten on every upsert.
        db.execSQL("CREATE TABLE vast_record (ad_id INTEGER PRIMARY KEY, depth INTEGER, media_url TEXT, media_path TEXT,"
                + " click_url TEXT, ad_cap INTEGER, played INTEGER DEFAULT 0, created INTEGER, companion_host TEXT,"
                + " comp_click_through TEXT, companion_cache TEXT, question TEXT, answer TEXT DEFAULT '', hint TEXT,"
                + " firstOption TEXT, secondOption TEXT, thirdOption TEXT, fourthOption TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * Trackers
     */

    public void addingEventTrackersToDB(int adId, String key, int depth, String type, String url) {
        // occurred and tracked take their default of 0, so a new row is only fetched after
        // hasOccurred flags it.
        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        values.put("event_key", key);
        values.put("depth", depth);
        values.put("type", type);
        values.put("url", url);
        getWritableDatabase().insert("event_tracker", null, values);
    }

    public void hasOccurred(int adId, String key) {
        // Flags every row of the ad and key, including rows already sent; those keep tracked = 1,
        // so they are not fetched again.
        getWritableDatabase().execSQL("UPDATE event_tracker SET occurred = 1 WHERE ad_id = ? AND event_key = ?", new Object[] {adId, key});
    }

    /**
     * Each call adds an occurred row per tracker of the key, its URL followed by ";ans=" and the
     * encoded answer, so every attempt is fired. The parsed rows stay as templates.
     */
    public void hasOccurred(int adId, String key, String answerLog) {
        // Copies only the occurred = 0 template rows, so copies from earlier attempts are never
        // copied again. Example: with two templates for the key, two calls add four occurred rows,
        // each URL ending in ";ans=" and the escaped answer, and the templates stay at occurred =
        // 0.
        getWritableDatabase().execSQL("INSERT INTO event_tracker (ad_id, event_key, depth, type, url, occurred)"
                + " SELECT ad_id, event_key, depth, type, url || ?, 1 FROM event_tracker WHERE ad_id = ? AND event_key = ? AND occurred = 0",
                new Object[] {";ans=" + Uri.encode(answerLog), adId, key});
    }

    public ArrayList<String> fetchImpressionTrackers() {
        // Occurred, unsent rows whose key is one of the two impression keys.
        return getUrls("IN");
    }

    public ArrayList<String> fetchOccurredEvents() {
        // Every other occurred, unsent row, so this list and the impression list never overlap.
        return getUrls("NOT IN");
    }

    private ArrayList<String> getUrls(String impressionKeys) {
        ArrayList<String> urls = new ArrayList<String>();
        // impressionKeys is only ever IN or NOT IN, passed by the two callers above; the two
        // placeholders are bound to the keys of IMPRESSION_URL and IMPRESSION_TRACK_URL.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT url FROM event_tracker WHERE occurred = 1 AND tracked = 0 AND event_key "
                + impressionKeys + " (?, ?)", new String[] {Tracker.IMPRESSION_URL.getKey(), Tracker.IMPRESSION_TRACK_URL.getKey()});
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        // The URLs are copied into the list before the cursor is closed, so the result does not
        // depend on it.
        cursor.close();
        return urls;
    }

    /**
     * Only occurred rows: a newer ad's rows with the same URL must still fire when they occur.
     */
    public void isTracked(String url) {
        // Matching is by URL across all ads, so one send marks the identical occurred URLs of
        // every ad.
        getWritableDatabase().execSQL("UPDATE event_tracker SET tracked = 1 WHERE url = ? AND occurred = 1", new Object[] {url});
    }

    /**
     * Runs before each load, which may come before the pending events were fired: those are kept.
     */
    public void clearEventTrackers() {
        // This also removes the never-occurred templates of all ads, so hasOccurred finds nothing
        // to flag until trackers are added again.
        getWritableDatabase().execSQL("DELETE FROM event_tracker WHERE tracked = 1 OR occurred = 0");
    }

    public void clearEventTrackers(String[] adIds) {
        // Removes the listed ads' tracker rows whatever their flags.
        deleteAds("event_tracker", adIds);
    }

    /*
     * Ad records
     */

    public void clearVASTRecords(String[] adIds) {
        deleteAds("vast_record", adIds);
    }

    private void deleteAds(String table, String[] adIds) {
        // Builds one placeholder per id and binds the id strings; for example, three ids give
        // "ad_id IN (?,?,?)".
        getWritableDatabase().delete(table, "ad_id IN (" + TextUtils.join(",", Collections.nCopies(adIds.length, "?")) + ")", adIds);
    }

    /**
     * Ad id to local media path (may be null) of the ads stored longer ago than the duration.
     */
    public SparseArray<String> getExpiredAds(long expiryDuration) {
        SparseArray<String> ads = new SparseArray<String>();
        // created holds the time of the last upsert in milliseconds, so an ad written recently is
        // not returned. Example: with a one-hour duration at time T, only rows last stored before
        // T minus 3,600,000 come back.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ad_id, media_path FROM vast_record WHERE created < ?",
                new String[] {String.valueOf(System.currentTimeMillis() - expiryDuration)});
        while (cursor.moveToNext()) {
            // ad_id is the primary key, so no id is put twice.
            ads.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return ads;
    }

    public String getMediaPath(int adId) {
        return getFormatPropValue(adId, "media_path");
    }

    public String getClickURL(int adId) {
        return getFormatPropValue(adId, "click_url");
    }

    /**
     * The column of the ad's record, or null if absent.
     */
    public String getFormatPropValue(int adId, String attr) {
        // attr goes into the SQL text as a column name and must be a vast_record column; only the
        // ad id is bound.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + attr + " FROM vast_record WHERE ad_id = ?", new String[] {String.valueOf(adId)});
        // A missing row and a NULL column both give null, so callers cannot tell the two apart.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public boolean isNewEntry(int adId, int depth) {
        // Selecting the key column itself gives null only when no row exists, because an INTEGER
        // PRIMARY KEY is never NULL.
        return getFormatPropValue(adId, "ad_id") == null;
    }

    public void played(int adId) {
        // The count is incremented inside SQL; a missing ad updates no row.
        getWritableDatabase().execSQL("UPDATE vast_record SET played = played + 1 WHERE ad_id = ?", new Object[] {adId});
    }

    /**
     * Unlike parserToDB, this stores the cap even when it is 0.
     */
    public void setTrackCount(int adId, int cap) {
        ContentValues values = new ContentValues();
        values.put("ad_cap", cap);
        upsert(adId, values);
    }

    /**
     * Called at every wrapper level, the outer one first, so a value is only stored when present:
     * one level may carry the question and another the media.
     */
    public boolean parserToDB(int adId, String mediaFileUrl, String clickUrl, int adCap, String companionAdUrl, String companionClickThrough,
                              String question, String hint, String op1, String op2, String op3, String op4, String answer, int depth) {
        ContentValues values = new ContentValues();
        // depth is written on every call, so after all levels it holds the depth of the last call.
        values.put("depth", depth);
        // A cap of 0 counts as absent and keeps the cap of an earlier level.
        if (adCap != 0) {
            values.put("ad_cap", adCap);
        }
        String[] columns = {"media_url", "click_url", "companion_host", "comp_click_through", "question", "hint",
                "firstOption", "secondOption", "thirdOption", "fourthOption", "answer"};
        String[] texts = {mediaFileUrl, clickUrl, companionAdUrl, companionClickThrough, question, hint, op1, op2, op3, op4, answer};
        // Null or empty texts are skipped, so a later level never blanks a value; when two levels
        // both carry a value, the later one is kept.
        for (int i = 0; i < columns.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                values.put(columns[i], texts[i]);
            }
        }
        // The first level creates the record and the next levels update it.
        return upsert(adId, values);
    }

    public void companionURLPathToDB(String localPath, int adId) {
        ContentValues values = new ContentValues();
        values.put("companion_cache", localPath);
        // If the ad record does not exist yet, upsert creates a row holding only this column and
        // the time.
        upsert(adId, values);
    }

    public void downloaderToDB(String localPath, int adId) {
        ContentValues values = new ContentValues();
        values.put("media_path", localPath);
        upsert(adId, values);
    }

    /**
     * Updates the ad's record, creating it if needed; "created" dates the last store.
     */
    private boolean upsert(int adId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // created is refreshed on every write, path updates included, which pushes back the ad's
        // expiry.
        values.put("created", System.currentTimeMillis());
        // Updating first leaves the other columns of an existing row alone; only when no row
        // matched is ad_id added and a new row inserted.
        if (db.update("vast_record", values, "ad_id = ?", new String[] {String.valueOf(adId)}) > 0) {
            return true;
        }
        values.put("ad_id", adId);
        // insert returns -1 on failure, which becomes false here.
        return db.insert("vast_record", null, values) != -1;
    }
}
