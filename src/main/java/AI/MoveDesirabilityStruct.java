/*
 * Records a desirability score for a territory index together with a minimum and an optimal number
 * of units to move there. The ordering puts higher desirability first. canConquerCapital reports
 * whether any neighbour is a capital still held by its own capital owner.
 */
package AI;

import java.util.ArrayList;

import risk.Territory;

@SuppressWarnings("javadoc")
public class MoveDesirabilityStruct implements Comparable<MoveDesirabilityStruct>{

	double desirability;
	int terriIndex;
	int minMove;
	int optMove;
	public MoveDesirabilityStruct(double desir, int terriInd, int min, int opt){
		desirability = desir;
		terriIndex = terriInd;
		minMove = min;
		optMove = opt;
	}
	@Override
	public int compareTo(MoveDesirabilityStruct o) {
		// The arguments are reversed, so the most desirable entry compares as smallest and comes
		// out first.
		return Double.compare(o.desirability, this.desirability);
		
	}
	public void print(){
		System.out.println(desirability);
	}
	
	public boolean canConquerCapital(ArrayList<Territory> terries){
		boolean out = false;
		Territory t = terries.get(terriIndex);
		for(Integer neighID : t.getNeighbours()){
			Territory neighbour = terries.get(neighID);
			if(neighbour.isCapital() && neighbour.getOwner().equals(neighbour.getCapitalOwner())){
				out= true;
			}
		}
		
		return out;
	}
}
