/*
 * Chooses moves for a computer player in a Risk-style game. getMove runs a depth-limited search on
 * a worker thread with a five-second limit. In that search, LongRunningTask builds or reuses a
 * tree of State objects rooted at the current game phase, and maxValue scores it with one value
 * per player: it maximises the mover's entry and combines dice outcomes weighted by probability.
 * nextState then follows the recorded best child to pick the action. statesHashMap is passed to
 * every child expansion and looked up by hash code. root persists between calls and doMove
 * advances it, while chanceOccured, playersChanged, a super revolution or a phase mismatch force a
 * rebuild. If the search fails, the tree is dropped and getPrimitiveAction gives a two-ply answer;
 * separate heuristics pick a capital or starting territory from a list of choices.
 */
package AI;

import RiskAction.AttackInfo;
import RiskAction.IRiskAction;
import RiskAction.RiskActionBeginAttack;
import RiskAction.RiskActionRollAI;
import RiskAction.RiskActionSkipPhase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import risk.Continent;
import risk.Game;
import risk.Player;
import risk.Task;
import risk.Territory;

import support.Probabilities;

public class AI_2 {

    private Game game;
    private Probabilities probabilities;
    public boolean locked = false;
    public boolean lockedDialog = false;

    /**
     * Set true by getMove when the search times out or throws; doMove then leaves root alone,
     * since resetAI has already cleared it.
     */
    public boolean aiInterrupted = false;
    /**
     * States keyed by their hashCode: passed to every getChildren call, cleared whenever a new
     * tree is built, and read by retreatAndAttackAgain to swap a tainted state for the stored one.
     */
    private HashMap<Integer, State> statesHashMap;

    /**
     * Root of the search tree kept between moves; doMove moves it to the chosen child so the next
     * call can reuse that subtree, and it is null after resetAI.
     */
    private State root = null;

    /**
     * This flag, playersChanged and superRevolutionInSearchTree each make LongRunningTask.call
     * discard root and build a new tree; call clears this one and the super revolution flag.
     */
    private boolean chanceOccured = false;
    private boolean playersChanged = false;
    private boolean superRevolutionInSearchTree = false;

    public static double MINIMAL_CAP_ATTACK_PROBABILITY = 0.19;
    public static double MINIMAL_REV_PROBABILITY = 0.40;
    public static double MINIMAL_ATTACK_PROBABILITY = 0.5;
    public static double CAPITAL_IN_DANGER = 0.00;
    public static double OPTIMAL_ATTACK_PROBABILITY = 0.75;
    public static double OPTIMAL_DEFENSE_PROBABILITY = 0.70;

    public static final String PROBABILITY_PATH = "./data/ProbabilitiesNOVE";

    /**
     * Handed to PhaseCounter as its skip depth whenever a new tree is searched.
     */
    private final int DEPTH_SKIPS = 3;
    private final int MAX_DEPTH = 6;

    public AI_2(Game _game) {
        game = _game;
        statesHashMap = new HashMap<>();
        probabilities = Game.getProbabilityTable();
    }

    public Game getGame() {
        return game;
    }

    // returns the desired depth - plies
    public int getMaxDepth() {
        return MAX_DEPTH;
    }

    public int getSkipDepth() {
        return DEPTH_SKIPS;
    }

    public int getPlayingIndex() {
        return game.getPlaying().getIndex();
    }

    public void chanceOccured(boolean occured) {
        chanceOccured = occured;
    }

    public boolean getChanceOccured() {
        return chanceOccured;
    }

    public boolean getSuperRevolution() {
        return superRevolutionInSearchTree;
    }

    public void setSuperRevolution(boolean superRevolution) {
        superRevolutionInSearchTree = superRevolution;
    }

    public void playersChanged(boolean ch) {
        playersChanged = ch;
    }

    /**
     * Forgets both the tree and the map, so the next search starts from createState.
     */
    public void resetAI() {
        root = null;
        statesHashMap.clear();
    }

