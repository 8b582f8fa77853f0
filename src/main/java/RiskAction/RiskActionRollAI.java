package RiskAction;

import risk.Game;

/**
 * a dice roll during an attack; winRoll defaults to true.
 */

public class RiskActionRollAI implements IRiskAction {
    private boolean winRoll;
    public RiskActionRollAI(boolean winRoll){this.winRoll = winRoll;}
    /**
     * The no-argument form sets winRoll to true; RiskActionRollDice uses it, and winRoll has no
     * setter.
     */
    public RiskActionRollAI(){this(true);}
    public boolean getWinRoll(){return winRoll;}
    public int getType(){return IRiskAction.ROLL;}    
    public String print(Game g, boolean outprint){return "ROLLING";}
}
