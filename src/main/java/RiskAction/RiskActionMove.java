package RiskAction;

import risk.Game;

/**
 *
 * a move action should make possible movement of moveInfo.armyCount
 * soldiers from the origin to destination.
 */

public class RiskActionMove implements IRiskAction {
    private MoveActionInfo moveInfo;
    public RiskActionMove(MoveActionInfo mInfo){moveInfo = mInfo;}
    
    public MoveActionInfo getMoveInfo(){return moveInfo;}
    
    public int getType(){return IRiskAction.MOVE;}    
    public String print(Game g, boolean outprint){
        // Example: origin A, destination B, armyCount 3 gives "MOVE From: A To: B Count: 3".
        // outprint is ignored.
        return "MOVE From: " + g.getTerriName(moveInfo.origin)
                + " To: " + g.getTerriName(moveInfo.destination)
                + " Count: " + Integer.toString(moveInfo.armyCount);        
    }
}
