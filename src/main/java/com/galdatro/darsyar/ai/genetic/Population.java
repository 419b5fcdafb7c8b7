/*
 * Runs a genetic search over Individuals to find a high-scoring Plan. The constructor builds 80
 * shuffled copies of the plan and evaluates them, so cached fitness values and totalFitness are
 * ready before calc. Each generation in calc copies the current best four times and fills the
 * remaining slots with crossover children of roulette-selected parents. It then replaces the
 * population and re-evaluates. The search stops after 500 generations or once the best score has
 * held for 15 generations. days gives the slot count per day and is used both for the crossover
 * cut and for building child plans.
 */
package com.galdatro.darsyar.ai.genetic;

import com.galdatro.darsyar.domain.Plan;
import com.galdatro.darsyar.domain.PlanLesson;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.Random;

public class Population {
    private final int POP_SIZE = 80;
    private final int MAX_ITER = 500;
    private final double MUTATION_RATE = 0.05;
    final double CROSSOVER_RATE = 0.7;
    private Random m_rand = new Random();
    /**
     * Children are added in pairs, so POP_SIZE minus this count must be even for the fill loop to
     * land exactly on POP_SIZE (80 - 4 = 76).
     */
    private int ELITISM_K = 4;
    private double totalFitness;
    private Individual[] m_population;
    private Integer[] days;

    public Population(Plan plan, Integer[] days) {
        this.days = days;
        m_population = new Individual[POP_SIZE];
        for (int i = 0; i < POP_SIZE; i++) {
            m_population[i] = new Individual(plan, true);
        }
        evaluate();
    }

    public void setPopulation(Individual[] newPopulation) {
        // Copies references into the existing array, and newPopulation must hold at least POP_SIZE
        // entries.
        System.arraycopy(newPopulation, 0, m_population, 0, POP_SIZE);
    }

    public Individual[] getPopulation() {
        return m_population;
    }

    public double evaluate() {
        this.totalFitness = 0.0;
        for (int i = 0; i < POP_SIZE; ++i) {
            this.totalFitness += m_population[i].evaluate();
        }
        return totalFitness;
    }

    public Individual rouletteWheelSelection() {
        // Draws r in [0, totalFitness) and subtracts fitness values in order until r reaches 0 or
        // below, then returns the individual that crossed zero. For example, with fitnesses 990,
        // 980, ... and r = 1500, the running value is 510 and then -470, so index 1 is returned.
        // Higher scores get wider slices.
        double randNum = m_rand.nextDouble() * this.totalFitness;
        int idx;
        for (idx = 0; idx < POP_SIZE && randNum > 0; ++idx) {
            randNum -= m_population[idx].getFitnessValue();
        }
        return m_population[idx - 1];
    }

    public Individual findBestIndividual() {
        int idxMax = 0;
        double currentMax = 0.0;
        double currentMin = 1.0;
        double currentVal;

        for (int i = 0; i < POP_SIZE; ++i) {
            currentVal = m_population[i].getFitnessValue();
            // On the first pass currentMax (0) is below currentMin (1), so both take element 0's
            // score. After that, only strictly higher scores move idxMax, so ties keep the
            // earliest index.
            if (currentMax < currentMin) {
                currentMax = currentMin = currentVal;
                idxMax = i;
            }
            if (currentVal > currentMax) {
                currentMax = currentVal;
                idxMax = i;
            }
            if (currentVal < currentMin) {
                currentMin = currentVal;
            }
        }

        return m_population[idxMax];
    }