    /**
     * Overwrites ./logs/log.txt, since FileWriter is opened without append. It writes the player,
     * the state's own static evaluation, the values backed up from its subtree and then the whole
     * tree below it.
     */
    public void writeLog(State state) throws IOException {
        if (state == null) {
            return;
        }

        String path = "./logs/log.txt";
        File file = new File(path);

        // if file does not exists, then create it
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedWriter out = new BufferedWriter(new FileWriter(path));
        // closed also when a line fails, so the buffered log is written out
        try {
            int playerIndex = state.getPlayerIndex();
            String header = "Player " + Integer.toString(playerIndex) + " "
                + game.getPlayer(playerIndex).getName();
            out.write(header);
            out.newLine();

            double[] rootValue = state.evaluate();
            out.newLine();
            out.write("ROOT VALUE: " + printArray(rootValue, false));
            out.newLine();
            out.newLine();

            out.write("*****************************************");
            out.newLine();

            // getValues is null when no search has stored values on this state; printArray then
            // throws, and only a console note is written in place of the line.
            try {
                out.write("ROOT VALUE FROM SUBTREE: "
                    + printArray(state.getValues(), false));
            }
            catch (NullPointerException e) {
                System.out.println("No Evaluation");
            }
            out.newLine();
            out.newLine();

            recursiveLog(state, out);
        }
        finally {
            out.close();
        }
    }

    /**
     * Depth-first dump: each child's block is written before its own subtree, so the file reads as
     * a preorder outline of the tree.
     */
    private void recursiveLog(State state, BufferedWriter out)
        throws IOException {
        if (state.isLeaf()) {
            return;
        }

        for (State child : state.children) {
            // indent text
            String padding = new String(new char[10 * child.depth]).replace(
                '\0', ' ');

            // padding is built from an array of '\0' chars turned into spaces, ten per tree level,
            // so a child at depth 2 is indented by 20 spaces.
            out.write(padding + child.getAction().print(game, false));
            out.newLine();
            out.write(padding + child.loggerInfo());
            out.newLine();
            out.write(padding + "============================");
            out.newLine();
            out.newLine();
            out.write(padding
                + printArray(child.getEvaluationStruct().getValues(), false));
            out.newLine();
            out.newLine();

            recursiveLog(child, out);
        }
    }

    /**
     * Picks the capital from the player's task. A task naming any continent steers toward that
     * continent; a task naming only a player aims near that player's capital; anything else uses
     * the plain desirability score. A null from a helper falls back to the first choice, so
     * choices must not be empty.
     */
    public Territory getBestTerriForCapital(
        Player player,
        LinkedList<Territory> choices,
        int numOfTerries) {

        ArrayList<Continent> continents = game.getContinents();
        ArrayList<Player> players = game.getPlayers();

        // Tasks are looked up by player index in the task deck.
        Task task = game.getTaskDeck().get(player.getIndex());
        task.print(continents, players);

        Territory best = null;
        if (task.getContinent1() == null
            && task.getContinent2() == null
            && task.getContinent3() == null) {
            if (task.getPlayerID() != null) {
                Player elim = players.get(task.getPlayerID());
                best = getBestTerriForPlayerElimination(
                    choices,
                    elim,
                    numOfTerries);
            }
            else {
                best = getBestTerriOtherwise(choices);
            }
        }
        else {
            best = getBestTerriForContinent(choices, task, numOfTerries);
        }

        if (best == null) {
            best = choices.get(0);
        }
        return best;
    }

    //if can't get to the continent, returns something else
    private Territory getBestTerriForContinent(
        LinkedList<Territory> choices,
        Task task,
        int numOfTerries) {

        // For each choice, a breadth-first search from that choice stops at the first territory
        // whose continent is one of the task's non-null continents, and that territory's level is
        // the distance. If none is reached, the distance stays 0.
        Territory best = null;
        // Double.MIN_VALUE is the smallest positive double, so only a positive desirability can
        // win; when none does, null is returned and getBestTerriForCapital falls back to the first
        // choice.
        double bestValue = Double.MIN_VALUE;

        // Indexed by territory ID, so numOfTerries must exceed every ID; -1 marks a territory not
        // yet reached.
        Byte[] distances = new Byte[numOfTerries];

        for (Territory ch : choices) {
            byte distance = 0;

            //init distance array, each choice searches from itself at distance 0
            for (int i = 0; i < distances.length; i++) {
                distances[i] = -1;
            }
            distances[ch.getID()] = 0;

            //BFS
            boolean finished = false;
            Queue<Territory> queue = new LinkedList<Territory>();
            queue.add(ch);
            while (!queue.isEmpty() && !finished) {
                Territory t = queue.remove();
                Integer contID = t.getContinentID();
                if (contID == task.getContinent1() ||
                    contID == task.getContinent2() ||
                    contID == task.getContinent3()) {

                    // Unused task slots are null, and a territory with no continent would equal
                    // them; this check keeps such a territory from matching.
                    if (contID != null) {
                        finished = true;
                        distance = distances[t.getID()];
                        continue;
                    }
                }

                for (Integer neighIndex : t.getNeighbours()) {
                    Territory neigh = game.getTerritory(neighIndex);
                    if (distances[neighIndex] == -1) {
                        queue.add(neigh);
                        // A neighbour is one level further than the territory it was found from.
                        distances[neigh.getID()] = (byte) (distances[t.getID()] + 1);
                    }
                    queue.add(neigh);
                }
            }

            //now I have a distance in a variable
            double desire = desirability(ch, distance);
            if (desire > bestValue) {
                bestValue = desire;
                best = ch;
            }
        }

        return best;
    }

