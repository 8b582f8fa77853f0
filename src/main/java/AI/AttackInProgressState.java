/*
 * A search-tree state for an attack that has been chosen between two territory indices but not yet
 * resolved. getChildren expands it into three outcomes (roll won, roll lost, retreat), and
 * applyAction turns a roll into an AttackState whose armies come from the Probabilities entry for
 * (attacker army − 1, defender army), storing that outcome's probability on the new state.
 * Children are built once and cached, and a tainted state gets an empty list. childNumber is the
 * attack's rank among the parent's best candidates; AttackState's constructor reads it to restore
 * the lower-ranked candidates.
 */
package AI;

import RiskAction.IRiskAction;
import RiskAction.RiskActionRetreat;
import RiskAction.RiskActionRollAI;

import java.util.ArrayList;
import java.util.HashMap;

import risk.Game;
import risk.Player;
import risk.Task;
import risk.Territory;

import support.Probabilities;
import support.probTriplet;

public class AttackInProgressState extends AttackState {

	private int attackerIndex;
	private int defenderIndex;
	public int childNumber = -1;
	/**
	 * Lookup table indexed by (armies the attacker can commit, defender armies); each entry
	 * carries a win probability and the expected survivors on both sides.
	 */
	private Probabilities probability = ai.getProb();
	
	public AttackInProgressState(AI_2 ai, int atk, int def, int childID) {
		super(ai);
		attackerIndex = atk;
		defenderIndex = def;
		childNumber = childID;
	}
	
	public AttackInProgressState(AI_2 ai) {
		super(ai);
	}
	
	public AttackInProgressState(State nst, int atk, int def, int childID) {
		super(nst);
		attackerIndex = atk;
		defenderIndex = def;
		childNumber = childID;
	}
	
	public AttackInProgressState(State nst) {
		// Integer.MIN_VALUE marks unset indices; hashCode counts them as 0.
		this(nst, Integer.MIN_VALUE, Integer.MIN_VALUE, 0);
	}
	
	@Override
	public String loggerInfo(){
		return "Attacker " + territories.get(attackerIndex).getArmy()+ " Defender " + territories.get(defenderIndex).getArmy();
	}
	
	public int getAttackerIndex(){
		return attackerIndex;
	}
	
	public int getDefenderIndex(){
		return defenderIndex;
	}

	@Override
	public ArrayList<State> getChildren(HashMap<Integer, State> stateHashMap) {
		// A second call returns the cached list even when a different stateHashMap is passed.
		if (children != null)
			return children;
		children = new ArrayList<State>();
		if (tainted)
			return children;
		State child = null;
		
		
		// The children are always in the same order: attacker wins, attacker loses, retreat.
		child = createChild(new RiskActionRollAI(true), stateHashMap);
			addChild(child);
			
			child = createChild(new RiskActionRollAI(false), stateHashMap);
			addChild(child);
			
			child = createChild(new RiskActionRetreat(), stateHashMap);
			addChild(child);
			
		
		
		return children;
	}


	@Override
	public State applyAction(IRiskAction action) {
		State newState = this;
		switch(action.getType()) {
			
			case IRiskAction.ROLL:
				RiskActionRollAI rollAction = (RiskActionRollAI) action;
				boolean attackerWins = rollAction.getWinRoll();
				newState = new AttackState(this); 
				Territory origin = newState.territories.get(attackerIndex);
				Territory target = newState.territories.get(defenderIndex);
				// One army must stay behind, so the row is army − 1; for example, an origin with 5
				// and a target with 2 reads entry (4, 2).
				int originArmySub1 = origin.getArmy()-1;
				int targetArmy = target.getArmy();
				probTriplet record = probability.get(originArmySub1,targetArmy);
				double chanceOfWinning = record.probability;
				int attackerUnitsLeft = record.atkRemain;
				int defenderUnitsLeft = record.defRemain;
				if (attackerWins) {
					((AttackState) newState).setProbability(chanceOfWinning);
					Player winner = origin.getOwner();
					Player defeated = target.getOwner();
					// If the conquest eliminates the defender, the count of active players drops,
					// and every other surviving player whose task can no longer be completed
					// switches to its secondary task.
					defeated.territoryLost(target, newState.continents);
					boolean isDefeated = winner.territoryConqueredAI(target, newState.territories, newState.continents, newState.oldCards, newState.newCards);
					if(isDefeated == true){
						newState.activePlayers--;
						for(Player p : newState.players){
							Task task = newState.tasks.get(p.getIndex());
							if(p != winner && !p.isDefeated() && !p.canCompleteTask(newState.players, task)){
								task.setSecondaryTask();
							}
						}
					}
					
					// origin keeps one unit plus the survivors that are not moved to the conquered territory
					if(attackerUnitsLeft < 1) {attackerUnitsLeft = 1;}
					origin.setArmy(1+attackerUnitsLeft);
					// Worked case: 4 survivors gives origin 5, then 3 move, leaving target 3 and
					// origin 2; 1 survivor gives origin 2, then 1 moves, leaving 1 and 1.
					int unitsToMove = 3;
					
					if(attackerUnitsLeft < 3) { unitsToMove = attackerUnitsLeft;}
					target.setArmy(unitsToMove);
					origin.addArmy(-unitsToMove);
				}
				else {
					((AttackState) newState).setProbability(1.0-chanceOfWinning);
					origin.setArmy(1);
					if(defenderUnitsLeft < 1) {defenderUnitsLeft = 1;}
					target.setArmy(defenderUnitsLeft);
				}
				
				if (attackerWins){
					((AttackState)newState).addCandidatesAfterAttack(defenderIndex);
				}
				break;
			case IRiskAction.SKIP_PHASE:
				newState = new MoveState(this);
				break;
			case IRiskAction.RETREAT:
				// Retreat returns to choosing an attack without touching the armies.
				newState = new AttackState(this);
				break;
			default: throw new UnknownError("DODEFINUJ STAVY");
		}
		return newState;
	}


	@Override
	public int stateNum() {
		// This number differs from AttackState's CHOOSING_ATTACK, which lets the AttackState
		// constructor tell the two kinds of parent apart.
		return ATTACK;
	}
	
	@Override
	public int hashCode() {
		int atk = 0;
		int def = 0;
		if (attackerIndex != Integer.MIN_VALUE) atk = attackerIndex;
		if (defenderIndex != Integer.MIN_VALUE) def = defenderIndex;
		// Example: indices 2 and 5 add 142 + 365 = 507 to the base hash; childNumber is left out
		// of both hash and equality.
		return super.hashCode() + 71*atk + 73 * def;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean eq = super.equals(o);
		if (!eq) 
			return false;
		AttackInProgressState newAttack = (AttackInProgressState) o;
		return newAttack.attackerIndex == attackerIndex && newAttack.defenderIndex == defenderIndex; 
	}
	
	@Override
	public State copy() {
		// The State constructor resets the indices to MIN_VALUE and childNumber to 0; the indices
		// and action are restored afterwards, but childNumber stays 0.
		AttackInProgressState out = new AttackInProgressState(this);
		out.attackerIndex = attackerIndex;
		out.defenderIndex = defenderIndex;
		out.action = action;
		return out;
	}
	
	@Override
	public boolean phaseOK(int gameState) {
		return gameState == Game.ROLL_DICE;
	}

}
