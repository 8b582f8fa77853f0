/*
 * Describes a player's goal in one of several forms: two or three continents to take, a player to
 * eliminate, or a number of territories, optionally with a minimum number of soldiers on each.
 * computeType classifies which fields are set into a type code, and every setter of a goal field
 * calls it again. print and getType both rely on that code. A secondary goal can be stored and
 * later swapped into this task's fields by setSecondaryTask(); hashCode and equals then work
 * through that stored secondary. setName caches the printed description so that toString can
 * return it.
 */
package risk;

import java.io.Serializable;
import java.util.ArrayList;

public class Task implements Serializable{
	private Integer continent1ID;
	private Integer continent2ID;
	private Integer continent3ID;
	private Integer playerID;
	private int territories;
	private int soldiersPT;
	private String text;
	private Task secTask;
	private boolean isSecondary = false;
	/**
	 * A value of -1 means no goal pattern has matched yet, and getType throws an Error in that
	 * case.
	 */
	private int type = -1;
	private String name;//printed description, returned by toString
	
	/**
	 * Pass null for unused IDs and 0 for unused counts, because the type is derived from which
	 * fields are set; for example c1=2, c2=5, c3=null gives type 0.
	 */
	public Task(Integer c1,Integer c2,Integer c3,Integer p,int soldiers,int terri,String t){
		continent1ID = c1;
		continent2ID = c2;
		continent3ID = c3;
		playerID = p;
		soldiersPT = soldiers;
		territories = terri;
		text = t;
		computeType();
	}
	//copies the task fields, the secondary task is attached separately
	private Task(Task former) {
		continent1ID = former.continent1ID;
		continent2ID = former.continent2ID;
		continent3ID = former.continent3ID;
		playerID = former.playerID;
		soldiersPT = former.soldiersPT;
		territories = former.territories;
		isSecondary = former.isSecondary;
		text = former.text;
		type = former.type;
	}
	/**
	 * Checks run in priority order: continents, then player, then territories. So a task with two
	 * continents and a player is type 0, and continent 3 alone is ignored. When no branch matches,
	 * type keeps its previous value instead of going back to -1.
	 */
	private void computeType(){
		if(continent1ID != null && continent2ID != null){
			if(continent3ID == null){//continets 1 and 2
				type = 0;
			}else{//all three continents
				type = 1;
			}
		}else if(playerID != null){//eliminate player
			type = 2;
		}else if(territories != 0){//some number of territories
			// For example, territories=12 with soldiersPT=2 gives type 3, and the same with
			// soldiersPT=0 gives type 4.
			if(soldiersPT != 0){//and some number of soldiers per these teritories
				type = 3;
			}else{//only territories
				type = 4;
			}
		}
	}
	public int getType(){
		if(type == -1){
			throw new Error("Task type not computed");
		}
		return type;
	}
	//stores a secondary task that can replace this one via setSecondaryTask()
	public void Secondary(Integer c1,Integer c2,Integer c3,Integer p,int soldiers,int terri,String t) {
		// Replaces any earlier secondary; the new task computes its own type in its constructor.
		secTask = new Task(c1,c2,c3,p,soldiers,terri,t);
	}
	public void setContinent1(Integer c1) {
		continent1ID = c1;
		computeType();
	}
	public Integer getContinent1() {
		return continent1ID;
	}
	public void setContinent2(Integer c2) {
		continent2ID = c2;
		computeType();
	}
	public Integer getContinent2() {
		return continent2ID;
	}
	public void setContinent3(Integer c3) {
		continent3ID = c3;
		computeType();
	}
	public Integer getContinent3() {
		return continent3ID;
	}
	public Integer getPlayerID() {
		return playerID;
	}
	public void setPlayer(Integer p) {
		playerID = p;
		computeType();
	}
	public int getTerritories() {
		return territories;
	}
	public void setTerritories(int t) {
		territories = t;
		computeType();
	}
	public int getSoldiersPT() {
		return soldiersPT;
	}
	public void setSoldiersPT(int soldiers) {
		soldiersPT = soldiers;
		computeType();
	}
	public String getText() {
		return text;
	}
	public void setText(String tex) {
		text = tex;
	}
	public boolean isSecondary() {
		return isSecondary;
	}
	private void setSecondary() {
		isSecondary = true;
	}
	/**
	 * Overwrites this task's goal fields with the stored secondary's, marks the task secondary and
	 * recomputes the type. text and secTask are left as they were. Does nothing if no secondary
	 * was stored.
	 */
	public void setSecondaryTask(){
		if(secTask == null){
			return;
		}
		setSecondary();
		continent1ID = secTask.getContinent1();
		continent2ID = secTask.getContinent2();
		continent3ID = secTask.getContinent3();
		playerID = secTask.getPlayerID();
		soldiersPT = secTask.getSoldiersPT();
		territories = secTask.getTerritories();
		computeType();
	}
	public void setSecondaryTask(Task secondary) {
		secTask = secondary;
	}
	/**
	 * Continent and player IDs are used as positions in conts and plays, so they must match those
	 * lists. Type 1 prints the third continent as "any" rather than by name. If the type is -1,
	 * only the header and text appear. The result is written to standard output and also returned.
	 */
	public String print(ArrayList<Continent> conts, ArrayList<Player> plays){
		String out;
		out = "Task: \n";
		switch(type) {
		case 0:
			out += "Continent1 "+conts.get(continent1ID).getName()+"\n";
			out += "Continent2 "+conts.get(continent2ID).getName()+"\n";
			break;
		case 1:
			out += "Continent1 "+conts.get(continent1ID).getName()+"\n";
			out += "Continent2 "+conts.get(continent2ID).getName()+"\n";
			out += "Continent3 "+" any "+" \n";
			break;
		case 2:
			out += "Player to eliminate: " + plays.get(playerID).getName() + "\n";
			break;
		case 3:
			out += "Territories: " + territories + "\n";
			out += "Soldiers per territory: " + soldiersPT + "\n";
			break;
		case 4:
			out += "Territories: " + territories + "\n";
			break;
		}
		out += text + "\n";
		System.out.println(out);
		return out;
	}
	public Task copy() {
		Task copy = new Task(this);
		// Copies the secondary recursively, so the copy does not share its secondary chain with
		// this task.
		copy.setSecondaryTask(secTask == null ? null : secTask.copy());
		return copy;
	}
	/**
	 * Weighted sum with a different multiplier per field, where null IDs add nothing; for example
	 * continents 1 and 2 with everything else zero gives 13*1 + 17*2 = 47.
	 */
	private int hash() {
		int hash = 0;
		if(continent1ID != null)
			hash += 13*continent1ID;
		if(continent2ID != null)
			hash += 17*continent2ID;
		if(continent3ID != null)
			hash += 23*continent3ID;
		if(playerID != null)
			hash += 29*playerID;
		hash += 31*soldiersPT;
		hash += 37*territories;
		return hash;
	}
	@Override
	public int hashCode() {
		// A switched task hashes by its stored secondary, matching equals(Object), which compares
		// against the other task's secondary when that task is switched.
		if(isSecondary)
			return secTask.hash();
		return hash();
	}
	/**
	 * Uses Game.equal for the nullable IDs; type, text and isSecondary are not compared.
	 */
	private boolean equals(Task t) {
		if (!Game.equal(continent1ID,t.continent1ID))
			return false;
		if (!Game.equal(continent2ID,t.continent2ID))
			return false;
		if (!Game.equal(continent3ID,t.continent3ID))
			return false;
		if (!Game.equal(playerID,t.playerID))
			return false;
		if (soldiersPT != t.soldiersPT)
			return false;
		if (territories != t.territories)
			return false;
		return true;
	}
	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (o == null || o.getClass() != getClass()) return false;
	    Task task = (Task) o;
	    if(task.isSecondary)//a switched task is compared by its secondary task
	    	return equals(task.secTask);
	    return equals(task);
	  }
	public void setName(ArrayList<Continent> conts, ArrayList<Player> players) {
		// Because print also writes to standard output, calling this outputs the description once.
		name = print(conts, players);
		
	}
	/**
	 * Returns null until setName has been called.
	 */
	public String toString() {
		return name;
	}
	
}