    //greater is better
    private double desirability(Territory terri, int distance) {
        // Divides the territory's own bonus for the playing player by 3 times the distance, plus
        // the average neighbour bonus, plus the neighbour count. For example, bonus 3, distance 2
        // and four neighbours whose bonuses sum to 8 give 3 / (6 + 2 + 4) = 0.25; nearer and less
        // connected territories score higher.
        int baseUnits = terri.getBonus(game.getPlaying().getIndex());

        //avg units off neighbouring territories
        double unitsPerNeighbour = 0;

        for (Integer neighIndex : terri.getNeighbours()) {
            Territory neigh = game.getTerritory(neighIndex);
            unitsPerNeighbour += neigh.getBonus(game.getPlaying().getIndex());
        }

        int numOfNeigh = terri.getNeighbours().size();
        // With no neighbours this is 0/0, which is NaN, and a NaN score never wins a > comparison
        // in the callers.
        unitsPerNeighbour /= numOfNeigh;

        //minimal dinstance to continent is a minus
        //unitsPerNeighbour will be small if neighbours are united
        return (baseUnits)
            / (3 * distance + unitsPerNeighbour + numOfNeigh);
    }

    /**
     * Returns the choice with the highest territoryWorth; ties keep the earlier choice, and an
     * empty list gives null.
     */
    public Territory getBestTerriForGoodStart(LinkedList<Territory> choices) {

        Territory best = null;
        int bestValue = Integer.MIN_VALUE;
        for (Territory ch : choices) {
            int value = territoryWorth(ch);
            if (value > bestValue) {
                bestValue = value;
                best = ch;
            }
        }

        return best;
    }

    /**
     * Sums one coefficient per neighbour by its getBonus(-1) type: infantry 3, cavalry 1,
     * artillery -1. Neighbours infantry, infantry and artillery give 3 + 3 - 1 = 5; any other
     * value throws Error.
     */
    private int territoryWorth(Territory terri) {
        final int INFANTRY_BONUS = 3;
        final int CAVALRY_BONUS = 1;
        final int ARTILLERY_BONUS = -1;

        int out = 0;
        for (Integer neighIndex : terri.getNeighbours()) {
            Territory neigh = game.getTerritory(neighIndex);
            int army = neigh.getBonus(-1);

            int coef = 0;
            switch (army) {
                case Territory.INFANTRY: coef = INFANTRY_BONUS; break;
                case Territory.CAVALRY: coef = CAVALRY_BONUS; break;
                case Territory.ARTILLERY: coef = ARTILLERY_BONUS; break;
                default: throw new Error(); //this shouldnt ever happen
            }
            out += coef;
        }

        return out;
    }

