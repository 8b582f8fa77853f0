package AI;

import RiskAction.AddSoldiersPair;
import RiskAction.IRiskAction;
import RiskAction.RiskActionAddSoldiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import risk.Game;
import risk.Player;
import risk.Territory;

import support.Heap;
import support.Probabilities;

public class ReinforceState extends State
{

	public ReinforceState(AI_2 ai)
	{
		super(ai);
	}

    public ReinforceState(State nst)
	{
        super(nst);
	}

	@Override
	public ArrayList<State> getChildren(HashMap<Integer,State> stateHashMap)
	{
		if (children != null)
			return children;

		Player playing = players.get(playerIndex);

		// territories as they would look after the playing AI adds its card bonuses
		ArrayList<Territory> territoriesAfterRev = cloneTerritories(territories, players);
		
		// Card bonuses are folded in only when this state's player is the AI itself. The plans are
		// then sized against the board after its revolution.
		if (ai.getPlayingIndex() == playerIndex) 
		{
			for(Integer cardInd:playing.getCards())
			{
				Territory t = territoriesAfterRev.get(cardInd);
				t.addArmy(t.getBonus(playerIndex));
			}
		}

		// Set before the tainted check, so a tainted state caches an empty child list and is never
		// expanded again.
		children = new ArrayList<State>();

		if(tainted)
			return children;
		
		int troops = playing.getArmyIncome(continents);

		LinkedList<Integer> ownedTerritories = playing.getTerritoryIndices();

		Probabilities probability = ai.getProb();

		HashMap<Integer, Integer> reinforcementsAggresive = new HashMap<Integer, Integer>();
		int troopsAgresive = troops;
		Heap<ReinforceStruct> possibleAttacks = new Heap<ReinforceStruct>();
		HashMap<Integer, Integer> originAtk = new HashMap<Integer, Integer>();
		HashSet<Integer> conquered = new HashSet<Integer>();

		HashMap<Integer, Integer> reinforcementsDefensive = new HashMap<Integer, Integer>();
		int troopsDefensive = troops;
		Heap<ReinforceStruct> possibleDef = new Heap<ReinforceStruct>();
		HashMap<Integer, Integer> originDef = new HashMap<Integer, Integer>();
		LinkedList<Integer> territoriesWithEnemyNeighbours = new LinkedList<Integer>();

		// go through territories
		for (Integer territoryIndex : ownedTerritories)
        {
			Territory territory = territoriesAfterRev.get(territoryIndex);

			// One unit must stay behind, so only army minus one counts. This is both the attacking
			// force and the defending count against a neighbour.
			int territoryUnits = territory.getArmy() - 1;

			// go through neighbours
			for(Integer neigh:territory.getNeighbours())
            {
				Territory neighbour = territoriesAfterRev.get(neigh);
				if (neighbour.getOwner() == territory.getOwner())
					continue;

				int neighbourUnits = neighbour.getArmy();
				int reinfNeededAgr = -1;
                double prob_threshold = AI_2.MINIMAL_ATTACK_PROBABILITY;
				// do we want to attack with this information
                // more probable if we need to capture capital
                if (neighbour.isCapital() && neighbour.getCapitalOwner() == neighbour.getOwner())
                    prob_threshold = AI_2.MINIMAL_CAP_ATTACK_PROBABILITY;

				reinfNeededAgr = probability.findFirstGreaterSeq(territoryUnits, neighbourUnits, prob_threshold);

				// A negative cost or one above the whole income is never queued.
				if (reinfNeededAgr >= 0 && reinfNeededAgr <= troopsAgresive)
					possibleAttacks.add(new ReinforceStruct(territoryIndex, neigh, reinfNeededAgr));

				// For defensive only enemy territories matter
				if (!neighbour.getOwner().isNeutral())
                {
					// A territory is added once, whatever the number of its enemy neighbours.
					if (!territoriesWithEnemyNeighbours.contains(territoryIndex))
						territoriesWithEnemyNeighbours.add(territoryIndex);

					// what is the minimal number of units neccesary to
					// reinforce to keep p(survive) = OPTIMAL .. if >1.0
					// not possible to reinforce
					int reinfNeededDef = probability.findFirstLesserSeq(neighbourUnits - 1, territoryUnits, 1.0 - AI_2.OPTIMAL_DEFENSE_PROBABILITY);
					if (reinfNeededDef > 0 && reinfNeededDef <= troopsDefensive)
						possibleDef.add(new ReinforceStruct(neigh, territoryIndex, reinfNeededDef));
				}
			}
		}

		/*********************************
		 * do greedy search for agressive reinforce
		 *****************************************/
		boolean cont = true; // continue finding additional reinf?
		while (!possibleAttacks.isEmpty() && cont) 
		{
			// Cheapest entries come out first. Once the cheapest no longer fits the remaining
			// income, none of the rest will, so the loop stops.
			ReinforceStruct rfst = possibleAttacks.removeMin();
			int origin = rfst.origin;
			int destination = rfst.destination;
			int troopsNeed = rfst.troops;

			// A target reachable from several owned territories is conquered only once.
			if (conquered.contains(destination))
				continue;

			Territory orig = territoriesAfterRev.get(origin);
			Territory desti = territoriesAfterRev.get(destination);

			// can reinforce?
			if (troopsNeed <= troopsAgresive)
            {
				boolean returnedToHeap = false;

				// First attack from this origin stores its reinforcement and the units expected to
				// be free for another attack.
				if (!reinforcementsAggresive.containsKey(origin)) 
                {
					// updating PAIR<ReinforcementENDCOUNT - 3atks,destination>
					int armySum = orig.getArmy() - 1 + troopsNeed;
					int defArmy = desti.getArmy();
					int attackCapableUnitsLeft = probability.get(armySum, defArmy).atkRemain;
					// Three survivors are held back, and only the excess counts for a further
					// attack from the same origin. For example, 7 expected survivors leave 4 for
					// the next target, and 3 or fewer leave 0.
					if (attackCapableUnitsLeft <= 3)
						attackCapableUnitsLeft = 0;
					else
						attackCapableUnitsLeft -= 3;

					// updating pair
					reinforcementsAggresive.put(origin, troopsNeed);
					originAtk.put(origin, attackCapableUnitsLeft);
                }
                else
                {
					int unitsLeft = originAtk.get(origin);

					// increase reinforcement
					// so atk remain + new troops > 3
					troopsNeed = probability.findFirstGreaterSeq(unitsLeft, desti.getArmy(), AI_2.MINIMAL_ATTACK_PROBABILITY);
					int armySum = unitsLeft + troopsNeed;

					// if we dont have enough resources, or no reinforcement reaches the threshold, skip this attack
					if (troopsNeed < 0 || troopsNeed > troopsAgresive)
						continue;

					// if this attack has changed
					boolean troopsChanged = (rfst.troops != troopsNeed);
					rfst.troops = troopsNeed;

					// if this would not be best in heap, put it there back
					ReinforceStruct min = possibleAttacks.getMin();
					// Requeue only when the cost changed and a cheaper entry is waiting, so
					// entries are taken in order of current cost.
					if (min != null && min.compareTo(rfst) <= -1) // another one is better
					{ 
						if (troopsChanged) // this attack changed
						{
							// return it back
							possibleAttacks.add(rfst);
							// do not conqueer
							returnedToHeap = true;
						}
                    }
                    else
                    {
						// add additional reinforcements
						int alreadyReinforced = reinforcementsAggresive.get(origin);

						int defArmy = desti.getArmy();
						int attackCapableUnitsLeft = probability.get(armySum, defArmy).atkRemain;
						if (attackCapableUnitsLeft <= 3)
							attackCapableUnitsLeft = 0;
						else
							attackCapableUnitsLeft -= 3;

						// add reinforcements
						reinforcementsAggresive.put(origin, alreadyReinforced + troopsNeed);
						originAtk.put(origin, attackCapableUnitsLeft);
                    }
                }

				// if no problems occured
				if (!returnedToHeap)
                {
					// updating troops
					troopsAgresive -= troopsNeed;

					// add as conquered
					conquered.add(destination);
                }
            }
            else
            {
				// no namore reinforcements
				cont = false;
            }

        }// while possibleAtks not empty

		/********************************
		 * going through unused reinforce
		 ********************************/
		if (troopsAgresive > 0) 
		{
			// first of all try to reinforce capital if possible
			Territory capital = territoriesAfterRev.get(playing.getCapital());
			// The capital gets a zero-troop slot in the even split below, but only when it is held,
			// has fewer than ten units and has no planned attack reinforcement yet.
			if (capital.getOwner().equals(playing))
            {
				int OPTIMAL_ARMY = 10;
				if (capital.getArmy() < OPTIMAL_ARMY)
					reinforcementsAggresive.putIfAbsent(playing.getCapital(), 0);
            }

			int division = 1;
			boolean empty = reinforcementsAggresive.isEmpty(); // this might happen if we conquered a neutral..
			// probably never happens, but just to be sure..
			if (!empty)
				division = reinforcementsAggresive.size();

			// Leftovers are split evenly over all planned entries, and the first mod entries get
			// one extra. For example, 7 over 3 entries gives 3, 2, 2. The divisor stays 1 for an
			// empty map.
			int each = troopsAgresive / division;
			int mod = troopsAgresive % division;

			// TODO MAYYBE A BETTER STRATEGY WOULD BE TO CONCENTRATE THOSE TROOPS
			// then just uniformly distribute agressive soldiers
			Iterator<Map.Entry<Integer, Integer>> it = reinforcementsAggresive.entrySet().iterator();
			while (it.hasNext()) 
			{
				Map.Entry<Integer, Integer> pairs = it.next();
				Integer value = pairs.getValue();

				if (mod > 0) 
				{
					value++;
					mod--;
				}
				value += each;
				pairs.setValue(value);
			}
		}

		/*******************************
		 * do greedy for deffensive territories
		 ****************************************/
		cont = true;
		while (!possibleDef.isEmpty() && cont)
        {
			ReinforceStruct rfst = possibleDef.removeMin();
			int origin = rfst.origin; // returning from
			int destination = rfst.destination; // to
			int troopsNeed = rfst.troops;

			Territory orig = territoriesAfterRev.get(origin);
			Territory desti = territoriesAfterRev.get(destination);

			// can reinforce?
			if (troopsNeed <= troopsDefensive) 
			{
				boolean returnedToHeap = false;

				// First reinforcement for this territory records how many defenders are expected
				// to remain after the enemy attack.
				if (!reinforcementsDefensive.containsKey(destination)) 
				{
					// updating pair
					reinforcementsDefensive.put(destination, troopsNeed);

					int defArmy = desti.getArmy() + troopsNeed;
					int armySum = orig.getArmy();
					int left = probability.get(armySum, defArmy).defRemain;
					originDef.put(destination, left);
				}
                else
                {
					// check force per additional
					int unitsLeft = originDef.get(destination);
					int armySum = desti.getArmy() + troopsNeed;

					// Further defence is priced as the reinforced army minus the defenders
					// expected to survive. For example, army 5 plus 2 needed with 4 expected
					// survivors costs 3.
					troopsNeed = armySum - unitsLeft;

					if (troopsNeed > troopsDefensive) // can not be done, so just continue
						continue;

					// if this attack has changed
					boolean troopsChanged = (troopsNeed != rfst.troops);
					rfst.troops = troopsNeed;

					// if this would not be best in heap, put it there back
					ReinforceStruct min = possibleDef.getMin();
					if (min != null && min.compareTo(rfst) <= -1) 
					{// another one is better
						if (troopsChanged) // this attack changed
						{
							// return it back
							possibleDef.add(rfst);
							// do nothing
							returnedToHeap = true;
						}
                    }
                    else
                    {
						// add additional reinforcements
						int alreadyReinforced = reinforcementsDefensive.get(destination);
						int origArmy = orig.getArmy();
						int defUnitsLeft = probability.get(origArmy, armySum).defRemain;
						originDef.put(destination, defUnitsLeft);
						reinforcementsDefensive.put(destination, alreadyReinforced + troopsNeed);
                    }
                }// new/old key

				// if no problems occured
				if (!returnedToHeap) 
				{
					// updating troops
					troopsDefensive -= troopsNeed;

				}
            }
            else
            {
				// no namore reinforcements
				cont = false;
            }
        }// while possibleDef not empty

		/********************************
		// going through unused rest
		 ********************************/
		if (troopsDefensive > 0) {

			// what territories are able to reinforce
			LinkedList<Integer> territoriesForDefense = territoriesWithEnemyNeighbours;

			int division;
			boolean empty = reinforcementsDefensive.isEmpty();

			// Divisor order: planned defensive entries if any, otherwise territories facing an
			// enemy, otherwise every owned territory.
			division = territoriesForDefense.size();

			if (!empty) 
			{
				division = reinforcementsDefensive.size();
			}
            else
            {
				if (territoriesForDefense.isEmpty())
                {
					territoriesForDefense = ownedTerritories;
					division = ownedTerritories.size();
				}
                else
                {
					// first of all try to reinforce capital if possible
					Territory capital = territoriesAfterRev.get(playing.getCapital());
					if (capital.getOwner().equals(playing))
					{
						int OPTIMAL_ARMY = 10;
						if (capital.getArmy() < OPTIMAL_ARMY)
                        {
							reinforcementsDefensive.put(playing.getCapital(), 0);
							// The capital takes one extra share beside the frontier territories, unless it is one.
							if (!territoriesForDefense.contains(playing.getCapital()))
								division++;
                        }
					}
				}
			}

			int each = troopsDefensive / division;
			int mod = troopsDefensive % division;

			// With no planned defences, every candidate starts at zero so the loop below gives it
			// a share.
			if (empty)
            {
				for (Integer ID : territoriesForDefense)
					reinforcementsDefensive.put(ID, 0);
            }


			Iterator<Map.Entry<Integer, Integer>> it = reinforcementsDefensive.entrySet().iterator();
			while (it.hasNext())
            {
				Map.Entry<Integer, Integer> pairs = it.next();
				Integer value = pairs.getValue();

				if (mod > 0) 
				{
					value++;
					mod--;
				}
				value += each;
				pairs.setValue(value);
			}
		}

		// TODO TASKS SHOULD ALSO BE ON HOW TO USE RESERVOIR
		children = new ArrayList<State>();

		/****************************
		 * creating agressive child
		 ****************************/
		AddSoldiersPair[] agr = mapToAddSoldArray(reinforcementsAggresive);

		// The aggressive plan is always offered. Entries with zero troops were dropped when
		// building the pairs.
		IRiskAction agressive = new RiskActionAddSoldiers(agr);
        State child = createChild(agressive, stateHashMap);
        addChild(child);

		/****************************
		 * creating defensive child
		 ****************************/
		if (!reinforcementsDefensive.isEmpty())
        {
			AddSoldiersPair[] def = mapToAddSoldArray(reinforcementsDefensive);

			IRiskAction defensive = new RiskActionAddSoldiers(def);
            child = createChild(defensive, stateHashMap);
            addChild(child);
        }

		/******************************
		 * if i own capital, make all in it
		 ******************************/
		if (playing.ownsCapital(territories))
        {
			// The remaining plans put the entire income on one territory: the capital, or the one
			// chosen by Game.maxEnemiesOrNeutrals.
			IRiskAction allCapital = new RiskActionAddSoldiers(new AddSoldiersPair[] { new AddSoldiersPair(playing.getCapital(), troops) });
            child = createChild(allCapital, stateHashMap);
            addChild(child);
        }

		/******************************
		 * if i own best enemy/neutral
		 ******************************/
		int terriIndex = Game.maxEnemiesOrNeutrals(playing.getTerritoryIndices(), territories);
		// -1 means no territory was chosen.
		if (terriIndex != -1)
        {
			IRiskAction allEnemy = new RiskActionAddSoldiers( new AddSoldiersPair[] { new AddSoldiersPair(terriIndex, troops) });
            child = createChild(allEnemy, stateHashMap);
            addChild(child);
        }

		return children;
	}

