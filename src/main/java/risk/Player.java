/*
 * Keeps one player's state as integer positions into the territory, continent, task and player
 * lists that callers pass in, so the same Player works against whichever board lists it is given.
 * A conquest enters through territoryConquered, or territoryConqueredAI, which counts cards in
 * per-player int arrays instead of lists. Either one may first move a captured capital's continent
 * and cards to this player. It then records the territory through territoryGained, draws a card,
 * and checks whether the loser has no territories left. Cards drawn during a turn sit in newCards
 * until moveCards merges them. Ownership checks compare index, and -1 marks the neutral player.
 */
package risk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class Player  implements Serializable {

    private static final long serialVersionUID = 7867280479596369918L;

    /**
     * Values for type; PlayersSettings.getDefault writes the plain numbers 1 and 2, which match
     * AI_SEARCH_TREE and PLAIN_AI.
     */
    public static final int HUMAN = 0;
    public static final int AI_SEARCH_TREE = 1;
    public static final int PLAIN_AI = 2;

    /**
     * Floor that getArmyIncome applies when a player holds one to three territories.
     */
    public static final int MIN_SOLDIERS = 3;

    private int type;
    private String name;
    /**
     * Positions in the territory list; territoryGained and the capital transfers keep them in step
     * with each Territory's owner.
     */
    private LinkedList<Integer> territoryIndices;

    /**
     * Continents held whole; checkContinentsAdd adds them and checkContinentsRemove removes them.
     */
    private LinkedList<Integer> continentIndices;
    private LinkedList<Integer> cards;
    /**
     * Cards drawn this turn, kept apart from cards so NumberOfCardsOK ignores them until moveCards
     * runs.
     */
    private LinkedList<Integer> newCards;
    /**
     * Indices of players this player eliminated, read by checkTaskCompleted and canCompleteTask.
     */
    private ArrayList<Integer> playersEliminated;

    private int unusedSoldiers;
    private boolean choicesCapitol;
    /**
     * Stays -1 until setCapital; ownsCapital and the capital transfers use it as a list position,
     * so setCapital must run first.
     */
    private int capitalIndex = -1;
    private int color;
    private boolean defeated;

    /**
     * Used for identity in owns and wholeContinent, as the position in the task list and the AI
     * card arrays, and -1 for neutral; it stays 0 unless set by the four-argument constructor or
     * setIndex.
     */
    private int index;

    /**
     * -1 means no attacker yet, and getInformation then prints NONE.
     */
    private int lastDealtDamageByIndex = -1;

    public Player(String _name, int _type, int _color) {
        name = _name;
        type = _type;
        unusedSoldiers = 0;
        territoryIndices = new LinkedList<>();
        continentIndices = new LinkedList<>();
        cards = new LinkedList<>();
        newCards = new LinkedList<>();
        playersEliminated = new ArrayList<>();
        color = _color;
        defeated = false;
        choicesCapitol = false;

    }

    public Player(String _name, int _type, int _color, int _id) {
        this(_name, _type, _color);
        index = _id;
    }

    /**
     * Copies every list into a new list; the elements are immutable Integers, so changes to the
     * copy's lists never reach the original.
     */
    private Player(Player p) {
        name = p.name;
        type = p.type;
        color = p.color;
        unusedSoldiers = p.unusedSoldiers;
        defeated = p.defeated;
        choicesCapitol = p.choicesCapitol;
        territoryIndices = new LinkedList<>(p.territoryIndices);
        continentIndices = new LinkedList<>(p.continentIndices);
        index = p.index;
        capitalIndex = p.capitalIndex;
        cards = new LinkedList<>(p.cards);
        newCards = new LinkedList<>(p.newCards);
        playersEliminated = new ArrayList<>(p.playersEliminated);
        lastDealtDamageByIndex = p.lastDealtDamageByIndex;


    }

    /**
     * Matches owners by reference (==), unlike owns, which compares index, so territories that
     * point at another Player object with the same index are not counted.
     */
    public int ownedTerritoriesOnContinent(Continent cont, ArrayList<Territory> terries) {
        int hits = 0;
        for (Integer node : cont.getTerritoryIndices()) {
            if (terries.get(node).getOwner() == this) {
                hits++;
            }
        }
        return hits;
    }

    public int territoriesWithAtLeastN(int N, ArrayList<Territory> territories) {
        int hits = 0;
        for (Integer terriIndex: territoryIndices) {
            Territory t = territories.get(terriIndex);
            if (t.getArmy() >= N) {
                hits++;
            }
        }
        return hits;
    }

    public void setIndex(int ind) {
      index = ind;
    }

    public int getIndex() {
      return index;
    }

    public int getLastDealtDamageByIndex() {
        return lastDealtDamageByIndex;
    }

    public void setLastDealtDamageByIndex(int index) {
        lastDealtDamageByIndex = index;
    }

    public boolean getChoicesCapitol() {
        return choicesCapitol;
    }
    public void setChoicesCapitol() {
        choicesCapitol = true;
    }


    /**
     * Builds a newline-separated text summary; the attacker name is looked up in players by
     * lastDealtDamageByIndex.
     */
    public String getInformation(ArrayList<Continent> continents, ArrayList<Task> tasks, ArrayList<Player> players) {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append("\n");
        builder.append("Cards: ");
        builder.append(cards.size());
        builder.append("\n");
        builder.append("NewCards: ");
        builder.append(newCards.size());
        builder.append("\n");
        builder.append("Territories: ");
        builder.append(territoryIndices.size());
        builder.append("\n");
        builder.append("Continents: ");
        builder.append(continentIndices.size());
        builder.append("\n");
        builder.append("Army income: ");
        builder.append(getArmyIncome(continents));
        builder.append("\n");

        String lastAttacker;
        builder.append("Last attacker: ");
        if (lastDealtDamageByIndex >= 0) {
            lastAttacker = players.get(lastDealtDamageByIndex).name;
        } else {
            lastAttacker = "NONE";
        }
        builder.append(lastAttacker);
        builder.append("\n");

        return builder.toString();
    }

    /**
     * Returns the neighbours of origin held by other players, or an empty list when origin is not
     * owned or has fewer than one army.
     */
    public ArrayList<Territory> getAttackPossibilities(Territory origin, ArrayList<Territory> terries) {
        ArrayList<Territory> out = new ArrayList<>();

        if (owns(origin) && origin.getArmy()>=1) {
            for (Integer neighIndex : origin.getNeighbours()) {
                final Territory target = terries.get(neighIndex);
                if (!owns(target)) {
                    out.add(target);
                }
            }
            return out;
        } else {
            return out;
        }
    }

    /**
     * Returns 0 unless ownsCapital holds, then defers to the capital territory's
     * enemyDist2OrLower.
     */
    public int getCapitalEndangeredCoef(ArrayList<Territory> terries) {
        if (!ownsCapital(terries)) {
            return 0;
        } else {
            return terries.get(capitalIndex).enemyDist2OrLower(terries);
        }
    }

    /**
     * Returns the live list, so changes made by a caller change this player.
     */
    public LinkedList<Integer> getTerritoryIndices() {
        return territoryIndices;
    }

    public LinkedList<Integer> getContinentIndices() {
        return continentIndices;
    }

    /**
     * True when the capital territory's current owner has the same index as the player recorded as
     * its capital owner.
     */
    public boolean ownsCapital(ArrayList<Territory> terries) {
        final Territory cap = terries.get(capitalIndex);
        return cap.getCapitalOwner().index == cap.getOwner().index;
    }


    public int getType() {
        return type;
    }


    /**
     * Reads the task at this player's index. The first two continent ids must be held exactly, and
     * a third id only raises the required count of held continents. For example, ids 0, 3 and a
     * third one need 0 and 3 plus any one more continent.
     */
    public boolean checkTaskCompleted(ArrayList<Territory> terries , ArrayList<Task> tasks) {
        boolean res = true;
        final Task task = tasks.get(index);
        final Integer cont1ID = task.getContinent1();
        final Integer cont2ID = task.getContinent2();
        final Integer cont3ID = task.getContinent3();
        int continentsToTake = 0;
        if (cont1ID != null) {
            continentsToTake++;
            if (!continentIndices.contains(cont1ID)) {
                return false;
            }
        }
        if (cont2ID != null) {
            continentsToTake++;
            if (!continentIndices.contains(cont2ID)) {
                return false;
            }
        }
        if (cont3ID != null) {
            continentsToTake++;
            if (continentIndices.size() < continentsToTake) {
                return false;
            }
        }

        final Integer targetID = task.getPlayerID();
        if (targetID != null && !playersEliminated.contains(targetID)) {
            return false;
        }

        // A positive territory count requires at least that many held territories.
        final int taskTerri = task.getTerritories();
        if (taskTerri > 0 && territoryIndices.size() < taskTerri) {
            return false;
        }

        final int soldiersTask = task.getSoldiersPT();
        if (soldiersTask > 0) {
            // Counts down from the territory target for each held territory with enough armies.
            // For example, a target of 18 at 2 soldiers with only 17 such territories leaves 1 and
            // fails; with a target of 0 this check always passes.
            int necessaryNum = taskTerri;
            for (int i = 0; i < territoryIndices.size();i++) {
                final int territoryID = territoryIndices.get(i);
                final Territory tt = terries.get(territoryID);
                if (tt.getArmy() >= soldiersTask) {
                    necessaryNum--;
                }
            }
            if (necessaryNum>0) {
                return false;
            }
        }
        return res;

    }

    /**
     * Returns true when the task names no target player. For a non-secondary task it returns false
     * if the target is already defeated but not by this player, and it returns false if the target
     * is this player.
     */
    public boolean canCompleteTask(ArrayList<Player> players, Task task) {

        final Integer targetID = task.getPlayerID();
        if (targetID == null){
            return true;
        }

        if (!task.isSecondary()) {
            final Player target = players.get(targetID);
            if (!playersEliminated.contains(targetID) && target.isDefeated()) {
                return false;
            }
        }


        if (targetID == index) {
            return false;
        }
        return true;
    }

    public boolean isDefeated() {
        return defeated;
    }

    public void setDefeated() {
        defeated = true;
    }

    /**
     * Sets both sides of the link: this player's capitalIndex, and the territory's capital flag
     * and capital owner.
     */
    public void setCapital(Territory cap) {
        capitalIndex = cap.getID();
        cap.setCapital(true);
        cap.setCapitalOwner(this);
    }

    public Integer getCapital() {
        return capitalIndex;
    }

    /**
     * When the deck is empty it shuffles the discard pile into it first. If both are empty it
     * prints a message and draws nothing. A drawn card goes to newCards, not cards.
     */
    public void drawCard(LinkedList<Integer> deck, LinkedList<Integer> discarded) {
        if (deck.isEmpty()) {
            // refill the deck from the shuffled discard pile
            Collections.shuffle(discarded);
            deck.addAll(discarded);
            discarded.clear();
        }
        if (deck.isEmpty()) {
            System.out.println("Impossible to draw cards");
        } else {
            // remove(0) takes the head of the deck, so the deck order decides which card is drawn.
            Integer c = deck.remove(0);
            newCards.add(c);
        }
    }

    /**
     * AI mode tracks only counts, in an array indexed by player index.
     */
    public void drawCardAI(int[] newCards) {
        newCards[index]++;
    }

    /**
     * Because c is an Integer, remove(Object) deletes that card value, not a position. The card
     * goes straight into cards and skips newCards.
     */
    public void drawCard(final Integer c, LinkedList<Integer> deck) {
        deck.remove(c);
        cards.add(c);
    }

    /**
     * Uses remove(Object) to drop the card by value, then appends it to the discard pile.
     */
    public void discardCard(final Integer c, LinkedList<Integer> discarded) {
        cards.remove(c);
        discarded.add(c);
    }

    public void discardCardAI(int[] oldCards) {
            oldCards[index]--;
    }
    /**
     * Drops the card by value from cards without touching any pile or count array.
     */
    public void discardCardAI(final Integer c) {
        cards.remove(c);
    }

    /**
     * Counts only cards, so cards drawn this turn do not count against Game.MAX_CARDS until
     * moveCards runs.
     */
    public boolean NumberOfCardsOK() {
        return cards.size() <= Game.MAX_CARDS;
    }

    public void moveCards() {
        cards.addAll(newCards);
        newCards.clear();
    }

    /**
     * Count-array form of moveCards: for example, 2 old and 1 new become 3 old and 0 new.
     */
    public void moveCardsAI(int[] oldCards, int[] newCards) {
        oldCards[index] = oldCards[index] + newCards[index];
        newCards[index] = 0;
    }

    /**
     * Returns the card to the deck only if this player held it, and reports whether it did.
     */
    public boolean removeCard(Integer c, LinkedList<Integer> deck) {
        boolean ok;
        ok = cards.remove(c);
        if (ok) deck.add(c);
        return ok;
    }

    /**
     * Lowers the count and also removes the card value from the list.
     */
    public void removeCardAI(final Integer c, int[] oldCards) {
        oldCards[index]--;
        cards.remove(c);
    }

    public LinkedList<Integer> getCards() {
        return cards;
    }

    public LinkedList<Integer> getNewCards() {
        return newCards;
    }

    /**
     * Called after a territory is gained; the continent is recorded only when every territory in
     * it is now owned.
     */
    private void checkContinentsAdd(final Integer contId, ArrayList<Territory> territories, ArrayList<Continent> conts) {
        final Continent cc = conts.get(contId);
        if (wholeContinent(territories, cc)) {
            continentIndices.add(contId);
            cc.setOwner(this);
        }
    }

    /**
     * Fails fast when this player holds fewer territories than the continent has, then compares
     * each owner's index with this player's.
     */
    private boolean wholeContinent(ArrayList<Territory> terries, Continent parent) {
        if (territoryIndices.size() < parent.getTerritoryIndices().size()) {
            return false;
        }
        boolean res = true;
        final Player owner = this;
        for (Integer terriID : parent.getTerritoryIndices()) {
            final Territory continentTerritory = terries.get(terriID);
            if (continentTerritory.getOwner().index != owner.index) return false;
        }
        return res;
    }

    /**
     * When a territory is lost, the continent it belongs to stops being held: it is removed from
     * continentIndices by value and its owner is cleared.
     */
    public void checkContinentsRemove(final Territory ter, ArrayList<Continent> conts) {
        final Integer parentID = ter.getContinentID();
        if (continentIndices.contains(parentID)) {
            final Continent parent = conts.get(parentID);
            parent.setOwner(null);
            continentIndices.remove(parentID);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public void addArmy(final int n) {
        unusedSoldiers += n;
    }

    public void subArmy(final int n) {
        unusedSoldiers -= n;
    }

    public int getUnusedSoldiers() {
        return unusedSoldiers;
    }

    public void resetUnusedSoldiers() {
        unusedSoldiers = 0;
    }

    /**
     * Does not change t's owner; the gaining player's territoryGained sets it.
     */
    public void territoryLost(Territory t, ArrayList<Continent> conts) {
        territoryIndices.remove(t.getID());
        checkContinentsRemove(t, conts);
    }

    /**
     * The owner must be set before checkContinentsAdd, because wholeContinent reads each
     * territory's owner.
     */
    public void territoryGained(Territory t, ArrayList<Territory> terries, ArrayList<Continent> conts) {
        territoryIndices.add(t.getID());
        t.setOwner(this);
        checkContinentsAdd(t.getContinentID(), terries, conts);
    }

    /**
     * Reads the loser before territoryGained overwrites the owner. The capital transfer runs only
     * if the loser was the capital's own owner. It returns true only when a non-neutral loser is
     * left with no territories, and that loser's cards then go to the discard pile.
     */
    public boolean territoryConquered(Territory t, LinkedList<Integer> deck, LinkedList<Integer> disc, ArrayList<Territory> terries, ArrayList<Continent> conts) {
        final Player loser = t.getOwner();

        if (t.isCapital() && loser == t.getCapitalOwner()) {
            capitalConquered(loser, terries, conts);
        }

        territoryGained(t, terries, conts);
        drawCard(deck, disc);
        if (loser.isNeutral()) {
            return false;
        }

        if (checkPlayerEliminated(loser)) {
            onPlayerEliminated(loser, disc);
            return true;

        }
        return false;

    }

    /**
     * Same flow as territoryConquered, but with card count arrays. It throws an Error if the
     * territory already belongs to this player.
     */
    public boolean territoryConqueredAI(Territory t, ArrayList<Territory> terries, ArrayList<Continent> conts , int[] oldCards, int[] newCards) {
        final Player loser = t.getOwner();

        if (index == loser.index) {
         throw new Error("SAME PLAYER -> Concurrent modification exc.!!!!!");
        }
        if (t.isCapital() && loser == t.getCapitalOwner()) {
            capitalConqueredAI(loser, terries, conts, oldCards, newCards);
        }

        territoryGained(t, terries, conts);
        drawCardAI(newCards);
        if (loser.isNeutral()) {
            return false;
        }

        if (checkPlayerEliminated(loser)) {
            onPlayerEliminated(loser);
            return true;

        }
        return false;

    }

    /**
     * Records the eliminated player's index and marks that player defeated.
     */
    public void onPlayerEliminated(final Player elim) {
        playersEliminated.add(elim.index);
        elim.setDefeated();
    }

    /**
     * Also empties the eliminated player's held cards into the discard pile.
     */
    public void onPlayerEliminated(final Player elim, LinkedList<Integer> disc) {
        onPlayerEliminated(elim);
        disc.addAll(elim.getCards());
        elim.cards.clear();
    }

    /**
     * Moves all of the loser's held and new cards into this player's newCards. Each loser
     * territory on the capital's continent then switches to this player with one army.
     * Iterator.remove lets the loser's list shrink while it is being walked.
     */
    public void capitalConquered(Player loser, ArrayList<Territory> territories, ArrayList<Continent> continents) {

        LinkedList<Integer> loserCards = loser.getCards();
        newCards.addAll(loserCards);
        loserCards.clear();

        loserCards = loser.getNewCards();
        newCards.addAll(loserCards);
        loserCards.clear();

        final Integer capitalContID = territories.get(loser.getCapital()).getContinentID();
        Iterator<Integer> it = loser.getTerritoryIndices().iterator();
        while (it.hasNext()) {
            final Integer terriID = it.next();
            final Territory t = territories.get(terriID);
            if (t.getContinentID() == capitalContID) {
                t.setOwner(this);
                territoryIndices.add(terriID);
                t.setArmy(1);
                it.remove();
            }
        }

    }

    /**
     * A player counts as eliminated as soon as it holds no territories, whatever cards it still
     * has.
     */
    public boolean checkPlayerEliminated( final Player elim) {
        if (!elim.getTerritoryIndices().isEmpty()) { return false; }
        return true;
    }

    /**
     * Count-array form of capitalConquered. For example, if the loser has 3 old and 1 new and this
     * player has 1 new, this player ends with 5 new and the loser with 0 and 0.
     */
    public void capitalConqueredAI(Player loser, ArrayList<Territory> territories, ArrayList<Continent> continents, int[] oldCards, int[] newCards) {

        if (index == loser.index) {
            throw new Error("SAME PLAYER!!!!!");
        }

        newCards[index] += oldCards[loser.index] + newCards[loser.index];
        oldCards[loser.index] = 0;
        newCards[loser.index] = 0;

        final Integer capitalContID = territories.get(loser.getCapital()).getContinentID();
        Iterator<Integer> it = loser.getTerritoryIndices().iterator();
        while (it.hasNext()) {
            final Integer terriID = it.next();
            final Territory t = territories.get(terriID);
            if (t.getContinentID() == capitalContID) {
                t.setOwner(this);
                territoryIndices.add(terriID);
                t.setArmy(1);
                if (t.isCapital()) {
                }
                it.remove();
            }
        }

    }

    /**
     * Adds continent bonuses to the territory count, and raises a count of 1 to 3 up to
     * MIN_SOLDIERS. For example, 2 territories plus a bonus of 2 gives 5, while 0 territories
     * gives only the bonuses.
     */
    public int getArmyIncome( ArrayList<Continent> continents) {
        int income = 0;
        for (Integer contID : continentIndices) {
            final Continent c = continents.get(contID);
            income += c.getBonus();
        }
        int size = territoryIndices.size();
        if (size >0 && size < 4) {
            income += MIN_SOLDIERS;
        } else {
            income += territoryIndices.size();
        }
        return income;
    }

    /**
     * Compares indices, so it still matches when a territory's owner is a copy with the same
     * index.
     */
    public boolean owns(final Territory t) {
        return t.getOwner().getIndex() == index;
    }

    public void print(ArrayList<Territory> terries) {
        System.out.println("Defeated " + isDefeated());
        checkPlayerEliminated(this);
        System.out.println("index " + index);

    }

    public boolean isNeutral() {
        return index == -1;
    }

    public void setType(final int t) {
        type = t;
    }

    public Player copy() {
      return new Player(this);
    }

    /**
     * Hashes only fields that equals also compares (card lists by size), so equal players hash
     * equally; type, color, soldiers and defeated are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += name.hashCode();
        hash += 7 * index;
        hash += 5 * capitalIndex;
        hash += 11 * cards.size();
        hash += 13 * continentIndices.hashCode();
        hash += 17 * newCards.size();
        hash += 19 * playersEliminated.hashCode();
        hash += 23 * territoryIndices.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;

      if (o==null || o.getClass() != getClass()) {
          return false;
      }
      Player player = (Player) o;
      if (!(player.index == index && player.capitalIndex == capitalIndex && player.name.equals(name) && player.cards.equals(cards) && player.continentIndices.equals(continentIndices) && player.newCards.equals(newCards) && player.playersEliminated.equals(playersEliminated)
      && player.territoryIndices.equals(territoryIndices))) {
        return false;
      }
      return true;

    }

}