    /**
     * Runs a breadth-first search from the target player's capital over the whole map, then picks
     * the choice with the smallest distance above 1. The capital and its direct neighbours are
     * therefore never picked, and ties keep the earlier choice.
     */
    private Territory getBestTerriForPlayerElimination(
        LinkedList<Territory> choices,
        Player elim,
        int numOfTerries) {

        Territory best = null;
        byte bestDist = Byte.MAX_VALUE;

        Integer elimCapitalID = elim.getCapital();

        if (elimCapitalID == -1) { //dead player
            return getBestTerriOtherwise(choices);
        }

        Territory elimCap = game.getTerritory(elimCapitalID);

        //init distance array
        Byte[] distances = new Byte[numOfTerries];
        for (int i = 0; i < distances.length; i++) {
            distances[i] = -1;
        }

        //BFS iz capitalu
        distances[elimCapitalID.intValue()] = 0;
        Queue<Territory> queue = new LinkedList<Territory>();
        queue.add(elimCap);

        while (!queue.isEmpty()) {
            Territory terri = queue.remove();

            for (Integer neighIndex: terri.getNeighbours()) {
                Territory neigh = game.getTerritory(neighIndex);
                if (distances[neigh.getID()] == -1) {
                    queue.add(neigh);
                    distances[neigh.getID()] = (byte) (distances[terri.getID()] + 1);
                }
            }
        }

        for (Territory choice: choices) {
            // Unreached territories keep -1 and are excluded by dist > 1; if no choice qualifies,
            // null is returned and the caller falls back.
            byte dist = distances[choice.getID()];
            if (dist < bestDist && dist > 1) {
                bestDist = dist;
                best = choice;
            }
        }

        if (best == null) {
            for (Territory choice : choices) {
                byte dist = distances[choice.getID()];
                if (dist < bestDist && dist > 1) {
                    bestDist = dist;
                    best = choice;
                }
            }
        }
        return best;
    }

    /**
     * Scores every choice with desirability at distance 0, so only its own bonus and neighbourhood
     * count matter; starting from negative infinity, any non-NaN score yields a result.
     */
    private Territory getBestTerriOtherwise(LinkedList<Territory> choices) {
        Territory best = null;
        double bestValue = Double.NEGATIVE_INFINITY;

        for (Territory ch: choices) {
            byte dist = 0;
            double desire = desirability(ch, dist);

            if (desire > bestValue) {
                bestValue = desire;
                best = ch;
            }
        }
        return best;
    }

    /**
     * Expands a fresh state built from the current game phase, registering its children in the
     * shared map.
     */
    public ArrayList<State> getChildren() {
        return createState().getChildren(statesHashMap);
    }

