package AI;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import risk.Territory;

import support.Heap;

@SuppressWarnings("javadoc")
public class GraphComponent {
	
	private ArrayList<Integer> indices;
	private int componentIndex;
	private int[] distances;
	private int[] predecessors;
	private Heap<MoveDonorStruct> donorsMax;
	int lastDist = -1;
	
	public GraphComponent(ArrayList<Integer> indi, int index){
		indices = indi;
		componentIndex = index;
		donorsMax = new Heap<MoveDonorStruct>();
	}
	
	public void print(ArrayList<Territory> territories){
		StringBuilder builder = new StringBuilder("Component " + componentIndex);
		for(Integer ind : indices){
			Territory member = territories.get(ind);
			builder.append(": " + member.getName());
		}
		System.out.println(builder);
	}
	/**
	 * metoda, ktera nastavi jednak pole se vzdalenostmi ve stromu, tak i pole na
	 * foti, kde graph je strom prohledavaci vzdalenosti
	 * pokud index territories je patrici do meho numerickeho seznamu componenty, true,
	 * jinak false
	 * @param startIndex
	 * @param territories
	 * @param terriComponents
	 * @return
	 */
	public boolean distance(int startIndex, ArrayList<Territory> territories, int[] terriComponents){
		// A start outside this component returns false and resets lastDist to -1.
		if(terriComponents[startIndex] != componentIndex){
			lastDist = -1;
			return false;
		}
		
		// Arrays cover every territory. -1 means not reached, or no predecessor.
		distances = new int[territories.size()];
		predecessors = new int[territories.size()];
		for(int i = 0; i < distances.length; i++){
			distances[i] = -1;
			predecessors[i] = -1;
		}
		Queue<Integer> queue = new LinkedList<Integer>();
		queue.add(startIndex);
		distances[startIndex] = 0;
		while(!queue.isEmpty()){
			Integer i = queue.poll();
			Territory terri = territories.get(i);
			for (Integer neigh : terri.getNeighbours()) {
				if (terri.sameOwner(territories, neigh) && distances[neigh] == -1){//vrchol patri do mi az pojdu jen tim a graf = strom
					queue.add(neigh);
					distances[neigh] = distances[i] + 1;//dostane ze ja + 1
					predecessors[neigh] = i;//moje jsou predecessor
				}
			}
		}
		// lastDist records the start, so callers know which search the arrays hold.
		lastDist = startIndex;
		return true;
	}

	/**
	 * Valid only after a successful distance call. It returns -1 for territories not reached.
	 */
	public int getDist(int target){
		return distances[target];
	}
	
	public int getPredecessor(int target){
		return predecessors[target];
	}
	
	public int getComponentIndex(){
		return componentIndex;
	}
	
	public ArrayList<Integer> getTerritories(){
		return indices;
	}
	
	public void addToHeap(MoveDonorStruct mds){
		donorsMax.add(mds);
	}
	
	/**
	 * With MoveDonorStruct ordering, this yields the donor with the most units.
	 */
	public MoveDonorStruct removeFromHeap(){
		return donorsMax.removeMin();
	}
	
	public Heap<MoveDonorStruct> getHeap(){
		return donorsMax;
	}
}
