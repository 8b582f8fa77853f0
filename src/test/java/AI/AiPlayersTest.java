/*
 * Runs the search-tree player AI_2 against a plain computer player on games built by
 * GameFiles.newGame. One test plays capital choice and several whole turns, repeating one cycle:
 * ask doMoveByPlayerType for an action, apply it, clear the in-progress flag, then answer any dice
 * dialog and move in after a conquest. The other tests check single decisions: reinforcement plans
 * and attack outcomes on the fixed board that frontier builds, capital choice against a task, and
 * the ordering of the move structs. Each test makes its own Game and AI_2, so the only thing
 * shared between tests is the log file under ./logs.
 */
package AI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import RiskAction.AddSoldiersPair;
import RiskAction.IRiskAction;
import RiskAction.RiskActionAddSoldiers;
import RiskAction.RiskActionRetreat;
import RiskAction.RiskActionRollDice;
import risk.Game;
import risk.GameFiles;
import risk.Player;
import risk.Task;
import risk.Territory;

/**
 * Computer players play whole turns as gui/MainRiskForm.aiMove drives them, the dice rolls going
 * through the attack dialogs' RiskActionRollDice; AI main writes its log after its moves.
 */
public class AiPlayersTest {

    /**
     * Plays capital choice and then up to six turns, stopping early on game over; a refused
     * capital choice, a failed move-in or a nonzero nextTurn fails the test.
     */
    @Test
    public void searchTreeAndPlainAiPlayWholeTurns() throws Exception {
        // The log is deleted first, so the last check can only pass on lines written during this
        // run.
        File log = new File("./logs/log.txt");
        log.delete();
        Game game = GameFiles.newGame(Player.AI_SEARCH_TREE, Player.PLAIN_AI);
        AI_2 ai = new AI_2(game);
        // One capital choice per player: the search-tree player uses its own start heuristic, and
        // the other player uses the agent that Game returns for its type.
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = game.getCapitalChoices();
            int type = game.getPlaying().getType();
            Territory chosen = type == Player.AI_SEARCH_TREE ? ai.getBestTerriForGoodStart(choices) : game.getAgent(type).chooseTerritory(choices);
            assertTrue(game.chooseCapitalBeg(chosen, choices));
        }
        // Once both capitals are taken, the game must be in its reinforce phase.
        assertEquals(Game.REINFORCE_PHASE, game.getState());
        for (int turn = 0; turn < 6 && game.getState() != Game.GAME_OVER; turn++) {
            // Each pass asks the playing player's agent for one action and applies it, until the
            // turn ends or the game is over.
            while (game.getState() != Game.END_TURN && game.getState() != Game.GAME_OVER) {
                IRiskAction act = game.doMoveByPlayerType(ai);
                game.applyAction(act);
                // The in-progress flag is cleared after every applied action, before the next
                // doMoveByPlayerType call.
                game.setActionApplyInProgress(false);
                if (game.getPlaying().getType() == Player.AI_SEARCH_TREE) {
                    ai.writeLog(ai.getRoot());
                }
                // The dialog type is read and then reset, so the same dialog is not handled again
                // on the next pass.
                int dialog = game.getDialogType();
                game.resetDialogType();
                if (dialog != Game.NO_DIALOG) {
                    // Only an attack has an origin territory; for any other dialog atk stays null
                    // and only the target is looked up.
                    Territory atk = dialog == Game.ATTACK_DIALOG ? game.getTerritory(game.getOriginID()) : null;
                    Territory def = game.getTerritory(game.getTargetID());
                    // Dice are rolled with the largest allowed counts until the state leaves
                    // ROLL_DICE; during an attack the AI is asked each round and may retreat
                    // instead.
                    while (game.getState() == Game.ROLL_DICE) {
                        if (dialog == Game.ATTACK_DIALOG && game.doMoveByPlayerType(ai).getType() == IRiskAction.RETREAT) {
                            game.applyAction(new RiskActionRetreat());
                        } else {
                            game.applyAction(new RiskActionRollDice(game.maxAttack(), game.maxDefend()));
                        }
                    }
                    // After a conquest the armies are moved in, and a result of -1 from
                    // moveToConquered fails the test.
                    if (game.getState() == Game.MOVE_TO_CONQUERED) {
                        assertNotEquals(-1, game.moveToConquered(atk, def));
                    }
                }
            }
            // nextTurn must return 0, and the AI's per-turn state is reset before the next turn
            // starts.
            if (game.getState() != Game.GAME_OVER) {
                assertEquals(0, game.nextTurn());
                ai.resetAI();
            }
        }
        // Either at least one round has gone by, or the game ended earlier.
        assertTrue(game.getRound() >= 1 || game.getState() == Game.GAME_OVER);
        // The first log line must begin with "Player ", which shows that writeLog ran for the
        // search-tree player.
        assertTrue(Files.readAllLines(log.toPath()).get(0).startsWith("Player "));
    }

    /**
     * AI main holds Alaska (its capital, 2 armies) and Northwest Territory (10); the other player
     * holds Greenland and Ontario (1 army each) and Kamchatka (9); every neutral holds 50.
     */
    private AI_2 frontier() throws Exception {
        Game game = GameFiles.newGame(Player.AI_SEARCH_TREE, Player.PLAIN_AI);
        // Each capital is chosen from a one-item list, so the choice is forced.
        for (int cap : new int[] { 0, 25 }) {
            game.chooseCapitalBeg(game.getTerritory(cap), new LinkedList<>(List.of(game.getTerritory(cap))));
        }
        // Neutrals get 50 armies each, so the other player's one-army territories are the cheap
        // targets on this board.
        for (Territory t : game.getTerritories()) {
            if (t.getOwner() == Game.NEUTRAL) {
                t.setArmy(50);
            }
        }
        game.getTerritory(0).setArmy(2);
        Player me = game.getPlayer(0);
        Player other = game.getPlayer(1);
        // GameFiles.give assigns a territory id to a player together with an army count.
        GameFiles.give(game, me, 1, 10);
        GameFiles.give(game, other, 2, 1);
        GameFiles.give(game, other, 4, 1);
        GameFiles.give(game, other, 29, 9);
        return new AI_2(game);
    }

    /**
     * Each child of the reinforcement state is an add-soldiers action, and the counts in its pairs
     * must add up to 3, the income on this board.
     */
    @Test
    public void everyReinforcementPlanPlacesTheWholeIncome() throws Exception {
        AI_2 ai = frontier();
        for (State plan : ai.createState().getChildren(new HashMap<>())) {
            int placed = 0;
            for (AddSoldiersPair pair : ((RiskActionAddSoldiers) plan.getAction()).getAddedSoldiers()) {
                placed += pair.solCount;
            }
            assertEquals(3, placed);
        }
    }

    /**
     * Forces the attack phase, expands the first attack in progress, and checks that both of its
     * outcomes still carry attack candidates.
     */
    @Test
    public void aLostAttackKeepsTheUntriedCandidates() throws Exception {
        AI_2 ai = frontier();
        ai.getGame().setState(Game.ATTACK);
        HashMap<Integer, State> states = new HashMap<>();
        State attack = ai.createState();
        // The root is stored under its hashCode in the map that getChildren receives.
        states.put(attack.hashCode(), attack);
        // get(0) takes the first planned attack; its own children are the dice outcomes.
        State inProgress = attack.getChildren(states).get(0);
        List<State> outcomes = inProgress.getChildren(states);
        assertEquals(2, outcomes.size());
        for (State outcome : outcomes) {
            assertFalse(((AttackState) outcome).attackCandidates.isEmpty());
        }
    }

    /**
     * With a task naming South America and Australia, territory 9 must win over territory 0 as the
     * capital.
     */
    @Test
    public void aCapitalInTheTaskContinentBeatsAFarOne() throws Exception {
        Game game = GameFiles.newGame(Player.AI_SEARCH_TREE, Player.PLAIN_AI);
        Player me = game.getPlaying();
        game.getTaskDeck().set(me.getIndex(), new Task(5, 1, null, null, 0, 0, "South America and Australia"));
        Territory venezuela = game.getTerritory(9);
        LinkedList<Territory> choices = new LinkedList<>(List.of(game.getTerritory(0), venezuela));
        assertSame(venezuela, new AI_2(game).getBestTerriForCapital(me, choices, 42));
    }

    /**
     * compareTo is expected to use only the worth, which is the first argument of
     * MoveDesirabilityStruct and the second of MoveDonorStruct, so structs that differ only in
     * other fields compare as 0.
     */
    @Test
    public void movesAndDonorsOfEqualWorthCompareEqual() {
        assertEquals(0, new MoveDesirabilityStruct(2.5, 1, 0, 0).compareTo(new MoveDesirabilityStruct(2.5, 2, 0, 0)));
        assertEquals(0, new MoveDonorStruct(1, 4).compareTo(new MoveDonorStruct(2, 4)));
    }
}
