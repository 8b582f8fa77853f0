/*
 * Builds real games from the shipped data files with GameFiles.newGame, arranges the board with
 * give and setState, and then drives Game only through its public calls, checking its state,
 * owners and army counts. The fields game, first and second are filled by twoHumans at the start
 * of most tests, and rollOut is the shared way to finish a battle once an attack or revolution has
 * put the game into ROLL_DICE. The last two tests check that a serialized game restores its board
 * and that the static probability table is ordered as expected.
 */
package risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import org.junit.Test;

import RiskAction.RiskActionRollDice;
import support.Probabilities;

/**
 * The rules of risk/Game on a game built from the shipped data files.
 */
public class GameRulesTest {

    /**
     * JUnit 4 creates a new instance for each test method, so every test starts with a fresh game
     * and no state leaks between tests.
     */
    private Game game;
    private Player first, second;

    /**
     * Must run before anything that reads first or second; the players get indices 0 and 1 and the
     * first two entries of GameFiles.COLORS.
     */
    private void twoHumans() throws Exception {
        game = GameFiles.newGame(Player.HUMAN, Player.HUMAN);
        first = game.getPlayer(0);
        second = game.getPlayer(1);
    }

    /**
     * Takes the territory from any earlier non-neutral owner before handing it over, so both
     * players' territory and continent bookkeeping stay consistent.
     */
    private Territory give(Player p, int id, int army) {
        return GameFiles.give(game, p, id, army);
    }

    /** Rolls with the most dice until the attack is decided, as the attack dialog does. */
    private void rollOut() {
        // Each roll asks for maxAttack and maxDefend as they stand at that moment, and these
        // shrink as armies fall; the loop ends only when the game itself leaves ROLL_DICE.
        while (game.getState() == Game.ROLL_DICE) {
            game.applyAction(new RiskActionRollDice(game.maxAttack(), game.maxDefend()));
        }
    }

    @Test
    public void dataFilesGiveEveryTerritoryItsRegionArmyPointAndSymmetricNeighbours() throws Exception {
        twoHumans();
        assertEquals(42, game.getTerritories().size());
        assertEquals(6, game.getContinents().size());
        // The map is indexed [x][y] and holds a territory id per pixel, with -1 for pixels that
        // belong to no territory.
        byte[][] map = game.getMapTerriIndices();
        int[] pixels = new int[42];
        for (byte[] column : map) {
            for (byte id : column) {
                if (id != -1) {
                    pixels[id]++;
                }
            }
        }
        for (Territory t : game.getTerritories()) {
            assertTrue(t.getName(), pixels[t.getID()] > 0);
            Point p = t.getCoord();
            // The army label point of each territory must land on a pixel of its own region.
            assertEquals(t.getName(), t.getID().intValue(), map[p.x][p.y]);
            // Checks that adjacency is symmetric: if A lists B as a neighbour, B must list A.
            for (Integer n : t.getNeighbours()) {
                assertTrue(t.getName() + " - " + n, game.getTerritory(n).hasNeighbour(t.getID()));
            }
        }
        assertEquals(8 + 2, game.getTaskDeck().size());
    }

    @Test
    public void capitalChoicesHaveOnlyNeutralNeighboursAndOneDrawEach() throws Exception {
        twoHumans();
        assertEquals(Game.CAPITAL_BEGINNING, game.getState());
        LinkedList<Territory> choices = game.getCapitalChoices();
        assertEquals(3, choices.size());
        // Each player draws once, so asking again before choosing gives null instead of a new
        // draw.
        assertNull(game.getCapitalChoices());
        Territory cap = choices.get(1);
        for (Territory t : game.getTerritories()) {
            if (!choices.contains(t)) {
                // Tries only the first territory that was not drawn; any choice outside the drawn
                // list must be refused.
                assertFalse(game.chooseCapitalBeg(t, choices));
                break;
            }
        }
        // An accepted choice gives the capital its starting troops and passes the turn to the
        // second player.
        assertTrue(game.chooseCapitalBeg(cap, choices));
        assertSame(first, cap.getOwner());
        assertEquals(Game.NUM_TROOPS_IN_CAPITAL, cap.getArmy());
        assertSame(second, game.getPlaying());
        // The second player's draw must avoid the first capital: every choice is surrounded only
        // by neutral land and does not border it.
        for (Territory t : game.getCapitalChoices()) {
            for (Integer n : t.getNeighbours()) {
                assertTrue(game.getTerritory(n).getOwner().isNeutral());
            }
            assertFalse(cap.hasNeighbour(t.getID()));
        }
    }

