package support;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import risk.Game;

/**
 * Calculates the chance of attacker or defender dices have won
 * with respect to the amount of dices of both players.
 */
public final class Probabilities implements Serializable{
    /**
     * Rows are attacker counts and columns are defender counts. The table is square, and in()
     * compares both indices against the row count only.
     */
    probTriplet[][] probabilities;

    public Probabilities(probTriplet[][] probab){
        this.probabilities = probab;
    }

    /**
     * Creates a probability table
     * @param n how many numbers to calculate
     */
    public Probabilities(int n){
        this.probabilities = new probTriplet[n][n];
        long start = System.currentTimeMillis();
        fillTable();
        long finished = System.currentTimeMillis();
        long diff = finished - start;
        // Elapsed time in whole seconds, because of the integer division.
        System.out.println(diff/1000);
    }

    public void fillTable(){
        int it = 0;
        for(int i=0; i<this.probabilities.length; i++){
            for(int j=0; j<this.probabilities[i].length; j++){
                this.probabilities[i][j] = getProbability(i, j);
                it++;
            }
            // Prints the running cell count after each row as progress.
            System.out.println(it);
        }
    }

    public void saveTable(){
        try{
            FileOutputStream fileOut = new FileOutputStream("./data/Probabilities");
            // closed also when writing fails
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(this);
                out.close();
            } finally {
                fileOut.close();
            }
        }
        catch(IOException i){
            i.printStackTrace();
        }
    }

    private probTriplet[][] getTable(){
        return this.probabilities;
    }

    /**
     * If either index is past the end, both are clamped to n-1, so large armies read the last row
     * or column.
     */
    public probTriplet get(int atk, int def) {
        if (!this.in(atk, def)) {
            atk = fixCoordinate(atk);
            def = fixCoordinate(def);
        }
        return this.probabilities[atk][def];
    }

    private int fixCoordinate(int coord){
        int max = this.probabilities.length - 1;
        if(coord > max){
            coord = max;
        }
        return coord;
    }

    private boolean in(int x, int y){
        return x<this.probabilities.length && y<this.probabilities.length;
    }

    /**
     * Binary Search. Returns the first index of attacker dices, such that
     * there is greater likelihood for the attacker to win.
     * Condition: probabilities are sorted.
     *
     * @param startX the starting X coordinate
     * @param Y coordinate of defender dices
     * @param value the value of the probability
     * @return the index of the first number greater than the value
     */
    public int findFirstGreater(int startX, int Y, double value){
        // Expects each column Y to be non-decreasing in attacker count. The result is an offset
        // from startX, not an absolute index, and -1 when the start lies outside the table.
        if(!in(startX, Y)){
            return -1;
        }
        if (this.probabilities[startX][Y].probability >= value){
            return 0;
        }
        int i = startX;
        int j = this.probabilities.length - 1;
        int center;
        do{
            center = (i + j) / 2;
            if(this.probabilities[center][Y].probability >= value) {
                center = center - 1;
                j = center;
            }
            else{
                center = center + 1;
                i = center;
            }
        }while(i<= j);

        if (center < this.probabilities.length && this.probabilities[center][Y].probability >= value){
            return center-startX;
        }
        else{
            if(center<this.probabilities.length){
                center++;
                return center-startX;
            }
            else{
                return -1;
            }
        }

    }

    /**
     * Sequential Search. Returns the first index of attacker dices, such that
     * there is greater likelihood for the attacker to win.
     * Condition: probabilities are sorted.
     *
     * @param startX the starting X coordinate
     * @param Y coordinate of defender dices
     * @param value the value of the probability
     * @return the index of the first number greater than the value
     */
    public int findFirstGreaterSeq(int startX, int Y, double value) {
        if (!in(startX, Y)) {
            return -1;
        }

        if (this.probabilities[startX][Y].probability >= value) {
            return 0;
        } else {
            int i = startX;

            // Offset from startX of the first row whose win chance reaches value (>=), or -1 when
            // none does.
            for (i = startX; i < this.probabilities.length; i++) {
                if (this.probabilities[i][Y].probability >= value) {
                    return i - startX;
                }
            }

            return -1;
        }
    }

    /**
     * Sequential Search. Returns the first index of defender dices, such that
     * there is greater likelihood for the defender to win.
     * Condition: probabilities are sorted.
     *
     * @param X coordinate of attack dices
     * @param startY the starting Y coordinate
     * @param value the value of the probability
     * @return the index of the first number greater than the value
     */
    public int findFirstLesserSeq(int X, int startY, double value) {
        if (!in(X, startY)) {
            return -1;
        }

        if (this.probabilities[X][startY].probability < value) {
            return 0;
        } else {
            int i = startY;

            // Offset from startY of the first defender count at which the attacker's win chance
            // falls below value.
            for (i = startY; i < this.probabilities.length; i++) {
                if (this.probabilities[X][i].probability < value) {
                    return i - startY;
                }
            }

            return -1;
        }
    }

    /**
     * Simulates 100,000 battles of the given attacker and defender
     * amounts.
     * @param attacker amount of attacker dices
     * @param defender amount of defender dices
     * @return an triplet which contains a probability the attacker to win
     *  and the average number of survivors of both players
     */
    private probTriplet getProbability(int attacker, int defender){
        // Monte Carlo with 100,000 battles per cell, so construction time grows with n squared
        // times the battle length.
        int N = 100000;
        double probability = 0.0;
        int attackerScore = 0;
        int atkSurvivors = 0;
        int defSurvivors = 0;
        for(int x=0; x<N; x++){
            int atk = attacker;
            int def = defender;
            while(atk > 0 && def > 0){
                // Per round the attacker rolls at most 3 dice and the defender at most 2.
                int atkDices = atk;
                if(atk > 3){
                    atkDices = 3;
                }
                int defenderDices = def;
                if(defenderDices > 2){
                    defenderDices = 2;
                }
                Integer[] atkRes = Game.rollDices(atkDices);
                Integer[] defRes = Game.rollDices(defenderDices);
                int[] res = evalAttack(atkRes, defRes);
                // Losses are negative, so adding them lowers the counts. Each round removes
                // exactly min(attacker dice, defender dice) units.
                atk = atk + res[0];
                def = def + res[1];
            }
            // A zero attacker count loses at once and a zero defender count wins at once, giving
            // probabilities 0 and 1 on those edges.
            if (atk>0){
                attackerScore++;
                atkSurvivors+=atk;
            }
            else{
                defSurvivors+=def;
            }
        }
        probability = attackerScore /(double)N;
        // Survivor averages divide by all N battles, losses included. For example, 40,000 wins
        // with 3 survivors each give 120000 / 100000 = 1.2, rounded to 1.
        int avAtk = (int)Math.round((atkSurvivors)/(double)N);
        int avDef = (int)Math.round((defSurvivors)/(double)N);
        return new probTriplet(probability, avAtk, avDef);
    }

    /**
     * Evaluates a single round of rolled attacker and defender dice.
     * @param atkRolled the attacker's rolled dice
     * @param defRolled the defender's rolled dice
     *
     * @return an integer array containing the losses as negative numbers.
     *  Index 0 - attacking dices
     *  Index 1 - defending dices
     */
    private int[] evalAttack(Integer[] atkRolled, Integer[] defRolled){
        // Sorts the passed arrays in place, highest first, and pairs dice by rank; ties go to the
        // defender. For example, 6,3,2 against 5,3 gives {-1, -1}.
        int[] out = new int[2];
        Arrays.sort(atkRolled, Collections.<Integer>reverseOrder());
        Arrays.sort(defRolled, Collections.<Integer>reverseOrder());

        int min = Math.min(atkRolled.length, defRolled.length);
        for(int i=0; i<min; i++){
            if(atkRolled[i] > defRolled[i]){
                out[1]--;
            }else{
                out[0]--;
            }
        }
        return out;
    }



}
