package AI.BelvaFen;

import RiskAction.AddSoldiersPair;
import RiskAction.AttackInfo;
import RiskAction.IRiskAction;
import RiskAction.MoveActionInfo;
import RiskAction.RiskActionAddRev;
import RiskAction.RiskActionAddSoldiers;
import RiskAction.RiskActionBeginAttack;
import RiskAction.RiskActionBeginRev;
import RiskAction.RiskActionMove;
import RiskAction.RiskActionRetreat;
import RiskAction.RiskActionRollAI;
import RiskAction.RiskActionSkipPhase;

import java.util.ArrayList;
import java.util.LinkedList;

import risk.Continent;
import risk.Game;
import risk.Player;
import risk.Territory;

/**
 * An AI that attacks a lot!
 *
 */
public class AngryBot implements Lux {

    private Game game;
    public AngryBot(Game g){
        game = g;
    }

    /**
     * Picks starting territory.
     * Prefers a territory on the smallest continent whose territories are all neutral; if there is
     * no such continent, it picks a territory on the smallest continent.
     *
     * @param choices List of possible territories.
     * @return A chosen territory or null if there is no choice.
     */
    @Override
    public Territory chooseTerritory(LinkedList<Territory> choices) {
        Territory bestSmallest = null;
        Territory bestEmpty = null;
        // Indexed by continent ID, so IDs are expected to run from 0 to the number of continents
        // minus one.
        boolean[] continentsTested = new boolean[game.getContinents().size()];
        int territoriesOnContinentBest = Integer.MAX_VALUE;
        for (Territory candidate : choices){
            boolean empty = true;
            int contID = candidate.getContinentID();
            Continent cont = game.getContinents().get(contID);
            // Only the first candidate seen on each continent is weighed; later candidates on an
            // already tested continent are skipped even if they would score the same.
            if (continentsTested[contID]){
                continue;
            }

            continentsTested[contID] = true;
           for (Integer terriOnContinentID : cont.getTerritoryIndices()){
               Territory terriOnContinent = game.getTerritory(terriOnContinentID);
               // if any territory of the continent is not neutral, the continent is not empty.
               if (!terriOnContinent.getOwner().isNeutral()){
                   empty = false;
                   break;
               }

           }

            int contSize = cont.getTerritoryIndices().size();
           if (empty){
               //empty continent is better.
               if (bestEmpty != null && contSize >= territoriesOnContinentBest){
                   continue;
               }
               bestEmpty = candidate;
               territoriesOnContinentBest = contSize;
           }
           else if (bestEmpty == null && contSize < territoriesOnContinentBest) {
               bestSmallest = candidate;
               territoriesOnContinentBest = contSize;
           }
        }
        //if no empty was found return smallest.
        return bestEmpty == null ? bestSmallest : bestEmpty;
    }

    /**
     * AI places army units.
     * Aggressive AI places it at one of its own territories that is located close to most enemies or capital
     * if it is in danger. If no such territory is found it is placed in territory that is closest to most neutral
     * territories.
     *
     * @param numberOfArmies Number of moveable units.
     * @return A place army action.
     */
    @Override
    public IRiskAction placeArmies(int numberOfArmies) {
        Player pl = game.getPlaying();
        //Capital is in danger, place it there.
        Territory capital = game.getTerritory(pl.getCapital());
        // The capital only counts if the playing player still owns it. Otherwise placement falls
        // through to the border search.
        if (capital.getOwner().getIndex() == pl.getIndex() && pl.getCapitalEndangeredCoef(game.getTerritories()) > 0){
            AddSoldiersPair pair = new AddSoldiersPair(capital.getID(), numberOfArmies);
            return new RiskActionAddSoldiers(new AddSoldiersPair[]{pair});
        }
        else {
            //AI Finds who is near the most enemies and places it there.
            int mostEnemiesInclNeutral = 0;
            int terriIndexIncNeutral = -1;
            int mostEnemies = 0;
            int terriIndex = -1;
            for (Integer ownedID : pl.getTerritoryIndices()) {
                Territory owned = game.getTerritory(ownedID);
                int enemiesInclNeutral = 0;
                int enemies = 0;
                for (Integer neighID : owned.getNeighbours()){
                    Territory neighbour = game.getTerritory(neighID);
                    // Neutral neighbours are tallied apart from owned enemies, so a territory
                    // facing only neutrals never sets terriIndex.
                    if (neighbour.hasOwner() && neighbour.getOwner() != pl){
                      enemies++;
                    }
                    else if (neighbour.isNeutral()){
                        enemiesInclNeutral++;
                    }
                }
                // After this line the first count covers neutrals and enemies together, which is
                // the fallback when no owned enemy borders any territory.
                enemiesInclNeutral+=enemies;
                // Strict comparison keeps the first territory found when several tie.
                if (enemiesInclNeutral > mostEnemiesInclNeutral){
                    mostEnemiesInclNeutral = enemiesInclNeutral;
                    terriIndexIncNeutral = ownedID;
                }
                if (enemies > mostEnemies){
                    mostEnemies = enemies;
                    terriIndex = ownedID;
                }
            }
            //if there is no enemies to worry about terriIndex is -1 therefore place units safely at highest
            //neutral encirclement
           terriIndex = terriIndex == -1 ? terriIndexIncNeutral : terriIndex;
           AddSoldiersPair pair = new AddSoldiersPair(terriIndex, numberOfArmies);
           return new RiskActionAddSoldiers(new AddSoldiersPair[]{pair});
        }
    }

