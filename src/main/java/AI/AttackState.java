/*
 * Search-tree state in which the current player picks which attack to start, or ends the attack
 * phase. getChildren pops up to MAX_CANDIDATE_CHILDREN current candidates from a lazily built heap
 * of AttackStruct and makes a begin-attack child for each of them, plus a skip-phase child.
 * applyAction turns a begin-attack action into an AttackInProgressState that carries the
 * candidate's rank. When that attack resolves into a new AttackState, the constructor rebuilds the
 * heap and re-adds the candidates ranked after the chosen one, so attacks popped but not taken
 * stay reachable. p holds the probability of the roll outcome that led here.
 */
package AI;

import RiskAction.AttackInfo;
import RiskAction.IRiskAction;
import RiskAction.RiskActionBeginAttack;
import RiskAction.RiskActionSkipPhase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import risk.Game;
import risk.Player;
import risk.Territory;

import support.Heap;
import support.Probabilities;

public class AttackState extends State {

	/**
	 * Stays 0 unless a roll outcome sets it; loggerInfo treats p > 0 as meaning the parent is an
	 * attack in progress.
	 */
	private double p = 0;
	protected Heap<AttackStruct> attackCandidates;
	/**
	 * Caps the attack children, so a state has at most four children including skip-phase.
	 */
	protected int MAX_CANDIDATE_CHILDREN = 3;
	protected ArrayList<AttackStruct> bestCandidates;
	private Probabilities probability = ai.getProb();
	
	public AttackState(AI_2 ai) {
		super(ai);
	}
	
	public AttackState(State nst) {
		super(nst);
		if (nst instanceof AttackState) {
			AttackState atkSt = (AttackState) nst;
			if (atkSt.attackCandidates != null) {
				attackCandidates = new Heap<AttackStruct>(atkSt.attackCandidates);
				// When the source is the attack that was just resolved, its parent is the choosing
				// state whose bestCandidates still hold the siblings.
				if (nst.parent != null && nst.parent.stateNum() == CHOOSING_ATTACK)
					addToCandidatesBestUnusedFromBefore(nst, nst.parent);
			}
		}
	}
	
	public final void addToCandidatesBestUnusedFromBefore(State parent, State grandparent) {
		AttackState grand = (AttackState) grandparent;
		bestCandidates = new ArrayList<AttackStruct>(grand.bestCandidates);
		int childIndex = ((AttackInProgressState) parent).childNumber;
		// Example: grandparent candidates [A, B, C] with A chosen (index 0) re-adds B and C;
		// choosing C (index 2) re-adds none.
		for (int i = childIndex + 1; i < bestCandidates.size(); i++)
			attackCandidates.add(bestCandidates.get(i));
		// bestCandidates is a copy, so clearing it leaves the grandparent's list for the other
		// outcomes and sibling branches.
		bestCandidates.clear();
	}
	
	public Heap<AttackStruct> getAttackCandidates() {
		if (attackCandidates != null)
			return attackCandidates;
		// Built once, from every owned territory; getChildren then drains this same heap with
		// removeMin.
		attackCandidates = new Heap<AttackStruct>();
		Player playing = players.get(playerIndex);
		LinkedList<Integer> ownedTerritories = playing.getTerritoryIndices();
		for (Integer territoryIndex : ownedTerritories)
			calcCandidatesFor1Territory(territoryIndex, playing);
		return attackCandidates;
	}
	
	private void calcCandidatesFor1Territory(int territoryIndex, Player playing) {
		Territory origin = territories.get(territoryIndex);
		for (Integer neigh : origin.getNeighbours()) {
			Territory neighbour = territories.get(neigh);
			if (playing.getIndex() != neighbour.getOwner().getIndex()) {
				// An origin with a single army gives 0 and is skipped, since it cannot attack.
				int probIndex1 = origin.getArmy() - 1;
				int probIndex2 = neighbour.getArmy();
				if (probIndex1 > 0) {
					// The threshold is the capital threshold for a capital target,
					// CAPITAL_IN_DANGER for a target that threatens the player's capital, and the
					// general minimum otherwise.
					double prob_threshold = AI_2.MINIMAL_ATTACK_PROBABILITY;
					if (neighbour.isCapital())
						prob_threshold = AI_2.MINIMAL_CAP_ATTACK_PROBABILITY;
					else if (neighbour.threatensCapital(territories, playerIndex))
						prob_threshold = AI_2.CAPITAL_IN_DANGER; 
					if (probability.get(probIndex1, probIndex2).probability >= prob_threshold)
						attackCandidates.add(new AttackStruct(origin, 
										neighbour, probability));
				}
			}
		}
	}
	
