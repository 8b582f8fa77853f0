package AI;

import RiskAction.AttackInfo;

import java.util.ArrayList;

import risk.Territory;

import support.Probabilities;

/**
 * Heap order, where removeMin gives the first entry. Capitals held by their capital owner come
 * first and regaining our own capital comes last. Then owned defenders beat neutral ones, then
 * higher p wins, and ties go to the lower defender ID.
 */
public class AttackStruct implements Comparable<AttackStruct> {

	private double p;
	private Territory attacker;
	private Territory defender;
	
	public AttackStruct(Territory atk, Territory def, Probabilities probs) {
		// Win chance uses the attacker's army minus the unit that must stay.
		p = probs.get(atk.getArmy() - 1, def.getArmy()).probability; 
		attacker = atk;
		defender = def;
	}
	
	@Override
	public int compareTo(AttackStruct o) {
		boolean thisCapital = defender.isCapital() 
				&& defender.getCapitalOwner().equals(defender.getOwner());
		boolean otherCapital = o.defender.isCapital()
				&& o.defender.getCapitalOwner().equals(o.defender.getOwner());
		boolean capitalRegain = defender.isCapital() &&
				defender.getCapitalOwner().equals(attacker.getOwner());
		boolean otherCapitalRegain = o.defender.isCapital() &&
				o.defender.getCapitalOwner().equals(o.attacker.getOwner());
		
		if (thisCapital != otherCapital) {
			if (thisCapital)
				return -1;
			return 1;
		}
		
		if (capitalRegain != otherCapitalRegain) {
			if (capitalRegain)
				return 1;
			return -1;
		}
		
		boolean thisNotNeutral = defender.hasOwner();
		boolean otherNotNeutral = o.defender.hasOwner();
		if (thisNotNeutral != otherNotNeutral) {
			if (thisNotNeutral)
				return -1;
			return 1;
		}
		
		if (p > o.p)
			return -1;
		else if (p == o.p) {
			if (defender.getID() < o.defender.getID())
				return -1;
			else return 1;
		}
		return 1;
	}
	
	public void print() {
		System.out.println("A: " + attacker.getName() + " D: " + defender.getName() + " p: " + p);
	}

	/**
	 * metoda, ktera zjisti, jestli se v poli state.territories na mem indexu odkazuje na stejnou instanci.
	 * Pokud ne, je to proto, ze to byl mujo atributem, ale nekdo jiny po mne potom vycolil tuto state
	 * a aktualizoval pole state.territories. 
	 * To tedy im da informaci ze nejsem aktualni
	 * @param territories
	 * @return
	 */
	public boolean isUpToDate(ArrayList<Territory> territories){
		Territory newAttacker = territories.get(attacker.getID());
		Territory newDefender = territories.get(defender.getID());
		return attacker.equals(newAttacker) && defender.equals(newDefender);
		
	}

	/**
	 * Vraci novy AttackStruct pro tento utok
	 * @param territories
	 * @param probs
	 * @return
	 */
	public AttackStruct reset(ArrayList<Territory> territories, Probabilities probs){
		// Looks up the current instances by ID, so p reflects the present armies.
		Territory atkr = territories.get(this.attacker.getID());
		Territory defr = territories.get(this.defender.getID());
		return new AttackStruct(atkr, defr, probs);
	}
	
	public int getAttackerIndex(){
		return attacker.getID();
	}
	
	public int getDefenderIndex(){
		return defender.getID();
	}
	
	public AttackInfo getExtraInfo(int childIndex) {
		return new AttackInfo(getAttackerIndex(), getDefenderIndex(),  childIndex);
	}
	
	/**
	 * Ownership is checked again at use time, because an earlier conquest may have changed it.
	 */
	public boolean structOK(int playerIdx){
		boolean ok =  (attacker.getOwner().getIndex() == playerIdx
				&& defender.getOwner().getIndex() != playerIdx);
		
		return ok;
	}
	
	/**
	 * Vraci true pokud je pravdepodobnsot utoku vetsi nez nejaka hranice
	 * @return
	 */
	public boolean goodEnough(){
		// && binds tighter than ||. The capital branch needs both the owner match and the capital
		// threshold.
		return p >= AI_2.MINIMAL_ATTACK_PROBABILITY ||
				defender.isCapital() && defender.getOwner().getIndex() == defender.getCapitalOwner().getIndex() &&
				p >= AI_2.MINIMAL_CAP_ATTACK_PROBABILITY;
	}
}