    /**
     * If capital is not at our disposal AI will attempt to conquer it. If not it will try to
     * attack area around units that have highest unit difference.
     *
     * @return A attack action.
     */
    @Override
    public IRiskAction attackPhase() {
        // Priority order: enemy capitals first, then owned enemies, then neutral territory. The
        // phase is skipped if none has a positive unit difference.
        AttackInfo out = attackCapital();
        if (out == null){
            out = attackEnemy();
        }
        if (out == null){
            out = attackNeutral();
        }
        IRiskAction act;
        if (out != null){
            act = new RiskActionBeginAttack(out);
        }
        else {
            act = new RiskActionSkipPhase();
        }
        return act;
    }

    /**
     * Attempts to capture capital nearest to one of our units that has the highest unit
     * difference.
     *
     * @return An attack info or null if no such attack exists.
     */
    private AttackInfo attackCapital(){
        int terriUnitsDiff = 0;
        int attackerTerri = -1;
        int defenderTerri = -1;
        AttackInfo out = null;
        ArrayList<Territory> territories = game.getTerritories();
        Player pl = game.getPlaying();

        for (Integer terriID : pl.getTerritoryIndices()){
            Territory terri = territories.get(terriID);
            for (Integer neighID : terri.getNeighbours()){
                Territory neighbour = territories.get(neighID);
                if (!neighbour.isCapital()){
                    continue;
                }
                else if (neighbour.isCapital() && !neighbour.getOwner().ownsCapital(territories)){
                    continue;
                }

                int armyDiff = terri.getArmy() - neighbour.getArmy();
                if (neighbour.getOwner() != pl && armyDiff > terriUnitsDiff){
                    terriUnitsDiff = armyDiff;
                    attackerTerri = terriID;
                    defenderTerri = neighID;
                }
            }
        }

        // The threshold starts at 0, so an attack needs strictly more units than the defender.
        // Equal armies are never attacked.
        if (terriUnitsDiff > 0){
            out = new AttackInfo(attackerTerri, defenderTerri);
        }

        return out;
    }

    /**
     * Attempts to attack nearest enemy from the most unit difference from that unit.
     *
     * @return An attack info or null if no such attack exists.
     */
    private AttackInfo attackEnemy(){
        int terriUnitsDiff = 0;
        int attackerTerri = -1;
        int defenderTerri = -1;
        AttackInfo out = null;
        ArrayList<Territory> territories = game.getTerritories();
        Player pl = game.getPlaying();

        for (Integer terriID : pl.getTerritoryIndices()){
            Territory terri = territories.get(terriID);
            for (Integer neighID : terri.getNeighbours()){
                Territory neighbour = territories.get(neighID);
                // Territories without an owner are left for attackNeutral.
                if (!neighbour.hasOwner()){
                    continue;
                }
                int armyDiff = terri.getArmy() - neighbour.getArmy();
                if (neighbour.getOwner() != pl && armyDiff > terriUnitsDiff){
                    terriUnitsDiff = armyDiff;
                    attackerTerri = terriID;
                    defenderTerri = neighID;
                }
            }
        }

        if (terriUnitsDiff > 0){
            out = new AttackInfo(attackerTerri, defenderTerri);
        }

        return out;
    }

