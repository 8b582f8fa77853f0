package RiskAction;

/**
 *
 * A pair used for a add soldier action of a player.
 * This class should pair a territory ID to a Total number of
 * soldiers that are to be assigned to that territory.
 */
public class AddSoldiersPair {
    /**
     * Number of soldiers to place on territoryID; no range is checked here.
     */
    public int territoryID;
    public int solCount;
    public AddSoldiersPair(int terriID, int solCnt){
        territoryID = terriID;
        solCount = solCnt;
    }
}
