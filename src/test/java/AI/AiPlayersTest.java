package AI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Test;

import RiskAction.IRiskAction;
import RiskAction.RiskActionRetreat;
import RiskAction.RiskActionRollDice;
import risk.Game;
import risk.GameFiles;
import risk.Player;
import risk.Territory;

/**
 * Computer players play whole turns as gui/MainRiskForm.aiMove drives them, the dice rolls going
 * through the attack dialogs' RiskActionRollDice; AI main writes its log after its moves.
 */
public class AiPlayersTest {

    @Test
    public void searchTreeAndPlainAiPlayWholeTurns() throws Exception {
        File log = new File("./logs/log.txt");
        log.delete();
        Game game = GameFiles.newGame(Player.AI_SEARCH_TREE, Player.PLAIN_AI);
        AI_2 ai = new AI_2(game);
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = game.getCapitalChoices();
            int type = game.getPlaying().getType();
            Territory chosen = type == 1 ? ai.getBestTerriForGoodStar(choices) : game.getAgent(type).chooseTerritory(choices);
            assertTrue(game.chooseCapitalBeg(chosen, choices));
        }
        assertEquals(Game.REINFORCE_PHASE, game.getState());
        for (int turn = 0; turn < 6 && game.getState() != Game.GAME_OVER; turn++) {
            while (game.getState() != Game.END_TURN && game.getState() != Game.GAME_OVER) {
                IRiskAction act = game.doMoveByPlayerType(ai);
                game.applyAction(act);
                game.setActionApplyInProgress(false);
                if (game.getPlaying().getType() == Player.AI_SEARCH_TREE) {
                    ai.writeLog(ai.getRoot());
                }
                int dialog = game.getDialogType();
                game.resetDialogType();
                if (dialog != Game.NO_DIALOG) {
                    Territory atk = dialog == Game.ATTACK_DIALOG ? game.getTerritory(game.getOriginID()) : null;
                    Territory def = game.getTerritory(game.getTargetID());
                    while (game.getState() == Game.ROLL_DICE) {
                        if (dialog == Game.ATTACK_DIALOG && game.doMoveByPlayerType(ai).getType() == IRiskAction.RETREAT) {
                            game.applyAction(new RiskActionRetreat());
                        } else {
                            game.applyAction(new RiskActionRollDice(game.maxAttack(), game.maxDefend()));
                        }
                    }
                    if (game.getState() == Game.MOVE_TO_CONQUERED) {
                        assertNotEquals(-1, game.moveToConquered(atk, def));
                    }
                }
            }
            if (game.getState() != Game.GAME_OVER) {
                assertEquals(0, game.nextTurn());
                ai.resetAI();
            }
        }
        assertTrue(game.getRound() >= 1 || game.getState() == Game.GAME_OVER);
        assertTrue(Files.readAllLines(log.toPath()).get(0).startsWith("Player "));
    }
}