    /**
     * Attempts to attack nearest neutral from the most unit difference from that unit.
     *
     * @return An attack info or null if no such attack exists.
     */
    private AttackInfo attackNeutral(){
        int terriUnitsDiff = 0;
        int attackerTerri = -1;
        int defenderTerri = -1;
        AttackInfo out = null;
        ArrayList<Territory> territories = game.getTerritories();
        Player pl = game.getPlaying();

        for (Integer terriID : pl.getTerritoryIndices()){
            Territory terri = territories.get(terriID);
            for (Integer neighID : terri.getNeighbours()){
                Territory neighbour = territories.get(neighID);
                int armyDiff = terri.getArmy() - neighbour.getArmy();
                // No owner filter here, so unowned neighbours count too. This runs only after
                // attackEnemy found nothing, so any pick is an unowned territory.
                if (neighbour.getOwner() != pl && armyDiff > terriUnitsDiff){
                    terriUnitsDiff = armyDiff;
                    attackerTerri = terriID;
                    defenderTerri = neighID;
                }
            }
        }

        if (terriUnitsDiff > 0){
            out = new AttackInfo(attackerTerri, defenderTerri);
        }

        return out;
    }

    /**
     * Movement of AI.
     * If capital is in danger it moves there a territory it is next to, otherwise it moves
     * from territory that does not border an enemy to a one nearer to a most enemies.
     *
     * @return A move action.
     */
    @Override
    public IRiskAction movePhase() {
        IRiskAction out = null;
        Player pl = game.getPlaying();
        ArrayList<Territory> territories = game.getTerritories();
        int[] extraInfo = null;
        boolean inDanger = false;
        // Capital reinforcement is tried only while the capital is owned and endangered. If no
        // neighbour can move units, the general move search runs instead.
        if (pl.ownsCapital(territories)){
            inDanger = pl.getCapitalEndangeredCoef(territories) > 0;
            //move to capital
            if (inDanger){
                extraInfo = moveToCapital();
                if (extraInfo != null){
                    out = new RiskActionMove(new MoveActionInfo(extraInfo[0], extraInfo[1], extraInfo[2]));
                }
            }
        }
        if (extraInfo == null){
            //as long as there isn't evil enemy for whom capital is juicy to conquer move units towards battle
           for (Integer ownedTerritoryID : pl.getTerritoryIndices()) {
               // The capital keeps its units while it is endangered, even when no neighbour could
               // reinforce it.
               if (ownedTerritoryID == pl.getCapital() && inDanger){
                   continue;
               }
            Territory ownedTerritory = territories.get(ownedTerritoryID);
            //find owned territory that has no enemies
            if (ownedTerritory.getEnemyNeighboursCount(territories) > 0) {
                continue;
            }
               int army = ownedTerritory.getArmy();
               // A territory with a single unit has nothing to move because one unit must stay.
               if (army > 1) {
                   int territoryIndexBestProspect = -1;
                   int bestEnemyNeighbors = 0;
                   int enemyNeighbors = 0;
                   //find owned neighbor of that territory that has most enemy neighbors.
                   for (Integer neighID : ownedTerritory.getNeighbours()) {
                       Territory neighbour = territories.get(neighID);
                       //we found prospect.
                       if (neighbour.getOwner().getIndex() == pl.getIndex()) {
                           enemyNeighbors = neighbour.getEnemyNeighboursCount(territories);
                           if (enemyNeighbors > bestEnemyNeighbors) {
                               territoryIndexBestProspect = neighID;
                               bestEnemyNeighbors = enemyNeighbors;
                           }
                       }
                   }
                   // The source has no enemy neighbours here, so this is 0. Any owned neighbour
                   // bordering at least one enemy is therefore a better prospect.
                   enemyNeighbors = ownedTerritory.getEnemyNeighboursCount(territories);
                   //if best neighbor is better prospects in terms of enemy neighbours than the current territory.
                   if (bestEnemyNeighbors > enemyNeighbors) {
                       //transport as many units as possible
                       MoveActionInfo moveInfo = new MoveActionInfo(ownedTerritoryID, territoryIndexBestProspect, army - 1);
                       // Each qualifying territory overwrites the previous action, so only the
                       // last one found in the loop is moved this phase.
                       out = new RiskActionMove(moveInfo);
                   }
               }
           }
        }

        if (out == null){
            return new RiskActionSkipPhase();
        }

        return out;
    }

