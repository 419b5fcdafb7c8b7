/*
 * Robolectric tests for the curricula screen opened from MainActivity's drawer. Each test seeds
 * curricula, lessons and study times through the domain classes, then checks results both in the
 * UI and in the database. Helpers find views in the current fragment, in its input panel, and in
 * dialog fragments matched by type among the support fragment manager's fragments. Popup menu
 * items are found by walking the views held by the shadow window manager. Every helper click is
 * followed by AppRun.idle, so the main looper runs posted work before anything is checked.
 */
package com.galdatro.darsyar.fragment;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.data.DBHelper;
import com.galdatro.darsyar.domain.Curriculum;
import com.galdatro.darsyar.domain.CurriculumLesson;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The curricula ("auto timing") screen from the drawer: list, filter, add, edit, delete, show lessons. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumJobsTest {
    /** This Persian year: the curricula span it so the "active" mark does not depend on the day. */
    static final int Y = Integer.parseInt(DateHelper.getPersianDate().substring(0, 4));
    // The two lessons every new database holds.
    static final int ADABIYAT = 1, RIYAZI = 2;

    /**
     * Set by open(); every view helper reads it, so open() must run before them.
     */
    private MainActivity activity;

    @Test
    public void listMarksTheActiveCurriculumAndFiltersByTitle() {
        // Only this curriculum spans the current year, so it alone is marked active. The other
        // lies wholly in the past.
        insert("کنکور", (Y - 1) + "/01/01", (Y + 1) + "/12/01", 100, ADABIYAT, RIYAZI);
        insert("ترم قبل", "1396/01/01", "1396/12/01", 10, ADABIYAT);
        // Two hours plus thirty minutes of study inside the active curriculum's dates and lessons
        // produce the 02:30 read below.
        StudyTime.insert(app(), (Y - 1) + "/02/10", "08:00", "10:00", ADABIYAT, "", 0);
        StudyTime.insert(app(), (Y - 1) + "/02/11", "09:00", "09:30", RIYAZI, "", 0);
        open();
        ListView list = view(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View active = row(0);
        assertEquals("کنکور", text(active, R.id.txtTitle));
        // 120 + 30 minutes read show as 02:30, set against the 100-hour total written as 100:00.
        assertEquals("02:30  از 100:00", text(active, R.id.txtTime));
        assertEquals("از " + (Y - 1) + "/01/01 تا " + (Y + 1) + "/12/01", text(active, R.id.txtDate));
        // The active row gets the Active color; other rows get the default list color.
        assertEquals(activity.getColor(R.color.Active), background(active));
        assertEquals(activity.getColor(R.color.ListDefault_color), background(row(1)));

        EditText search = view(R.id.txtSearch);
        // The filter applies as the text changes. Clearing the text brings both rows back.
        search.setText("قبل");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ترم قبل", text(row(0), R.id.txtTitle));
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void addACurriculumWithThePickersSplitsItsHoursOverTheLessons() {
        open();
        view(R.id.addCurriculum).performClick();
        AppRun.idle();
        // viewBG visible means the input panel is open.
        assertEquals(View.VISIBLE, view(R.id.viewBG).getVisibility());
        this.<EditText>form(R.id.txtTitle).setText("کنکور");
        pickDate(R.id.btnSDate, 1400, 7, 1);
        pickDate(R.id.btnEDate, 1402, 3, 31);
        click(R.id.btnTime);
        NumberPickerFragment hours = dialog(NumberPickerFragment.class);
        ((NumberPicker) hours.getView().findViewById(R.id.npNumber)).setValue(11); // 10, 20, ... 120
        hours.getView().findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        // The wheel value 11 stands for 120 hours, which is stored as 120 × 60 = 7200 minutes.
        assertEquals("120 ساعت", this.<TextView>form(R.id.etTime).getText().toString());
        click(R.id.btnSelectLesson);
        LessonMultiSelectorFragment picker = dialog(LessonMultiSelectorFragment.class);
        ListView lessons = picker.getView().findViewById(R.id.listview);
        // Ticks the first two rows, the two lessons every new database holds.
        for (int i = 0; i < 2; i++)
            ((CheckBox) lessons.getAdapter().getView(i, null, lessons).findViewById(R.id.chkLesson)).performClick();
        picker.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
        // The chosen lesson names are joined by a comma in list order.
        assertEquals("ادبیات,ریاضی", this.<TextView>form(R.id.txtSelectedLesson).getText().toString());
        click(R.id.btnSave);

        assertEquals(app().getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        // A successful save closes the input panel.
        assertEquals(View.GONE, view(R.id.viewBG).getVisibility());
        ArrayList<Curriculum> all = Curriculum.getAll(app());
        assertEquals(1, all.size());
        Curriculum c = all.get(0);
        assertEquals("1400/07/01", c.getsDate());
        assertEquals("1402/03/31", c.geteDate());
        assertEquals(7200, c.getTime());
        // Both lessons weigh the same, so each gets half the total.
        for (CurriculumLesson l : CurriculumLesson.getList(app(), c.getId()))
            assertEquals(3600, l.getTime());
        // The list is refreshed with the new curriculum, so the empty view is hidden.
        assertEquals("کنکور", text(row(0), R.id.txtTitle));
        assertEquals(View.GONE, view(R.id.noData).getVisibility());
    }

    @Test
    public void addRefusesNoTitleNoLessonsDatesInTheWrongOrderAndADuplicateTitle() {
        // An existing title for the duplicate check at the end.
        insert("کنکور", "1399/01/01", "1399/12/01", 10, ADABIYAT);
        open();
        view(R.id.addCurriculum).performClick();
        AppRun.idle();
        // Each save fixes one problem and shows the next check in order: title, lessons, equal
        // dates, date order, duplicate title.
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        this.<EditText>form(R.id.txtTitle).setText("ترم بهار");
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.lessonSelect), ShadowToast.getTextOfLatestToast());
        click(R.id.btnSelectLesson);
        LessonMultiSelectorFragment picker = dialog(LessonMultiSelectorFragment.class);
        ListView lessons = picker.getView().findViewById(R.id.listview);
        ((CheckBox) lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.chkLesson)).performClick();
        picker.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
        // Both dates start at today.
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.sdate_equal_edate_msg), ShadowToast.getTextOfLatestToast());
        pickDate(R.id.btnSDate, 1400, 2, 1);
        // A start after the end is refused with a different message than equal dates.
        pickDate(R.id.btnEDate, 1400, 1, 1);
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.input_date_wrong_msg), ShadowToast.getTextOfLatestToast());
        // With valid dates, the title already used is refused, and the database still holds only
        // one curriculum.
        this.<EditText>form(R.id.txtTitle).setText("کنکور");
        pickDate(R.id.btnEDate, 1400, 6, 1);
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.duplicateData), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Curriculum.getAll(app()).size());
    }

    @Test
    public void editAsksFirstAndRefusesATotalBelowTheTimeRead() {
        // A 30-hour total over two lessons is stored as 1800 minutes.
        int id = insert("ترم قبل", "1396/01/01", "1396/12/01", 30, ADABIYAT, RIYAZI);
        // 11 hours read in the curriculum's dates.
        StudyTime.insert(app(), "1396/05/05", "08:00", "19:00", ADABIYAT, "", 0);
        // 12 hours of a lesson outside the curriculum do not count.
        Lesson other = new Lesson();
        other.setName("زیست");
        // The new lesson's id from Lesson.insert, cast to int, links 12 hours of study to a lesson
        // outside the curriculum.
        StudyTime.insert(app(), "1396/05/06", "07:00", "19:00", (int) Lesson.insert(app(), other), "", 0);
        open();
        // Editing from the row menu asks for confirmation before the form fills.
        menu(0, R.id.btnEdit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.are_you_sure_edit_total_time), message(ask));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "yes"
        AppRun.idle();
        assertEquals("ترم قبل", this.<TextView>form(R.id.txtTitle).getText().toString());
        assertEquals("30 ساعت", this.<TextView>form(R.id.etTime).getText().toString());
        assertEquals("ادبیات,ریاضی", this.<TextView>form(R.id.txtSelectedLesson).getText().toString());

        click(R.id.btnTime);
        NumberPickerFragment hours = dialog(NumberPickerFragment.class);
        ((NumberPicker) hours.getView().findViewById(R.id.npNumber)).setValue(0); // 10 hours
        hours.getView().findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.sumTimeRead), ShadowToast.getTextOfLatestToast());
        assertEquals(1800, Curriculum.get(app(), id, null).getTime());

        // A lesson dropped and the title changed, with the total kept: saved, and the hours spread again.
        click(R.id.btnSelectLesson);
        LessonMultiSelectorFragment picker = dialog(LessonMultiSelectorFragment.class);
        ListView lessons = picker.getView().findViewById(R.id.listview);
        ((CheckBox) lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.chkLesson)).performClick();
        picker.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
        this.<EditText>form(R.id.txtTitle).setText("ترم پاییز");
        click(R.id.btnTime);
        hours = dialog(NumberPickerFragment.class);
        ((NumberPicker) hours.getView().findViewById(R.id.npNumber)).setValue(1); // 20 hours
        hours.getView().findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        click(R.id.btnSave);
        assertEquals(app().getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        Curriculum c = Curriculum.get(app(), id, null);
        assertEquals("ترم پاییز", c.getTitle());
        assertEquals(1200, c.getTime());
        ArrayList<CurriculumLesson> left = CurriculumLesson.getList(app(), id);
        assertEquals(1, left.size());
        assertEquals(ADABIYAT, left.get(0).getLessonId());
        assertEquals(1200, left.get(0).getTime());
        assertEquals("ترم پاییز", text(row(0), R.id.txtTitle));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCurriculumAndItsLessons() {
        int id = insert("ترم قبل", "1396/01/01", "1396/12/01", 10, ADABIYAT);
        open();
        menu(0, R.id.btnDelete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.are_you_sure_delete_curriculum), message(ask));
        // The positive button means "no", so the curriculum stays.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "no"
        AppRun.idle();
        assertEquals(1, Curriculum.getAll(app()).size());
        menu(0, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(0, Curriculum.getAll(app()).size());
        // Deleting also removes the curriculum's lesson links.
        assertEquals(0, CurriculumLesson.getSelectedLessonIds(app(), id).size());
        assertEquals(0, ((ListView) view(R.id.listview)).getAdapter().getCount());
        // With the list empty the noData view shows.
        assertEquals(View.VISIBLE, view(R.id.noData).getVisibility());
    }

    @Test
    public void showListsEachLessonsTimeReadAgainstItsShare() {
        // 100 hours over two equal lessons gives each a 50:00 share. The first lesson reads 2:00 +
        // 0:30 = 02:30. The second lesson's study falls after the end date, so it reads 00:00.
        insert("کنکور", "1399/01/01", "1399/12/01", 100, ADABIYAT, RIYAZI);
        StudyTime.insert(app(), "1399/02/10", "08:00", "10:00", ADABIYAT, "", 0);
        StudyTime.insert(app(), "1399/02/11", "09:00", "09:30", ADABIYAT, "", 0);
        StudyTime.insert(app(), "1400/02/11", "09:00", "12:00", RIYAZI, "", 0); // after the end date
        open();
        row(0).performClick(); // a row tap shows the lessons, as the menu's "show"
        AppRun.idle();
        CurriculumLessonFragment shown = dialog(CurriculumLessonFragment.class);
        ListView list = shown.getView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ادبیات", text(list.getAdapter().getView(0, null, list), R.id.txtLessonTitle));
        assertEquals("02:30 از 50:00", text(list.getAdapter().getView(0, null, list), R.id.txtTime));
        assertEquals("ریاضی", text(list.getAdapter().getView(1, null, list), R.id.txtLessonTitle));
        assertEquals("00:00 از 50:00", text(list.getAdapter().getView(1, null, list), R.id.txtTime));
    }

    /** The rules under the screen's save: a refused row, a single link row, the caller's own connection. */
    @Test
    public void aRefusedInsertLeavesOtherCurriculaAloneAndACallersDatabaseOpen() {
        int first = insert("کنکور", (Y - 1) + "/01/01", (Y + 1) + "/12/01", 10, ADABIYAT);
        // A curriculum without a start date is refused with 0. The existing curriculum still links
        // only the first lesson, so the refused insert added no links to it.
        assertEquals(0, insert("بی تاریخ", null, (Y + 1) + "/12/01", 10, RIYAZI)); // no start date
        assertEquals(Arrays.asList(ADABIYAT), CurriculumLesson.getSelectedLessonIds(app(), first));

        CurriculumLesson link = new CurriculumLesson();
        link.setCurriculumId(first);
        link.setLessonId(RIYAZI);
        link.setTime(60);
        // A single link added on its own with a null database returns a positive id, giving the
        // curriculum two links.
        assertTrue(CurriculumLesson.insert(app(), link, null) > 0);
        assertEquals(2, CurriculumLesson.getList(app(), first).size());

        SQLiteDatabase db = DBHelper.getDB(app());
        // When handed the caller's database, getTimeRead leaves it open, and closing it is left to
        // the caller.
        Curriculum.getTimeRead(app(), first, db);
        assertTrue(db.isOpen());
        db.close();
    }

    @Test
    public void aLessonsTimeSavedUnchangedInItsEditorKeepsItsMinutes() {
        // 5 hours is 300 minutes, split into 150 per lesson, which shows as 02:30.
        int id = insert("کنکور", "1399/01/01", "1399/12/01", 5, ADABIYAT, RIYAZI); // 150 minutes each
        open();
        row(0).performClick();
        AppRun.idle();
        ListView list = dialog(CurriculumLessonFragment.class).getView().findViewById(R.id.listview);
        // the row's menu button opens the lesson's time editor
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnMenu).performClick();
        AppRun.idle();
        clickPopupItem(activity, R.id.btnEdit);
        CurriculumLessonEditFragment edit = dialog(CurriculumLessonEditFragment.class);
        assertEquals("02:30", text(edit.getView(), R.id.viewTime));
        edit.getView().findViewById(R.id.btnSave).performClick();
        AppRun.idle();
        assertEquals(app().getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        // Saving the editor without changes keeps the lesson's 150 minutes.
        assertEquals(150, CurriculumLesson.get(app(), id, ADABIYAT).getTime());
    }

    // ---- support

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a curriculum as the screen's save does. */
    static int insert(String title, String sDate, String eDate, int hours, Integer... lessons) {
        Curriculum c = new Curriculum();
        c.setTitle(title);
        c.setsDate(sDate);
        c.seteDate(eDate);
        // Hours are stored as minutes. The result is Curriculum.insert's return value: the new id,
        // or 0 when the curriculum is refused, as the test above relies on.
        c.setTime(hours * 60);
        return Curriculum.insert(app(), c, new ArrayList<>(Arrays.asList(lessons)), true);
    }

    private void open() {
        // Each call starts a new MainActivity and replaces the field.
        activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_AUTO_TIMING);
    }

    private <T extends View> T view(int id) {
        return AppRun.current(activity).getView().findViewById(id);
    }

    /** A field of the input panel (the list's rows hold views with the same ids). */
    private <T extends View> T form(int id) {
        // Searching only inside vgInput avoids matching the list rows' views that share these ids.
        return view(R.id.vgInput).findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        AppRun.idle();
    }

    private View row(int i) {
        ListView list = view(R.id.listview);
        // Asks the adapter for row i with no view to reuse. The row's text and listeners are read
        // from the view the adapter returns.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // The row background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) row.findViewById(R.id.rowCurricum).getBackground()).getColor();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        return dialog(activity, type);
    }

    static <T extends DialogFragment> T dialog(MainActivity activity, Class<T> type) {
        T found = null;
        // When several fragments match, the last one in the manager's list wins. The assertion
        // names the missing type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                found = type.cast(f);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    /** Taps the date button, turns the picker's wheels and accepts. */
    private void pickDate(int button, int year, int month, int day) {
        click(button);
        DateTimePickerFragment picker = dialog(DateTimePickerFragment.class);
        View v = picker.getView();
        ((NumberPicker) v.findViewById(R.id.npYear)).setValue(year - 1394);
        ((NumberPicker) v.findViewById(R.id.npMounth)).setValue(month - 1);
        ((NumberPicker) v.findViewById(R.id.npDay)).setValue(day - 1);
        v.findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
    }

    /** Taps row i's menu button and the given item of the popup menu it opens. */
    private void menu(int i, int item) {
        row(i).findViewById(R.id.btnMenu).performClick();
        AppRun.idle();
        clickPopupItem(activity, item);
    }

    /** Clicks an item of the androidx PopupMenu showing in the activity's window manager. */
    static void clickPopupItem(Activity activity, int item) {
        // Windows are searched from the last added, so the most recently shown popup is found
        // first.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = findList(windows.get(w));
            if (list == null)
                continue;
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (((android.view.MenuItem) list.getAdapter().getItem(p)).getItemId() == item) {
                    // Clicks the matching item as a list tap would, passing the item id as the row
                    // id.
                    list.performItemClick(list.getAdapter().getView(p, null, list), p, item);
                    AppRun.idle();
                    return;
                }
            }
        }
        // Reached only when no window holds a menu list containing the item.
        throw new AssertionError("no menu item " + item);
    }

    private static ListView findList(View v) {
        // A ListView counts as a menu only when its adapter has items and the first item is a
        // MenuItem. Otherwise the search goes depth-first through the children and returns the
        // first match.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof android.view.MenuItem)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }
}
