/*
 * Models one map territory: its owner, army size, capital status, card bonus, map position and
 * neighbours. Neighbours are stored as IDs that the query methods use as positions in a territory
 * list passed in by the caller, so IDs must match list order. The AI-style helpers count hostile
 * neighbours or measure enemy proximity and capital exposure from that list. copy() makes a
 * snapshot for saving game state, and equals and hashCode compare only id, army, owner and capital
 * owner.
 */
package risk;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public class Territory implements Comparable,Serializable{
	/**
	 * ARTILLERY is also the bonus getBonus returns for a capital held by its own capital owner.
	 */
	public static final int INFANTRY = 3;
	public static final int CAVALRY = 5;
	public static final int ARTILLERY = 7;
	private final String name;
	/**
	 * IDs used as indices into the territory list handed to the neighbour queries.
	 */
	private ArrayList<Integer> neighbours;
	private int color;
	private Player owner;
	private int soldiers;
	private boolean isCapital;
	/**
	 * Meaningful only while isCapital is true; clearing the capital flag resets it to null.
	 */
	private Player capitalOwner;
	private int continentID;
	private int id;
	private int bonus;
	private Point coord;//of ellipse representing the territory
	/**
	 * The owner starts as null, so calls that read owner (sameOwner, isNeutral, the neighbour
	 * counts) need setOwner first. Continent, colour, bonus and coordinates come from their
	 * setters.
	 */
	public Territory (int _id, String _name,int army){
		id = _id;
		name=_name;
		neighbours=new ArrayList<Integer>();
		soldiers = army;
		owner=null;
	}
	//copy to save(colors, ownerships, armies etc.)
	private Territory (Territory t) {
		bonus = t.bonus;
		capitalOwner = t.capitalOwner;
		color = t.color;
		continentID = t.continentID;
		coord = t.coord;
		id = t.id;
		isCapital = t.isCapital;
		name = t.name;
		// The neighbours list, owner and coord are reference assignments, so the copy shares these
		// objects with the original.
		neighbours = t.neighbours;
		owner = t.owner;
		soldiers = t.soldiers;
	}
	public void setOwner(Player newOwner){
		owner=newOwner;
		// newOwner must be non-null because its colour is read, and the territory colour follows
		// the new owner.
		color = newOwner.getColor();
	}
	public Player getOwner(){
		
		return owner;
	}
	public boolean isCapital(){
		return isCapital;
	}
	public void setCapital(boolean is){
		isCapital = is;
		if (!is){
			capitalOwner = null;
		}
	}
	public void setCapitalOwner(Player owner){
		// Ignored unless the capital flag is already set, so call setCapital(true) first.
		if(isCapital)
			capitalOwner = owner;
	}
	public Player getCapitalOwner(){
		return capitalOwner;
	}
	public boolean hasOwner(){
		// A neutral owner counts as no owner here.
		return (owner != null && !owner.isNeutral());
	}
	public void addNeighbour(Integer nei){
		neighbours.add(nei);
	}
	public ArrayList<Integer> getNeighbours(){
		return neighbours;
	}
	public boolean sameOwner(ArrayList<Territory> terries, Integer terriIndex){
		Territory t = terries.get(terriIndex);
		// Compares owners by player index, so both territories need an owner.
		if (owner.getIndex() == t.owner.getIndex())
			return true;
		return false;
	}
	public boolean threatensCapital(ArrayList<Territory> territories, int playerIndex){
		Territory neighbour;
		for (Integer neighID: neighbours) {
			neighbour = territories.get(neighID);
			// True when this territory has a non-neutral owner and borders a capital that is owned
			// by playerIndex and is also that player's own capital.
			if(neighbour.isCapital && hasOwner() && neighbour.owner.getIndex() == playerIndex 
					&& neighbour.owner.equals(neighbour.capitalOwner))
			//owned territory bordering the player's own held capital
				return true;
		}
		return false;
	}
	public boolean hasNeighbour(Integer neig){
		return neighbours.contains(neig);
	}
	public void setColor(int c){
		color=c;
	}
	public int getColor(){
		return color;
	}
	public int getArmy(){
		return soldiers;
	}
	public void addArmy(int n){
		soldiers+=n;
	}
	public void setArmy(int army) {
		soldiers=army;
	}
	public String getName(){
		return name;
	}
	public boolean isNeutral() {
		return owner.isNeutral();
	}
	public boolean isEmpty() {
		// Zero or negative armies count as empty.
		return soldiers<=0;
	}
	public int getContinentID(){
		return continentID;
	}
	public void setContinent(int cID){
		continentID=cID;
	}
	public Integer getID(){
		return id;
	}
	public void setBonus(int b) {
		bonus = b;
	}
	public int getBonus(int playingID) {
		// The owner and capitalOwner check is a reference comparison. Only the player whose index
		// is playingID, holding their own capital, gets ARTILLERY; everyone else gets the stored
		// bonus.
		if(isCapital && owner == capitalOwner && owner.getIndex() == playingID)
			return ARTILLERY;
		else
			return bonus;
	}
	public void setCoord(Point _coord) {
		coord = _coord;
	}
	public Point getCoord() {
		return coord;
	}
	public Integer getCard() {
		return id;
	}
	public int getEnemyNeighboursCount(ArrayList<Territory> territories) {
		int count = 0;
		for(Integer neighID : neighbours) {
			Territory neighbour = territories.get(neighID);
			// Neutral neighbours with a different index are counted too.
			if(neighbour.getOwner().getIndex() != owner.getIndex())
				count++;
		}
		return count;
	}
	public int[] getEnemyNeighboursPlusNeutral(ArrayList<Territory> territories) {
		// [0] - real enemy neighbours
		// [1] - enemy plus neutral neighbours
		int enemies = 0;
		int combined = 0;
		for(Integer neighID : neighbours) {
			Territory neighbour = territories.get(neighID);
			// A differently owned neighbour without a real owner counts only toward combined
			// before enemies are added; for example 2 enemies and 1 neutral give {2, 3}.
			if(neighbour.getOwner().getIndex() != owner.getIndex()) {
				if(neighbour.hasOwner()) {
					enemies++;
				}else {
					combined++;
				}
			}
		}
		combined+=enemies;
		return new int[] {enemies,combined};
	}
	//returns true if this region borders a capital of the same owner that is held as the owner's own capital
	//WARNING the region itself does not have to be near enemies or be the capital
	public boolean isCapitalGuardian(ArrayList<Territory> territories) {
		Territory neighbour;
		boolean out = false;
		for (Integer neighID: neighbours) {
			neighbour = territories.get(neighID);
			if(sameOwner(territories,neighID)) {
				if(neighbour.isCapital)
					if(neighbour.getCapitalOwner().getIndex() == owner.getIndex())
						return true;
			}
		}
		return out;
	}
	//checks if enemy is closer then  2 regions away
	public int enemyDist2OrLower(ArrayList<Territory> territories) {
		int coef = 0;
		final int CLOSE_COEF = 3;
		final int FARTHER_COEF = 1;
		for(Integer neighID : neighbours) {
			Territory t = territories.get(neighID);
			if(t.hasOwner() && t.getOwner() != owner) 
				return CLOSE_COEF;
			for (Integer neighID2: t.getNeighbours()) {
				Territory neighbour = territories.get(neighID2);
				if(neighbour.hasOwner() && neighbour.getOwner() != owner)
					coef = FARTHER_COEF;
			}
		}
		return coef;
	}
	//sortin from big to small
	public int compareTo(Object o){
		Territory t = (Territory)o;
		// Subtraction puts larger armies first: comparing 5 with 8 gives 3, so the 8 sorts
		// earlier.
		return t.getArmy()-soldiers;
	}
	public String toString(){
		return name;
	}
	//copy to save game context(colors, ownerships, armies etc.)
	public Territory copy() {
		return new Territory(this);
	}
	@Override
	public int hashCode() {
		// Uses the same fields as equals, with players reduced to indices through
		// Game.getPlayerIndex, so equal territories hash alike.
		int hash = 0;
		hash += 11*id;
		hash += 41*soldiers;
		hash += 29*Game.getPlayerIndex(owner);
		hash += 31*Game.getPlayerIndex(capitalOwner);
		return hash;
	}
	
	public boolean equals(Object o) {
	    if (this == o)
	      return true;
	    if (o == null || o.getClass() != getClass())
	      return false;
	    Territory terri = (Territory) o;
	    // Name, colour, neighbours, continent and bonus take no part in equality.
	    if (terri.id != id ||
	    terri.soldiers != soldiers ||
	    !Game.equal(terri.owner,owner) ||
	    !Game.equal(terri.capitalOwner,capitalOwner))
	      return false;
	    return true;
	}
}
