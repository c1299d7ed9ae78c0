package com.sydevex.notificationnotes.model;

/**
 * One stored note. _is_checked is 1 when the note is pinned as a notification and 0 otherwise.
 */
public class Note {

    // private variables
    private int _id;
    private String _note_title;
    private String _note_description;
    private int _is_checked;

    // Empty constructor
    public Note(){
    }
    // constructor
    public Note(int id, String title, String noteDescription, int isChecked){
        this._id = id;
        this._note_title = title;
        this._note_description = noteDescription;
        this._is_checked = isChecked;
    }

    // getting ID
    public int getId(){
        return this._id;
    }

    // setting id
    public void setId(int id){
        // Changing the id of a pinned note leaves its notification posted under the old id.
        this._id = id;
    }

    // getting note title
    public String getNoteTitle(){
        return this._note_title;
    }

    // setting note title
    public void setNoteTitle(String title){
        this._note_title = title;
    }

    // getting note description
    public String getNoteDescription(){
        return this._note_description;
    }

    // setting note description
    public void setNoteDescription(String noteDescription){
        this._note_description = noteDescription;
    }

    // getting checked or not
    public int getIsChecked(){
        return this._is_checked;
    }

    // setting checked or not
    public void setIsChecked(int checked){
        // Use only 0 or 1. The list shows any other value unchecked, and a click turns it into 1.
        this._is_checked = checked;
    }

}
