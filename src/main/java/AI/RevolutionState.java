/*
 * Builds and expands the revolution phase of the AI's search tree. A non-attacking state offers
 * one child per card (adding the card bonus to an owned territory, or starting a revolution
 * against someone else's) plus a skip when allowed. An attacking state, marked by a defender index
 * other than Integer.MIN_VALUE, offers a single roll. A roll is settled deterministically from the
 * probability table rather than by dice. When the AI's super revolution flag is set, the only
 * children are playing all cards at once or skipping, and both lead to an AttackState with the
 * revolution flag set.
 */
package AI;

import RiskAction.IRiskAction;
import RiskAction.RiskActionAddRev;
import RiskAction.RiskActionBeginRev;
import RiskAction.RiskActionRollAI;
import RiskAction.RiskActionSkipPhase;
import RiskAction.RiskActionSuperRevolution;

import java.util.ArrayList;
import java.util.HashMap;

import risk.Game;
import risk.Player;
import risk.Task;
import risk.Territory;

import support.Probabilities;
import support.probTriplet;

public class RevolutionState extends State
{
	/**
	 * Integer.MIN_VALUE is the sentinel for "not attacking"; attacking() tests exactly this value.
	 */
	private int defenderIndex = Integer.MIN_VALUE;
	// My remaining units left
	private int unitsRemain;
	/**
	 * Probability table taken from the AI; every constructor sets it, so applyAction can read it
	 * on any instance.
	 */
	private Probabilities probability;

	public RevolutionState(AI_2 ai)
	{
		super(ai);
		this.probability = this.ai.getProb();
	}

	public RevolutionState(AI_2 ai, int def, int units)
	{
        super(ai);
        this.defenderIndex = def;
		this.unitsRemain = units;
		this.probability = this.ai.getProb();
	}

	public RevolutionState(State st, int def, int units)
    {
        super(st);
        this.defenderIndex = def;
        this.unitsRemain = units;
        this.probability = this.ai.getProb();
    }

