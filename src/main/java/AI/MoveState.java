package AI;

import RiskAction.IRiskAction;
import RiskAction.MoveActionInfo;
import RiskAction.RiskActionMove;
import RiskAction.RiskActionSkipPhase;

import java.util.ArrayList;
import java.util.HashMap;

import risk.Game;
import risk.Player;
import risk.Territory;

import support.Heap;
import support.Probabilities;
import support.probTriplet;

/**
 * Stavová třída reprezentující fázi přesunu na konci kola.
 */
public class MoveState extends State {

    /** Konstruktor instance.
     * 
     * @param _ai Instance hlavní třídy AI. 
     */

    public MoveState(AI_2 _ai) {
    	super(_ai);
    }
    
    /** Konstruktor instance. 
     * 
     * @param nst Referenční stav, ze kterého zkopírujeme herní stav.
     */ 
    public MoveState(State nst) {
    	super(nst);
    } 
    
    // Fáze přesunu
    @Override
    public ArrayList<State> getChildren(HashMap<Integer, State> stateHashMap) {

        // Children are built once and cached, so later calls return the same list even if the hash
        // map differs.
        if (this.children != null) return this.children;
        this.children = new ArrayList<>();
        
        // A tainted state is left with an empty, cached child list, so it cannot even end the
        // phase.
        if (this.tainted) return this.children;
        
        Player playing = players.get(this.playerIndex);
        Probabilities probability = ai.getProb();
        
        // Zkonstruujeme kom-grafy (komponenty souvislosti)
        GraphComponenter componenter = new GraphComponenter(this.territories, playing);
        ArrayList< GraphComponent> components = componenter.getComponents();
        
        // Práh, nad kterým je armáda území považována za postradatelnou.
        final int DISPENSABLE_THRESHOLD = 0; 
        
        Heap<MoveDesirabilityStruct> desirabilityHeap = new Heap<>();

        // Pro všechny komponenty (které nejsou triviální)
        for (GraphComponent comp : components) {

            // A one-territory component has no owned neighbour to move troops to or from.
            if (comp.getTerritories().size() <= 1) continue;

            // Pro každé území v komponentě
            for (Integer terriIndex : comp.getTerritories()) {
                
                Territory terri = this.territories.get(terriIndex);

                double desirability = 0;     // Hodnocení plného tažení na dané území
                int minUnits = 0;            // Minimální množství válečníků pro tažení
                int optUnits = 0;            // Optimální množství válečníků pro tažení
                int dispensable = terri.getArmy();
                int minToStay = 1;           // Minimální množství válečníků, které dané území musí vždy zachovat.
                int lostDef = 0;             // Kolik armáda ztratí při obraně.
                int numOfTargets = 0;	     // Počet možných cílů
                int minAtkSupport = Integer.MAX_VALUE; // Nejmenší počet armád potřebný na úspěšný útok na souseda
                
                double bestChance = 0;		// Nejlepší šance na obsazení sousedního území.
                double sumChance = 0;
                	
                int attackForce = terri.getArmy() - 1;
                // A territory with a single army is neither a donor nor a target, since it can
                // give nothing.
                if (attackForce == 0) continue;         // Máme jen jednu armádu, nemá cenu vůbec útočit.
                
                // Indexed by player index, so each enemy's income is counted only once per
                // territory, however many of its territories border it.
                boolean[] playersTroopsAccountedFor = new boolean[this.players.size()]; 
                
                boolean enemyNear = false;   // Znamení, zda-li jsme na hranici.
                
                for (Integer neighIndex : terri.getNeighbours()) {
                    
                    Territory neighbour = this.territories.get(neighIndex);
                    Player owner = neighbour.getOwner();
                    if (owner.equals(playing)) continue;
                    int neighbourDefenseForce = neighbour.getArmy();
                    int neighbourAttackForce = neighbourDefenseForce - 1; 
                    
                    // Neutral neighbours and neighbours with one army cannot attack, so they add
                    // no defensive loss and no enemy income.
                    if (!owner.isNeutral() && neighbourAttackForce > 0) {
                        
                        int terriArmy = terri.getArmy();
                        probTriplet defRecord = probability.get(neighbourAttackForce, terriArmy);
                        double defendable = 1.0 - AI_2.OPTIMAL_DEFENSE_PROBABILITY;
                        
                        enemyNear = true;
                        // The outcome of this comparison decides whether the territory is counted
                        // as fully lost or only partly weakened.
                        if (defRecord.probability < defendable) {
                            // Dané území není úplně beze šance na přežití, bereme v potaz tedy i aktuálně ztracenou armádu.
                            lostDef += defRecord.defRemain;
                        }
                        else {
                            // Území nemá šanci, že by přežilo.

                            lostDef = terri.getArmy();
                            

                            // Only a positive result adds to the reinforcement needed; zero or
                            // less adds nothing.
                            int unitsNeed = probability.findFirstLesserSeq(neighbourAttackForce, terriArmy, defendable);
                            if (unitsNeed > 0) {
                                minUnits += unitsNeed;
                            }
                        }
                        
                        
                        int enemyIndex = owner.getIndex();
                        if (!playersTroopsAccountedFor[enemyIndex]) {
                            
                            playersTroopsAccountedFor[enemyIndex] = true;  
                            // The enemy can place its income before attacking, so that much of
                            // this territory's army is not spare.
                            dispensable -= owner.getArmyIncome(this.continents);
                        }
                    }
                    
                                        
                    probTriplet atkRecord = probability.get(attackForce, neighbourDefenseForce);
                   
                    if (atkRecord.probability  > bestChance) 
                        bestChance  = atkRecord.probability ;
                    sumChance += atkRecord.probability;
                    
                    // A capital still held by its own capital owner is rewarded only by a flat
                    // bonus when the attack odds exceed one half, not by troop counts.
                    if (neighbour.isCapital() && neighbour.getCapitalOwner() == neighbour.getOwner()) {

                        // Pokud chceme dobýt kapitál, bereme jako dobrou první možnost
                        // pokus o dobytí.
                        
                        if (atkRecord.probability > 0.5) {
                            desirability += 100;  
                        }
                    }
                    else {
                        int unitsToSucceed = probability.findFirstGreaterSeq(attackForce, neighbourDefenseForce, AI_2.OPTIMAL_ATTACK_PROBABILITY);
                        
                        // A non-positive result means no tried force reached the target
                        // probability; a small fallback is used instead.
                        if (unitsToSucceed <= 0) {
                            // Nemá šanci zvítězit, bereme alespoň, že nás to zdrží.
                            unitsToSucceed = 3 + atkRecord.atkRemain;
                        }
                        else if (unitsToSucceed < minAtkSupport) {
                                minAtkSupport = unitsToSucceed;
                        }

                        optUnits += unitsToSucceed;
                    }

                    ++numOfTargets;
                }
                // The reinforcement needed against all neighbours counts once.
                optUnits += minUnits;

                // Pokud čelíme útokům, musíme zanechat armádu, aby se mohlo
                // aspoň rozmístit něco dalšího

                if (enemyNear) 
                    minToStay = 3;
                
                // This overrides the border value of 3, so a capital keeps 5 even when enemies are
                // near.
                if (terri.isCapital()) 
                    minToStay = 5;
                
                // Example: 10 armies, one enemy with income 3, lostDef 2 and an enemy nearby
                // (minToStay 3) leaves 10 - 3 - 2 - 3 = 2 spare armies.
                dispensable -= (lostDef + minToStay);
                
                if (dispensable > DISPENSABLE_THRESHOLD) {
                    
                    // Území má přebytečnou armádu, může být dárcem.

                    comp.addToHeap(new MoveDonorStruct(terriIndex, dispensable));
                    
                    desirability += numOfTargets + 10*bestChance + sumChance/numOfTargets;
                    
                    if (minAtkSupport < Integer.MAX_VALUE) 
                        minUnits += minAtkSupport;
                }
                else {
                    // Dané území je na hraně, hodnotíme podle potřebné posily.
                    desirability += minUnits * 3;
                }

                // The optimal move also covers every adjacent enemy's income, as that enemy may
                // reinforce first.
                for (int i = 0; i < this.players.size(); i++) {
                    
                    if (playersTroopsAccountedFor[i]) {
                        optUnits += this.players.get(i).getArmyIncome(this.continents);
                    }
                }
                
                // Territories whose optimal move is zero never become candidates.
                if (optUnits > 0) 
                    desirabilityHeap.add(new MoveDesirabilityStruct(desirability, terriIndex, minUnits, optUnits));
            }
        }
        
        // Maximální počet generovaných přesunů.
        int loop = 3;

        // Each donor gives to at most one move among this state's children.
        boolean[] donorsUsed = new boolean[this.territories.size()];
        
        // Na každou možnost obsadit/vylepšit provedeme pokus.
        while (loop > 0 && !desirabilityHeap.isEmpty()) {

            // Candidates are taken in the order defined by MoveDesirabilityStruct, until three
            // moves are made or the heap runs out.
            MoveDesirabilityStruct candidate = desirabilityHeap.removeMin();
            
            int terriIndex = candidate.terriIndex;
            int componentIndex = componenter.getArrayComponents()[terriIndex];
            GraphComponent comp = components.get(componentIndex);

            // The copy is drained here, so the component's own donor heap stays whole for later
            // candidates.
            Heap<MoveDonorStruct> donorMaxHeapCopy = new Heap<MoveDonorStruct>(comp.getHeap());

            int distance = Integer.MAX_VALUE;
            MoveDonorStruct best = null;
            boolean satisfied = false;     // Indikuje, zda-li jsme našli přijatelného dárce

            // getDist and getPredecessor below are read only after this call has returned true for
            // the target.
            if (comp.distance(terriIndex, this.territories, componenter.getArrayComponents())) {
            
                while (!donorMaxHeapCopy.isEmpty()) {
    
                    MoveDonorStruct temp = donorMaxHeapCopy.removeMin();
                    
                    if (donorsUsed[temp.donorIndex]) continue;
                    
                    // Dárce nestačí nebo je samotným cílem, hledání končí.
                    if (temp.maxUnits < candidate.minMove 
                    	|| temp.donorIndex == terriIndex ) 
                        break;
    
                    // Among the donors examined before the loop stops, the nearest one to the
                    // target wins; on equal distance the first one stays.
                    int newDistance = comp.getDist(temp.donorIndex);
                    if (newDistance < distance) {
                        
                        distance = newDistance;
                        best = temp;
                        satisfied = true;
                    }
                }
            }

            if (satisfied) {

                int from = best.donorIndex;
                int to = candidate.terriIndex;
                
                // A donor that is not adjacent sends troops only one step, to its predecessor on
                // the path toward the target.
                if (distance > 1)
                    to = comp.getPredecessor(from);
                
                // Dané území už by nemělo být darovačem
                donorsUsed[best.donorIndex] = true;

                // Only a move that is actually generated uses up one of the three slots.
                --loop;
                int toMove = candidate.minMove;
                // The optimal amount is sent only if the donor can spare it and the target cannot
                // take a capital; otherwise the donor's whole spare amount is sent.
                if (candidate.optMove <= best.maxUnits && !candidate.canConquerCapital(this.territories)) {
                    // Máme dostatek vojáků pro přesun, můžeme udělat optimální.
                    toMove = candidate.optMove;
                }
                else {
                    // Posíláme maximum, které dárce může dát.
                    toMove = best.maxUnits;
                }

                MoveActionInfo moveInfo = new MoveActionInfo(from, to, toMove);
                IRiskAction act = new RiskActionMove(moveInfo);
                State child = createChild(act, stateHashMap);
                this.addChild(child); 

            }

        }

        // A ukonči fázi
        IRiskAction act = new RiskActionSkipPhase();
        // Ending the phase is always offered, after the move children.
        State child = createChild(act, stateHashMap);
        this.addChild(child); 

        Territory capital = this.territories.get(playing.getCapital());

        // Pokud kapitál vlastníme, přesuneme poslední větší body do kapitálu.
        if (capital.getOwner().getIndex() == this.playerIndex) {

            int maxNeighbours = 0;
            Territory maxTerri = null;

            for (Integer neighID : capital.getNeighbours()) {

                Territory neighbour = this.territories.get(neighID);

                if (neighbour.getOwner().getIndex() == this.playerIndex) {    
                    // One army must always stay on the neighbour.
                    int moveableArmy = neighbour.getArmy() - 1;
                    if (moveableArmy > maxNeighbours) {
                        maxNeighbours = moveableArmy;
                        maxTerri = neighbour;
                    }
                }
            }
            
            if (maxNeighbours > 0) {

                int count = 0;
                // Pokud čelíme tažení, vyčerpáme zásoby 
                if (playing.getCapitalEndangeredCoef(territories) > 0) {
                    count = maxNeighbours;
                }            
                else {

                    // When the capital is not endangered, two more stay behind. Example: a
                    // neighbour with 6 armies can move 5, so 5 are sent if endangered, otherwise
                    // 3.
                    count = maxNeighbours-2;
                }

                // Without danger, a neighbour with only 1 or 2 movable armies sends nothing.
                if (count > 0) {
                    
                    MoveActionInfo actInfo = new MoveActionInfo(maxTerri.getID(), capital.getID(), count);
                    IRiskAction act2 = new RiskActionMove(actInfo);
                    child = createChild(act2, stateHashMap);
                    this.addChild(child);
                }
            }
        }
        
        return this.children;
    }


