package AI;

import RiskAction.IRiskAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import risk.Continent;
import risk.Game;
import risk.Player;
import risk.Task;
import risk.Territory;

import support.Probabilities;

public abstract class State implements Cloneable {
    public static final int REINFORCE = 0;
    public static final int REVOLUTION = 1;
    public static final int REVOLUTION_ATTACK = 2;
    public static final int CHOOSING_ATTACK = 3;
    public static final int ATTACK = 4;
    public static final int MOVE = 5;

    /**
     * Order matches the constants above, so stateNum must return 0 to 5.
     */
    protected static final String[] stateString =
            {
                    "REINFORCE", "REVOLUTION", "REVOLUTION_ATTACK",
                    "CHOOSING_ATTACK", "ATTACK", "MOVE"
            };

    public boolean hypotheticalValue = false;
    //bonus for each owned continent, indexed by continent ID
    private static final int[] continentValues = {
            30, 30, 40, 15, 20, 15
    };
    protected ArrayList<Continent> continents;
    protected ArrayList<Territory> territories;
    protected ArrayList<Player> players;
    protected ArrayList<Task> tasks;

    protected int depth;  //depth of the tree where we are
    protected int playerIndex; //whose turn it is
    protected int activePlayers;

    protected EvalStruct evaluation;

    protected int[] oldCards;
    protected int[] newCards;
    //variable for the game tree

    protected State parent;
    /**
     * Set on states that share a position with another state; tainted states are never stored in
     * the map.
     */
    protected boolean tainted = false;

    protected IRiskAction action;
    protected ArrayList<State> children;
    protected AI_2 ai;

    private State maxChild;
    /**
     * -1 means no cutoff; otherwise the index of the player who ended the game.
     */
    private int cutoff = -1;

    protected boolean revolutionAlreadyTookPlace = false;

