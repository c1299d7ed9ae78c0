/*
 * Renders each Note as a notes_list_item row showing its title and description, with a checkbox
 * ticked only when the checked flag is 1, and reuses recycled rows through a ViewHolder kept in
 * the view tag.
 */
package com.sydevex.notificationnotes.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydevex.notificationnotes.R;
import com.sydevex.notificationnotes.model.Note;

import java.util.ArrayList;

public class NotesListAdapter extends ArrayAdapter<Note> {

    private Context context;
    /**
     * Same list object handed to ArrayAdapter, so clear, addAll and remove on the adapter show up
     * here when getView reads by position.
     */
    private ArrayList<Note> notesList;

    public NotesListAdapter(ArrayList<Note> values, Context context) {
        super(context, R.layout.notes_list_item,  values);
        this.context = context;
        notesList=values;
    }

    class ViewHolder {
        TextView noteTitle;
        TextView noteDescription;
        CheckBox isChecked;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Note noteModel = notesList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity for this cast; NotesActivity passes itself.
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.notes_list_item, parent, false);
            holder = new ViewHolder();
            holder.noteTitle = (TextView) convertView.findViewById(R.id.noteTitle);
            holder.noteDescription = (TextView) convertView.findViewById(R.id.noteDescription);
            holder.isChecked = (CheckBox) convertView.findViewById(R.id.checkBox);
            // Caches the child lookups on the row so a recycled convertView skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag(); }

        holder.noteTitle.setText(noteModel.getNoteTitle());
        holder.noteDescription.setText(noteModel.getNoteDescription());
        holder.isChecked.setChecked(noteModel.getIsChecked() == 1);
        return convertView;
    }


}