    @Test
    public void lastCapitalStartsReinforcementWithIncome() throws Exception {
        twoHumans();
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = game.getCapitalChoices();
            game.chooseCapitalBeg(choices.getFirst(), choices);
        }
        assertEquals(Game.REINFORCE_PHASE, game.getState());
        assertSame(first, game.getPlaying());
        // With one territory, the player gets the minimum income of 3.
        assertEquals(3, first.getUnusedSoldiers());
    }

    @Test
    public void incomeCountsTerritoriesWithMinimumAndContinentBonus() throws Exception {
        twoHumans();
        give(first, 0, 1);
        // One territory is below the minimum, so the income is raised to 3.
        assertEquals(3, first.getArmyIncome(game.getContinents()));
        for (int id = 38; id <= 41; id++) {
            give(first, id, 1);
        }
        // 5 territories and Australia's bonus of 2
        assertEquals(7, first.getArmyIncome(game.getContinents()));
        // Losing territory 41 costs both that territory and the continent bonus, leaving 4
        // territories, which is above the minimum, so the income is 4.
        give(second, 41, 1);
        assertEquals(4, first.getArmyIncome(game.getContinents()));
    }

    @Test
    public void reinforcementIsClampedAndEndsThePhase() throws Exception {
        twoHumans();
        Territory own = give(first, 0, 1);
        Territory other = give(second, 1, 1);
        game.setState(Game.REINFORCE_PHASE);
        first.addArmy(4);
        // Placing on a territory owned by someone else is refused, places nothing and returns an
        // empty string.
        assertEquals("", game.distributeSoldiers(2, other));
        assertEquals("1", game.distributeSoldiers(own));
        assertEquals(Game.REINFORCE_PHASE, game.getState());
        // The return value is the number actually placed: 1 soldier went first, then a request for
        // 10 is clamped to the 3 left. That makes the army 1 + 1 + 3 = 5, and once no soldiers are
        // left the phase moves on to REVOLUTION.
        assertEquals("3", game.distributeSoldiers(10, own));
        assertEquals(5, own.getArmy());
        assertEquals(Game.REVOLUTION, game.getState());
    }

    @Test
    public void revolutionCardReinforcesOwnOrEmptyAndAttacksOthers() throws Exception {
        twoHumans();
        Territory own = give(first, 0, 1);
        give(second, 1, 2);
        give(second, 20, 1);
        game.setState(Game.REVOLUTION);
        first.getCards().add(0);
        first.getCards().add(1);
        // Card 5 is not in the hand, so the result is 0 and nothing happens.
        assertEquals(0, game.revolution(5));
        // Card 0 matches the player's own territory 0: the result is 1 and the territory gains one
        // infantry unit.
        assertEquals(1, game.revolution(0));
        assertEquals(1 + Territory.INFANTRY, own.getArmy());
        // Card 1 matches territory 1, held by the second player: the result is 2, a battle starts
        // with cavalry as the attacking unit, and after it ends both cards are used up.
        assertEquals(2, game.revolution(1));
        assertEquals(Game.ROLL_DICE, game.getState());
        assertEquals(Territory.CAVALRY, game.getUnits());
        rollOut();
        assertEquals(Game.REVOLUTION, game.getState());
        assertTrue(first.getCards().isEmpty());
    }

    @Test
    public void conquestMovesTheAttackingDiceIn() throws Exception {
        twoHumans();
        Territory atk = give(first, 0, 40);
        // Territory 2 keeps the second player in the game after territory 1 falls, which the final
        // assertion depends on.
        Territory def = give(second, 1, 2);
        give(second, 2, 1);
        game.setState(Game.ATTACK);
        assertTrue(game.newAttack(0, 1));
        rollOut();
        assertEquals(Game.MOVE_TO_CONQUERED, game.getState());
        assertSame(first, def.getOwner());
        int before = atk.getArmy();
        // With 40 armies the last roll used 3 attacking dice, and the move into the conquered
        // territory carries exactly those 3 armies.
        assertEquals(3, game.moveToConquered(atk, def));
        assertEquals(before - 3, atk.getArmy());
        assertEquals(3, def.getArmy());
        assertEquals(Game.ATTACK, game.getState());
        assertEquals(1, first.getNewCards().size());
        assertFalse(second.isDefeated());
    }

    @Test
    public void aRefusedRollChangesNoArmyAndADepletedAttackEndsWithOneArmyLeft() throws Exception {
        twoHumans();
        Territory atk = give(first, 0, 2);
        Territory def = give(second, 1, 1000);
        game.setState(Game.ATTACK);
        game.newAttack(0, 1);
        // Two armies allow only one attacking die, since one must stay behind.
        assertEquals(1, game.maxAttack());
        game.applyAction(new RiskActionRollDice(1, 2));
        int atkArmy = atk.getArmy();
        int defArmy = def.getArmy();
        // This roll asks for more attacking dice than allowed and must leave both armies
        // unchanged.
        game.applyAction(new RiskActionRollDice(2, 2));
        assertEquals(atkArmy, atk.getArmy());
        assertEquals(defArmy, def.getArmy());
        // With 1000 defenders the attack cannot win; it wears down to the last attacker, and the
        // game returns to ATTACK with the territory still held by the defender.
        rollOut();
        assertEquals(Game.ATTACK, game.getState());
        assertTrue(game.hasAttackEnded());
        assertEquals(1, atk.getArmy());
        assertSame(second, def.getOwner());
    }

    @Test
    public void takingACapitalTakesCardsAndTheContinentAndEliminates() throws Exception {
        twoHumans();
        give(first, 0, 60);
        Territory cap = give(second, 1, 1);
        second.setCapital(cap);
        give(second, 8, 4);
        give(second, 9, 4);
        second.getCards().add(20);
        game.setState(Game.ATTACK);
        game.newAttack(0, 1);
        rollOut();
        // Taking the capital hands territory 8 to the attacker with a single army and leaves
        // territory 9 with its owner. The loser's card 20 moves to the winner's new cards, and the
        // loser's hand is emptied.
        assertSame(first, game.getTerritory(8).getOwner());
        assertEquals(1, game.getTerritory(8).getArmy());
        assertSame(second, game.getTerritory(9).getOwner());
        assertTrue(first.getNewCards().contains(20));
        assertTrue(second.getCards().isEmpty());

        // Settling the conquered territory leaves MOVE_TO_CONQUERED, which is needed before a new
        // attack can start.
        game.moveToConquered(game.getTerritory(0), cap);
        give(first, 10, 60);
        game.newAttack(10, 9);
        rollOut();
        // Territory 9 was the second player's last one, so taking it eliminates them and leaves
        // one active player.
        assertTrue(second.isDefeated());
        assertEquals(1, game.getActivePlayers());
    }

    @Test
    public void unitsMoveOnceATurnBetweenOwnNeighbours() throws Exception {
        twoHumans();
        Territory a = give(first, 0, 5);
        Territory b = give(first, 1, 1);
        Territory c = give(first, 5, 1);
        // Moves are refused outside MOVE_UNITS.
        assertFalse(game.moveSoldiersInMovePhase(a, b, 2));
        game.setState(Game.MOVE_UNITS);
        // Territories 0 and 5 do not border each other, so this move is refused.
        assertFalse(game.moveSoldiersInMovePhase(a, c, 2));
        // Moving all 5 armies would leave territory a empty, so it is refused, while 4 is allowed
        // and gives b 1 + 4 = 5.
        assertFalse(game.moveSoldiersInMovePhase(a, b, 5));
        assertTrue(game.moveSoldiersInMovePhase(a, b, 4));
        assertEquals(5, b.getArmy());
        // After one move in a turn, any further move is refused, even between neighbours.
        assertFalse(game.moveSoldiersInMovePhase(b, a, 1));
    }

    @Test
    public void turnCannotEndWithMoreThanFiveCards() throws Exception {
        twoHumans();
        give(first, 0, 1);
        give(second, 20, 1);
        game.setState(Game.END_TURN);
        for (int c = 1; c <= 6; c++) {
            first.getCards().add(c);
        }
        // Six cards in hand block the end of turn: the result is 2 and the same player keeps
        // playing.
        assertEquals(2, game.nextTurn());
        assertSame(first, game.getPlaying());
        first.getCards().removeFirst();
        first.getNewCards().add(7);
        // The limit is checked on the hand before new cards are added: with 5 cards the turn ends,
        // and the new card raises the hand to 6. The next player then starts reinforcing with the
        // minimum income of 3.
        assertEquals(0, game.nextTurn());
        assertEquals(6, first.getCards().size());
        assertSame(second, game.getPlaying());
        assertEquals(Game.REINFORCE_PHASE, game.getState());
        assertEquals(3, second.getUnusedSoldiers());
    }

    /**
     * Tasks are stored in the deck at the player's index, so replacing that slot assigns a new
     * task to the first player.
     */
    private boolean completes(Task task) {
        game.getTaskDeck().set(first.getIndex(), task);
        return first.checkTaskCompleted(game.getTerritories(), game.getTaskDeck());
    }

    private void giveContinent(Player p, int continent) {
        for (Integer id : game.getContinents().get(continent).getTerritoryIndices()) {
            give(p, id, 1);
        }
    }

    @Test
    public void everyTaskTypeIsCheckedAgainstTheBoard() throws Exception {
        twoHumans();
        Task twoContinents = new Task(1, 5, null, null, 0, 0, "");
        Task threeContinents = new Task(1, 5, 1, null, 0, 0, "");
        Task territories = new Task(null, null, null, null, 0, 6, "");
        Task armies = new Task(null, null, null, null, 2, 6, "");
        giveContinent(first, 1);
        // With only continent 1, the two-continent task (continents 1 and 5) is not met.
        assertFalse(completes(twoContinents));
        giveContinent(first, 5);
        assertTrue(completes(twoContinents));
        // The third argument asks for one more continent beyond 1 and 5, which continent 3
        // supplies.
        assertFalse(completes(threeContinents));
        giveContinent(first, 3);
        assertTrue(completes(threeContinents));
        assertTrue(completes(territories));
        // This task needs 6 territories with at least 2 armies each, and all of them still have 1.
        assertFalse(completes(armies));
        for (int id = 9; id <= 12; id++) {
            game.getTerritory(id).setArmy(2);
        }
        // Four territories at 2 armies are not enough. Adding territory 20 at 3 and territory 21
        // at 2 makes 6 territories with at least 2 armies, so the task is met.
        assertFalse(completes(armies));
        game.getTerritory(20).setArmy(3);
        game.getTerritory(21).setArmy(2);
        assertTrue(completes(armies));
    }

    @Test
    public void eliminationTaskFallsBackToTerritoriesWhenSomeoneElseEliminates() throws Exception {
        game = GameFiles.newGame(Player.HUMAN, Player.HUMAN, Player.HUMAN);
        first = game.getPlayer(0);
        second = game.getPlayer(1);
        Player third = game.getPlayer(2);
        Task task = new Task(null, null, null, second.getIndex(), 0, 0, "Eliminate player");
        task.Secondary(null, null, null, null, 0, 24, "");
        game.getTaskDeck().set(first.getIndex(), task);
        assertTrue(first.canCompleteTask(game.getPlayers(), task));
        // Another player eliminating the target makes the primary task impossible for the first
        // player.
        third.onPlayerEliminated(second);
        assertFalse(first.canCompleteTask(game.getPlayers(), task));
        // Switching to the secondary task replaces the goal with 24 territories and clears the
        // target player.
        task.setSecondaryTask();
        assertEquals(24, task.getTerritories());
        assertNull(task.getPlayerID());
        for (int id = 0; id < 24; id++) {
            give(first, id, 1);
        }
        assertTrue(first.checkTaskCompleted(game.getTerritories(), game.getTaskDeck()));
    }

    @Test
    public void completedTaskEndsTheGameWithThePlayerAsWinner() throws Exception {
        twoHumans();
        game.getTaskDeck().set(first.getIndex(), new Task(null, null, null, null, 0, 3, "three"));
        give(first, 0, 1);
        give(first, 1, 1);
        Territory t = give(first, 2, 1);
        game.setState(Game.REINFORCE_PHASE);
        first.addArmy(1);
        // Placing the last soldier completes the three-territory task, so the game ends with this
        // player as winner.
        game.distributeSoldiers(t);
        assertEquals(Game.GAME_OVER, game.getState());
        assertSame(first, game.getWinner());
    }

    @Test
    public void savedGameLoadsWithItsBoard() throws Exception {
        game = GameFiles.newGame(Player.HUMAN, Player.PLAIN_AI);
        LinkedList<Territory> choices = game.getCapitalChoices();
        game.chooseCapitalBeg(choices.getFirst(), choices);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(game);
        out.close();
        // Reads the game back from the serialized bytes; the restored players are new objects, so
        // owners are compared by name.
        Game loaded = (Game) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Territory cap = loaded.getTerritory(choices.getFirst().getID());
        assertEquals(loaded.getPlayer(0).getName(), cap.getOwner().getName());
        assertEquals(7, cap.getArmy());
        assertSame(loaded.getPlayer(1), loaded.getPlaying());
        // After loading, the game can still hand out the agent that plays the AI player.
        assertNotNull(loaded.getAgent(Player.PLAIN_AI));
    }

    @Test
    public void probabilityTableLoadsAndFavoursMoreAttackers() {
        Probabilities table = Game.getProbabilityTable();
        assertNotNull(table);
        assertTrue(table.get(10, 5).probability > table.get(5, 5).probability);
        assertTrue(table.get(5, 5).probability > table.get(2, 5).probability);
        // With no defenders left, the attacker wins with certainty.
        assertEquals(1.0, table.get(500, 0).probability, 0.0);
        // The defenders to add before 10 attackers win less often than 3 times in 10.
        int more = table.findFirstLesserSeq(10, 5, 0.3);
        // These two checks confirm the returned count is the smallest one that drops the chance
        // below 0.3.
        assertTrue(table.get(10, 5 + more).probability < 0.3);
        assertTrue(table.get(10, 5 + more - 1).probability >= 0.3);
    }
}
