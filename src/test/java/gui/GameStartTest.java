/*
 * Drives the GameStart setup window through its own controls. Each test opens a new window,
 * empties its player list and unticks the beginner box, while a Dialogs timer closes message boxes
 * and records their text for the assertions. Players are added by filling the private name and
 * type fields and clicking Add Player, and a game is started only once the Start Game button is
 * enabled. The tests cover the rules of the player list, the checks made on start, the handoff to
 * MainRiskForm with settings kept in PlayersSettings, and a tournament of computer games.
 */
package gui;

import static gui.Dialogs.click;
import static gui.Dialogs.field;
import static gui.Dialogs.find;
import static gui.Dialogs.onEdt;
import static gui.Dialogs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import risk.Game;
import risk.PlayersSettings;
import risk.Task;
import risk.playerStruct;

/**
 * The setup window, driven through its own controls.
 */
public class GameStartTest {

    private Dialogs dialogs;
    private GameStart start;
    /**
     * The panel with one row per added player, so its component count is the number of players
     * listed.
     */
    private JPanel rows;

    @Before
    public void open() throws Exception {
        // The timer starts before the window opens, so dialogs that appear while it opens are
        // answered too.
        dialogs = new Dialogs();
        start = onEdt(() -> new GameStart("Start"));
        onEdt(() -> {
            start.setVisible(true);
            return null;
        });
        rows = field(start, "addedPlayersPanel");
        // Remove all clears any players the window starts with, so each test begins with an empty
        // list.
        click(start, "Remove all");
        set("beginnerCheckBox", false);
    }

    @After
    public void close() {
        // Only the timer is stopped; windows opened by the test stay open.
        dialogs.stop();
    }

    /**
     * type is an index into the playerType combo box.
     */
    private void add(String name, int type) throws Exception {
        onEdt(() -> {
            ((JTextField) field(start, "playerName")).setText(name);
            ((JComboBox) field(start, "playerType")).setSelectedIndex(type);
            return null;
        });
        click(start, "Add Player");
    }

    /** Sets a text field or check box of the window on the event thread. */
    private void set(String name, Object value) throws Exception {
        // A component that is neither a text field nor a check box is taken to be a ColorComboBox,
        // and value is then its index.
        onEdt(() -> {
            Object component = field(start, name);
            if (component instanceof JTextField) {
                ((JTextField) component).setText((String) value);
            } else if (component instanceof JCheckBox) {
                ((JCheckBox) component).setSelected((Boolean) value);
            } else {
                ((ColorComboBox) component).setSelectedIndex((Integer) value);
            }
            return null;
        });
    }

    private void startGame() throws Exception {
        javax.swing.JButton button = field(start, "startGame");
        // Start Game may be disabled for a while, so the test waits for it to be enabled before
        // clicking.
        waitFor(button::isEnabled);
        click(start, "Start Game");
    }

    private String lastMessage() {
        // Throws if no message has been recorded yet.
        return dialogs.messages.get(dialogs.messages.size() - 1);
    }

    @Test
    public void playersAreAddedAndRefusedAndRemoved() throws Exception {
        ColorComboBox color = field(start, "playerColor");
        // The window offers six colours.
        assertEquals(6, color.getItemCount());
        set("playerColor", 5);
        add("Ann", 0);
        assertEquals(1, rows.getComponentCount());
        // After a player is added, the colour selection goes back to index 0.
        assertEquals(0, color.getSelectedIndex());
        // A second "Ann" is refused because of the name.
        add("Ann", 0);
        assertTrue(lastMessage().contains("same name"));
        set("playerColor", 5);
        add("Bob", 0);
        // Colour 5 is already Ann's, so Bob is refused because of the colour.
        assertTrue(lastMessage().contains("same color"));
        set("playerColor", 0);
        for (String name : new String[] { "Bob", "Cid", "Dan", "Eve" }) {
            add(name, 1);
        }
        // Five rows is the limit, so the sixth player is refused with a message.
        assertEquals(5, rows.getComponentCount());
        add("Fay", 1);
        assertEquals("Only 5 players allowed", lastMessage());
        // Clicks the Remove Player button in the second row; both the panel and the private
        // players list drop to four.
        click(rows.getComponent(1), "Remove Player");
        assertEquals(4, rows.getComponentCount());
        assertEquals(4, ((ArrayList) field(start, "players")).size());
        // Load Default fills the list back up to five rows.
        click(start, "Load Default");
        assertEquals(5, rows.getComponentCount());
    }

