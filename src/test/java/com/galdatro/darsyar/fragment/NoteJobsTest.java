/*
 * Robolectric tests of the notes screen: adding a note with a reminder, refusing a blank title,
 * showing a note read-only, editing one, and deleting one after confirmation. Each test gets a
 * fresh main activity from start. showNotes places NoteFragment directly because the drawer route
 * stays behind the account check. root must be set by showNotes before field, tap, picker, rowMenu
 * or rowTitle are used. Results are checked both on the widgets and on what Note.getNotes reads
 * back from storage.
 */
package com.galdatro.darsyar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.ui.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    private MainActivity activity;
    /**
     * The notes fragment's view; it stays null until showNotes runs.
     */
    private View root;

    @Before
    public void start() {
        activity = AppRun.startMain();
    }

    /** The notes screen, opened from behind the account check. */
    private void showNotes() {
        root = AppRun.show(activity, new NoteFragment()).getView();
    }

    /** A field of the input panel (the list rows reuse the id txtTitle). */
    private EditText field(int id) {
        return root.findViewById(R.id.vgInput).findViewById(id);
    }

    private void tap(int id) {
        root.findViewById(id).performClick();
        // Idling lets the fragments, dialogs and list updates that the click starts take effect
        // before the next lookup.
        AppRun.idle();
    }

    /** Opens the picker behind the given button; returns its view. */
    private View picker(int button) {
        tap(button);
        // The date and time buttons open the same picker, found by this tag.
        return activity.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER_FRAGMENT").getView();
    }

    /** Taps the menu of the given list row and picks the given choice from its popup. */
    private void rowMenu(int row, int itemId) {
        ListView list = root.findViewById(R.id.lv);
        list.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        AppRun.clickPopupItem(itemId);
    }

    private String rowTitle(int row) {
        ListView list = root.findViewById(R.id.lv);
        // List rows use the app's own TextView class, so the cast is to com.galdatro.ui.TextView.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void addsANoteWithAReminderAndListsIt() {
        AppRun.openFromDrawer(activity, MainActivity.INDEX_NOTE);
        // Opening from the drawer does not show the notes fragment without an account, so
        // showNotes is used instead.
        assertFalse("the notes screen stays behind the account check", AppRun.current(activity) instanceof NoteFragment);
        showNotes();
        assertEquals(View.VISIBLE, root.findViewById(R.id.noData).getVisibility());

        tap(R.id.btnAdd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.vgInput).getVisibility());
        field(R.id.txtTitle).setText("امتحان ریاضی");
        field(R.id.txtBody).setText("فصل سوم");
        tap(R.id.cbRemember);
        // Checking remember reveals the date and time fields.
        assertEquals(View.VISIBLE, root.findViewById(R.id.vgDateTime).getVisibility());

        View date = picker(R.id.btnDate);
        ((NumberPicker) date.findViewById(R.id.npYear)).setValue(1405 - 1394);
        ((NumberPicker) date.findViewById(R.id.npMounth)).setValue(2);
        ((NumberPicker) date.findViewById(R.id.npDay)).setValue(9);
        // Wheel positions 11, 2 and 9 give 1405/03/10: the year wheel counts from 1394, and the
        // month and day wheels count from zero.
        date.findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        assertEquals("1405/03/10", field(R.id.txtDate).getText().toString());

        View time = picker(R.id.btnTime);
        NumberPicker hour = time.findViewById(R.id.npHour);
        NumberPicker minute = time.findViewById(R.id.npMin);
        // The hour wheel opens on 8.
        assertEquals(8, hour.getValue());
        // The minute wheel offers twelve 5-minute steps, so its value is a step index, not a
        // minute.
        assertEquals(Arrays.asList("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"),
                Arrays.asList(minute.getDisplayedValues()));
        hour.setValue(21);
        minute.setValue(7);
        time.findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        // Minute position 7 is 7 × 5 = 35, which gives 21:35 together with hour 21.
        assertEquals("21:35", field(R.id.txtTime).getText().toString());

        tap(R.id.btnSave);
        assertEquals(activity.getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        List<Note> notes = Note.getNotes(activity);
        assertEquals(1, notes.size());
        assertEquals("امتحان ریاضی", notes.get(0).getTitle());
        assertEquals("فصل سوم", notes.get(0).getBody());
        assertEquals("1405/03/10", notes.get(0).getRememberDate());
        assertEquals("21:35", notes.get(0).getRememberTime());
        assertEquals(View.GONE, root.findViewById(R.id.noData).getVisibility());
        assertEquals("امتحان ریاضی", rowTitle(0));
        // After a save the input fields are cleared for the next note.
        assertEquals("", field(R.id.txtTitle).getText().toString());
    }

    @Test
    public void refusesAnEmptyTitle() {
        showNotes();
        tap(R.id.btnAdd);
        // A title of spaces only counts as empty.
        field(R.id.txtTitle).setText("   ");
        field(R.id.txtBody).setText("متن");
        tap(R.id.btnSave);
        assertEquals(activity.getString(R.string.note_title_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(Note.getNotes(activity).isEmpty());
        // The refused note leaves the input panel open.
        assertEquals(View.VISIBLE, root.findViewById(R.id.vgInput).getVisibility());
    }

    @Test
    public void showsANoteReadOnly() {
        Note.insert(activity, "مرور فیزیک", "فصل دوم", "1405/01/20", "07:30");
        showNotes();
        rowMenu(0, R.id.btnShow);
        assertEquals("مرور فیزیک", field(R.id.txtTitle).getText().toString());
        assertEquals("فصل دوم", field(R.id.txtBody).getText().toString());
        assertEquals("1405/01/20", field(R.id.txtDate).getText().toString());
        assertEquals("07:30", field(R.id.txtTime).getText().toString());
        // A note stored with a date and time comes back with remember checked.
        assertTrue(((CheckBox) root.findViewById(R.id.cbRemember)).isChecked());
        // Showing a note fills the panel but disables it and hides save.
        assertFalse(field(R.id.txtTitle).isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void editsANoteAndDropsItsReminder() {
        Note.insert(activity, "مرور فیزیک", "فصل دوم", "1405/01/20", "07:30");
        // The stored id is kept to show that the edit updates this note rather than adding a new
        // one.
        int id = Note.getNotes(activity).get(0).getId();
        showNotes();
        rowMenu(0, R.id.btnEdit);
        assertTrue(field(R.id.txtTitle).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnSave).getVisibility());
        field(R.id.txtTitle).setText("مرور شیمی");
        // Tapping remember again unchecks it, so the saved note keeps empty strings for its date
        // and time.
        tap(R.id.cbRemember);
        tap(R.id.btnSave);
        List<Note> notes = Note.getNotes(activity);
        assertEquals(1, notes.size());
        assertEquals(id, notes.get(0).getId());
        assertEquals("مرور شیمی", notes.get(0).getTitle());
        assertEquals("فصل دوم", notes.get(0).getBody());
        assertEquals("", notes.get(0).getRememberDate());
        assertEquals("", notes.get(0).getRememberTime());
        assertEquals("مرور شیمی", rowTitle(0));
    }

    @Test
    public void deletesANoteOnlyAfterConfirmation() {
        Note.insert(activity, "مرور فیزیک", "فصل دوم", "", "");
        showNotes();
        rowMenu(0, R.id.btnDelete);
        // The confirmation is the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_delete_msg),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "no"
        AppRun.idle();
        // The positive button cancels, so the note is still there.
        assertEquals(1, Note.getNotes(activity).size());

        rowMenu(0, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "yes"
        AppRun.idle();
        assertEquals(activity.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(Note.getNotes(activity).isEmpty());
        // With the last note gone, the empty view returns.
        assertEquals(View.VISIBLE, root.findViewById(R.id.noData).getVisibility());
    }
}