	// we delete the pairs that have troops <= 0
	private HashMap<Integer, Integer> filterMap(HashMap<Integer, Integer> map)
	{
		// Entries with zero or fewer troops are removed from the given map itself, and that same
		// map is returned.
		Iterator<Map.Entry<Integer, Integer>> it = map.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry<Integer, Integer> pairs = it.next();
			Integer value = pairs.getValue();
			if (value <= 0)
				it.remove(); // avoids a ConcurrentModificationException
		}

		return map;
	}

    /**
     * Converts a territory-to-troops map into action pairs. The caller's map loses its
     * non-positive entries too.
     */
    private AddSoldiersPair[] mapToAddSoldArray(HashMap<Integer, Integer> map)
	{
        HashMap<Integer, Integer> filtered = filterMap(map);

        AddSoldiersPair[] assignUnitsArray = new AddSoldiersPair[filtered.size()];

        int arrayIndex = 0;
        for (Integer key : filtered.keySet())
        {
            assignUnitsArray[arrayIndex++] = new AddSoldiersPair(key, filtered.get(key));
        }
        return assignUnitsArray;
    }

	@Override
	public State applyAction(IRiskAction action)
	{
        State newState = this;

		// ADD_SOLDIERS adds the listed soldiers and ends the phase, while SKIP_PHASE ends it without adding.
		// Only when the AI is the game's current player does play go to a revolution with the
		// super revolution flag set.
		switch (action.getType())
        {
            case IRiskAction.ADD_SOLDIERS:
                //if we end reinforce, in case of super revolution, we paly it.
                if (playerIndex != ai.getGame().getPlaying().getIndex())
                    newState = new AttackState(this);
                else
                {
                    newState = new RevolutionState(this);
                    ai.setSuperRevolution(true);
                    ai.playersChanged(false);
                }

                RiskActionAddSoldiers addAction = (RiskActionAddSoldiers) action;

                AddSoldiersPair[] reinfInfo = addAction.getAddedSoldiers();

                // go trough reinfInfo
                for (int i = 0; i < reinfInfo.length; i++)
                {
                    int terriIndex = reinfInfo[i].territoryID;
                    int units = reinfInfo[i].solCount;

                    // this is another impossible edge case when enemies can
                    // surrender..
                    if (terriIndex == -1) {
                        // A territory id of -1 returns at once, and the pairs after it are not
                        // applied.
                        return newState;
                    }

                    newState.territories.get(terriIndex).addArmy(units);
                }
                return newState;
			case IRiskAction.SKIP_PHASE:
                if (playerIndex != ai.getGame().getPlaying().getIndex())
                    newState = new AttackState(this);
                else
                {
                    newState = new RevolutionState(this);
                }
                break;
			default:
				// Should not happen.
				throw new UnknownError("DODEFINUJ STAVY");
		}

		return newState;
	}

	@Override
	public int stateNum()
	{
		return REINFORCE;
	}

	@Override
	public State copy() 
	{
		ReinforceState out = new ReinforceState(this);
		out.action = this.action;
		return out;
	}

	@Override
	public boolean phaseOK(int gameState) 
	{
		return gameState == Game.REINFORCE_PHASE;
	}

	

}
