/*
 * Keeps notes in a single SQLite table and converts between its rows and Note objects. Column
 * order in the create statement fixes the cursor indexes that getAllNotes reads. Both update and
 * delete find their row by the note's id, so callers should pass notes that came back from
 * getAllNotes.
 */
package com.sydevex.notificationnotes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydevex.notificationnotes.model.Note;

import java.util.ArrayList;

/**
 * Stores the notes in one SQLite table whose columns mirror Note.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper runs onCreate only when no database file with this name exists yet.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notesManager";

    private static final String TABLE_NOTES = "notes";
    private static final String KEY_ID = "id";
    private static final String KEY_NOTE_TITLE = "note_title";
    private static final String KEY_NOTE_DESCRIPTION = "note_description";
    private static final String KEY_IS_CHECKED = "is_checked";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The four columns are declared in the order id, title, description, checked, which
        // getAllNotes relies on when it reads them by position 0 to 3.
        db.execSQL("CREATE TABLE " + TABLE_NOTES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NOTE_TITLE + " TEXT, " + KEY_NOTE_DESCRIPTION + " TEXT, "
                + KEY_IS_CHECKED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Adds a new note, unpinned; the database gives its id
    public void addNote(Note note) {
        ContentValues values = new ContentValues();
        values.put(KEY_NOTE_TITLE, note.getNoteTitle());
        values.put(KEY_NOTE_DESCRIPTION, note.getNoteDescription());
        // The note's own checked value is ignored here, so a new row always starts unpinned.
        values.put(KEY_IS_CHECKED, 0);
        getWritableDatabase().insert(TABLE_NOTES, null, values);
    }

    // Getting all notes, by id, so list positions follow the rows
    public ArrayList<Note> getAllNotes() {
        ArrayList<Note> notes = new ArrayList<>();
        // Passing null for the columns selects every column in table order, and ordering by id
        // puts the oldest note first.
        Cursor cursor = getReadableDatabase().query(TABLE_NOTES, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            notes.add(new Note(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        // The cursor is closed only after every row has been copied into Note objects.
        cursor.close();
        return notes;
    }

    // Saves the note's title, description and checked flag
    public void updateNote(Note note) {
        ContentValues values = new ContentValues();
        values.put(KEY_NOTE_TITLE, note.getNoteTitle());
        values.put(KEY_NOTE_DESCRIPTION, note.getNoteDescription());
        values.put(KEY_IS_CHECKED, note.getIsChecked());
        // The id is bound as a string argument. If no row has that id, nothing changes.
        getWritableDatabase().update(TABLE_NOTES, values, KEY_ID + " = ?", new String[]{String.valueOf(note.getId())});
    }

    public void deleteNote(Note note) {
        // Deleting an id that has no row removes nothing.
        getWritableDatabase().delete(TABLE_NOTES, KEY_ID + " = ?", new String[]{String.valueOf(note.getId())});
    }
}