    public Individual[] crossover(Individual parent1, Individual parent2) {
        int dnaScale = parent1.getPlan().size();
        Random rand = new Random();
        // Picks day 0 to 6 and sums the slot counts of the preceding days to get the cut position.
        // For example, days {3, 2, ...} with dayIndex 2 gives pos 5.
        int dayIndex = rand.nextInt(7);
        int pos = 0;

        for (int p = 0; p < dayIndex; p++) {
            pos += days[p];
        }

        ArrayList<PlanLesson> tempGenes1 = new ArrayList<>();
        ArrayList<PlanLesson> tempGenes2 = new ArrayList<>();

        // Each child first keeps its own parent's genes before the cut.
        for (int i = 0; i < pos; i++) {
            tempGenes1.add(parent1.getGene(i));
            tempGenes2.add(parent2.getGene(i));
        }

        // The rest is filled in the other parent's order, skipping gene ids already present. For
        // example, with p1 ids [1,2,3,4], p2 ids [3,1,4,2] and pos 2, child 1 is [1,2,3,4] and
        // child 2 is [3,1,2,4].
        for (int i = 0; i < dnaScale; i++) {
            PlanLesson tempGene1 = parent1.getGene(i);
            PlanLesson tempGene2 = parent2.getGene(i);

            if (!contains(tempGenes1, tempGene2)) {
                tempGenes1.add(tempGene2);
            }

            if (!contains(tempGenes2, tempGene1)) {
                tempGenes2.add(tempGene1);
            }
        }
        Plan childPlan1 = new Plan(days);
        childPlan1.setPlanLessons(tempGenes1);
        Plan childPlan2 = new Plan(days);
        childPlan2.setPlanLessons(tempGenes2);

        Individual[] children = new Individual[2];
        // shuffle is false so the crossed order is kept. Individual still copies the plan.
        children[0] = new Individual(childPlan1, false);
        children[1] = new Individual(childPlan2, false);

        return children;
    }

    private void showSummary(String tag, int day, ArrayList<PlanLesson> planLessons) {
        // Builds an id,difficulty_ string for each lesson and logs it with the tag and the day.
        StringBuilder s = new StringBuilder();
        for (PlanLesson planLesson : planLessons) {
            s.append(planLesson.getLesson().getId()).append(",").append(planLesson.getLesson()
                    .getDifficultypercent()).append("_");
        }
        LogHelper.d(tag, day, s.toString());
    }

    private boolean contains(ArrayList<PlanLesson> list, PlanLesson planLesson) {
        for (PlanLesson existing : list) {
            // Genes match by PlanLesson id, not by object identity.
            if (existing.getId() == planLesson.getId())
                return true;
        }
        return false;
    }


    public Individual calc() {
        Individual[] newPopulation = new Individual[POP_SIZE];
        LogHelper.d("Total Fitness = " + this.totalFitness);
        LogHelper.d(" ; Best Fitness = " + this.findBestIndividual().getFitnessValue());

        int iter = 0;
        int repFitCount = 0;
        int lastMax = 0;
        int currentMax;
        while (iter < MAX_ITER) {
            int newpopCount = 0;
            for (int i = 0; i < ELITISM_K; ++i) {
                // The same best Individual object fills all elite slots, so they share one plan
                // rather than holding copies.
                newPopulation[newpopCount++] = this.findBestIndividual();
            }
            while (newpopCount < POP_SIZE) {
                Individual parent1 = this.rouletteWheelSelection();
                Individual parent2 = this.rouletteWheelSelection();
                Individual[] children = crossover(parent1, parent2);
                newPopulation[newpopCount++] = children[0];
                newPopulation[newpopCount++] = children[1];
            }
            this.setPopulation(newPopulation);
            // Re-evaluation refreshes totalFitness and the cached scores that roulette selection
            // and the best-individual search read.
            this.evaluate();

            currentMax = this.findBestIndividual().getFitnessValue();
            // The counter restarts whenever the best score changes and then counts the current
            // generation. It therefore reaches 15 after 15 generations with an unchanged best.
            // lastMax starts at 0, so the first generation counts as a change unless its best
            // score is 0.
            if (currentMax != lastMax) {
                repFitCount = 0;
            }
            repFitCount++;
            lastMax = currentMax;
            LogHelper.d("iter #" + (++iter) + ", Total Fitness = " + this.totalFitness);
            LogHelper.d(" ; Best Fitness = " + lastMax);
            if (repFitCount == 15) {
                LogHelper.d(" repFitCount = " + repFitCount);
                break;
            }
        }
        // Returns the best individual of the final population, whichever stopping condition ended
        // the loop.
        return this.findBestIndividual();
    }


}
