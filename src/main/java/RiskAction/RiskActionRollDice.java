package RiskAction;

/**
 *
 * a roll carrying the number of dice of the attacker and of the defender
 */

public class RiskActionRollDice extends RiskActionRollAI {
    public int attackerDice;
    public int defenderDice;    
    public RiskActionRollDice(int atkDice, int defDice){
        // The no-argument super call means winRoll is always true and the type is ROLL.
        super();
        attackerDice = atkDice;
        defenderDice = defDice;
        
    } 
}
