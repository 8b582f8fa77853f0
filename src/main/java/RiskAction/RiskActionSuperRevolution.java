/*
 * An action without data, reported as type SUPER_REVOLUTION with fixed text.
 */
package RiskAction;

import risk.Game;

public class RiskActionSuperRevolution implements IRiskAction {
    public int getType(){return IRiskAction.SUPER_REVOLUTION;}
    public String print(Game g, boolean outprint){return "SUPER revolution";}
}
