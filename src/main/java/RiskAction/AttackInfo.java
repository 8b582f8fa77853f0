package RiskAction;

/**
 *
 * an attack uses 2 territory IDs (attacker and defender)
 * and one child index, which defaults to 0.
 */

public class AttackInfo {
    public int attackerIndex;
    public int defenderIndex;
    public int childIndex;
    public AttackInfo(int atkID, int defID, int childID){
        attackerIndex = atkID;
        defenderIndex = defID;
        childIndex = childID;
    }
    /**
     * The two-argument form is for attacks with no child index; childIndex becomes 0.
     */
    public AttackInfo(int atkID, int defID){
        this(atkID,defID, 0);
    }
}