    /**
     * Returns a LinkedHashMap whose iteration order is the entries sorted by value, largest first,
     * because the comparator negates compareTo. Values must be mutually Comparable;
     * Collections.sort is stable, so equal values keep the input map's order.
     */
    public static Map sortByValue(Map map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return -1 *
                    ((Comparable) ((Map.Entry) o1).getValue())
                        .compareTo(((Map.Entry) o2).getValue());
            }
        });
        Map result = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public Probabilities getProb() {
        return probabilities;
    }

    /**
     * Takes the child maxValue recorded as best for this state; without one it prints and throws,
     * so it must follow a search that set a max child.
     */
    private State nextState(State state) {

        State next = state.getMaxChild();
        state.getEvaluationStruct();

        if (next == null) {
            System.out.println("Nenaslo akci " + game.getPlaying().getName()
                + " " + game.getState() + " " + root.stateNum());
            throw new NullPointerException("Nenaslo akci " + game.getPlaying().getName()
                    + " " + game.getState() + " " + root.stateNum());
        }

        // ohlida jestli AI nechce po zatoceni hned znova utocit
        if (retreatAndAttackAgain(state)) {

            // When the best line begins another attack from the same attacker, a ROLL child of
            // this node is chosen instead, if one exists.
            State rollState = null;
            for (State child: state.children) {
                if (child.action.getType() == IRiskAction.ROLL) {
                    rollState = child;
                    break;
                }
            }

            if (rollState != null) {
                next = rollState;
            }
        }
        return next;
    }

    //If there are two attacks from the same country
    public boolean retreatAndAttackAgain(State treeRoot) {
        // Only a node whose stateNum is ATTACK is checked. The walk follows getMaxChild from the
        // node itself while states are AttackState, swapping each tainted state for the entry
        // stored under its hash code. It returns true if any BEGIN_ATTACK on that line uses the
        // same attacker index as the node.
        if (treeRoot.stateNum() != State.ATTACK) {
            return false;
        }

        AttackInProgressState state = (AttackInProgressState) treeRoot;

        int attackI = state.getAttackerIndex();
        state.getDefenderIndex();

        //max childs
        boolean attackedAgain = false;
        State maxChild = state;
        while (maxChild != null && maxChild instanceof AttackState) {

            //gettukolem pozbavime se zamoreni
            if (maxChild.tainted) {
                // A missing map entry yields null, which ends the walk.
                State nonTainted = statesHashMap.get(maxChild.hashCode());
                maxChild = nonTainted;
            }

            IRiskAction action = maxChild.action;
            if (action != null && action.getType() == IRiskAction.BEGIN_ATTACK) {
                RiskActionBeginAttack beginAtkAction = (RiskActionBeginAttack) action;
                AttackInfo pair = beginAtkAction.getAtkInfo();
                if (pair.attackerIndex == attackI) {
                    attackedAgain = true;
                }
            }

            maxChild = maxChild.getMaxChild();
        }

        return attackedAgain;
    }

    /**
     * depth is the search depth. The search runs on its own thread for at most 5 seconds;
     * on timeout or any exception the tree is discarded and a shallow fallback action is returned
     * instead.
     */
    public IRiskAction getMove(Integer depth) {
        // Start the dynamic task of the block below
        aiInterrupted = false;
        // The time limit is fixed here; depth only bounds the tree.
        int time = 5;

        // A new single-thread executor per call; its worker runs LongRunningTask against this
        // instance's shared fields.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<IRiskAction> future = executor.submit(
            new LongRunningTask(depth, this));

        IRiskAction actionToApply;
        // An exception thrown inside call arrives as an ExecutionException and lands in the same
        // catch as a timeout.
        try {
            // Get the result between 5 sec.
            actionToApply = future.get(time, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            // Input not taken after 5 sec.
            aiInterrupted = true;
            // The worker is stopped and waited for before the tree it works on is reset.
            executor.shutdownNow();
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            }
            catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            // root is left null here, so the next search builds a fresh tree.
            resetAI();

            actionToApply = getPrimitiveAction();
        }
        // shutdownNow interrupts the worker thread, which maxValue polls, so a timed-out search
        // does not keep running; after a timeout it has already ended.
        executor.shutdownNow();

        return actionToApply;
    }

    /**
     * Used when the timed search fails. For ATTACK and REVOLUTION_ATTACK it returns a RiskActionRollAI
     * without searching; otherwise it looks two plies ahead and returns the first action leading
     * to the grandchild best for the current player, or the first child's action if no grandchild
     * exists.
     */
    public IRiskAction getPrimitiveAction()
    {
        State current = createState();
        int stateNum = current.stateNum();
        if(stateNum == State.ATTACK ||
                stateNum == State.REVOLUTION_ATTACK) {
            return new RiskActionRollAI(true);
        }

        else {
            int playerIndex = current.playerIndex;
            double max = Double.NEGATIVE_INFINITY;
            IRiskAction bestAction = null;

            // The map is emptied before this expansion, so the two-ply children are registered
            // into an empty map.
            statesHashMap.clear();
            for (State predchild : current.getChildren(statesHashMap)) {
                // Seeded with the first child's action, so the result is non-null whenever any
                // child exists, even if no grandchild is scored.
                if (bestAction == null) {
                    bestAction = predchild.action;
                }
                for (State child : predchild.getChildren(statesHashMap)) {
                    // Grandchildren are scored at the current player's index, not the grandchild's
                    // mover.
                    double val = child.evaluate()[playerIndex];
                    if (val > max) {
                        max = val;
                        bestAction = predchild.action;
                    }
                }
            }
            return bestAction;
        }
    }

    /**
     * Passes its argument to getMove as the search depth. After a successful search, root is
     * advanced to its best child, so a later call can reuse that subtree.
     */
    public IRiskAction doMove(int time) {

        // Start the dynamic task of the block below
        IRiskAction actionToApply = getMove(time);

        if (!aiInterrupted) {
            // future.get makes the root assigned on the worker thread visible here.
            root = nextState(root);
        }

        // A ROLL action sets chanceOccured, which makes the next search rebuild the tree
        // instead of reusing the current root.
        if (actionToApply.getType() == IRiskAction.ROLL) {
            chanceOccured(true);
        }

        return actionToApply;
    }

    /**
     * One greedy step used past the depth limit. An AttackState ends its phase with a skip; any
     * other state moves to the child that scores best for that child's own player. Returns null
     * when there are no children.
     */
    public State findNextStatePrimitive(State former) {

        double maxValue = Double.NEGATIVE_INFINITY;
        int playerIndex = former.playerIndex;
        State best = null;

        if (former instanceof AttackState) {
            return former.applyAction(new RiskActionSkipPhase());
        }

        for (State child : former.getChildren(statesHashMap)) {
            double value = (child.evaluate())[child.playerIndex];
            if (value > maxValue) {
                maxValue = value;
                best = child;
            }
        }

        if (best == null && !former.children.isEmpty()) {

            for (State child : former.getChildren(statesHashMap)) {
                child.evaluate();
            }
        }

        return best;
    }

    public State getRoot() {
        return root;
    }

    //recursive mimimax algorithm
    public EvalStruct maxValue(
        State node,
        int ind,
        int depth,
        PhaseCounter counter)
        throws TimeoutException {

        // Returns the value vector for node, one entry per player, and records the best child on
        // each expanded node; ind is the entry maximised when children are compared. shutdownNow
        // in getMove interrupts this thread, and this check at every node turns that into a
        // TimeoutException that unwinds the whole search.
        if (Thread.interrupted()) {
            System.out.println("TIMEOUT");
            throw new TimeoutException();
        }

        // Nodes the PhaseCounter accepts are scored statically and not expanded.
        if (counter.matchOK(node)) {
            EvalStruct eval = node.getEvaluationStruct();
            node.setValues(eval.getValues());
            checkEval(eval);
            return eval;
        }

        // Past the depth limit, the line is played on greedily with findNextStatePrimitive on
        // copies until the counter accepts a state. If the chain runs out, the last state reached
        // is scored; the node takes that value and is marked hypothetical.
        if (node.depth >= depth) {

            if (Thread.currentThread().isInterrupted()) {
                System.out.println("TIMEOUT");
                throw new TimeoutException();
            }

            State successor = node.copy();
            State predecessor = node.copy();
            while (successor != null && !counter.matchOK(successor)) {
                predecessor = successor.copy();
                successor = findNextStatePrimitive(successor);
            }

            if (successor == null) {
                successor = predecessor;
            }

            EvalStruct eval = successor.getEvaluationStruct();
            node.setValues(eval.getValues());
            node.hypotheticalValue = true;

            return eval;
        }

        // compute child evaluations recursively
        double[] values = new double[game.getPlayers().size()];
        // Starting every entry at negative infinity lets the first child always win the max, and
        // leaves a vector that checkEval rejects when no child contributed.
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.NEGATIVE_INFINITY;
        }
        EvalStruct combined = new EvalStruct(values);

        // dice rolls of an attack in progress are summed weighted by their
        // probability, otherwise take max by player index

        if (node instanceof AttackInProgressState) {
            // Starts at zero for every player so the weighted outcomes add up to an expected
            // value; outcomes worth 10 and 4 with probabilities 0.6 and 0.4 give 6 + 1.6 = 7.6.
            EvalStruct sum = new EvalStruct(
                new double[game.getPlayers().size()]);
            EvalStruct childEval = null;
            State rollChildWinner = null;
            // RETREAT children compete by plain maximum. All others are
            // RiskActionRollAI outcomes whose evaluations are weighted by their probability and
            // summed into one expected value.
            for (State child : node.getChildren(statesHashMap)) {
                //the child is either a dice roll or another action
                if (child.getAction().getType() == IRiskAction.RETREAT) {
                    childEval = maxValue(child, child.playerIndex, depth, counter);
                    combined = EvalStruct.max(combined, childEval, ind);
                    // When max returned the child's struct itself, that child is recorded as the
                    // node's best move.
                    if (combined == childEval) {
                        node.setMaxChild(child);
                    }
                }
                else {
                    RiskActionRollAI rollAction = (RiskActionRollAI) child.action;
                    boolean winner = rollAction.getWinRoll();

                    if (winner) {
                        rollChildWinner = child;
                    }

                    // Tainted roll outcomes reuse their stored values instead of being searched
                    // again.
                    if (child.tainted) {
                        childEval = new EvalStruct(child.getValues());
                    }
                    else {
                        childEval = maxValue(
                            child,
                            child.playerIndex,
                            depth,
                            counter);
                    }

                    sum = EvalStruct.sumAndMultStructs(
                        sum,
                        childEval,
                        ((AttackState) child).getProbability(),
                        winner);
                }
            }

            // The whole roll expectation competes with the best retreat; if it wins, the
            // winning-roll child stands for it as the best move, which nextState then follows.
            combined = EvalStruct.max(sum, combined, ind);
            if (combined == sum) {
                node.setMaxChild(rollChildWinner);
            }
        }
        else {
            for (State child : node.getChildren(statesHashMap)) {
                EvalStruct childValue = maxValue(
                    child,
                    child.playerIndex,
                    depth,
                    counter);
                combined = EvalStruct.max(combined, childValue, ind);
                if (combined == childValue) {
                    node.setMaxChild(child);
                }
            }
        }

        // Leaf-tested and tainted nodes keep their own static evaluation, whatever the children
        // gave.
        if (node.testEvalAndLeaf() || node.tainted) {
            combined = node.getEvaluationStruct();
        }

        // A vector still holding negative infinity means some entry got no child value, so the
        // node's static evaluation is used.
        if (!checkEval(combined)) {
            combined = node.getEvaluationStruct();
        }

        node.setValues(combined.getValues());
        return combined;
    }

    /**
     * False for a null vector or for any entry at negative infinity, the marker maxValue starts
     * from.
     */
    private boolean checkEval(EvalStruct evalStruct) {
        boolean ok = true;
        double[] values = evalStruct.getValues();
        if (values == null) {
            return false;
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i] == Double.NEGATIVE_INFINITY) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Appends ' ; ' after each value and ends with a newline, so {1.0, 2.5} gives '1.0 ; 2.5 ; '
     * plus the newline; it also prints the string when outprint is set.
     */
    public String printArray(double[] val, boolean outprint) {
        String out = "";
        for (int i = 0; i < val.length; i++) {
            out += val[i] + " ; ";
        }
        out += "\n";
        if (outprint) {
            System.out.println(out);
        }
        return out;
    }

    public String printArray(double[] val) {
        return printArray(val, true);
    }

    /**
     * Maps the game's state number to a search state; for ROLL_DICE the attack class decides between
     * a revolution and an attack in progress. An unmapped state, or ROLL_DICE with no attack class,
     * throws Error.
     */
    public State createState() {

        State state = null;
        final int gameState = game.getState();

        switch (gameState) {
            case Game.REINFORCE_PHASE:
                state = new ReinforceState(this);
                break;
            case Game.REVOLUTION:
                state = new RevolutionState(this);
                break;
            case Game.ATTACK:
                state = new AttackState(this);
                break;
            case Game.ROLL_DICE:
                Class attackClass = game.getAttackClass();
                if (attackClass != null) {
                    if (attackClass == game.getRevAtkClass()) {
                        state = new RevolutionState(
                            this,
                            game.getTargetID(),
                            game.getUnits()
                        );
                    }
                    else {
                        state = new AttackInProgressState(
                            this,
                            game.getOriginID(),
                            game.getTargetID(),
                            0
                        );
                    }
                }
                break;
            case Game.MOVE_UNITS:
                state = new MoveState(this);
                break;
        }

        if (state != null) {
            // Every created state is tagged with the index of the player whose turn it is, which
            // call then passes to maxValue as the index to maximise at the root.
            state.playerIndex = game.getPlaying().getIndex();
            return state;
        }
        else {
            System.out.println(gameState);
            throw new Error("ERRROR " + Integer.toString(gameState));
        }
    }

    /**
     * Worker body for getMove: it rebuilds and searches the tree when the stored root cannot be
     * reused, then returns the best child's action. As an inner class it reads and writes root,
     * statesHashMap and the flags of the enclosing AI_2 directly.
     */
    class LongRunningTask implements Callable<IRiskAction> {
        int depth;
        AI_2 ai;

        public LongRunningTask(int _depth, AI_2 _ai) {
            depth = _depth;
            ai = _ai;
        }

        public IRiskAction call() throws Exception {

            // The stored subtree is not reused after no tree, a dice result, a change of players,
            // nothing below root, a super revolution, or a root made for another game phase.
            if (root == null
                || chanceOccured
                || playersChanged
                || root.isLeaf()
                || superRevolutionInSearchTree
                || !root.phaseOK(game.getState())) {

                chanceOccured(false);
                setSuperRevolution(false);
                root = createState();

                statesHashMap.clear();
                // The root is registered so expansions and lookups can find it by hash code.
                statesHashMap.put(root.hashCode(), root);

                // The counter receives the new root, the skip depth and this AI.
                PhaseCounter counter =
                    new PhaseCounter(root, getSkipDepth(), ai);
                maxValue(root, root.playerIndex, depth, counter);
            }
            else {
                // The existing tree is kept without a new search; only the root's own map entry is
                // dropped.
                statesHashMap.remove(root.hashCode());
            }

            // nextState only reads the tree here; root itself is advanced later by doMove.
            State newState = nextState(root);
            IRiskAction actionToApply = newState.action;


            actionToApply.print(game, true);
            return actionToApply;
        }
    }
}
