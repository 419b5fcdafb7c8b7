/*
 * Works through the lesson screen: listing, adding with a coefficient and a difficulty, editing,
 * deleting, and the input it refuses. Small helpers open the screen and keep its root and list,
 * fill the input panel's name and save it, and drive a row's popup menu, including the delete
 * dialog. Each check compares what the list and toasts show with the lessons read back from
 * storage, so it covers both the screen and the stored rows.
 */
package com.galdatro.darsyar.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.helper.ExceptionHelper;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {
    private MainActivity activity;
    private View root;
    private ListView lv;

    /**
     * Must run before the other view helpers, since they all read root and lv.
     */
    private void open() {
        activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_LESSON);
        root = AppRun.current(activity).getView();
        lv = root.findViewById(R.id.lv);
    }

    private TextView field(int id) {
        // Fields are looked up inside the vgInput panel, not the whole screen.
        return root.findViewById(R.id.vgInput).findViewById(id);
    }

    private void save(String name) {
        field(R.id.txtName).setText(name);
        root.findViewById(R.id.btnSave).performClick();
        AppRun.idle();
    }

    private void rowMenu(int row, int item) {
        // Uses the laid-out child at that position, so the row must already be on screen.
        lv.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        AppRun.clickPopupItem(item);
        if (item == R.id.btnDelete) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.idle();
        }
    }

    private String rowName(int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.txtName)).getText().toString();
    }

    private static ArrayList<Lesson> stored() {
        // Reads the lessons straight from storage through the application context, independent of
        // the list.
        return Lesson.getLessons(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listAddWithCoefficientAndDifficultyEditDelete() {
        open();
        // The app starts with two lessons, with ادبیات first.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("ادبیات", rowName(0));
        root.findViewById(R.id.btnAdd).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewBG).getVisibility());
        // back closes the open panel first and stays on the screen
        activity.onBackPressed();
        AppRun.idle();
        assertEquals(View.GONE, root.findViewById(R.id.viewBG).getVisibility());
        assertTrue(AppRun.current(activity) instanceof LessonFragment);

        root.findViewById(R.id.btnAdd).performClick();
        ((Spinner) root.findViewById(R.id.spCoefficient)).setSelection(1);
        root.findViewById(R.id.btnDifficultypercent).performClick();
        AppRun.idle();
        NumberPickerFragment picker = null;
        // The last NumberPickerFragment found in the manager is the picker just opened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberPickerFragment) picker = (NumberPickerFragment) f;
        }
        View pickerView = picker.getView();
        assertEquals(activity.getString(R.string.lblDifficultypercent),
                ((TextView) pickerView.findViewById(R.id.txtTitle)).getText().toString());
        ((NumberPickerView) pickerView.findViewById(R.id.npNumber)).setValue(6);
        pickerView.findViewById(R.id.btnSelect).performClick();
        AppRun.idle();
        assertEquals("7", field(R.id.txtDifficultypercent).getText().toString());
        save("شیمی");
        assertEquals(activity.getString(R.string.save_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.viewBG).getVisibility());
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("شیمی", rowName(2));
        assertEquals("تخصصی", ((TextView) lv.getChildAt(2).findViewById(R.id.txtCoefficient)).getText().toString());
        Lesson added = stored().get(2);
        assertEquals(2, added.getCoefficient());
        assertEquals(7, added.getDifficultypercent());
        // The new lesson takes the current schedule, 1 here.
        assertEquals(1, added.getScheduleId());

        // Editing refills the panel from the stored lesson, including the spinner position.
        rowMenu(2, R.id.btnEdit);
        assertEquals("شیمی", field(R.id.txtName).getText().toString());
        assertEquals("7", field(R.id.txtDifficultypercent).getText().toString());
        assertEquals(1, ((Spinner) root.findViewById(R.id.spCoefficient)).getSelectedItemPosition());
        ((Spinner) root.findViewById(R.id.spCoefficient)).setSelection(0);
        save("شیمی آلی");
        assertEquals(3, stored().size());
        assertEquals("شیمی آلی", stored().get(2).getName());
        assertEquals(1, stored().get(2).getCoefficient());
        // The unchanged id shows that the save updated the row instead of adding one.
        assertEquals(added.getId(), stored().get(2).getId());

        rowMenu(2, R.id.btnDelete);
        assertEquals(activity.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, stored().size());
    }

    @Test
    public void emptyDuplicateAndInUseAreRefused() {
        // A study time on the second stored lesson puts it in use, so its delete is refused below.
        StudyTime.insert(RuntimeEnvironment.getApplication(), DateHelper.getPersianDate(), "08:00", "09:00",
                stored().get(1).getId(), "", 1);
        open();
        root.findViewById(R.id.btnAdd).performClick();
        save("");
        assertEquals(activity.getString(R.string.empty_fild_msg), ShadowToast.getTextOfLatestToast());
        save("ریاضی");
        // The message expected for a name already taken is built from code -1000 and the
        // lesson-name label.
        String duplicate = ExceptionHelper.getErrorMsg(-1000, activity.getString(R.string.lesson_name));
        assertEquals(duplicate, ShadowToast.getTextOfLatestToast());
        // A refused save leaves the panel open.
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewBG).getVisibility());
        rowMenu(0, R.id.btnEdit);
        // Renaming ادبیات to the other lesson's name is refused the same way and leaves the stored
        // name unchanged.
        save("ریاضی");
        assertEquals(duplicate, ShadowToast.getTextOfLatestToast());
        assertEquals("ادبیات", stored().get(0).getName());

        // a lesson with a study time can't be deleted: the "in use" message, not the generic one
        rowMenu(1, R.id.btnDelete);
        assertEquals(ExceptionHelper.getErrorMsg(-80, activity.getString(R.string.lesson)), ShadowToast.getTextOfLatestToast());
        // Nothing is removed, from either the list or storage.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, stored().size());
    }
}
