/*
 * Tests the genetic planner on small plans built in memory. lesson and plan make lessons and plans
 * whose slots each last one hour, numbered in order. The first test runs a Population over a week
 * of free hours and checks the result keeps every lesson, fills each day exactly, and compacts
 * without losing hours. The second scores single-day plans with Individual.evaluate and fixes the
 * expected ordering of the costs.
 */
package com.galdatro.darsyar.ai.genetic;

import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanDay;
import com.galdatro.darsyar.domain.PlanLesson;
import com.galdatro.infrastructure.date.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    private static Lesson lesson(int id, int coefficient) {
        Lesson l = new Lesson();
        l.setId(id);
        l.setName("درس " + id);
        l.setCoefficient(coefficient);
        return l;
    }

    /** A plan of the given days whose slots hold the lessons in order, each id as often as given. */
    private static Plan plan(Integer[] days, Lesson... slots) {
        ArrayList<PlanLesson> genes = new ArrayList<>();
        for (Lesson l : slots) {
            // Each slot's id is its position in the list and its length is one hour, so slot ids
            // run 0, 1, 2 and so on.
            genes.add(new PlanLesson(genes.size(), l, 1));
        }
        Plan p = new Plan(days);
        p.setPlanLessons(genes);
        return p;
    }

    @Test
    public void thePlanHoldsOnlyTheChosenLessonsInTheSlotsTheFreeHoursGive() throws Exception {
        // The days add up to 3+0+2+1+0+4+2 = 12 hours, which matches the 12 slots below.
        Integer[] days = {3, 0, 2, 1, 0, 4, 2};
        Lesson a = lesson(1, 1), b = lesson(2, 2), c = lesson(5, 1);
        Plan start = plan(days, a, a, a, a, a, b, b, b, b, c, c, c);

        Plan result = new Population(start, days).calc().getPlan();

        Map<Integer, Integer> count = new TreeMap<>();
        int flat = 0;
        for (int d = 0; d < days.length; d++) {
            PlanDay day = result.getPlanDays().get(d);
            assertEquals(DateHelper.getWeekDayString(d), day.getWeekDay());
            assertEquals((int) days[d], day.getPlanLessons().size());
            for (PlanLesson pl : day.getPlanLessons()) {
                // The days must be consecutive slices of the flat slot list: the walk over days
                // and the running index flat have to meet the same slot ids in the same order.
                assertEquals(pl.getId(), result.getPlanLesson(flat++).getId());
                count.merge(pl.getLesson().getId(), 1, Integer::sum);
            }
        }
        assertEquals(12, result.size());
        // The planner may reorder slots but not change them: lesson 1 keeps 5 slots, lesson 2
        // keeps 4 and lesson 5 keeps 3. The TreeMap prints the ids in order.
        assertEquals("{1=5, 2=4, 5=3}", count.toString());
        ArrayList<PlanDay> compact = result.getCompactPlanDays();
        for (int d = 0; d < days.length; d++) {
            int hours = 0;
            for (PlanLesson pl : compact.get(d).getPlanLessons()) {
                hours += pl.getHoure();
            }
            // Compacting merges slots but keeps each day's total hours equal to its free hours.
            assertEquals((int) days[d], hours);
        }
    }

    @Test
    public void fitnessCostsSwitchesRunsOfThreeAndDaysWithTheWrongMixOfLessons() {
        Integer[] day = {4};
        Lesson a = lesson(1, 1), b = lesson(2, 2), c = lesson(3, 2);
        // Lessons a and b differ in coefficient and b and c share one. More switches cost more, as
        // aabb scores 999 against abab's 997, and with the same switches two lessons of
        // coefficient 2 cost more, as bcbc scores 994.
        assertEquals(999, new Individual(plan(day, a, a, b, b), false).evaluate());
        assertEquals(997, new Individual(plan(day, a, b, a, b), false).evaluate());
        assertEquals(994, new Individual(plan(day, b, c, b, c), false).evaluate());
        // A run of three of one lesson costs extra: aaab has the single switch of aabb but scores
        // 998, not 999.
        assertEquals(998, new Individual(plan(day, a, a, a, b), false).evaluate());
        assertEquals(997, new Individual(plan(day, a, a, a, a), false).evaluate());
    }
}
