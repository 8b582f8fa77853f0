package risk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents a continent for the map.
 * It also handles any tasks that need to be performed on it as well as the important methods.
 */
public class Continent implements Serializable {
  private int id;
  private final int bonus;
  private final String name;
  private ArrayList<Integer> territoryIndices;
  /**
   * Null until setOwner is called.
   */
  private Player owner;

  public Continent(int _id, String n, int bon) {
    id = _id;
    name = n;
    bonus = bon;
    territoryIndices = new ArrayList<>();
  }

  private Continent(Continent orig) {
    this.id = orig.id;
    this.name = orig.name;
    this.bonus = orig.bonus;
    // The index list is shared, not duplicated, so addTerritory on either object changes both. The
    // owner stays null.
    this.territoryIndices = orig.territoryIndices;
  }

  public String getName() {
    return name;
  }

  public int getBonus() {
    return bonus;
  }

  public void addTerritory(Territory t) {
    // if two graph nodes are part of same continent, both will share same
    // Continent
    // object, so in that case: if we use foreach loop, the continent object will
    // get double territories when you cycle through it
    // to prevent this, we check if territory is already added
    Integer territoryID = t.getID();
    if (!territoryIndices.contains(territoryID)) {
      territoryIndices.add(territoryID);
    }
  }

  /**
   * Checks whether every territory in the ArrayList of territory indices is owned by a given player
   * @param p   the given player owner
   * @param territories   ArrayList containing the territories
   * @return    returns true if every territory in the ArrayList is owned by the given player (p). Otherwise, false.
   */
  public boolean isOwnedBy(Player p, ArrayList<Territory> territories) {
    // Indices are positions in the list passed in. A continent with no territories counts as owned
    // by any player.
    for (Integer terriIndex : territoryIndices) {
      Territory t = territories.get(terriIndex);
      if (t.getOwner() != p) {
        return false;
      }
    }
    return true;
  }

  public  Player getOwner() {
    return owner;
  }

  public void setOwner(Player newOwner){
    this.owner = newOwner;
  }

  public int getID() {
    return id;
  }

  public ArrayList<Integer>getTerritoryIndices() {
    return territoryIndices;
  }

  /**
   * Creates a copy of a Continent object. The copy shares the territory
   * index list of the original and has no owner set.
   *
   * @return the new continent object.
   */
  public Continent copy() {
    return new Continent(this);
  }

  /**
   * sets hashCode for continent. We hash according to the id and owner
   * as this is all we need to test for equality.
   *
   * @return int representing the hashCode for a Continent
   */
  @Override
  public int hashCode() {
    // Only the fields compared in equals are used, so equal continents hash alike. For example, id
    // 2 with owner index 1 gives 62 + 29 = 91.
    int hash = 0;

    // assign weights to the ID so collisions are less likely between two objs
    hash += 31 * id;

    // associate the owner with an integer
    int ownerIndex = Game.getPlayerIndex(this.owner);
    hash += 29 * ownerIndex;

    return hash;
  }

  /**
   * Returns true if two continent objects are evaluated to be the same.
   * Two Continent objects are equivalent only if :
   * - they are of the same class
   * - the ids are the same
   * - the owners are the same
   * - the name does not need to be equivalent but could be
   *
   * @param o the object to be compared to a Continent
   * @return boolean value true if two Continent objects are the same.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) { // are they references (pointing to same location)
      return true;
    }
    // An exact class match is required, so a subclass instance never equals a Continent.
    if (o == null || o.getClass() != this.getClass()) {
      return false;
    }
    Continent cont = (Continent) o;
    if (cont.id == this.id && Game.equal(cont.owner, this.owner)) {
      return true;
    } else {
      return false;
    }

  }
}
