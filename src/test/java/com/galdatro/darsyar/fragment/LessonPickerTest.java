/*
 * Robolectric tests that drive the lesson pickers from three places in the main activity: the
 * single picker behind the study-time input panel, the multi picker on the auto-timing screen, and
 * the multi picker behind the study-time date filter. Each test opens a screen from the drawer and
 * clicks a button. It then idles so the fragment transaction commits, finds the picker with shown,
 * and checks its list and the text it writes back. The expected counts assume the started app
 * holds exactly two lessons, literature and mathematics, listed in that order.
 */
package com.galdatro.darsyar.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdatro.darsyar.AppRun;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LessonPickerTest {

    /**
     * Returns the first attached fragment of the given type, or null once the picker has been
     * dismissed; the tests rely on that null to show that a picker closed. The unchecked cast
     * cannot fail because isInstance has just matched.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    /**
     * Reads a text field from a list row by child position, so the row must already be laid out;
     * getChildAt counts the rows on screen, not adapter positions.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void singlePickerFiltersByNameAndReturnsTappedLesson() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_STUDY_TIME);
        View input = AppRun.current(activity).getView().findViewById(R.id.vgInput);
        input.findViewById(R.id.btnLessonName).performClick();
        // Without idling, the picker's transaction is still pending and shown would return null.
        AppRun.idle();
        View picker = shown(activity, LessonSelectorFragment.class).getView();
        ListView list = picker.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.txtLessonName)).setText("یاض");
        AppRun.idle();
        // A piece from the middle of the name keeps mathematics, so the filter matches any part of
        // the name, not just its start.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ریاضی", rowText(list, 0, R.id.txtName));
        // Rows of the single picker hide their menu button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnMenu).getVisibility());
        ((TextView) picker.findViewById(R.id.txtLessonName)).setText("شیمی");
        AppRun.idle();
        // A name that no lesson contains leaves the list empty.
        assertEquals(0, list.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.txtLessonName)).setText("");
        AppRun.idle();
        assertEquals(2, list.getAdapter().getCount());
        // With the filter cleared, mathematics is row 1; tapping it writes its name into the input
        // panel and closes the picker.
        list.getChildAt(1).performClick();
        AppRun.idle();
        assertEquals("ریاضی", ((TextView) input.findViewById(R.id.txtLessonName)).getText().toString());
        assertNull(shown(activity, LessonSelectorFragment.class));
    }

    @Test
    public void multiPickerCountsCheckedLessonsAndRefusesAnEmptyChoice() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_AUTO_TIMING);
        View screen = AppRun.current(activity).getView();
        screen.findViewById(R.id.btnSelectLesson).performClick();
        AppRun.idle();
        LessonMultiSelectorFragment picker = shown(activity, LessonMultiSelectorFragment.class);
        TextView count = picker.getView().findViewById(R.id.viewCount);
        ListView list = picker.getView().findViewById(R.id.listview);
        // The count label is the number of checked lessons, then a space, then the lesson string;
        // before anything is checked it reads 0 followed by that suffix.
        String lesson = " " + activity.getString(R.string.lesson);
        assertEquals("0" + lesson, count.getText().toString());
        picker.getView().findViewById(R.id.btnAccept).performClick();
        // Accepting with nothing checked is refused with the lessonSelect toast; no idle is needed
        // because the toast is raised during the click.
        assertEquals(activity.getString(R.string.lessonSelect), ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.chkLesson).performClick();
        list.getChildAt(1).findViewById(R.id.chkLesson).performClick();
        // The label follows each check box click at once, without idling: two checked gives 2, and
        // unchecking the second gives 1.
        assertEquals("2" + lesson, count.getText().toString());
        list.getChildAt(1).findViewById(R.id.chkLesson).performClick();
        assertEquals("1" + lesson, count.getText().toString());
        picker.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
        assertNull(shown(activity, LessonMultiSelectorFragment.class));
        // Only literature, row 0, stayed checked, so its name is written to the screen and the
        // picker closes.
        assertEquals("ادبیات", ((TextView) screen.findViewById(R.id.txtSelectedLesson)).getText().toString());

        // opened again, the earlier choice comes checked
        screen.findViewById(R.id.btnSelectLesson).performClick();
        AppRun.idle();
        // Reopening builds a new picker, so the fragment and its list are looked up again rather
        // than reused.
        picker = shown(activity, LessonMultiSelectorFragment.class);
        list = picker.getView().findViewById(R.id.listview);
        assertEquals("1" + lesson, ((TextView) picker.getView().findViewById(R.id.viewCount)).getText().toString());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chkLesson)).isChecked());
    }

    @Test
    public void filterPickerAcceptsAnEmptyChoiceAsAllLessons() {
        MainActivity activity = AppRun.startMain();
        AppRun.openFromDrawer(activity, MainActivity.INDEX_STUDY_TIME);
        // The filter panel has its own btnLessonName, so it is looked up inside frame_date_filter
        // and not confused with the input panel's button.
        View filter = AppRun.current(activity).getView().findViewById(R.id.frame_date_filter);
        filter.findViewById(R.id.btnLessonName).performClick();
        AppRun.idle();
        LessonMultiSelectorFragment picker = shown(activity, LessonMultiSelectorFragment.class);
        assertEquals(2, ((ListView) picker.getView().findViewById(R.id.listview)).getAdapter().getCount());
        // Unlike the auto-timing picker, this one accepts an empty choice, and the filter then
        // reads as all lessons.
        picker.getView().findViewById(R.id.btnAccept).performClick();
        AppRun.idle();
        assertNull(shown(activity, LessonMultiSelectorFragment.class));
        assertEquals(activity.getString(R.string.all), ((TextView) filter.findViewById(R.id.txtLessonName)).getText().toString());
    }
}
