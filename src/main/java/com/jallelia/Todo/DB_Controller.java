package com.jallelia.Todo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class DB_Controller extends SQLiteOpenHelper {

    public DB_Controller(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // The name argument is ignored, so every instance opens TEST1.db and all callers share the
        // same table.
        super(context, "TEST1.db", factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE TodoList(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title text," +
                "description TEXT," +
                "time TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // When the version number rises, the table is dropped and recreated, which discards every
        // stored reminder.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TodoList;");
        onCreate(sqLiteDatabase);
    }

    public void insertTodoList(String title, String description, String time) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("description", description);
        cv.put("time", time);

        SQLiteDatabase db = getWritableDatabase();
        // If the insert fails, insertOrThrow throws SQLException instead of returning -1.
        db.insertOrThrow("TodoList", "", cv);
    }

    public Cursor getTodoList() {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery("select * from TodoList", null);
    }

    public void deleteTodoList(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is compared as a quoted literal. The id column's INTEGER affinity converts it, so
        // '5' matches the row with id 5.
        db.delete("TodoList", "id='" + id + "'", null);
    }

    /**
     * Walks every row and keeps column 0 of the last one read. On an empty table, the empty string
     * reaches parseInt, which throws NumberFormatException.
     */
    public int getLastId() {
        String lastId = "";
        // open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        // execute the query string to the database.
        String query = "SELECT  * FROM TodoList";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            lastId = cursor.getString(0);
        }
        // close the cursor
        cursor.close();
        // returns the id of the last row
        return Integer.parseInt(lastId);
    }
}
