/*
 * Builds a two-human game outside the window, takes the first offered capital for each player,
 * sets the scale to 1.0 and opens a MainRiskForm under a GameStart parent; each test then acts on
 * the window and checks the Game it shares. Map input goes in as MouseEvents dispatched on the
 * event thread at territory coordinates, buttons and menus are pressed through Dialogs.click, and
 * modal dialogs are answered by the Dialogs timer and a handler set per test. A form's game or
 * scale can be replaced by a load or a resize, after which the tests read the new form from the
 * parent's childForm field.
 */
package gui;

import static gui.Dialogs.click;
import static gui.Dialogs.field;
import static gui.Dialogs.find;
import static gui.Dialogs.onEdt;
import static gui.Dialogs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import map.ImagePanel;
import risk.Game;
import risk.GameFiles;
import risk.Player;
import risk.PlayersSettings;
import risk.Territory;

/**
 * The main window on a two-player game in its reinforce phase, driven by mouse events and its
 * buttons and menus.
 */
public class MainWindowTest {

    private Dialogs dialogs;
    private Game game;
    private Player me, other;
    private Territory capital;
    /**
     * The setup window that owns the form; loading at another size or resizing puts a new form in
     * its childForm field.
     */
    private GameStart parent;
    private MainRiskForm form;

