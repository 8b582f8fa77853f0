package RiskAction;

/**
 *
 * the move action contains origin and destination territory
 * IDs and army count to be moved
 */

public class MoveActionInfo {
    public int origin;
    public int destination;
    /**
     * Soldiers to move from origin to destination; nothing is validated here.
     */
    public int armyCount;

    public MoveActionInfo(int orig, int desti, int cnt) {
        origin = orig;
        destination = desti;
        armyCount = cnt;
    }
}
