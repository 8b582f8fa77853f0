package RiskAction;

import risk.Game;

/**
 *
 * a beginAttack action after being processed will make possible starting
 * an attack attempt from the attackerIndex to the defenderIndex
 */

public class RiskActionBeginAttack implements IRiskAction {
    private AttackInfo atkInfo;
    /**
     * The AttackInfo is held by reference; a null one makes print throw.
     */
    public RiskActionBeginAttack(AttackInfo _atkInfo){atkInfo = _atkInfo;}
    public AttackInfo getAtkInfo(){return atkInfo;}
    public int getType(){return IRiskAction.BEGIN_ATTACK;}    
    public String print(Game g, boolean outprint){
        // childIndex is not shown in the text, and outprint is ignored.
        return "ATTACK_Action \n" + "From: " + g.getTerriName(atkInfo.attackerIndex)
                + " To: " + g.getTerriName(atkInfo.defenderIndex);        
    } 
}
