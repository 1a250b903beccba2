/*
 * Stores four tables in one SQLite file. users rows are unique by imei, photos and videos rows are
 * unique by their id, and inserts into these three replace an existing row. Messages belong to a
 * friend only through the imei text, so deleting a user leaves its messages until deleteChat or
 * clearMessage removes them. Message order everywhere comes from the auto-increment _id, not from
 * msg_time. getUserList1 reuses getlastmessage and countUnReadMessages, so a full friend list
 * opens the database once for the user list and then twice more for each friend.
 */
package com.pelviria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelviria.helper.NearbyHelper;
import com.pelviria.helper.UserPhotoHelper;
import com.pelviria.helper.UserVideoHelper;

import java.util.ArrayList;

/**
 * The app's local store: chat friends (users), their messages keyed to the friend's imei, and a
 * cache of the logged-in user's photos and videos. Each call opens the database and closes it.
 */
public class TableHelper {

    /**
     * onCreate runs only when the file does not exist yet; onUpgrade is empty, so an existing
     * database keeps the tables exactly as it first created them.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "pelviria.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE imei is what lets insertUser's CONFLICT_REPLACE overwrite a friend instead of
            // adding a second row; SQLite does not count several NULL imeis as duplicates.
            db.execSQL("CREATE TABLE IF NOT EXISTS users (imei TEXT UNIQUE, user_id TEXT, name TEXT, photo TEXT)");
            // AUTOINCREMENT gives every message a strictly increasing _id, which the queries below
            // use as arrival order; sent and read hold 0 or 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, type TEXT, msg TEXT,"
                    + " msg_from TEXT, msg_to TEXT, msg_time TEXT, chat_id TEXT, sent INTEGER, read INTEGER)");
            // photo_id here, and video_id in the next table, are unique, so inserting a cached
            // item again replaces it.
            db.execSQL("CREATE TABLE IF NOT EXISTS photos (photo_id TEXT UNIQUE, url TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS videos (video_id TEXT UNIQUE, url TEXT, thumb TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public TableHelper() {
    }

    /**
     * Builds a new helper on each call; the first getWritableDatabase creates the file and runs
     * onCreate.
     */
    private SQLiteDatabase open(Context context) {
        return new DbHelper(context).getWritableDatabase();
    }

    // users

    public boolean isAlreadyInserted(Context context, String imei) {
        SQLiteDatabase db = open(context);
        // Only the number of matching rows is read, so any count of one or more gives true.
        Cursor c = db.rawQuery("SELECT 1 FROM users WHERE imei = ?", new String[]{imei});
        boolean found = c.getCount() > 0;
        c.close();
        db.close();
        return found;
    }

