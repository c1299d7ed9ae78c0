/*
 * Shows the notes stored through DatabaseHelper in a list and lets the user add, edit, delete and
 * check them, where checking a note pins it as an ongoing status-bar notification. Each change
 * follows the same path: the Note is changed and written to the database, refreshList reloads all
 * notes and refills the adapter, then showOrHideNotification posts or cancels the notification
 * whose id is the note id. noteArrayList and the adapter must stay in the same order, because list
 * and context-menu positions are used directly as indexes into noteArrayList.
 */
package com.sydevex.notificationnotes.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.sydevex.notificationnotes.R;
import com.sydevex.notificationnotes.adapter.NotesListAdapter;
import com.sydevex.notificationnotes.database.DatabaseHelper;
import com.sydevex.notificationnotes.model.Note;

import java.util.ArrayList;

public class NotesActivity extends AppCompatActivity{

    DatabaseHelper databaseHelper;
    /**
     * Notes in display order; row positions from clicks and the context menu index into it, so it
     * is reloaded together with the adapter in refreshList.
     */
    ArrayList<Note> noteArrayList;
    NotesListAdapter adapter;
    ListView listView;
    LinearLayoutCompat noNotesLayout;
    /**
     * Application context, used for toasts and for the package name of the notification layout.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.notes_list);
        noNotesLayout = (LinearLayoutCompat) findViewById(R.id.no_notes_layout);
        databaseHelper = new DatabaseHelper(this);

        noteArrayList = databaseHelper.getAllNotes();

        adapter = new NotesListAdapter(noteArrayList, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Flips the flag: 1 becomes 0, and 0 or any other value becomes 1. The same Note
                // object is still used after the refresh, which works because only its id, title,
                // description and flag are read afterwards.
                Note note = noteArrayList.get(position);
                note.setIsChecked(note.getIsChecked() == 1 ? 0 : 1);
                databaseHelper.updateNote(note);
                refreshList();
                showOrHideNotification(note);
            }
        });

        listView.setAdapter(adapter);
        showNoNotesText();

        // Long-pressing a row opens the menu built in onCreateContextMenu, and the selected item
        // carries that row's position.
        registerForContextMenu(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Inflate menu to add items to action bar if it is present.
        inflater.inflate(R.menu.notes_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch (item.getItemId()){
            case R.id.action_add_note:
                showAddDialog();
                value = true;
                break;
            case R.id.action_rateus:
                final String appName = "com.sydevex.notificationnotes";
                // Tries the store app's market: link first; if no installed app handles it,
                // startActivity throws ActivityNotFoundException and the same details page is
                // opened over https instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;

        }

        return value;
    }

    private void showAddDialog(){

        View addNoteDialogView = getLayoutInflater().inflate(R.layout.add_edit_custom_dialog, null);

        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.myDialogTheme );
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setView(addNoteDialogView);
        alertDialogBuilder.setCancelable(false);

        final EditText noteTitle = (EditText) addNoteDialogView.findViewById(R.id.add_title);
        final EditText noteDescription = (EditText) addNoteDialogView.findViewById(R.id.add_description);
        TextView textView = (TextView)addNoteDialogView.findViewById(R.id.dialog_title);
        textView.setText("Add Note");

        // set dialog buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        addNote(noteTitle.getText().toString(), noteDescription.getText().toString());
                        refreshList();
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void addNote(String noteTitle,String noteDescription) {

        // Only an empty string is rejected, so a title of spaces is saved; when rejected nothing
        // is written, though the caller still refreshes the list.
        if(noteTitle.isEmpty()){
            Toast.makeText(context, "Title can't be empty", Toast.LENGTH_LONG).show();
        }
        else {
            // The new Note keeps the int field defaults, so it starts unchecked and gets no
            // notification.
            Note note = new Note();
            note.setNoteTitle(noteTitle);
            note.setNoteDescription(noteDescription);
            databaseHelper.addNote(note);
        }

    }

    private void refreshList(){

        // Reloads every note, then empties and refills the adapter from the new list so adapter
        // positions and noteArrayList indexes match again; the empty-state layout is updated last
        // because it reads noteArrayList.
        noteArrayList = databaseHelper.getAllNotes();

        adapter.clear();
        adapter.addAll(noteArrayList);
        adapter.notifyDataSetChanged();
        showNoNotesText();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_context_menu, menu);
        menu.setHeaderTitle("Options");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The cast holds because the menu is registered on a ListView, whose long-press menu info
        // is an AdapterContextMenuInfo carrying the pressed row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean value = false;
        switch (item.getItemId()){
            case R.id.edit:
                value=true;
                showEditDialog(info.position);
                break;
            case R.id.delete:
                value=true;
                deleteNote(info.position);
                break;
            default:
                value = super.onContextItemSelected(item);
                break;

        }

        return value;
    }

    private void showEditDialog(final int position){

        View promptsView = getLayoutInflater().inflate(R.layout.add_edit_custom_dialog, null);

        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.myDialogTheme );
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setCancelable(false);

        final EditText noteTitle = (EditText) promptsView.findViewById(R.id.add_title);
        final EditText noteDescription = (EditText) promptsView.findViewById(R.id.add_description);
        TextView textView = (TextView)promptsView.findViewById(R.id.dialog_title);
        textView.setText("Edit Note");

        // Prefills the shared add/edit layout with the note currently at this position.
        noteTitle.setText(noteArrayList.get(position).getNoteTitle());
        noteDescription.setText(noteArrayList.get(position).getNoteDescription());

        // set dialog buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // Edits the Note in place, keeping its id and checked flag, so
                        // showOrHideNotification then reposts a pinned notification with the new
                        // text, or cancels the id when the note is unchecked.
                        Note note = noteArrayList.get(position);
                        note.setNoteTitle(noteTitle.getText().toString());
                        note.setNoteDescription(noteDescription.getText().toString());
                        databaseHelper.updateNote(note);

                        refreshList();
                        showOrHideNotification(note);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void deleteNote(int position){
        Note note = noteArrayList.get(position);
        adapter.remove(note);
        databaseHelper.deleteNote(note);
        refreshList();
        // The note is gone from the database; setting its flag to 0 forces showOrHideNotification
        // into the cancel branch so a pinned notification for this id is removed.
        note.setIsChecked(0);
        showOrHideNotification(note);
    }

    public void showOrHideNotification(Note note) {
        NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int checked = note.getIsChecked();
        // The note id doubles as the notification id, so each note has at most one notification
        // and posting again replaces it.
        int id = note.getId();

        if (checked == 1) {
            String title = note.getNoteTitle();
            String description = note.getNoteDescription();

            Intent intent = new Intent(this, NotesActivity.class);
            // Tapping the notification reuses the NotesActivity already in its task instead of
            // stacking a new copy; every note uses request code 0, so all share one PendingIntent
            // that FLAG_UPDATE_CURRENT refreshes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing means the user cannot swipe it away; it stays until the note is unchecked or
            // deleted in this activity.
            NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setContentIntent(pIntent)
                    .setContent(getCustomNotificationView(title, description))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true);

            notificationmanager.notify(id, builder.build());
        } else {
            notificationmanager.cancel(id);
        }
    }

    private RemoteViews getCustomNotificationView(String title, String description) {

        // Builds the custom notification body from notification_layout with the app icon, the
        // title and the description.
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        view.setImageViewResource(R.id.notification_image, R.mipmap.ic_launcher);
        view.setTextViewText(R.id.notification_title , title);
        view.setTextViewText(R.id.notification_description, description);

        return view;
    }

    private void showNoNotesText(){
        // A null list counts as not empty, and INVISIBLE hides the placeholder while keeping its
        // layout space.
        if(noteArrayList != null && noteArrayList.size()==0){
            noNotesLayout.setVisibility(View.VISIBLE);
        }
        else {
            noNotesLayout.setVisibility(View.INVISIBLE);
        }
    }
}
