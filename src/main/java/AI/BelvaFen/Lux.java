package AI.BelvaFen;

import RiskAction.IRiskAction;

import java.io.Serializable;
import java.util.LinkedList;

import risk.Territory;

/**
 * Base for the bot AI.
 */
public interface Lux extends Serializable {

    /**
     * Picks territory the AI wants to take over. This method is called
     * during game initialisation.
     *
     * @param choices List of possible territories.
     * @return A territory the AI wants to take.
     */
    public Territory chooseTerritory(LinkedList<Territory> choices);

    /**
     * <b>Implementation of STATE_ADD_REV phase</b>. In this phase AI can play a
     * card from its hand and revolt the territory respectfully.
     *
     * @return An information, which card to play.
     */
    public IRiskAction revolutionPhase();

    /**
     * <b>Implementation of STATE_BEGIN_TURN phase</b>. Places armies to the
     * AI's territories.
     *
     * @param numberOfArmies Number of army units to place.
     * @return An information about which territories and how much should be added.
     */
    public IRiskAction placeArmies(int numberOfArmies);

    /**
     * <b>Implementation of STATE_ATTACK phase</b>. In this phase AI can attack
     * its neighbours.
     *
     * @return An information about the attacked and from which territory an attack originated.
     */
    public IRiskAction attackPhase();

    /**
     * <b>Implementation of STATE_MOVE phase</b>. In this phase AI can transport its
     * units from its territory to another owned neighbor territory. It might
     * be worth to consolidate units.
     *
     * @return An information about which territory to move army units and their number.
     */
    public IRiskAction movePhase();

    /**
     * <b>Implementation of STATE_CONT_TAB phase</b>
     * Decides most primitive logic: if AI wants to attack.
     * Attack continues if this function returns true.
     *
     * @return decision of AI - continue attacking or not.
     */
    public boolean roll();

    /**
     * Chooses an action for the current game state.
     *
     * @return Return command that AI chooses to do.
     */
    IRiskAction doMove();

    /**
     * Name of AI.
     * @return Name of AI
     */
    public String name();

    /**
     * AI version. This is useful if it evolves in behaviour.
     * @return A version of AI.
     */
    public float version();

    /**
     * Description of AI and its features.
     * @return Short description of how AI works.
     */
    public String description();

}