    /**
     * Finds the best owned territory next to the capital with moveable units.
     *
     * @return An array of source territory, capital and number of units to move, or null if
     * capital is not owned or no such territory exists.
     */
    private int[] moveToCapital(){
        int[] out = null;
        int from = -1;
        ArrayList<Territory> territories = game.getTerritories();
        Player pl = game.getPlaying();
        if (pl.ownsCapital(territories)){
            Territory capital = territories.get(pl.getCapital());
            int best = 0;
            Territory bestTerri = null;
            for (Integer neighID : capital.getNeighbours()){
                Territory neighbour = territories.get(neighID);
                if (neighbour.getOwner().getIndex() == pl.getIndex()){
                    // One unit must remain on the source territory, so a neighbour with a single
                    // unit offers nothing.
                    int moveableArmy = neighbour.getArmy() - 1;
                    if (moveableArmy > best){
                        from = neighID;
                        best = moveableArmy;
                        bestTerri = neighbour;
                        //add additional weight if there is no enemies near by.
                        if (neighbour.getEnemyNeighboursCount(territories) == 0){
                            // The bonus raises the bar for the remaining neighbours only. If an
                            // enemy-free neighbour can move 3, best becomes 4, so a later
                            // neighbour that can move 4 does not replace it.
                            best++;
                        }
                    }
                }
            }
            if (bestTerri != null){
                // The count is the real movable army of the chosen neighbour, not the weighted
                // best, and one unit always stays behind.
                out = new int[]{from, pl.getCapital(), bestTerri.getArmy() - 1};
            }

        }

        return out;
    }

    /**
     * @return Name of the AI
     */
    @Override
    public String name() {
        return "Angry bot";
    }

    /**
     * @return Version of the AI
     */
    @Override
    public float version() {
        return 1.0f;
    }

    /**
     * @return Description of the AI / Short summary of AI's knowledge.
     */
    @Override
    public String description() {
        return "Angry is an AI that likes to attack.";
    }

    /**
     * Angry bot wants to attack all the time.
     *
     * @return True
     */
    @Override
    public boolean roll() {
        return true;
    }

    /**
     * @return Action for current game state.
     */
    @Override
    public IRiskAction doMove() {
        int state = game.getState();
        IRiskAction act = null;
        switch (state){
            case Game.REINFORCE_PHASE: // begin of turn: place armies
                act = placeArmies(game.getPlaying().getArmyIncome(game.getContinents()));
                break;
            case Game.REVOLUTION: // revolution
                act = revolutionPhase();
                break;
            case Game.ATTACK: // attack
                act = attackPhase();
                break;
            case Game.ROLL_DICE: // continue or retreat from attack
                // roll() always returns true, so this bot keeps attacking and never retreats.
                if (roll()){
                    act = new RiskActionRollAI(true);
                }
                else {
                    act = new RiskActionRetreat();
                }
                break;
            case Game.MOVE_UNITS: // move
                act = movePhase();
                break;
            // Any other state is answered by skipping the phase.
            default:
                act = new RiskActionSkipPhase();
                break;
        }
        return act;
    }

    /**
     * If there are no cards available skips move, if the territory of a card is owned by the
     * player select card otherwise revolt it.
     *
     * @return An action to be performed during revolution phase.
     */
    @Override
    public IRiskAction revolutionPhase() {
        Player pl = game.getPlaying();
        LinkedList<Integer> cards = pl.getCards();
        IRiskAction act;

        if (cards.isEmpty()){
            act = new RiskActionSkipPhase();
        }
        else {
            ArrayList<Territory> territories = game.getTerritories();
            // Only the card at the head of the hand is considered. Its value is used as a
            // territory index.
            Integer cardIndex = cards.element();
            // An owned card territory is played with AddRev, and any other with BeginRev.
            boolean owns = territories.get(cardIndex).getOwner() == pl;
            if (owns){
                act = new RiskActionAddRev(cardIndex);
            }
            else {
                act = new RiskActionBeginRev(cardIndex);
            }
        }
        return act;
    }

}
