package RiskAction;

import risk.Game;

/**
 *
 * a skip action ends the current phase
 */

public class RiskActionSkipPhase implements IRiskAction {
    /**
     * Carries no data; print ignores both the game and outprint.
     */
    public int getType(){return IRiskAction.SKIP_PHASE;}
    public String print(Game g, boolean outprint){return "SKIPPING";}
}