    /**
     * Both fields get the sentinel, so a state built this way is non-attacking even when the
     * source state was attacking.
     */
    public RevolutionState(State st)
    {
        this(st, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

	public boolean attacking()
	{
		return defenderIndex != Integer.MIN_VALUE;
	}

	/**
	 * Acts on the players of the given state st, usually a fresh child, but uses this state's
	 * player index; the old card counts are passed first, then the played card is discarded.
	 */
	private void removeCard(State st, Integer card)
	{
		ArrayList<Player> players = st.players;
		Player pl = players.get(playerIndex);
		pl.discardCardAI(st.oldCards);
		pl.discardCardAI(card);
	}

	/**
	 * True once the hand holds more than five cards.
	 */
	public boolean mustPlayCards()
	{
		Player pl = players.get(playerIndex);

		return (pl.getCards().size() > 5);
	}

	/**
	 * A child that createChild returns as null is left out, so the list may hold fewer than two
	 * entries.
	 */
	private ArrayList<State> getChildrenOfSuperRevolution(HashMap<Integer,State> stateHashMap)
    {
        State child = null;

        ArrayList<State> superChildren = new ArrayList<>();

        //replay super
        child = createChild(new RiskActionSuperRevolution(), stateHashMap);
        if (child != null)
            superChildren.add(child);
        //do not want anymore super..
        child = createChild(new RiskActionSkipPhase(), stateHashMap);
        if (child != null)
            superChildren.add(child);

        return superChildren;
    }

	@Override
	public ArrayList<State> getChildren(HashMap<Integer,State> stateHashMap)
	{
		if (children != null)
			return children;

        children = new ArrayList<State>();

		if (tainted)
			return children;

		// The super revolution flag overrides the normal card-by-card choices.
		if(ai.getSuperRevolution())
        {
            children = getChildrenOfSuperRevolution(stateHashMap);
            return children;
        }

        State child = null;

		// the revolution is attacking, roll it
		if (attacking())
        {
			child = createChild(new RiskActionRollAI(true), stateHashMap);
            addChild(child);
        }
		else
        {
            Player pl = players.get(playerIndex);

            // A positive value means cards must be played; for example 7 old cards gives 2, so
            // every enemy card gets a BEGIN_REVOLUTION child whatever its odds.
            int mustPlayCards = oldCards[playerIndex] - 5;

            //check if probability is ok for each card
            for (Integer card: pl.getCards())
            {
                Territory terri = territories.get(card);

                // Cards for territories the player already owns always give an ADD_REVOLUTION
                // child, with no probability test.
                if(terri.getOwner() == pl)
                {
                    child = createChild(new RiskActionAddRev(card), stateHashMap);
                    addChild(child);
                }
                else
                {
                    int defArmy = terri.getArmy();
                    // The revolution attacks with the card's bonus for this player as its army.
                    int atkArmy = terri.getBonus(playerIndex);

                    double prob_threshold = AI_2.MINIMAL_REV_PROBABILITY;

                    // Capitals use the capital attack threshold instead of the revolution one.
                    if(terri.isCapital())
                        prob_threshold = AI_2.MINIMAL_CAP_ATTACK_PROBABILITY;

                    //Attack if propbability is ok || we have to play this card
                    if(probability.get(atkArmy, defArmy).probability > prob_threshold || mustPlayCards > 0)
                    {
                        child = createChild(new RiskActionBeginRev(card), stateHashMap);
                        addChild(child);
                    }
                }
            }

            //We can skip if we have less than 6 cards
            if(pl.getCards().size() <= Game.MAX_CARDS)
            {
                child = createChild(new RiskActionSkipPhase(), stateHashMap);
                addChild(child);
            }
		}

		return children;
	}



	@Override
	public State applyAction(IRiskAction action)
	{
        State newState = this;

        switch (action.getType())
		{
		case IRiskAction.SKIP_PHASE:
            // Ending the revolution goes to the attack phase with the revolution flag marked.
            newState = new AttackState(this);
            //super..
            newState.setRevolution();
            break;
		case IRiskAction.BEGIN_REVOLUTION:
			RiskActionBeginRev begRevAction = (RiskActionBeginRev) action;
			
			//The revolution now attacks and plays cards
			// compute my remfains
			int card = begRevAction.getTerriIndex();
			Territory terri = territories.get(card);
			int bonus = terri.getBonus(playerIndex);

			//update state
            newState = new RevolutionState(this, card, bonus);

			// The card is removed on the new state so this state's hand stays unchanged.
			removeCard(newState, card);

			//automatically roll
            newState = newState.applyAction(new RiskActionRollAI(true));
			break;
            case IRiskAction.ADD_REVOLUTION:
                RiskActionAddRev addRevAction = (RiskActionAddRev) action;
                card = addRevAction.getTerriIndex();
                newState = new RevolutionState(this);

                removeCard(newState, card);

                // The bonus is read from this state but added to the new state's copy of the
                // territory.
                terri = territories.get(card);

                int add = terri.getBonus(playerIndex);

                newState.territories.get(card).addArmy(add);
                break;
            case IRiskAction.ROLL:

                // With no old cards left play moves to attack; otherwise the result is a
                // non-attacking revolution state, since that constructor resets the defender.
                if (oldCards[playerIndex] == 0)
                    newState = new AttackState(this);
                else
                    newState = new RevolutionState(this);

                // The target is the new state's territory, so the army changes below land on the
                // child.
                Territory target = newState.territories.get(defenderIndex);
                int targetArmy = target.getArmy();

                // Read probability table
                probTriplet record = probability.get(unitsRemain, targetArmy);

                double chanceOfWinning = record.probability;
                int attackerUnitsLeft = record.atkRemain;
                int defenderUnitsLeft = record.defRemain;

                // Probability of winning is at least half
                if (chanceOfWinning >= 0.5)
                {
                    // we will treat this deterministically
                    Player winner = newState.players.get(playerIndex);
                    Player defeated = target.getOwner();

                    // ATTACKER WILL CONQUER
                    defeated.territoryLost(target, newState.continents);
                    // Returns whether the conquest knocked the defender out of the game.
                    boolean isDefeated = winner.territoryConqueredAI(target, newState.territories, newState.continents, newState.oldCards, newState.newCards);

                    //players probably have a new task from winner
                    if (isDefeated == true)
                    {
                        // After an elimination, every other player still in the game who can no
                        // longer finish their task is switched to its secondary task.
                        --newState.activePlayers;

                        //give new task to all others except the winner and the defeated ones
                        for (Player p : newState.players)
                        {
                            Task task = newState.tasks.get(p.getIndex()); //ugly getter
                            if (p != winner && p.isDefeated() == false && p.canCompleteTask(newState.players, task) == false)
                                task.setSecondaryTask();
                        }
                    }

                    //the conquered territory keeps at least one unit
                    if (attackerUnitsLeft <= 0)
                        attackerUnitsLeft = 1;

                    target.setArmy(attackerUnitsLeft);
                }
                else
                {
                    //on defense we cant run out
                    if (defenderUnitsLeft <= 0)
                        defenderUnitsLeft = 1;

                    target.setArmy(defenderUnitsLeft);
                }
                break;
            case IRiskAction.SUPER_REVOLUTION:
                Player pl = players.get(playerIndex);
                // Plays every card in turn; the hand is re-read from the newest state on each
                // pass, since each applied action yields a new state.
                while (!pl.getCards().isEmpty())
                {
                    int revCard = pl.getCards().getFirst();
                    Territory terr = newState.territories.get(revCard);

                    if (terr.getOwner().getIndex() == playerIndex)
                        newState = newState.applyAction(new RiskActionAddRev(revCard));
                    else
                        newState = newState.applyAction(new RiskActionBeginRev(revCard));

                    pl = newState.players.get(playerIndex);
                }

                // Once the cards are played, play moves on to attack with the revolution flag set.
                newState = new AttackState(newState);
                newState.setRevolution();
                break;
			default:
				// SHOULD NOT HAPPEN
				throw new UnknownError("DODEFINUJ STAVY");
		}


		return newState;
	}

	@Override
	public int stateNum()
	{
		// Attacking states report a separate state number from card-choice states.
		if (!attacking())
			return REVOLUTION;

		return REVOLUTION_ATTACK;
	}

	@Override
	public int hashCode()
	{
		if (!attacking())
			return super.hashCode();

		// Separates attacks on different targets; for example defender 4 adds 292 to the base
		// hash.
		return super.hashCode() + 73 * defenderIndex;
	}

	@Override
	public boolean equals(Object o)
	{
		// Same player?
		boolean eq = super.equals(o);

		// Beyond the base comparison, both the target and the attacking units must match.
		if (!eq)
			return false;

		// both rev/attacking?
		RevolutionState rev = (RevolutionState) o;
		return rev.defenderIndex == defenderIndex && rev.unitsRemain == unitsRemain;
	}

	@Override
	public State copy()
	{
		// The copy constructor resets to non-attacking, so the attack fields are restored only
		// when this state attacks.
		RevolutionState out = new RevolutionState(this);

		if (attacking())
        {
			out.defenderIndex = this.defenderIndex;
			out.unitsRemain = this.unitsRemain;
        }

		out.action = this.action;
		return out;
	}

	@Override
	public boolean phaseOK(int gameState)
	{
		// Non-attacking states match REVOLUTION, attacking ones ROLL_DICE.
		if (!attacking())
			return gameState == Game.REVOLUTION;

		return gameState == Game.ROLL_DICE;
	}

}