    @Before
    public void open() throws Exception {
        dialogs = new Dialogs();
        // Scale 1.0 lets territory coordinates be used directly as map pixel positions.
        PlayersSettings.setScale(1.0);
        game = GameFiles.newGame(Player.HUMAN, Player.HUMAN);
        // Beginner mode is off here; one test turns it back on through the menu.
        game.setBeginner(false);
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = game.getCapitalChoices();
            game.chooseCapitalBeg(choices.getFirst(), choices);
        }
        me = game.getPlaying();
        other = game.getPlayer(1);
        capital = game.getTerritory(me.getCapital());
        parent = onEdt(() -> new GameStart("Start"));
        form = onEdt(() -> new MainRiskForm("Risk", game, parent, 1.0));
        onEdt(() -> {
            form.setVisible(true);
            return null;
        });
    }

    @After
    public void close() {
        dialogs.stop();
    }

    /**
     * Dispatches straight to the map panel, so no real mouse or window focus is needed; click
     * count is 1 and it is not a popup trigger.
     */
    private void mouse(int id, Point p, int button) throws Exception {
        ImagePanel map = form.getMap();
        onEdt(() -> {
            map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false, button));
            return null;
        });
    }

    private void clickOn(Territory t) throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, t.getCoord(), MouseEvent.BUTTON1);
    }

    /**
     * Moves the first neighbour from its owner to other with the given army count, updating both
     * players' holdings.
     */
    private Territory enemyNeighbour(Territory t, int army) {
        Territory n = game.getTerritory(t.getNeighbours().get(0));
        n.getOwner().territoryLost(n, game.getContinents());
        other.territoryGained(n, game.getTerritories(), game.getContinents());
        n.setArmy(army);
        return n;
    }

    /**
     * Gives the first neighbour to me with one army.
     */
    private Territory ownNeighbour(Territory t) {
        Territory n = game.getTerritory(t.getNeighbours().get(0));
        me.territoryGained(n, game.getTerritories(), game.getContinents());
        n.setArmy(1);
        return n;
    }

    /**
     * There are 3 units to place: a left click adds one, taking the capital from 7 to 8, and a
     * right click places the remaining two at once, taking it to 10, after which the game moves on
     * to REVOLUTION.
     */
    @Test
    public void clicksReinforceAndHoverNamesTheTerritory() throws Exception {
        JLabel unitsLeft = field(form, "defenderLabel");
        assertEquals("Units left: 3", unitsLeft.getText());
        clickOn(capital);
        assertEquals(8, capital.getArmy());
        assertEquals("Units left: 2", unitsLeft.getText());
        mouse(MouseEvent.MOUSE_CLICKED, capital.getCoord(), MouseEvent.BUTTON3);
        assertEquals(10, capital.getArmy());
        assertEquals(Game.REVOLUTION, game.getState());

        JLabel name = field(form, "territoryName");
        // Hovering shows id, name and army, such as "id. name 10"; a point with no territory, here
        // (2, 2), shows No Country.
        mouse(MouseEvent.MOUSE_MOVED, capital.getCoord(), MouseEvent.NOBUTTON);
        assertEquals(capital.getID() + ". " + capital.getName() + " 10", name.getText());
        mouse(MouseEvent.MOUSE_MOVED, new Point(2, 2), MouseEvent.NOBUTTON);
        assertEquals("No Country", name.getText());
    }

    /**
     * Switches between the continent and owner views and reads a capital pixel after each repaint;
     * then the names and transitions items are expected to turn captions and border lines off.
     */
    @Test
    public void mapViewsColourByOwnerOrContinent() throws Exception {
        ImagePanel map = form.getMap();
        byte[][] ids = game.getMapTerriIndices();
        Point p = null;
        // Scans the territory id grid column by column for the first capital pixel; the outer loop
        // stops only once one is found.
        for (int x = 0; p == null; x++) {
            for (int y = 0; y < ids[x].length && p == null; y++) {
                if (ids[x][y] == capital.getID()) {
                    p = new Point(x, y);
                }
            }
        }
        click(form.getJMenuBar(), "Show continents");
        onEdt(() -> {
            // The map paints itself into its own image on the event thread, so that pixel can be
            // read back.
            map.paint(map.getImage().createGraphics());
            return null;
        });
        // Expected colour for each continent, indexed by getContinentID.
        int[] continentColours = { Color.WHITE.getRGB(), Color.GREEN.getRGB(), Color.DARK_GRAY.getRGB(),
            Color.YELLOW.getRGB(), Color.ORANGE.getRGB(), Color.CYAN.getRGB() };
        assertEquals(continentColours[capital.getContinentID()], map.getImage().getRGB(p.x, p.y));
        click(form.getJMenuBar(), "Show owned territories");
        onEdt(() -> {
            map.paint(map.getImage().createGraphics());
            return null;
        });
        // The alpha byte is masked off because getColor is compared as a plain RGB value.
        assertEquals(me.getColor(), map.getImage().getRGB(p.x, p.y) & 0xFFFFFF);
        click(form.getJMenuBar(), "Show names");
        assertFalse(map.captionsSelected());
        click(form.getJMenuBar(), "Show transitions");
        assertFalse(map.borderLinesSelected());
    }

    /**
     * Show Task shows the playing player's task; clicking the second row of the players list shows
     * that player's cards and income; the Beginner item sets the flag in the game and in the saved
     * settings.
     */
    @Test
    public void showTaskAndPlayerInformationAndBeginnerMenu() throws Exception {
        click(form, "Show Task");
        assertEquals(game.getTaskDeck().get(me.getIndex()).getText(), dialogs.messages.get(0));
        MyJList list = field(form, "playersOrder");
        // indexToLocation gives the top-left corner of the cell, and the click lands 5 pixels
        // inside it.
        Point cell = list.indexToLocation(1);
        onEdt(() -> {
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertTrue(dialogs.messages.get(1).startsWith(other.getName() + "\nCards: 1"));
        assertTrue(dialogs.messages.get(1).contains("Army income: 3"));
        click(form.getJMenuBar(), "Beginner");
        assertTrue(game.getBeginner());
        assertTrue(PlayersSettings.getBeginner());
    }

    /**
     * The first card is the capital's; the handler plays it and presses Done, which adds
     * Territory.ARTILLERY armies to the capital and uses up the card, while the state stays
     * REVOLUTION.
     */
    @Test
    public void revolutionDialogPlaysACard() throws Exception {
        game.setState(Game.REVOLUTION);
        assertEquals(capital.getID(), me.getCards().getFirst());
        dialogs.handler = (JDialog d) -> {
            if (d instanceof RevolutionDialog) {
                find(d, JButton.class, capital.getName()).doClick();
                find(d, JButton.class, "Done").doClick();
            }
        };
        click(form, "Revolution!");
        assertEquals(Game.NUM_TROOPS_IN_CAPITAL + Territory.ARTILLERY, capital.getArmy());
        assertTrue(me.getCards().isEmpty());
        assertEquals(Game.REVOLUTION, game.getState());
    }

    @Test
    public void cardsForNextTurnAreListedOnceUnderTheirHeading() throws Exception {
        game.setState(Game.REVOLUTION);
        // Card 30 is used unless it is the capital's own id, in which case 31 is used.
        int card = capital.getID() == 30 ? 31 : 30;
        me.getNewCards().add(card);
        String name = game.getTerritory(card).getName();
        // Built directly with the form's private ai and status fields, and filled through
        // addToEnd.
        RevolutionDialog d = onEdt(() -> new RevolutionDialog(field(form, "ai"), form.getMap(), field(form, "status"), form));
        onEdt(() -> {
            d.addToEnd();
            return null;
        });
        JPanel panel = field(d, "panel");
        int heading = -1;
        int buttons = 0;
        // heading records where the heading label sits; each button for the card must come after
        // it, and there must be exactly one such button.
        for (int i = 0; i < panel.getComponentCount(); i++) {
            Component c = panel.getComponent(i);
            if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Cards you can play next turn")) {
                heading = i;
            } else if (c instanceof JButton && ((JButton) c).getText().startsWith(name)) {
                buttons++;
                assertTrue(heading >= 0 && heading < i);
            }
        }
        assertEquals(1, buttons);
    }

    @Test
    public void revolutionCardOfAnEnemyTerritoryAttacksWithDice() throws Exception {
        game.setState(Game.REVOLUTION);
        Territory target = enemyNeighbour(capital, 1);
        // The first card is replaced by the target, an enemy neighbour holding one army.
        me.getCards().set(0, target.getID());
        // the card is played once: the card drawn for the conquest may be the target's again
        AtomicBoolean played = new AtomicBoolean();
        // Every RevAttackDialog is answered with Roll; the first other dialog plays the target's
        // card, and any later one presses Done.
        dialogs.handler = (JDialog d) -> {
            if (d instanceof RevAttackDialog) {
                find(d, JButton.class, "Roll").doClick();
            } else if (!played.getAndSet(true)) {
                find(d, JButton.class, target.getName()).doClick();
            } else {
                find(d, JButton.class, "Done").doClick();
            }
        };
        click(form, "Revolution!");
        assertEquals(Game.REVOLUTION, game.getState());
        // Either the target was conquered, or the attack has ended with the target still holding
        // its one army.
        assertTrue(target.getOwner() == me || target.getArmy() == 1);
        assertTrue(target.getOwner() == me || game.hasAttackEnded());
    }

    /**
     * With 40 armies on the capital, rolling until the attack is over takes the one-army target; 3
     * armies then stand on it, and the phase stays ATTACK.
     */
    @Test
    public void attackDialogRollsUntilTheConquestMovesIn() throws Exception {
        game.setState(Game.ATTACK);
        capital.setArmy(40);
        Territory target = enemyNeighbour(capital, 1);
        // Clicking the origin and then the target picks the attack, which attackerLabel then
        // shows.
        clickOn(capital);
        clickOn(target);
        assertEquals("Attacker: " + capital.getName(), ((JLabel) field(form, "attackerLabel")).getText());
        dialogs.handler = (JDialog d) -> {
            if (d instanceof AttackDialog) {
                find(d, JButton.class, "Roll").doClick();
            }
        };
        click(form, "Attack!");
        assertSame(me, target.getOwner());
        assertEquals(3, target.getArmy());
        assertEquals(Game.ATTACK, game.getState());
    }

    /**
     * Moving 4 of the capital's 7 armies leaves 3, and the neighbour goes from 1 to 5; the move
     * ends the phase at END_TURN.
     */
    @Test
    public void moveDialogMovesTheChosenCount() throws Exception {
        game.setState(Game.MOVE_UNITS);
        Territory to = ownNeighbour(capital);
        clickOn(capital);
        clickOn(to);
        dialogs.handler = (JDialog d) -> {
            if (d instanceof MoveDialog) {
                find(d, JSlider.class, null).setValue(4);
                find(d, JButton.class, "Move").doClick();
            }
        };
        click(form, "Move");
        assertEquals(3, capital.getArmy());
        assertEquals(5, to.getArmy());
        assertEquals(Game.END_TURN, game.getState());
    }

    @Test
    public void endTurnAsksToDiscardCardsPastFive() throws Exception {
        // Three Next Phase clicks take the turn from reinforce to moving units.
        for (int i = 0; i < 3; i++) {
            click(form, "Next Phase");
        }
        assertEquals("Phase: Move units", ((JLabel) field(form, "phase")).getText());
        // Five more cards, ids 30 to 34, are added to the starting card, giving six; the first End
        // Turn opens a RevolutionDialog where card 30 is played, leaving five, and the turn stays
        // with me until the second End Turn.
        for (int c = 30; c < 35; c++) {
            me.getCards().add(c);
        }
        dialogs.handler = (JDialog d) -> {
            if (d instanceof RevolutionDialog) {
                find(d, JButton.class, game.getTerritory(30).getName()).doClick();
                find(d, JButton.class, "Done").doClick();
            }
        };
        click(form, "End Turn");
        assertSame(me, game.getPlaying());
        assertEquals(5, me.getCards().size());
        click(form, "End Turn");
        assertSame(other, game.getPlaying());
        assertEquals(Game.REINFORCE_PHASE, game.getState());
    }

    /**
     * The chooser is given "my game", and the file written is "my game.rsk"; the army change made
     * after saving is undone when loading replaces the form's game.
     */
    @Test
    public void saveGameWritesAnRskFileThatLoadGameOpens() throws Exception {
        File dir = Files.createTempDirectory("saved").toFile();
        dialogs.file = new File(dir, "my game");
        click(form.getJMenuBar(), "Save Game");
        File saved = new File(dir, "my game.rsk");
        assertTrue(saved.exists());
        capital.setArmy(1);
        dialogs.file = saved;
        click(form.getJMenuBar(), "Load Game");
        Game loaded = field(form, "game");
        assertNotSame(game, loaded);
        assertEquals(Game.NUM_TROOPS_IN_CAPITAL, loaded.getTerritory(capital.getID()).getArmy());
    }

    @Test
    public void aGameLoadedInAnotherSizeMovesItsComputerPlayerInTheNewWindow() throws Exception {
        Game saved;
        do { // the turn order is drawn, and the computer player is to move first
            saved = GameFiles.newGame(Player.PLAIN_AI, Player.HUMAN);
        } while (saved.getPlaying().getType() != Player.PLAIN_AI);
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = saved.getCapitalChoices();
            saved.chooseCapitalBeg(choices.getFirst(), choices);
        }
        dialogs.file = new File(Files.createTempDirectory("saved").toFile(), "ai.rsk");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dialogs.file))) {
            out.writeObject(saved);
        }
        // Loading at scale 0.8, which differs from the open form's 1.0, makes a new form under
        // parent.
        PlayersSettings.setScale(0.8);
        click(form.getJMenuBar(), "Load Game");
        MainRiskForm loaded = field(parent, "childForm");
        assertNotSame(form, loaded);
        AI.AI_2 ai = field(loaded, "ai");
        // ai.locked is taken as the sign that the computer player has begun its move in the new
        // window.
        waitFor(() -> ai.locked);
        // the turn is cut short, so that no computer move outlives the test
        Game loadedGame = field(loaded, "game");
        // END_TURN is set again on every poll until the AI releases its lock.
        waitFor(() -> {
            loadedGame.setState(Game.END_TURN);
            return !ai.locked;
        });
    }

    /**
     * Larger is refused with a message and the window stays open; Small stores scale 0.8 and
     * replaces the form with a new visible one at that scale.
     */
    @Test
    public void windowSizeTheScreenCannotHoldIsRefused() throws Exception {
        click(form.getJMenuBar(), "Larger");
        assertEquals("Not possible, get larger screen.", dialogs.messages.get(0));
        assertTrue(form.isVisible());
        click(form.getJMenuBar(), "Small");
        assertEquals(0.8, PlayersSettings.getScale(), 0.0);
        MainRiskForm small = field(parent, "childForm");
        assertNotSame(form, small);
        assertTrue(small.isVisible());
        assertEquals(0.8, small.getMap().getScale(), 0.0);
    }

    /**
     * With a winner set and the state at GAME_OVER, isEnd opens a Game over frame that shows a
     * Timeline; New Game then shows the setup window again.
     */
    @Test
    public void gameOverShowsTheWinnerAndTheTimelineThenNewGame() throws Exception {
        game.setWinner(other);
        game.setState(Game.GAME_OVER);
        onEdt(() -> {
            form.isEnd();
            return null;
        });
        Frame over = null;
        // The last visible frame titled "Game over" is taken.
        for (Frame f : Frame.getFrames()) {
            if ("Game over".equals(f.getTitle()) && f.isVisible()) {
                over = f;
            }
        }
        assertTrue(find(over, support.Timeline.class, null).isShowing());
        // The main form is hidden some time after the parent is shown, so the test waits for it.
        click(form.getJMenuBar(), "New Game");
        assertTrue(parent.isVisible());
        waitFor(() -> !form.isVisible());
    }
}
