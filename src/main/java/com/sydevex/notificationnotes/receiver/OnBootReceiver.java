/*
 * Re-creates the notification state for stored notes when this receiver's broadcast arrives.
 * onReceive loads every note from DatabaseHelper and hands each to showOrHideNotification. That
 * method posts an ongoing, max-priority notification for notes whose checked flag is 1 and cancels
 * the notification of any other note. The notification body is a custom RemoteViews layout that
 * shows the note's title and description.
 */
package com.sydevex.notificationnotes.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.sydevex.notificationnotes.R;
import com.sydevex.notificationnotes.activity.NotesActivity;
import com.sydevex.notificationnotes.database.DatabaseHelper;
import com.sydevex.notificationnotes.model.Note;

import java.util.ArrayList;

public class OnBootReceiver extends BroadcastReceiver {

    /**
     * Android creates receivers through reflection, which needs this public no-argument
     * constructor.
     */
    public OnBootReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("JaneDoe","Boot Receiver called");
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Note> noteArrayList = databaseHelper.getAllNotes();
        // Every note goes through the same path, so unchecked notes also get a cancel call.
        for (Note note : noteArrayList){
            showOrHideNotification(note, context);
        }
    }

    /**
     * Method to show or hide the notification
     *
     */
    public void showOrHideNotification(Note note, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int isChecked = note.getIsChecked();
        // The note id doubles as the notification id, so notify replaces and cancel removes only
        // that note's notification.
        int id = note.getId();
        // Only the value 1 shows a notification; 0 or any other value cancels it.
        if(isChecked == 1) {
            String title = note.getNoteTitle();
            String note_text = note.getNoteDescription();

            Intent mIntent = new Intent(context, NotesActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every note the same PendingIntent, and
            // each one opens NotesActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setOngoing keeps the user from swiping the notification away, so it stays until
            // cancel is called.
            NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setContentIntent(contentIntent)
                    .setContent(getCustomNotificationView(title, note_text,context))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true);

            //Building the notification
            mNotificationManager.notify(id, mBuilder.build());
        }else {
            //Cancelling the notification
            mNotificationManager.cancel(id);
        }
    }

    /**
     * Method to return custom view for the notification
     */
    private RemoteViews getCustomNotificationView(String title, String description, Context context) {
        //Creating custom layout for the notification
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // The layout's image slot reuses the launcher icon.
        contentView.setImageViewResource(R.id.notification_image, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.notification_title, title);
        contentView.setTextViewText(R.id.notification_description, description);
        return contentView;
    }
}
