package RiskAction;

import risk.Game;

/**
 *
 * retreat has no specific information to be supplied
 */

public class RiskActionRetreat implements IRiskAction {
    /**
     * Carries no data; only the RETREAT type code matters.
     */
    public int getType(){return IRiskAction.RETREAT;}    
    public String print(Game g, boolean outprint){return "RETREATING";}
}
