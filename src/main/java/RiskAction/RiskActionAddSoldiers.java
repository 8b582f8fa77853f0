package RiskAction;

import risk.Game;

/**
 *
 * an addSoldiers action after being processed will make possible adding the soldiers
 * that lie in the addedSoldiers array into the wanted territories mentioned in the array.
 */

public class RiskActionAddSoldiers implements IRiskAction {
    private AddSoldiersPair[] addedSoldiers;
    
    public RiskActionAddSoldiers(AddSoldiersPair[] _addedSoldiers){
        // The array is stored as given, not copied, so later changes by the caller show through
        // getAddedSoldiers.
        addedSoldiers = _addedSoldiers;
    }
    
    public AddSoldiersPair[] getAddedSoldiers(){return addedSoldiers;}
    public int getType(){return IRiskAction.ADD_SOLDIERS;}
    public String print(Game g, boolean outprint){
        StringBuilder out = new StringBuilder();
        out.append("ADD_Action \n");
        for (int i=0; i<addedSoldiers.length; i++){
            out.append(g.getTerriName(addedSoldiers[i].territoryID));
            out.append(" ");
            out.append(addedSoldiers[i].solCount);
            // Each pair ends with a newline and a space, so every following line starts indented
            // by one space.
            out.append("\n ");
        }
        // Unlike the other actions, this one prints when outprint is true; the text is returned
        // either way.
        if (outprint){System.out.println(out);}
        return out.toString();     
    }
}
