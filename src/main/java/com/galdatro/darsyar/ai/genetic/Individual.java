/*
 * Represents one candidate solution in the genetic search. It owns a copy of a Plan, optionally
 * shuffled, and exposes the plan's lessons as genes by flat index. mutate swaps two genes, and
 * evaluate scores the plan and caches the score in fitnessValue. Population reads that cached
 * value for selection, so evaluate must run before getFitnessValue is meaningful.
 */
package com.galdatro.darsyar.ai.genetic;

import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanDay;
import com.galdatro.darsyar.domain.PlanLesson;
import com.galdatro.utils.LogHelper;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Individual {
    private int fitnessValue;
    private Plan plan;

    /**
     * Works on a copy so gene changes never touch the caller's plan. If copy throws, the error is
     * only logged and plan stays null. If shuffle throws, the copy stays unshuffled.
     */
    public Individual(Plan plan, boolean shuffle) {
        try {
            this.plan = plan.copy();
            if (shuffle) {
                this.plan.shuffle();
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    public int getFitnessValue() {
        return fitnessValue;
    }

    public void setFitnessValue(int newFitness) {
        fitnessValue = newFitness;
    }

    public PlanLesson getGene(int index) {
        return this.plan.getPlanLessons().get(index);
    }

    public void setGene(int index, PlanLesson gene) {
        this.plan.setPlanLesson(index, gene);
    }

    /**
     * The two indices are drawn independently and may be equal, in which case nothing changes.
     * Random.nextInt throws if the plan has no lessons.
     */
    public void mutate() {
        Random rand = new Random();
        int index1 = rand.nextInt(plan.size());
        int index2 = rand.nextInt(plan.size());
        PlanLesson temp = plan.getPlanLesson(index1);
        plan.setPlanLesson(index1, plan.getPlanLesson(index2));
        plan.setPlanLesson(index2, temp);

    }

    public int evaluate() {
        // Scoring starts from 1000 and each penalty below subtracts 1 per day.
        int result = 1000;
        for (PlanDay day : plan.getPlanDays()) {
            Set<Integer> lessonIds = new HashSet<>();
            for (int p = 0; p < day.getPlanLessons().size(); p++) {
                PlanLesson planLesson = day.getPlanLessons().get(p);

                if (p > 0) {
                    // Each change of lesson between adjacent slots costs 1, plus 1 more when both
                    // lessons have the same coefficient. For example, a day of A,B,A with equal
                    // coefficients loses 4.
                    if (planLesson.getLesson().getId() != day.getPlanLessons().get(p - 1).getLesson().getId()) {
                        result--;
                        if (planLesson.getLesson().getCoefficient() == day.getPlanLessons().get(p - 1).getLesson().getCoefficient()) {
                            result--;
                        }
                    }
                }

                // Three identical lessons in a row cost 1 each time. A,A,A,A contains two such
                // runs and loses 2.
                if (p > 1) {
                    if (planLesson.getLesson().getId() == day.getPlanLessons().get(p - 1).getLesson().getId() &&
                            planLesson.getLesson().getId() == day.getPlanLessons().get(p - 2).getLesson().getId()) {
                        result--;
                    }
                }


                if (planLesson != null) {
                    lessonIds.add(planLesson.getLesson().getId());
                }
            }

            // A day is penalized unless its distinct lesson count is exactly half its slot count.
            // Four slots need exactly 2 distinct lessons, and an odd slot count such as 5 gives
            // 2.5, which never matches, so such a day always loses 1.
            if (day.getPlanLessons().size() / 2.0 != lessonIds.size()) {
                result--;
            }
        }
        setFitnessValue(result);
        return result;
    }

    @Override
    public String toString() {
        return "Individual{" +
                "fitnessValue=" + fitnessValue +
                ", plan=" + plan +
                '}';
    }

    public Plan getPlan() {
        return plan;
    }
}
