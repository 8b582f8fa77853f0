/*
 * An action carrying one territory index, reported as type ADD_REVOLUTION; print returns the label
 * and that territory's name from the game on the next line.
 */
package RiskAction;

import risk.Game;

/**
 * revolution action referring to a single territory.
 */
public class RiskActionAddRev implements IRiskAction {
    int terriIndex;
    public RiskActionAddRev(int tID){terriIndex = tID;}
    public int getTerriIndex(){return terriIndex;}
       
    public int getType(){return IRiskAction.ADD_REVOLUTION;}
    public String print(Game g, boolean outprint){
        return "ADD_REVOLUTION \n" + g.getTerriName(terriIndex);        
    } 
}
