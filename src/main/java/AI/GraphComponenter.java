/*
 * Splits the territory graph into connected regions held by one player, using a stack-based
 * depth-first search from each unlabelled territory. The component array records, per territory
 * index, MIN_VALUE for unvisited, -1 for territories held by others, and otherwise the region
 * number. Each region found becomes a GraphComponent. All of this work happens in the constructor,
 * and the getters return the internal structures.
 */
package AI;

import java.util.ArrayList;
import java.util.Stack;

import risk.Player;
import risk.Territory;

@SuppressWarnings("javadoc")
public class GraphComponenter {
	
	

	private ArrayList<Territory> territories;
	private int[] component;
	private ArrayList<GraphComponent> components;
	private Player owner;
	
	public GraphComponenter(ArrayList<Territory> _territories, Player _owner){
		territories = _territories;
		component = new int[territories.size()];
		for (int i = 0; i < component.length; i++){
			// MIN_VALUE means not yet visited; every territory gets a label before construction
			// ends.
			component[i] = Integer.MIN_VALUE;
		}
		components = new ArrayList<GraphComponent>();
		owner = _owner;
		createComponents();
	}
	
	private void createComponents(){
		int componentIndex = -1;//incremented before new component initialized = 0 is first
		int nodesDone = 0;
		int curIndex = 0;
		Stack<Integer> stack = new Stack<Integer>();
		// nodesDone counts labels assigned; each label is set only on an unvisited index, so each
		// territory is counted once.
		while(nodesDone != territories.size()){
			
			//curIndex = later index from which I want to continue 
			ArrayList<Integer> componentElements = new ArrayList<Integer>();
			while(component[curIndex] != Integer.MIN_VALUE){
				curIndex++;
			}
			Territory t = territories.get(curIndex);
			// Ownership is compared by reference to the owner passed in.
			if(t.getOwner() == owner){
				stack.add(curIndex);
				component[curIndex] = ++componentIndex;
				componentElements.add(curIndex);
			}
			else{
				component[curIndex] = -1;
				curIndex++;
			}
			nodesDone++;
			while(!stack.isEmpty()){
				
				int terriIndex = stack.pop();
				Territory terri = territories.get(terriIndex);
				for (Integer neigh : terri.getNeighbours()) {
					// A neighbour is labelled the moment it is first seen, so no territory is
					// pushed twice.
					if(component[neigh] == Integer.MIN_VALUE){
						Territory neighbour = territories.get(neigh);
						nodesDone++;
						if(owner == neighbour.getOwner()){
							componentElements.add(neigh);
							component[neigh] = componentIndex;
							stack.add(neigh);
							
							
						}
						else{
							component[neigh] = -1;
						}
					}
				}
			}
			if(componentElements.isEmpty() == false){//empty when the start territory belongs to another player
				components.add(new GraphComponent(componentElements, componentIndex));
			}
		}
	}
	private void printComponents(){
		for(GraphComponent comp : components){
			comp.print(territories);
		}
	}
	private void printArray(){
		for(int i = 0; i < component.length; i++){
			System.out.print(component[i]+ " ");
		}
		System.out.println();
	}
	public ArrayList<GraphComponent> getComponents(){
		return components;
	}
	
	/**
	 * The internal array is returned; its entries hold region numbers, or -1 for territories that
	 * are not owned.
	 */
	public int[] getArrayComponents(){
		return component;
	}
}