    protected State(AI_2 _ai)  //creating the root node, cloning stuff
    {
        ai = _ai;
        Game g = ai.getGame();
        //set up the structural data
        tasks = g.getTaskDeck();
        // Players are copied first because continents and territories are re-pointed to the copies
        // by index.
        players = clonePlayers(g.getPlayers());
        continents = cloneContinents(g.getContinents(), players);
        territories = cloneTerritories(g.getTerritories(), players);
        tasks = cloneTasks(tasks);
        playerIndex = g.getPlaying().getIndex();
        //copy the variable data
        activePlayers = g.getActivePlayers();
        // Hand sizes are snapshots indexed by player index.
        oldCards = new int[players.size()];
        newCards = new int[players.size()];
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            oldCards[i] = p.getCards().size();
            newCards[i] = p.getNewCards().size();
        }
        depth = 0;
        revolutionAlreadyTookPlace = false;
    }

    /**
     * @param former the state that we are going to copy in order to have a new state
     */
    protected State(State former) {
        ai = former.ai;
        tasks = cloneTasks(former.tasks);
        // Same order as the root constructor: players before continents and territories.
        players = clonePlayers(former.players);
        continents = cloneContinents(former.continents, players);
        territories = cloneTerritories(former.territories, players);
        depth = former.depth;
        playerIndex = former.playerIndex; //must be set by the subclass constructors!
        activePlayers = former.activePlayers;
        newCards = former.newCards.clone();
        oldCards = former.oldCards.clone();
        revolutionAlreadyTookPlace = former.revolutionAlreadyTookPlace;
        // Only copied states compute a cutoff; the root keeps -1.
        setCutoff();
    }

    public double[] evaluate() {
        double[] values = new double[players.size()];
        double all = 0;
        for (int i = 0; i < players.size(); i++) {
            double val = evalPlayer(players.get(i));
            all += val;
            values[i] = val;
        }

        // The divisor uses the real game's active count, not this state's activePlayers; a single
        // active player gives div 1, which avoids dividing by zero.
        int actPlayers = ai.getGame().getActivePlayers();
        int div = (actPlayers == 1) ? 1 : actPlayers - 1;
        for (int i = 0; i < players.size(); i++) {
            // all was summed before this loop, so rewriting values[i] in place does not change
            // later subtractions. Values 5, 3, 1 with three active players give div 2 and results
            // 3, 0, -3.
            values[i] -= ((all - values[i]) / div); //normalize  the values
        }
        return values;
    }

    /**
     * Children are matched by exact value equality; the last match wins, and every child must
     * already be evaluated.
     */
    public State getChildWithValue(EvalStruct val) {
        State out = null;
        if (children == null)
            return null;
        for (State s : children)
            if (Arrays.equals(s.getValues(), val.getValues()))
                out = s;
        return out;
    }

    protected void setRevolution() {
        revolutionAlreadyTookPlace = true;
    }

    //<editor-fold desc="Evaluation">

    protected boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    /**
     * Without a stored evaluation a fresh one is computed on each call and not kept.
     */
    public EvalStruct getEvaluationStruct() {
        if (evaluation == null)
            return new EvalStruct(evaluate());
        return evaluation;
    }

    public boolean testEvalAndLeaf() {
        return (evaluation == null && isLeaf());
    }

    /**
     * Clears this node and its whole subtree.
     */
    public void setEvaluationToNULL() { //set each evaluation to NULL
        evaluation = null;
        if (isLeaf())
            return;
        for (State child : children) {
            child.setEvaluationToNULL();
        }
    }

    public void printEvaluation() {
        if (evaluation != null)
            evaluation.print();
    }

    /**
     * Evaluation must be set first, or this throws NullPointerException.
     */
    public double[] getValues() {
        return evaluation.getValues();
    }

    /**
     * An evaluation already set is kept; only the first values stick.
     */
    public void setValues(double[] vals) {
        if (evaluation == null)
            evaluation = new EvalStruct(vals);
    }

    /**
     * @param player the player that we want to know the value of
     * @return the value of the current state for the player 'player', higher value means state is more advantageous for the player
     */
    private double evalPlayer(Player player) {

        // The raw score starts at 1 and is returned as its logarithm, so a defeated player scores
        // log(1) = 0.
        double res = 1;
        if (player.isDefeated())
            return Math.log(res);
        int pIndex = player.getIndex();

        int coefCapital = player.getCapitalEndangeredCoef(territories);
        boolean capitalInDanger = coefCapital > 0;

        int nCards = newCards[pIndex];            //adding the value of cards in hand for given player
        // An attacking RevolutionState counts one more card for the player.
        if (this instanceof RevolutionState) {
            RevolutionState rev = (RevolutionState) this;
            if (rev.attacking())
                nCards++;
        }
        res += oldCards[pIndex] * 0;
        res += nCards * 9;

        res += (player.getTerritoryIndices().size() * 30);

        for (Integer contID : player.getContinentIndices()) {
            // Continent IDs index continentValues, so they must lie in 0 to 5.
            res += continentValues[contID];
        }

        // Weighted by 1000, so a task that is half done adds 500.
        if (ai.getPlayingIndex() == pIndex)  //the AI's own player gets a bonus for the progress of its task
            res += taskCompletion(tasks.get(pIndex), player) * 1000;

        // A node where this player reached the cutoff gets a flat 10000 on top.
        if (cutoff == pIndex)//cutOff podle tasku nebo jen vyhra
            res += 10000;

        int army = 0;

        final double PROBABILITY_THRESHOLD = 0.5;
        final double PROBABILITY_CAPITAL_THRESHOLD = 0.2;
        final double CONQUER_CONSTANT = 0.6;
        final double THREATENED_CONSTANT = 0.5;
        final int THREATENED_CAPITAL_CONSTANT = 2;

        Probabilities prob = ai.getProb();

        double sumConquer = 0;
        double sumThreatened = 0;

        boolean[] checkedTerritories = new boolean[territories.size()];

        for (Integer terriID : player.getTerritoryIndices()) {
            Territory t = territories.get(terriID);
            army += t.getArmy();
            for (Integer neighID : t.getNeighbours()) {
                Territory neighbour = territories.get(neighID);
                if (neighbour.getOwner().getIndex() != pIndex) //attacking an enemy territory
                {
                    if (!checkedTerritories[neighID]) {  //wasn't checked yet
                        checkedTerritories[neighID] = true;
                        res += 1.0 / neighbour.getArmy();
                    }
                    int originArmySub1 = t.getArmy() - 1;
                    int targetArmy = neighbour.getArmy();
                    // Attack odds use the origin's army minus one, since one unit stays behind; a
                    // territory with a single unit asks for 0 attackers.
                    double p = prob.get(originArmySub1, targetArmy).probability;
                    // Only attacks with at least even odds count, each adding 0.6 times its
                    // probability; p = 0.7 adds 0.42.
                    if (p >= PROBABILITY_THRESHOLD) {
                        sumConquer += p * CONQUER_CONSTANT;
                    }

                    if (neighbour.hasOwner()) //a threatened territory
                    {
                        double pp;
                        double c;
                        // Threats to the capital count from probability 0.2 and weigh 2 per unit
                        // of probability; other territories use 0.5 and 0.5.
                        if (terriID == player.getCapital()) //threatened territory is player's capital
                        {
                            pp = PROBABILITY_CAPITAL_THRESHOLD;
                            c = THREATENED_CAPITAL_CONSTANT;
                        } else {
                            pp = PROBABILITY_THRESHOLD;
                            c = THREATENED_CONSTANT;
                        }
                        originArmySub1 = neighbour.getArmy() - 1;
                        targetArmy = t.getArmy();
                        p = prob.get(originArmySub1, targetArmy).probability;
                        if (p >= pp) {
                            sumThreatened += p * c;
                        }
                    }
                }
            }
        }
        res += sumConquer;
        res -= sumThreatened;

        res += 2 * army;

        Territory capital = territories.get(player.getCapital());
        boolean capRegained = capitalRegained(player);
        // Regaining the capital here, compared with the real game, counts only when it looks
        // holdable for a turn; a cutoff node skips this check.
        if (capRegained && cutoff != pIndex) {
            boolean safeRegain = false; //is the capital safe, i.e can I be sure it won't be taken after 1 turn?
            int enemyUnits = 0;
            boolean[] playerIncomeAccountedFor = new boolean[players.size()];

            for (Integer neighID : capital.getNeighbours()) {
                Territory neigh = territories.get(neighID);
                if (neigh.hasOwner()) {
                    int ownerInd = neigh.getOwner().getIndex();
                    if (ownerInd == pIndex) //we don't care about our own neighbouring territories
                        continue;
                    //our ennemy
                    enemyUnits += neigh.getArmy();
                    // Each enemy's income is added once, however many of its territories border
                    // the capital.
                    if (!playerIncomeAccountedFor[ownerInd]) {
                        playerIncomeAccountedFor[ownerInd] = true;
                        enemyUnits += neigh.getOwner().getArmyIncome(continents);
                    }
                } else //neutral territory
                {
                    // A neutral neighbour counts as 7 enemy units.
                    enemyUnits += 7;
                }
            }
            int capArmy = capital.getArmy();
            // With no enemy units the double division gives infinity, so only the army > 20 test
            // decides.
            double ratio = (double) capArmy / enemyUnits;

            if (capArmy > 20 && ratio > 1.5)
                safeRegain = true;

            // An unsafe regain discards every term gathered so far; only the capital terms below
            // are added after the reset.
            if (!safeRegain)
                res = 1;
        }
        if (capital.getOwner().getIndex() == player.getIndex()) {
            int units = 0;
            boolean best = true;
            int terries = player.getTerritoryIndices().size();
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).getTerritoryIndices().size() > terries) {
                    best = false;
                    break;
                }
            }
            if (best) {
                units = capital.getArmy();
                if (units > 10 && !capRegained) {
                    units = 10;
                }
            } else {
                units = capital.getArmy();
                if (units > 3)
                    units = 3;
            }
            res += 1.6 * units;
        }


        // The bonus shrinks as coefCapital grows: 450 at 0, nothing at 3, negative above 3.
        if (capital.getOwner().getIndex() == player.getIndex())
            res += (3 - coefCapital) * 150;

        // A negative score returns 0 instead of taking the logarithm of a negative number.
        if (res < 0) {
            System.out.println("zaporne");
            return 0;
        }

        return Math.log(res); //for linear combinations
    }


    /**
     * Returns the fraction of the task done, from 0 to 1; types not listed leave total at 0 and
     * yield 0.
     */
    private double taskCompletion(Task task, Player p) {
        //returns taskCompletion for the given task.
        double total = 0;
        double hits = 0;
        switch (task.getType()) {
            case 2: //destroy a player
                Player enemy = players.get(task.getPlayerID());
                // A target holding 10 of 42 territories gives 1 - 10/42, about 0.76.
                double ratio = enemy.getTerritoryIndices().size() / (double) territories.size();
                return 1 - ratio;

            case 0: //conquer two continents
                int cont1 = task.getContinent1();
                int cont2 = task.getContinent2();
                Continent c1 = continents.get(cont1);
                Continent c2 = continents.get(cont2);
                //check how many territories from each of these we control
                hits += p.ownedTerritoriesOnContinent(c1, territories);
                hits += p.ownedTerritoriesOnContinent(c2, territories);
                // Owning 4 of 9 and 2 of 4 territories gives 6/13.
                total += c1.getTerritoryIndices().size();
                total += c2.getTerritoryIndices().size();
                break;

            case 1: //conquer two continents and one more of choice
                cont1 = task.getContinent1();
                cont2 = task.getContinent2();
                c1 = continents.get(cont1);
                c2 = continents.get(cont2);
                //check how many territories from each of these we control
                hits += p.ownedTerritoriesOnContinent(c1, territories);
                hits += p.ownedTerritoriesOnContinent(c2, territories);
                total += c1.getTerritoryIndices().size();
                total += c2.getTerritoryIndices().size();
                //here we control territories on both continents, we now should find 1 continent that is easiest
                //to aquire from the rest, lets say the one where our %age is the highest
                double hits2 = 0;
                double total2 = 0;
                double bestRatio = 0;
                // The third continent is the one with the highest owned fraction; ties keep the
                // first, and if none has an owned territory nothing is added.
                for (Continent third : continents) {
                    if (third.getID() == cont1 || third.getID() == cont2)
                        continue;
                    double tmpHits = p.ownedTerritoriesOnContinent(third, territories);
                    double newRatio = tmpHits / third.getTerritoryIndices().size();
                    if (newRatio > bestRatio) {
                        bestRatio = newRatio;
                        hits2 = tmpHits;
                        total2 = third.getTerritoryIndices().size();
                    }
                }
                hits += hits2;
                total += total2;
                break;

            case 3: //own a given number of territories
                total = task.getTerritories();
                hits = p.getTerritoryIndices().size();
                break;
            case 4: //own a given number of territories with enough units on each
                total = task.getTerritories();
                hits = p.territoriesWithAtLeastN(task.getSoldiersPT(), territories);
                break;
            case -1:
                throw new Error("Task type unknown");
        }
        if (total == 0)
            return 0;
        return hits / total;
    }

    /**
     * True only when the real game shows someone else holding p's capital and this state shows p
     * holding it.
     */
    private boolean capitalRegained(Player p) {
        int capitalIndex = p.getCapital();
        Territory gameCapital = ai.getGame().getTerritories().get(capitalIndex);
        Territory nowCapital = territories.get(capitalIndex);
        return gameCapital.getOwner().getIndex() != p.getIndex() && nowCapital.getOwner().getIndex() == p.getIndex();
    }
    //</editor-fold>

    //<editor-fold desc="AbstractMethods">
    /**
     * Method that finds all possible TURNS available in this state
     * @param stateHashMap list of states that e.g. contains information about states that have been already parsed
     *                     (otherwise states would get parsed over and over again)
     */
    public abstract ArrayList<State> getChildren(HashMap<Integer, State> stateHashMap);

    /**
     * Discards the children of the state
     */
    public void nullifyChildren() {
        children = null;
    }

    /**
     * Sets the children of the state
     * @param _children the new children of the state
     */
    public void setChildren(ArrayList<State> _children) {
        children = _children;
    }

    /**
     * @param act the action that we are interested in having performed
     * @return resulting state
     */
    public abstract State applyAction(IRiskAction act);

    /**
     * @return the current number of the state
     * The possible return values are indices into State.stateString
     */
    public abstract int stateNum();

    /**
     * For each stateNum in  1-1 relationship with the name of the state as a string
     * @param s the state whose name we want to have
     * @return the name of the state
     */
    public static String getStateName(State s) {
        return stateString[s.stateNum()];
    }

    /**
     * @return true if the evaluation has not been done yet (= NULL), false if it has been executed (g= its non-NULL)
     */
    public boolean isEvalNull() {
        return evaluation == null;
    }
    //</editor-fold>

    protected State createChild(IRiskAction act, HashMap<Integer, State> stateHashMap) {
        // A state with a cutoff (task finished or one player left) is never expanded; it returns
        // null, which addChild ignores.
        if (cutoff >= 0)
            return null;
        State nextState = this.applyAction(act);
        nextState.depth = depth + 1;
        int hash = nextState.hashCode();
        // Keys are raw hash codes, so an entry is reused only after equals agrees; a different
        // state with the same hash is simply replaced by nextState below.
        if (stateHashMap.containsKey(hash)) {
            State oldState = stateHashMap.get(hash);
            if (oldState.equals(nextState))
            {
                // An equal state among the ancestors would form a cycle, and one whose parent is
                // already this state is a duplicate sibling; both are dropped.
                if (ancestorsContainState(oldState) || oldState.parent == this)
                    return null;//cyklus
                // An unevaluated old state is marked tainted and handed the new state's
                // evaluation, and the map entry now points to nextState.
                if (oldState.evaluation == null) {
                    oldState.tainted = true;  //(vyvalim nekonzistenci ze stromu, prihodime dat k tomu puvodnimu neco novyho, ten se nesmi pridat)
                    oldState.evaluation = nextState.evaluation;
                    stateHashMap.put(hash, nextState);
                } else {
                    // The old state was already evaluated, so the new one reuses its values and,
                    // being tainted, is kept out of the map.
                    nextState.tainted = true;
                    double[] eval = oldState.getValues();
                    nextState.setValues(eval);
                }
            }
        }
        if (!nextState.tainted) //don't count these in for transpositions in case of value transposition
            stateHashMap.put(hash, nextState);

        nextState.action = act;
        nextState.parent = this;
        //test
        check();
        return nextState;
    }

    private boolean ancestorsContainState(State older) {
        State ancestor = this.parent;
        while (ancestor != null) {
            if (ancestor.equals(older))
                return true;
            ancestor = ancestor.parent;
        }
        return false;
    }


    public void setEvaluation(EvalStruct ev) {
        evaluation = ev;
    }

    private void check() {
        for (Territory t : territories) {
            if (t.getArmy() <= 0) {
                throw new Error("TROUBLE");
            }
        }
    }

    protected void addChild(State child) {
        if (child != null)
            children.add(child);
    }

    public int getDepth() {
        return depth;
    }

    /**
     * No bounds check; count must stay below the origin's army, since createChild rejects any
     * territory left with zero or fewer units.
     */
    protected void move(int from, int to, int count) //moves count units from origin to target
    {
        territories.get(from).addArmy(-count);
        territories.get(to).addArmy(count);
    }
    //<editor_fold desc = "data cloning">

    private ArrayList<Task> cloneTasks(ArrayList<Task> former) {
        // A new list holding the same Task objects; the tasks themselves are shared between
        // states.
        return new ArrayList<>(former);
    }

    /**
     * List position must equal each player's index, since owners are looked up by index.
     */
    private ArrayList<Player> clonePlayers(ArrayList<Player> origPlayers) {
        ArrayList<Player> clonedPlayers = new ArrayList<>(origPlayers.size());
        for (Player pp : origPlayers) {
            clonedPlayers.add(pp.copy());
        }
        return clonedPlayers;
    }

    private ArrayList<Continent> cloneContinents(ArrayList<Continent> origContinents, ArrayList<Player> gamePlayers) {
        ArrayList<Continent> conts = new ArrayList<>(origContinents.size());
        for (Continent cc : origContinents) {
            Player owner = cc.getOwner();
            // A null owner marks a neutral continent and stays null.
            if (owner != null) {
                int ownerID = owner.getIndex();
                owner = gamePlayers.get(ownerID);
            } //else owner is neutral
            Continent copy = cc.copy();
            copy.setOwner(owner);
            conts.add(copy);
        }
        return conts;
    }

    protected final ArrayList<Territory> cloneTerritories(ArrayList<Territory> formerTerries, ArrayList<Player> gamePlayers) {
        ArrayList<Territory> terries = new ArrayList<>(formerTerries.size());
        for (Territory former : formerTerries) {
            Territory copy = former.copy();
            Player owner = former.getOwner();
            // Neutral owners are not re-pointed, so the copy keeps the original neutral player
            // object.
            if (!owner.isNeutral()) {
                int ownerID = owner.getIndex();
                owner = gamePlayers.get(ownerID);
                copy.setOwner(owner);
            } //else owner is neutral

            // The capital owner is re-pointed separately, since it may differ from the current
            // owner.
            if (former.isCapital()) {
                int ownerID = former.getCapitalOwner().getIndex();
                owner = gamePlayers.get(ownerID);
                copy.setCapitalOwner(owner);
            }

            terries.add(copy);
        }
        return terries;
    }
    //</editor_fold>

    public void printTerritories() {
        for (Territory t : territories)
            System.out.print(t.getID() + ". " + t.getName() + " " + t.getOwner().getName() + " " + t.getArmy() + "\n");
    }

    public void deletePlayer(int n) {
        if (n < players.size()) {
            players.remove(n);
        } else
            System.out.println("Nevyslo smazani");
    }

    /**
     * rootPlayerIndex indexes players directly, so list position must match player index.
     */
    private void setCutoff() {
        int rootPlayerIndex = ai.getGame().getPlaying().getIndex();
        Player pl = players.get(rootPlayerIndex);
        if (pl.checkTaskCompleted(territories, tasks))
            cutoff = pl.getIndex();
        else if (activePlayers == 1)
            cutoff = playerIndex;  //the player whose turn it is, as it is the only player left
    }

    public int getCutOff() {
        return cutoff;
    }

    public void setAction(IRiskAction act) {
        action = act;
    }

    public IRiskAction getAction() {
        return action;
    }

    protected void setMaxChild(State child) {
        maxChild = child;
    }

    public State getMaxChild() {
        return maxChild;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public String loggerInfo() {
        return (players.get(playerIndex).getName() + " " + playerIndex);
    }

    /**
     * The player on turn may hold at most five cards.
     */
    public boolean stateCardsOK() {
        return players.get(playerIndex).getCards().size() <= Game.MAX_CARDS;
    }

    //<editor-fold desc = "Hashcode (to store states in hashmap)">
    @Override
    public int hashCode() {
        // Built from the fields equals compares, plus stateNum.
        int hash = 0;
        hash += continents.hashCode();
        hash += players.hashCode();
        hash += tasks.hashCode();
        hash += territories.hashCode();
        hash += 7 * playerIndex;
        hash += 11 * stateNum();
        hash += Arrays.hashCode(oldCards);
        hash += Arrays.hashCode(newCards);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // Depth, cutoff, evaluation, activePlayers and the revolution flag are not compared, so
        // states differing only in those count as the same position.
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        State state = (State) o;
        if (playerIndex != state.playerIndex) return false;
        if (!continents.equals(state.continents)) return false;
        if (!players.equals(state.players)) return false;
        if (!tasks.equals(state.tasks)) return false;
        if (!territories.equals(state.territories)) return false;
        if (!Arrays.equals(oldCards, state.oldCards)) return false;
        if (!Arrays.equals(newCards, state.newCards)) return false;
        return true;
        //(shallow comparison should be enough as I am only interested in having two identical states in the same trees)
    }

    //</editor-fold>
    public abstract State copy();  //this is disconnected from the original state!!!!

    public abstract boolean phaseOK(int phase);

}