    @Override
    public State applyAction(IRiskAction action) {
        
        State newState = this;
        
        int nextPl = Game.nextPlayerIndex(this.playerIndex, this.players);

        // With no other player left, the action is ignored and the same state is returned.
        if (nextPl == this.playerIndex) {
            
            // Nemáme jiného hráče, na kterého bychom předali fázi tedy hra skončila.
            return this;
        }

        switch (action.getType()) {

            case IRiskAction.SKIP_PHASE:
            
                // Posouváme se do posilovací fáze.
                newState = new ReinforceState(this);
    			moveCards(newState);
                break;
            
            // Cards are moved before the troops, and both happen in the new reinforcement state,
            // so this state is untouched.
            case IRiskAction.MOVE:

                // Hýbeme s vojsky a posouváme se do posilovací fáze.
                
                RiskActionMove moveAction = (RiskActionMove) action;
                MoveActionInfo moveInfo = moveAction.getMoveInfo();
                
                int from  = moveInfo.origin;
                int to = moveInfo.destination;
                int count = moveInfo.armyCount;

                newState = new ReinforceState(this);
                moveCards(newState); 
                newState.move(from, to, count);
                break;         

            default:

                throw new UnknownError("DODEFINUJ STAVY");
        }

        // The new reinforcement phase belongs to the next player.
        newState.playerIndex = nextPl;
        return newState;

    }

    @Override
    public int stateNum() {
        return MOVE;
    }

    /** Pomocná funkce, která v novém stavu přesune karty hráče. */
    private void moveCards(State newState) {

        // The player is taken from the new state, so the card change only affects that state.
        Player play = newState.players.get(this.playerIndex);

        play.moveCardsAI(newState.oldCards, newState.newCards);
        play.moveCards();
    }
    
    @Override
    public State copy() {
        
        MoveState out = new MoveState(this);
        // The action that led to this state is carried over to the copy.
        out.action = this.action;
        return out;
    }
    
    @Override
    public boolean phaseOK(int gameState) {
        return gameState == Game.MOVE_UNITS;        
    }
}
