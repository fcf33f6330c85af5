/*
 * Every write goes through toValues, which pairs its arguments with COLUMNS by position, and the
 * query returns columns in that same order, so COLUMNS fixes the layout for create, insert, update
 * and read alike. Rows are matched by the reminder_id text; update, disable and delete touch every
 * row carrying that id. The table has no key constraint, so inserting an id that already exists
 * adds a second row. Each method opens the database from its dop argument rather than from this.
 */
package com.garvodor.strive_minutes.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the reminders. The twelve TEXT columns follow the order of the Reminder
 * constructor, since ReminderActivity reads a row by column index 0 to 11.
 */
public class DatabaseOperations extends SQLiteOpenHelper {
    /**
     * A version above the stored one triggers onUpgrade, which changes nothing.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "reminder_info";
    public static final String TABLE_NAME = "reminders";
    public static final String REMINDER_ID = "reminder_id";
    public static final String ACTIVE_FLAG = "active_flag";
    // Same order as Reminder(reminder_id, title, hour, min, monday_day ... sunday_day, active_flag).
    private static final String[] COLUMNS = {REMINDER_ID, "title", "hour", "min", "monday_day", "tuesday_day",
            "wednesday_day", "thursday_day", "friday_day", "saturday_day", "sunday_day", ACTIVE_FLAG};

    public DatabaseOperations(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Produces for example "CREATE TABLE reminders(reminder_id TEXT,title TEXT,...,active_flag
        // TEXT)", with a comma before every column but the first.
        StringBuilder query = new StringBuilder("CREATE TABLE " + TABLE_NAME + "(");
        for (int i = 0; i < COLUMNS.length; i++) {
            query.append(i == 0 ? "" : ",").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(query.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Rows come back in the order they were added (rowid); an update keeps a row's place.
    public Cursor getAllReminders(DatabaseOperations dop) {
        SQLiteDatabase db = dop.getReadableDatabase();
        // Columns come back in COLUMNS order, so cursor index 0 is reminder_id and 11 is
        // active_flag.
        return db.query(TABLE_NAME, COLUMNS, null, null, null, null, "rowid");
    }

    public void insertReminder(DatabaseOperations dop, String reminder_id, String title, String hour, String min, String monday_day, String tuesday_day, String wednesday_day, String thursday_day, String friday_day, String saturday_day, String sunday_day, String active_flag) {
        SQLiteDatabase db = dop.getWritableDatabase();
        // Arguments must follow COLUMNS order, since toValues assigns them by position.
        db.insert(TABLE_NAME, null, toValues(reminder_id, title, hour, min, monday_day, tuesday_day, wednesday_day,
                thursday_day, friday_day, saturday_day, sunday_day, active_flag));
    }

    public void updateReminder(DatabaseOperations dop, String reminder_id, String title, String hour, String min, String monday_day, String tuesday_day, String wednesday_day, String thursday_day, String friday_day, String saturday_day, String sunday_day, String active_flag) {
        SQLiteDatabase db = dop.getWritableDatabase();
        // The where argument is the same reminder_id written into the row, so this call can never
        // change a reminder's id; if nothing matches, no row is written.
        db.update(TABLE_NAME, toValues(reminder_id, title, hour, min, monday_day, tuesday_day, wednesday_day,
                thursday_day, friday_day, saturday_day, sunday_day, active_flag), REMINDER_ID + "=?", new String[]{reminder_id});
    }

    // Only the active flag changes; the stored string is "true" or "false".
    public void disableReminder(DatabaseOperations dop, String reminder_id, String active_flag) {
        SQLiteDatabase db = dop.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ACTIVE_FLAG, active_flag);
        // The other eleven columns keep their stored values.
        db.update(TABLE_NAME, values, REMINDER_ID + "=?", new String[]{reminder_id});
    }

    public void deleteReminder(DatabaseOperations dop, String reminder_id) {
        SQLiteDatabase db = dop.getWritableDatabase();
        // Removes every row with this id; an unknown id deletes nothing.
        db.delete(TABLE_NAME, REMINDER_ID + "=?", new String[]{reminder_id});
    }

    /**
     * Takes values in COLUMNS order; fewer than twelve throws ArrayIndexOutOfBoundsException, and
     * extra values are ignored.
     */
    private ContentValues toValues(String... values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            contentValues.put(COLUMNS[i], values[i]);
        }
        return contentValues;
    }
}