    public void insertUser(Context context, NearbyHelper helper) {
        ContentValues values = new ContentValues();
        values.put("imei", helper.imei);
        values.put("user_id", helper.id);
        values.put("name", helper.username);
        values.put("photo", helper.userPhotos);
        SQLiteDatabase db = open(context);
        // REPLACE deletes the old row with this imei and inserts a new one, so a re-inserted user
        // gets a new rowid and moves to the end of the rowid tie-break used in getUserList1.
        db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Matches by imei and only changes existing rows; a user who is not stored yet is not created.
     */
    public void updateUser(Context context, NearbyHelper helper) {
        ContentValues values = new ContentValues();
        values.put("name", helper.username);
        values.put("photo", helper.userPhotos);
        // the roster sync knows no user id; a stored one is kept then
        if (helper.id != null) {
            values.put("user_id", helper.id);
        }
        SQLiteDatabase db = open(context);
        db.update("users", values, "imei = ?", new String[]{helper.imei});
        db.close();
    }

    /**
     * Matches by user_id and rewrites imei as well. helper.id must not be null because Android
     * rejects a null bind argument, and if the new imei already belongs to another row, the UNIQUE
     * constraint makes the update throw.
     */
    public void updateUserByUserId(Context context, NearbyHelper helper) {
        ContentValues values = new ContentValues();
        values.put("name", helper.username);
        values.put("photo", helper.userPhotos);
        values.put("imei", helper.imei);
        SQLiteDatabase db = open(context);
        db.update("users", values, "user_id = ?", new String[]{helper.id});
        db.close();
    }

    /**
     * The user's messages stay in place; deleteChat removes them.
     */
    public void deleteUser(Context context, String imei) {
        SQLiteDatabase db = open(context);
        db.delete("users", "imei = ?", new String[]{imei});
        db.close();
    }

    /**
     * The user ids of the stored users that have one, comma-separated ("3,7"); "" when none.
     */
    public String getUserIds(Context context) {
        SQLiteDatabase db = open(context);
        // Empty strings are excluded as well as NULLs, so the result never contains an empty entry
        // between commas.
        Cursor c = db.rawQuery("SELECT user_id FROM users WHERE user_id IS NOT NULL AND user_id != ''", null);
        String ids = "";
        while (c.moveToNext()) {
            // The comma goes in front of every id except the first; with rows "3" and "7" the
            // string becomes "3" and then "3,7".
            ids += (ids.length() > 0 ? "," : "") + c.getString(0);
        }
        c.close();
        db.close();
        return ids;
    }

    /**
     * The stored users other than ownImei, each with its last message and unread count. Newest
     * conversation first; users without messages come after those with.
     */
    public ArrayList<NearbyHelper> getUserList1(Context context, String ownImei) {
        ArrayList<NearbyHelper> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // The subquery takes each user's highest message _id. ORDER BY last IS NULL sorts users
        // with messages (0) before users without (1), last DESC puts the newest conversation
        // first, and rowid breaks ties; e.g. A (last 12), B (none) and C (last 30) come out as C,
        // A, B.
        Cursor c = db.rawQuery("SELECT imei, user_id, name, photo,"
                + " (SELECT MAX(_id) FROM messages WHERE messages.imei = users.imei) AS last"
                + " FROM users ORDER BY last IS NULL, last DESC, rowid", null);
        while (c.moveToNext()) {
            NearbyHelper helper = new NearbyHelper();
            helper.imei = c.getString(0);
            helper.id = c.getString(1);
            helper.username = c.getString(2);
            helper.userPhotos = c.getString(3);
            // The own user and rows with a null imei are dropped in Java; if ownImei is null, only
            // the null-imei rows are dropped.
            if (helper.imei != null && !helper.imei.equals(ownImei)) {
                list.add(helper);
            }
        }
        c.close();
        db.close();
        // Filled in after the cursor and database are closed, because both helpers open and close
        // the database themselves.
        for (NearbyHelper helper : list) {
            helper.chatMessageHelper = getlastmessage(context, helper.imei);
            helper.unReadMessages = countUnReadMessages(context, helper.imei);
        }
        return list;
    }

    // messages

    public void insertMessage(Context context, String imei, ChatMessageHelper m) {
        ContentValues values = new ContentValues();
        values.put("imei", imei);
        values.put("type", m.type);
        values.put("msg", m.msg);
        values.put("msg_from", m.from);
        values.put("msg_to", m.to);
        values.put("msg_time", m.msg_time);
        values.put("chat_id", m.chatId);
        values.put("sent", m.sent ? 1 : 0);
        values.put("read", m.read ? 1 : 0);
        SQLiteDatabase db = open(context);
        // insert returns the new row id, or -1 on failure; storing it in m.id ties the caller's
        // object to its stored row.
        m.id = String.valueOf(db.insert("messages", null, values));
        db.close();
    }

    /**
     * One conversation, oldest first.
     */
    public ArrayList<ChatMessageHelper> getMessages(Context context, String imei) {
        ArrayList<ChatMessageHelper> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // SELECT * is required because readMessage looks columns up by name.
        Cursor c = db.rawQuery("SELECT * FROM messages WHERE imei = ? ORDER BY _id", new String[]{imei});
        while (c.moveToNext()) {
            list.add(readMessage(c));
        }
        c.close();
        db.close();
        return list;
    }

    public ChatMessageHelper getlastmessage(Context context, String imei) {
        SQLiteDatabase db = open(context);
        Cursor c = db.rawQuery("SELECT * FROM messages WHERE imei = ? ORDER BY _id DESC LIMIT 1", new String[]{imei});
        // Null when the conversation has no messages; NearbyAdapter then shows an empty preview.
        ChatMessageHelper m = c.moveToFirst() ? readMessage(c) : null;
        c.close();
        db.close();
        return m;
    }

    /**
     * Received messages not read yet (messages sent from here are stored as read).
     */
    public int countUnReadMessages(Context context, String imei) {
        SQLiteDatabase db = open(context);
        // sent = 0 limits the count to received messages; e.g. five received rows with two of them
        // read give 3.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM messages WHERE imei = ? AND sent = 0 AND read = 0", new String[]{imei});
        // COUNT(*) always returns exactly one row, so the first row is present even when the count
        // is zero.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    public void markRead(Context context, String imei) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        SQLiteDatabase db = open(context);
        // Marks every message of the conversation, including sent ones, which the unread count
        // leaves out anyway.
        db.update("messages", values, "imei = ?", new String[]{imei});
        db.close();
    }

    public void deleteChat(Context context, String imei) {
        SQLiteDatabase db = open(context);
        db.delete("messages", "imei = ?", new String[]{imei});
        db.close();
    }

    public void clearMessage(Context context) {
        SQLiteDatabase db = open(context);
        // With no where clause, every message of every conversation is deleted; users, photos and
        // videos stay.
        db.delete("messages", null, null);
        db.close();
    }

    /**
     * Reads the cursor's current row by column name; getColumnIndex gives -1 for a column that is
     * not there, so the cursor must select every column of messages.
     */
    private ChatMessageHelper readMessage(Cursor c) {
        ChatMessageHelper m = new ChatMessageHelper();
        m.id = c.getString(c.getColumnIndex("_id"));
        m.type = c.getString(c.getColumnIndex("type"));
        m.msg = c.getString(c.getColumnIndex("msg"));
        m.from = c.getString(c.getColumnIndex("msg_from"));
        m.to = c.getString(c.getColumnIndex("msg_to"));
        m.msg_time = c.getString(c.getColumnIndex("msg_time"));
        m.chatId = c.getString(c.getColumnIndex("chat_id"));
        // Any stored value other than 1 reads as false.
        m.sent = c.getInt(c.getColumnIndex("sent")) == 1;
        m.read = c.getInt(c.getColumnIndex("read")) == 1;
        return m;
    }

    // photos and videos of the logged-in user

    public void insertPhoto(Context context, UserPhotoHelper helper) {
        ContentValues values = new ContentValues();
        values.put("photo_id", helper.id);
        values.put("url", helper.url);
        SQLiteDatabase db = open(context);
        // A replaced photo gets a new rowid, so it moves to the end of getProfilePhotos' order.
        db.insertWithOnConflict("photos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public ArrayList<UserPhotoHelper> getProfilePhotos(Context context) {
        ArrayList<UserPhotoHelper> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // rowid order is insertion order, and replaced rows count as newly inserted.
        Cursor c = db.rawQuery("SELECT photo_id, url FROM photos ORDER BY rowid", null);
        while (c.moveToNext()) {
            UserPhotoHelper helper = new UserPhotoHelper();
            helper.id = c.getString(0);
            helper.url = c.getString(1);
            list.add(helper);
        }
        c.close();
        db.close();
        return list;
    }

    public void deletePhoto(Context context, String photoId) {
        SQLiteDatabase db = open(context);
        db.delete("photos", "photo_id = ?", new String[]{photoId});
        db.close();
    }

    public void insertVideo(Context context, UserVideoHelper helper) {
        ContentValues values = new ContentValues();
        values.put("video_id", helper.id);
        values.put("url", helper.url);
        values.put("thumb", helper.thumb);
        SQLiteDatabase db = open(context);
        // Like photos: re-inserting a video_id replaces its url and thumb and moves the row to the
        // end of the rowid order.
        db.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public ArrayList<UserVideoHelper> getProfileVideo(Context context) {
        ArrayList<UserVideoHelper> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        Cursor c = db.rawQuery("SELECT video_id, url, thumb FROM videos ORDER BY rowid", null);
        while (c.moveToNext()) {
            UserVideoHelper helper = new UserVideoHelper();
            helper.id = c.getString(0);
            helper.url = c.getString(1);
            helper.thumb = c.getString(2);
            list.add(helper);
        }
        c.close();
        db.close();
        return list;
    }

    public void deleteVideo(Context context, String videoId) {
        SQLiteDatabase db = open(context);
        db.delete("videos", "video_id = ?", new String[]{videoId});
        db.close();
    }
}
