/*
 * An action carrying one territory index, reported as type BEGIN_REVOLUTION; print returns the
 * label and the territory's name from the game on one line.
 */
package RiskAction;

import risk.Game;

/**
 *
 * begins a revolution on the given territory.
 */

public class RiskActionBeginRev implements IRiskAction {
    private int terriIndex;
    public RiskActionBeginRev(int terriID){
        terriIndex = terriID;
    }
    public int getTerriIndex(){return terriIndex;}
    public int getType(){return IRiskAction.BEGIN_REVOLUTION;}    
    public String print(Game g, boolean outprint){
        return "BEGIN_REVOLUTION " + g.getTerriName(terriIndex);        
    } 
}
