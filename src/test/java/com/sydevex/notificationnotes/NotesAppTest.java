/*
 * Robolectric tests that drive NotesActivity the way a user would, through menu clicks, dialog
 * buttons, row touches and long presses. They check the results in three places: the list rows and
 * the empty placeholder, the rows stored in the database, and the notifications the shadow
 * notification manager records. After most actions the helpers idle the main looper, so work the
 * app posted runs before any assertion. The database field reads the same tables the activity
 * writes, which lets tests check storage directly. It also lets them seed storage without the UI,
 * as the boot test does.
 */
package com.sydevex.notificationnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.notificationnotes.activity.NotesActivity;
import com.sydevex.notificationnotes.database.DatabaseHelper;
import com.sydevex.notificationnotes.model.Note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotesAppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each posted notification under its id, so tests can fetch or miss a
     * note's notification by that id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * This helper opens the same database the activity's changes land in, as the getAllNotes
     * assertions after UI actions confirm.
     */
    private final DatabaseHelper database = new DatabaseHelper(context);

    @After
    public void closeDatabase() {
        // The connection is closed after each test so no open handle outlives the test's database.
        database.close();
    }

    private NotesActivity open() {
        // setup() takes the activity through create, start and resume, so its list, toolbar and
        // menu are ready.
        return Robolectric.buildActivity(NotesActivity.class).setup().get();
    }

    private ListView list(NotesActivity activity) {
        ListView listView = (ListView) activity.findViewById(R.id.notes_list);
        // Without a measure and layout pass the list creates no child views, and getChildAt would
        // return null. A 480 by 800 frame leaves room for the rows these tests use.
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 800);
        return listView;
    }

    private View placeholder(NotesActivity activity) {
        return activity.findViewById(R.id.no_notes_layout);
    }

    /** Fills the open add or edit dialog and presses one of its buttons. */
    private void answerDialog(String title, String description, int button) {
        // The latest dialog is the one opened by the click just before, either the add dialog or
        // the edit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.add_description)).setText(description);
        ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the click handler's posted work, such as storing the note and refreshing the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addNote(NotesActivity activity, String title, String description) {
        shadowOf(activity).clickMenuItem(R.id.action_add_note);
        answerDialog(title, description, DialogInterface.BUTTON_POSITIVE);
    }

    /** Touches a row's text and lets go, as a finger does. */
    private void tapRow(NotesActivity activity, int position) {
        ListView listView = list(activity);
        View row = listView.getChildAt(position);
        // The touch lands at the vertical middle of the row and at x = 1, so it falls inside the
        // row's bounds.
        float y = row.getTop() + row.getHeight() / 2f;
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        // The list acts on a tap only after delayed runnables fire, so the clock is advanced by a
        // second rather than just idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Long-presses a row and picks an item of its "Options" context menu. */
    private void pickFromContextMenu(NotesActivity activity, int position, int item) {
        // The long press opens the row's context menu, which Robolectric shows as an AlertDialog.
        list(activity).getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Options", shadowOf(menu).getTitle().toString());
        // The loop searches the menu's adapter for the item with the wanted id. It assumes the
        // item is there and runs off the end otherwise.
        int index = 0;
        while (((MenuItem) menu.getListView().getAdapter().getItem(index)).getItemId() != item) {
            index++;
        }
        shadowOf(menu).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowTitle(NotesActivity activity, int position) {
        return ((TextView) list(activity).getChildAt(position).findViewById(R.id.noteTitle)).getText().toString();
    }

    private boolean rowChecked(NotesActivity activity, int position) {
        return ((CheckBox) list(activity).getChildAt(position).findViewById(R.id.checkBox)).isChecked();
    }

    /** The title and description that the notification's custom view shows. */
    private String shownText(Notification notification) {
        // Applying the RemoteViews inflates the notification's layout into real views whose text
        // can be read.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.notification_title)).getText() + "/"
                + ((TextView) view.findViewById(R.id.notification_description)).getText();
    }

    /** Lets an app other than this one open VIEW intents of the scheme. */
    private void installViewerFor(String scheme) throws Exception {
        // Using another package makes the match come from an external app and not from this one.
        ComponentName viewer = new ComponentName("viewer", "viewer.ViewActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Both the activity and its filter must be registered for an intent resolve to find a
        // handler for this scheme.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void opensWithToolbarAndEmptyPlaceholder() {
        NotesActivity activity = open();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_add_note));
        // Each test starts with no stored notes, so the list is empty and the placeholder shows.
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, placeholder(activity).getVisibility());
    }

    @Test
    public void addedNoteIsListedUnpinnedAndStaysAfterRestart() {
        NotesActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_add_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Add Note", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        answerDialog("Milk", "two litres", DialogInterface.BUTTON_POSITIVE);

        assertEquals(View.INVISIBLE, placeholder(activity).getVisibility());
        assertEquals("Milk", rowTitle(activity, 0));
        assertFalse(rowChecked(activity, 0));

        // A second, fresh activity lists the row from storage, which proves the note was persisted
        // and not just held in memory.
        NotesActivity restarted = open();
        assertEquals("Milk", rowTitle(restarted, 0));
        assertEquals(View.INVISIBLE, placeholder(restarted).getVisibility());
    }

    @Test
    public void addDialogRefusesEmptyTitleAndCancelStoresNothing() {
        NotesActivity activity = open();
        // An empty title is refused with a toast, so nothing is stored.
        addNote(activity, "", "no title");
        assertEquals("Title can't be empty", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_add_note);
        answerDialog("Kept out", "", DialogInterface.BUTTON_NEGATIVE);
        // The negative button dismisses the dialog without saving.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(database.getAllNotes().isEmpty());
        assertEquals(View.VISIBLE, placeholder(activity).getVisibility());
    }

    @Test
    public void tapPinsNoteAsOngoingNotificationAndSecondTapUnpins() {
        NotesActivity activity = open();
        addNote(activity, "Call Ann", "at five");
        // The note's database id doubles as its notification id.
        int id = database.getAllNotes().get(0).getId();

        tapRow(activity, 0);
        assertTrue(rowChecked(activity, 0));
        assertEquals(1, database.getAllNotes().get(0).getIsChecked());
        Notification notification = notifications.getNotification(id);
        // The ongoing flag keeps the pinned note's notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.mipmap.ic_launcher, notification.icon);
        assertEquals("Call Ann/at five", shownText(notification));
        // Tapping the notification reopens NotesActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotesActivity.class.getName(), opened.getComponent().getClassName());

        // A second tap clears the flag in storage and cancels the notification.
        tapRow(activity, 0);
        assertFalse(rowChecked(activity, 0));
        assertEquals(0, database.getAllNotes().get(0).getIsChecked());
        assertNull(notifications.getNotification(id));
    }

    @Test
    public void editSavesNewTextAndRepostsPinnedNotification() {
        NotesActivity activity = open();
        addNote(activity, "Old", "text");
        // The note is pinned first, so the edit has to repost the notification with the new text.
        tapRow(activity, 0);

        pickFromContextMenu(activity, 0, R.id.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Edit Note", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Old", ((EditText) dialog.findViewById(R.id.add_title)).getText().toString());
        answerDialog("New", "words", DialogInterface.BUTTON_POSITIVE);

        assertEquals("New", rowTitle(activity, 0));
        Note stored = database.getAllNotes().get(0);
        assertEquals("New", stored.getNoteTitle());
        assertEquals("words", stored.getNoteDescription());
        assertEquals("New/words", shownText(notifications.getNotification(stored.getId())));
    }

    @Test
    public void deleteRemovesNoteAndItsNotification() {
        NotesActivity activity = open();
        addNote(activity, "Gone", "soon");
        // Pinning first lets the test check that deleting also cancels the notification.
        tapRow(activity, 0);
        int id = database.getAllNotes().get(0).getId();

        pickFromContextMenu(activity, 0, R.id.delete);

        assertTrue(database.getAllNotes().isEmpty());
        assertEquals(0, list(activity).getCount());
        assertNull(notifications.getNotification(id));
        assertEquals(View.VISIBLE, placeholder(activity).getVisibility());
    }

    @Test
    public void rateUsOpensMarketOrFallsBackToTheWebPage() throws Exception {
        NotesActivity activity = open();
        // With this check on, starting an intent that no activity resolves fails. Whether a market
        // viewer exists therefore decides which URI rate-us opens.
        shadowOf(activity.getApplication()).checkActivities(true);

        // Only a web viewer exists here, so rate-us falls back to the web page.
        installViewerFor("https");
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        assertEquals("https://play.google.com/store/apps/details?id=com.sydevex.notificationnotes",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a market viewer is installed, the market URI is preferred.
        installViewerFor("market");
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        assertEquals("market://details?id=com.sydevex.notificationnotes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bootBroadcastPostsOnlyPinnedNotes() {
        // Both notes are stored unpinned by addNote, so the first one (lowest id) is pinned
        // afterwards through updateNote.
        database.addNote(new Note(0, "Pinned", "yes", 0));
        database.addNote(new Note(0, "Loose", "no", 0));
        ArrayList<Note> notes = database.getAllNotes();
        notes.get(0).setIsChecked(1);
        database.updateNote(notes.get(0));

        // The boot broadcast reaches the app's receiver with no activity open, so any notification
        // must come from the stored flags alone.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one notification means the unpinned note was skipped.
        assertEquals(1, notifications.size());
        assertEquals("Pinned/yes", shownText(notifications.getNotification(notes.get(0).getId())));
    }
}
