/*
 * Pairs a name with a score, and sorting orders entries by descending score.
 */
package support;

public class playerScore  implements Comparable<playerScore>{
    public String name;
    public int score;

    public playerScore(String n, int s){
        name = n;
        score = s;
    }

    @Override
    public int compareTo(playerScore o){
        return score > o.score ? -1 : 1;
    }

}