	protected void addCandidatesAfterAttack(int conquered) {
		// Builds the full candidate set first if it does not yet exist, then adds attacks from the
		// conquered territory.
		if (attackCandidates == null)
			attackCandidates = getAttackCandidates();
		calcCandidatesFor1Territory(conquered, players.get(playerIndex));
	}
	
	@Override
	public ArrayList<State> getChildren(HashMap<Integer, State> stateHashMap) {
		if (children != null)
			return children;
		children = new ArrayList<State>();
		if (tainted)
			return children;
		State child = null;
		
		Heap<AttackStruct> atkCandidates = getAttackCandidates();
		bestCandidates = new ArrayList<AttackStruct>();
		// Stale candidates, whose territory objects are no longer the instances in this state's
		// list, are recomputed with current armies and pushed back only if still goodEnough;
		// current ones are taken in heap order.
		while (!atkCandidates.isEmpty() && bestCandidates.size() < MAX_CANDIDATE_CHILDREN) {
			AttackStruct cand = atkCandidates.removeMin();
			if (cand.isUpToDate(territories))
				bestCandidates.add(cand);
			else {
				AttackStruct toReturn = cand.reset(territories, probability);
				if (toReturn.goodEnough())
					atkCandidates.add(toReturn);
			}
		}
		
			for (int i=0; i < bestCandidates.size(); i++) {
				AttackStruct struct = bestCandidates.get(i);
				// Candidates whose ownership no longer fits are skipped, but i is still their rank
				// in bestCandidates, which is what the constructor relies on.
				if (struct.structOK(playerIndex)) {
					AttackInfo atkInfo = struct.getExtraInfo(i);
					
					child = createChild(
							new RiskActionBeginAttack(atkInfo), stateHashMap);
					addChild(child);
				}
			}
			// The skip-phase child is always added, so a state with no viable attack still has one
			// child.
			child = createChild(new RiskActionSkipPhase(), stateHashMap);
			addChild(child);

		
		return children;
	}

	@Override
	public String loggerInfo(){
		String out = "";
		if(p > 0){
			// The cast relies on p > 0 only being set on the state built from a resolved attack.
			AttackInProgressState atkP = (AttackInProgressState)parent;
			out = "Prob: " + p + "Army left: " + territories.get(atkP.getAttackerIndex()).getArmy();
		}
		return out;
	}
	
	@Override
	public State applyAction(IRiskAction action) {
		State newState = this;
		switch(action.getType()) {
			case IRiskAction.BEGIN_ATTACK:
				{
					RiskActionBeginAttack attackAction = 
							(RiskActionBeginAttack) action;
					AttackInfo atkInfo = attackAction.getAtkInfo();
					int attackerI = atkInfo.attackerIndex;
					int defenderI = atkInfo.defenderIndex;
					// The rank travels through the action so the in-progress state can report
					// which sibling candidates remain.
					int childInd = atkInfo.childIndex;
					newState = new AttackInProgressState(this, attackerI, defenderI, childInd);
				}
				break;
			case IRiskAction.RETREAT: 
				newState = new AttackState(this);
				break;
			// RETREAT and ROLL keep the game in the attack phase.
			case IRiskAction.ROLL:
				newState = new AttackState(this);
				break;
			case IRiskAction.SKIP_PHASE:
				// Ending the attacks moves on to the move phase.
				newState = new MoveState(this);
				break;
			default: throw new UnknownError("DODEFINUJ STAVY");
			}
			return newState;
	}

	@Override
	public int stateNum() {
		return CHOOSING_ATTACK;
	}
	
	protected void setProbability(double prob) {
		p = prob;
	}
	
	public double getProbability() {
		return p;
	}
	
	@Override
	public State copy() {
		// Goes through the copying constructor, so the heap is rebuilt and earlier candidates may
		// be re-added.
		AttackState out = new AttackState(this);
		out.action = action;
		return out;
	}
	
	@Override
	public boolean phaseOK(int gameState) {
		return gameState == Game.ATTACK;
	}
	
}