    /**
     * Each refused start shows a message and leaves the window open; waitFor allows the message to
     * be recorded on a later timer tick.
     */
    @Test
    public void startNeedsTwoPlayersAndATournamentCountFrom1To50() throws Exception {
        add("Ann", 2);
        startGame();
        waitFor(() -> dialogs.messages.contains("At least two players must play"));
        add("Bob", 2);
        set("aiTourn", true);
        set("numOfAIGames", "51");
        startGame();
        waitFor(() -> dialogs.messages.contains("Number of games must be between 1 and 50"));
        set("numOfAIGames", "x");
        startGame();
        // The third message is the format error for "x", after the two earlier refusals.
        waitFor(() -> dialogs.messages.size() == 3);
        assertTrue(lastMessage().startsWith("Wrong number format"));
        assertTrue(start.isVisible());
    }

    /**
     * With two human players, the handler answers each ChooseCapital dialog by showing the
     * choices, selecting the first radio button and pressing OK.
     */
    @Test
    public void startOpensTheMainWindowWhereHumansChooseTheirCapitals() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        dialogs.handler = (JDialog d) -> {
            if (d instanceof ChooseCapital) {
                find(d, javax.swing.JButton.class, "Show choices").doClick();
                find(d, JRadioButton.class, null).setSelected(true);
                find(d, javax.swing.JButton.class, "OK").doClick();
            }
        };
        startGame();
        waitFor(() -> !start.isVisible());
        MainRiskForm form = childForm();
        assertTrue(form.isVisible());
        Game game = field(form, "game");
        // Once every human has chosen, the game reaches reinforcement with NUM_TROOPS_IN_CAPITAL
        // armies on each capital.
        waitFor(() -> game.getState() == Game.REINFORCE_PHASE);
        for (risk.Player p : game.getPlayers()) {
            assertEquals(Game.NUM_TROOPS_IN_CAPITAL, game.getTerritory(p.getCapital()).getArmy());
        }
        // Starting stores the player names in order, and the beginner flag, in PlayersSettings.
        ArrayList<playerStruct> saved = PlayersSettings.get();
        assertEquals("Ann", saved.get(0).name);
        assertEquals("Bob", saved.get(1).name);
        assertEquals(false, PlayersSettings.getBeginner());
    }

    /**
     * Two computer players play a two-game tournament; in each game every task is replaced by one
     * described as one territory.
     */
    @Test
    public void tournamentPlaysItsGamesAndListsTheWins() throws Exception {
        add("Ann", 2);
        add("Bob", 2);
        set("aiTourn", true);
        set("numOfAIGames", "2");
        startGame();
        Game previous = null;
        for (int run = 1; run <= 2; run++) {
            // A copy of previous, because the lambda needs a variable that is effectively final.
            Game before = previous;
            // Waits for a child form whose game differs from the previous run's, which marks the
            // next game of the tournament.
            waitFor(() -> childForm() != null && getGame(childForm()) != before);
            MainRiskForm form = childForm();
            Game game = getGame(form);
            for (int i = 0; i < game.getPlayers().size(); i++) {
                game.getTaskDeck().set(i, new Task(null, null, null, null, 0, 1, "one territory"));
            }
            // Each game's window is titled with its number in the tournament.
            assertEquals("Risk Tournament: Game " + run, form.getTitle());
            previous = game;
        }
        waitFor(() -> dialogs.messages.size() == 1);
        // The two games split 2 to 0 or 1 to 1 between Ann and Bob, with a blank line after the
        // heading.
        assertTrue(lastMessage().matches("Tournament results:\\n\\n(Ann|Bob) 2\\n(Ann|Bob) 0\\n|"
            + "Tournament results:\\n\\n(Ann|Bob) 1\\n(Ann|Bob) 1\\n"));
    }

    /**
     * childForm is read by reflection on each call, so the latest form is returned.
     */
    private MainRiskForm childForm() {
        return field(start, "childForm");
    }

    private static Game getGame(MainRiskForm form) {
        return field(form, "game");
    }
}
