/*
 * save turns one MessageRoom into a row keyed by owner and room id, and loadRooms reads one user's
 * rows back as MessageRooms once its Maybe is subscribed. The owner is not a field of MessageRoom:
 * save works it out from the sender and recipient, and loadRooms filters on it.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yk.bdrecruit.entity.MessageRoom;

import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recruit chat rooms on the device (SQLite), so the list can be shown when the server's
 * is not at hand. A room belongs to the party of its last message that is not the room's id (the other
 * party); one row per owner and room, the latest save wins.
 */
public class MessageService extends SQLiteOpenHelper {

    public MessageService(Context context) {
        // Version 1: onCreate builds the table on first open, and onUpgrade runs only if this
        // number is raised.
        super(context, "recruit_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key (owner, id) lets save replace a room instead of adding a second row
        // for it.
        db.execSQL("CREATE TABLE room (owner TEXT NOT NULL, id TEXT NOT NULL, message TEXT, name TEXT,"
                + " company_name TEXT, count INTEGER, send_time TEXT, type INTEGER, sender_uid TEXT,"
                + " recipient_uid TEXT, PRIMARY KEY (owner, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(MessageRoom room) {
        ContentValues values = new ContentValues();
        // The owner is the party that is not the room's id. Example: id B, sender B, recipient A
        // gives owner A; id B, sender A, recipient B also gives owner A. A null id throws here.
        values.put("owner", room.getId().equals(room.getSender_uid()) ? room.getRecipient_uid() : room.getSender_uid());
        values.put("id", room.getId());
        values.put("message", room.getMessage());
        values.put("name", room.getName());
        values.put("company_name", room.getCompanyName());
        values.put("count", room.getCount());
        values.put("send_time", room.getSend_time());
        values.put("type", room.getType());
        values.put("sender_uid", room.getSender_uid());
        values.put("recipient_uid", room.getRecipient_uid());
        // CONFLICT_REPLACE deletes any row with the same owner and id and inserts this one, so the
        // latest save wins on every column, count included.
        getWritableDatabase().insertWithOnConflict("room", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The rooms of the user, latest message first; read when subscribed.
     */
    public Maybe<List<MessageRoom>> loadRooms(String userId) {
        // fromCallable runs the query only on subscription, on the subscriber's thread. No rows
        // still succeeds, with an empty list instead of an empty Maybe, and a database exception
        // becomes onError.
        return Maybe.fromCallable(() -> {
            List<MessageRoom> rooms = new ArrayList<>();
            // try-with-resources closes the cursor even if a column lookup throws.
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM room WHERE owner = ? ORDER BY send_time DESC", new String[]{userId})) {
                while (cursor.moveToNext()) {
                    MessageRoom room = new MessageRoom();
                    room.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    room.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                    room.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    room.setCompanyName(cursor.getString(cursor.getColumnIndexOrThrow("company_name")));
                    room.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
                    room.setSend_time(cursor.getString(cursor.getColumnIndexOrThrow("send_time")));
                    room.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    room.setSender_uid(cursor.getString(cursor.getColumnIndexOrThrow("sender_uid")));
                    room.setRecipient_uid(cursor.getString(cursor.getColumnIndexOrThrow("recipient_uid")));
                    rooms.add(room);
                }
            }
            return rooms;
        });
    }
}
