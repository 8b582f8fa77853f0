/*
 * Builds and drives the main game window: the map, a right-hand panel with the hovered territory,
 * the player order, the selection labels and the phase, the action buttons, a status log and
 * menus. Human clicks and button presses become IRiskAction objects passed to doMove, which
 * applies them to the shared Game, opens any attack dialog the game requests, then refreshes the
 * labels and checks for game over. AI turns run on SwingWorker threads that compute each move in
 * the background, apply it on the event thread through invokeAndWait, and finish with nextTurn.
 * The aiPlaying flag blocks the human handlers while an AI moves, and a change of zoom replaces
 * this frame with a new one.
 */
package gui;

import AI.AI_2;

import RiskAction.AddSoldiersPair;
import RiskAction.AttackInfo;
import RiskAction.IRiskAction;
import RiskAction.MoveActionInfo;
import RiskAction.RiskActionAddSoldiers;
import RiskAction.RiskActionBeginAttack;
import RiskAction.RiskActionMove;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import map.ImagePanel;

import risk.Game;
import risk.GameHistory;
import risk.Player;
import risk.PlayersSettings;
import risk.Task;
import risk.Territory;

import support.Timeline;

/**
 * Main form, from which the game is played
 * @see GameStart
 * @see RevolutionDialog
 * 
 *
 */
public class MainRiskForm extends JFrame {

    /**
     * Assigned just before revolution() shows its dialog and set back to null once setVisible
     * returns; doMove passes it to RevAttackDialog. The dialog that nextTurn opens for discarding
     * cards is not stored here.
     */
    private RevolutionDialog revDialog;

    /**
     * Registered with the global focus manager in initGUI, so it sees key presses in every window
     * of the application, not only this frame. Returning false lets each key event go on to its
     * normal target.
     */
    private class MyDispatcher implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // F12 terminates the application
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                int code = e.getKeyCode();
                if (code == KeyEvent.VK_F12) {
                    System.exit(0);
                }
            }

            return false;
        }

    }

    /**
     * Each form has its own instance, so dispose removes exactly the hook this form added; forms
     * replaced by changeScale or loadGame would otherwise leave their hooks registered.
     */
    private MyDispatcher dispatcher = new MyDispatcher(); // F12, removed at dispose

    @Override
    public void dispose() {
	// The dispatcher must be removed here because the focus manager is global and outlives this
	// window.
	KeyboardFocusManager.getCurrentKeyboardFocusManager()
		.removeKeyEventDispatcher(dispatcher);
	super.dispose();
    }

    /**
     * Set the first time isEnd sees GAME_OVER, so the end notice appears only once; nextTurn skips
     * its label refresh once it is set.
     */
    private boolean gameOver = false; // true if the game is over
    /**
     * updatePhase shows beginner help only when the state differs from this value; restartGame
     * resets it to -1 so the first phase of a new game shows help again.
     */
    private int lastState = -1; // last state in the game, -1 means none
    /**
     * Stays false during construction, so begHelpOK returns false for the updatePhase call inside
     * initGUI and no help opens before the window exists.
     */
    private boolean displayed = false; // true if the panel is displayed
    private JCheckBoxMenuItem beginnerItem; // item in menu to set beginner
					    // mode
    private boolean canContinue = true; // true if it is allowed to continue AI
					// playing
    private boolean aiPlaying; // true, if the playing is now AI player
    /**
     * Set by setTournament and cleared after every load attempt. When it is true, a finished game
     * writes the winner to the status log and moves on to the next tournament game instead of
     * opening the end window.
     */
    private boolean aiTournament; // true, if there should be an AI
				  // tournament

    private ImagePanel mapPanel;

    private JPanel rightPanel;
    private JPanel territoryNamePanel;
    private JLabel territoryName;
    
    private MyJList playersOrder;
    /**
     * A shallow clone of the game's player list, handed to MyJList; its size also fixes how many
     * capital choices chooseCapitalBeginningAll makes, one per player.
     */
    private ArrayList<Player> playerOrderContent; // content of the previous
						  // list in the right
						  // order

    private JLabel attackerLabel, defenderLabel;
    /**
     * The current map selection: in ATTACK the attacking and target territories, in MOVE_UNITS the
     * origin and destination of a move. The defender is only set once an attacker exists, and both
     * are cleared after each attack, phase change and turn.
     */
    private Territory attacker, defender;
    private JPanel atkDefLabelsPanel;

    private JLabel phase;
    private JPanel phasePanel;

    private JPanel buttonsPanel;
    private JButton revolution;
    private JButton actionButton;
    private JButton debugButton;
    private JButton nextPhase;
    private JButton showTask;
    private JButton endTurn;

    private StatusPanel status = new StatusPanel();

    private GridBagConstraints constr;
    private HashMap<Integer, String> statesStrings = new HashMap<Integer, String>();
    private double scale;
    /**
     * The seven zoom levels offered in the Window menu, in the same order as its radio items;
     * computeMaxScale walks ImagePanel's dimension array index by index against this array.
     */
    private double[] scales = new double[] { 0.5, 0.6, 0.7, 0.8, 0.9, 1.0,
	    1.1 };

    /**
     * Bound to this game instance, so restartGame builds a new one after loadGame replaces the
     * game.
     */
    private AI_2 ai; // artificial intelligence
    private Game game;

    private JMenuBar menu;

    /**
     * Start window that created this form; it is used for new games, tournament scoring, and to
     * register a replacement form after a rescale or load.
     */
    private GameStart parentForm;

    /**
     * main form by title, by passed game, parent, and scale of the map
     * 
     * @param s
     * @param g
     * @param _parent
     * @param _scale
     */
    public MainRiskForm(String s, Game g, GameStart _parent, double _scale) {
	super(s);
	parentForm = _parent;
	game = g;
	ai = new AI_2(game);
	scale = _scale;

	// strings
	statesStrings.put(Game.CAPITAL_BEGINNING, "Choosing capital");
	statesStrings.put(Game.REINFORCE_PHASE, "Reinforce");
	statesStrings.put(Game.REVOLUTION, "Revolution");
	statesStrings.put(Game.ATTACK, "Attack");
	statesStrings.put(Game.ROLL_DICE, "Dice Rolling");
	statesStrings.put(Game.MOVE_TO_CONQUERED, "Move units");
	statesStrings.put(Game.MOVE_UNITS, "Move units");
	statesStrings.put(Game.END_TURN, "End turn");
	statesStrings.put(Game.GAME_OVER, "Game over");

	// Computed before initGUI because the handlers wired there check it. A game already in
	// GAME_OVER never counts as an AI turn, even when the player to move is not human.
	aiPlaying = game.getPlaying().getType() != Player.HUMAN && game.getState() != Game.GAME_OVER;
	initGUI();
    }

    /**
     * main form by title, parent and game
     * 
     * @param _title
     * @param _parent
     * @param g
     */
    public MainRiskForm(String _title, GameStart _parent, Game g) {
	// Delegates with scale 1.0, which initGUI still lowers to the largest zoom that fits the
	// screen.
	this(_title, g, _parent, 1.0);
    }

    /**
     * A GridBagLayout puts the map in column 0 across three rows, the info panel at column 1 row
     * 0, the buttons at column 1 row 2, and the status pane under the map at row 3. The single
     * constr object is changed between adds, so each add uses whatever fields were set last.
     */
    private void initGUI() { // create the main window

	// Closing this window ends the whole application, not just the game.
	this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	this.setResizable(false);

	KeyboardFocusManager manager = KeyboardFocusManager
		.getCurrentKeyboardFocusManager();
	// Paired with the removal in dispose; every new form registers its own dispatcher.
	manager.addKeyEventDispatcher(dispatcher);

	Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
	this.setIconImage(icon);
	this.setLayout(new GridBagLayout());

	// gridx 1 and gridy 0 place the first component, the info panel, to the right of the map's
	// column.
	constr = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
		GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
		new Insets(0, 0, 0, 0), 0, 0);

	// Right panel
	rightPanel = new JPanel(new GridLayout(0, 1, 0, 5));
	rightPanel.setBorder(new EtchedBorder());
	this.add(rightPanel, constr); // add right panel
	rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.PAGE_AXIS));

	rightPanel.setAlignmentX(LEFT_ALIGNMENT);

	// Territory name panel
	territoryNamePanel = new JPanel(new GridLayout(0, 1));
	territoryName = new JLabel("Territory name");
	territoryNamePanel.add(territoryName);
	// The width is fixed to rightPanelWidth so the panel does not resize as hovered names change;
	// the height keeps the label's own preferred height.
	int height = territoryNamePanel.getPreferredSize().height;
	territoryNamePanel.setPreferredSize(new Dimension(rightPanelWidth(), height));
	territoryNamePanel.setMaximumSize(new Dimension(rightPanelWidth(), height));

	rightPanel.add(territoryNamePanel);

	ArrayList<Player> players = game.getPlayers();
	playerOrderContent = (ArrayList<Player>) players.clone();
	// The list starts rotated to the current player's index.
	playersOrder = new MyJList(playerOrderContent, game.getPlaying()
		.getIndex());

	MouseListener mouseListener = new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) { // print player info
		if (aiPlaying)
		    return;
		// locationToIndex gives the visible row, and getRealIndex maps it back to a game player
		// index, because turnPlayers shifts the displayed order away from game order.
		int index = playersOrder.locationToIndex(e.getPoint());
		int real = playersOrder.getRealIndex(index);
		Player pl = game.getPlayer(real);
		status.updateStatus(pl.getName());
		printPlayer(pl);
	    }
	};
	playersOrder.addMouseListener(mouseListener);

	Border border = BorderFactory.createTitledBorder("Players");
	playersOrder.setBorder(border);

	rightPanel.add(Box.createRigidArea(new Dimension(0, 20)));

	rightPanel.add(playersOrder);
	playersOrder.setMaximumSize(new Dimension(rightPanelWidth(),
		Integer.MAX_VALUE));

	rightPanel.add(Box.createRigidArea(new Dimension(0, 30)));
	rightPanel.add(Box.createVerticalGlue());

	attackerLabel = new JLabel("Attacker: ");
	attackerLabel.setMaximumSize(new Dimension(rightPanelWidth(),
		Integer.MAX_VALUE));

	defenderLabel = new JLabel("Defender: ");
	defenderLabel.setMaximumSize(new Dimension(rightPanelWidth(),
		Integer.MAX_VALUE));

	atkDefLabelsPanel = new JPanel(new GridLayout(0, 1));
	atkDefLabelsPanel.add(attackerLabel);
	atkDefLabelsPanel.add(defenderLabel);
	attackerLabel.setVisible(false);
	defenderLabel.setVisible(false);

	rightPanel.add(atkDefLabelsPanel);

	rightPanel.add(Box.createRigidArea(new Dimension(0, 20)));

	phase = new JLabel("Phase: ");
	phase.setMaximumSize(new Dimension(rightPanelWidth(), Integer.MAX_VALUE));
	phasePanel = new JPanel(new GridLayout(0, 1));
	phasePanel.add(phase);
	rightPanel.add(phasePanel);

	// Map panel
	mapPanel = new ImagePanel(game.getActualMapPath(), game.getNamesPath(),
		game.getBordersPath(), game, scales);
	constr.gridx = 0;
	constr.gridy = 0;
	constr.anchor = GridBagConstraints.FIRST_LINE_START;
	// A gridheight of 3 lets the map span the rows used by both right-hand panels; it is reset to
	// 1 at once so later adds do not inherit it.
	constr.gridheight = 3;
	this.add(mapPanel, constr); // add map panel to the main window
	constr.gridheight = 1;
	mapPanel.setNames(true);

	// MapMouseListener
	mapPanel.addMouseListener(new MapMouseListener());
	mapPanel.addMouseMotionListener(new MapMouseMotionListener());

	// Buttons are capped at this height but can stretch to the full column width in the vertical
	// box layout.
	final int BUTTON_HEIGHT = 25;

	// Buttons panel
	buttonsPanel = new JPanel();
	constr.gridy = 2;
	constr.gridx = 1;
	constr.anchor = GridBagConstraints.SOUTH;
	constr.fill = GridBagConstraints.VERTICAL;
	this.add(buttonsPanel, constr);
	buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
	buttonsPanel.setBorder(new EmptyBorder(0, 10, 10, 10));

	buttonsPanel.add(Box.createRigidArea(new Dimension(0, 15)));

	revolution = new JButton("Revolution!");
	revolution.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(revolution);
	revolution.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		revolution();
	    }
	});

	actionButton = new JButton("Attack!");
	actionButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(actionButton);
	actionButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {

		if (aiPlaying)
		    return;
		// One button serves two phases: in ATTACK it checks the selection and starts an attack
		// through doMove, and in MOVE_UNITS it opens the move dialog. updatePhase disables it in
		// every other state.
		switch (game.getState()) {
		case Game.ATTACK: // attack

		    // attackDialogError has already shown its message, so the handler only stops.
		    if (attackDialogError())
			return;

		    AttackInfo atkInfo = new AttackInfo(attacker.getID(), defender.getID());
		    doMove(new RiskActionBeginAttack(atkInfo));
		    break;
		case Game.MOVE_UNITS: // move units
		    moveDialog();
		    break;
		}
	    }
	});

	// Hidden by default. When shown, it runs a full search from a reset AI for the current player,
	// writes the search tree log and prints the chosen action without passing it to doMove, then
	// opens the end window with the current player.
	debugButton = new JButton("Stop AI/Continue");
	debugButton.setVisible(false);
	debugButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	debugButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		try {
		    ai.resetAI();
		    IRiskAction act = ai.getMove(ai.getMaxDepth());
		    ai.writeLog(ai.getRoot());
		    act.print(game, true);
		    endDialog(game.getPlaying());

		} catch (Exception ex) {
		    Logger.getLogger(MainRiskForm.class.getName()).log(
			    Level.SEVERE, null, ex);
		    ex.printStackTrace();
		}

	    }
	});
	buttonsPanel.add(debugButton);

	showTask = new JButton("Show Task");
	showTask.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(showTask);
	showTask.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (aiPlaying)
		    return;
		ai.resetAI();
		showTask(game.getPlaying());
	    }
	});

	nextPhase = new JButton("Next Phase");
	nextPhase.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(nextPhase);
	nextPhase.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (aiPlaying)
		    return;
		// Selections made in the previous phase are cleared so the labels of the new phase start
		// empty.
		game.nextPhase();
		unchooseAttacker();
		updateAtkDefLabels();
		updatePhase();

	    }
	});
	nextPhase.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(nextPhase);

	buttonsPanel.add(Box.createRigidArea(new Dimension(0, 30)));

	endTurn = new JButton("End Turn");
	endTurn.setMaximumSize(new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT));
	buttonsPanel.add(endTurn);
	endTurn.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (aiPlaying)
		    return;
		nextTurn();
	    }
	});

	// Status panel
	JScrollPane pane = status.getPane();
	// The status pane is as wide as the map and five label lines tall. getMaxSize subtracts this
	// preferred height, so it must be set before computeMaxScale runs.
	Dimension d = new Dimension(mapPanel.getWidth(), new JLabel("test")
		.getPreferredSize().height * 5);
	pane.setMinimumSize(d);
	pane.setPreferredSize(d);

	status.setBorder(new EtchedBorder());
	constr.gridy = 3;
	constr.gridheight = 3;
	constr.gridx = 0;
	constr.weightx = 0;
	constr.weighty = 0;
	constr.anchor = GridBagConstraints.LAST_LINE_END;
	constr.fill = GridBagConstraints.HORIZONTAL;
	this.add(pane, constr);

	// The requested scale is lowered to the largest zoom that fits the screen. If even the
	// smallest zoom does not fit, computeMaxScale returns 0, which is below scales[0], and the
	// application exits.
	double maxScale = computeMaxScale();
	if (maxScale < scale)
	    this.scale = maxScale;
	if (maxScale < scales[0]) { // message and terminate application
	    JOptionPane.showMessageDialog(parentForm,
		    "Sorry, your screen is to small to play the game.");
	    System.exit(0);
	}

	mapPanel.setScale(scale);

	// menu
	menu = new JMenuBar();
	JMenu gameMenu = new JMenu("Game");

	JMenuItem item = new JMenuItem("New Game");
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (aiPlaying)
		    return;
		// Hides this form and lets the start window set up the next game.
		setVisible(false);
		parentForm.newGame();
	    }
	});
	gameMenu.add(item);

	item = new JMenuItem("Load Game");
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		loadGame();
	    }
	});
	gameMenu.add(item);

	item = new JMenuItem("Save Game");
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		saveGame();
	    }
	});
	gameMenu.add(item);

	beginnerItem = new JCheckBoxMenuItem("Beginner");
	beginnerItem.setSelected(game.getBeginner());
	beginnerItem.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The new value is taken from the game rather than from the checkbox, then copied into the
		// saved settings and the start window's own checkbox.
		boolean newValue = !game.getBeginner();
		game.setBeginner(newValue);
		PlayersSettings.setBeginner(newValue);
		parentForm.setBeginnerSelected(newValue);

	    }
	});
	gameMenu.add(beginnerItem);

	item = new JMenuItem("Exit");
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		System.exit(0);
	    }
	});
	gameMenu.add(item);

	menu.add(gameMenu);

	JMenu mapMenu = new JMenu("Map");

	JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem("Show names");
	checkbox.setSelected(mapPanel.captionsSelected());
	mapMenu.add(checkbox);
	checkbox.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
		boolean yes = false;
		int state = e.getStateChange();
		if (state == ItemEvent.SELECTED)
		    yes = true;
		mapPanel.setNames(yes);
		mapPanel.repaint();
	    }
	});

	checkbox = new JCheckBoxMenuItem("Show transitions");
	mapMenu.add(checkbox);
	checkbox.setSelected(mapPanel.borderLinesSelected());
	checkbox.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
		boolean yes = false;
		int state = e.getStateChange();
		if (state == ItemEvent.SELECTED)
		    yes = true;
		mapPanel.setBorderLines(yes);
		mapPanel.repaint();
	    }
	});

	// show territories options

	ButtonGroup mapGroup = new ButtonGroup();
	// The position of an item in this list is its view index: 0 for owned territories and 1 for
	// continents, matching what mapPanel.getView returns.
	ArrayList<JRadioButtonMenuItem> radioButtonsList = new ArrayList<>();
	mapViewListener viewListener = new mapViewListener(radioButtonsList);

	JRadioButtonMenuItem radioBut = new JRadioButtonMenuItem(
		"Show owned territories");
	radioBut.addActionListener(viewListener);
	mapGroup.add(radioBut);
	radioButtonsList.add(radioBut);
	mapMenu.add(radioBut);

	radioBut = new JRadioButtonMenuItem("Show continents");
	radioBut.addActionListener(viewListener);
	mapGroup.add(radioBut);
	radioButtonsList.add(radioBut);
	mapMenu.add(radioBut);

	radioButtonsList.get(mapPanel.getView()).setSelected(true);

	menu.add(mapMenu);

	// window options
	JMenu window = new JMenu("Window");
	ButtonGroup group = new ButtonGroup();
	ArrayList<JRadioButtonMenuItem> arrayList = new ArrayList<>();

	JRadioButtonMenuItem radio = new JRadioButtonMenuItem("Near invisible");
	// All seven items share one listener, which finds the chosen scale by the item's position in
	// arrayList, so the items must be added in the same order as scales.
	changeWindowListener change = new changeWindowListener(scales, arrayList);
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Tiny");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Smaller");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Small");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Medium");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Large");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	radio = new JRadioButtonMenuItem("Larger");
	radio.addActionListener(change);
	group.add(radio);
	arrayList.add(radio);
	window.add(radio);

	// Maps a scale to its menu item, e.g. 0.8 gives 8 - 5 = 3, the Small item, and 1.1 gives 11 -
	// 5 = 6, the Larger item.
	int index = (int) (scale * 10.0) - (int) (scales[0] * 10.0);
	arrayList.get(index).setSelected(true);

	menu.add(window);

	// menu bar
	this.setJMenuBar(menu);

	// The bounds are centered from the preferred size; pack then sets the size again but keeps
	// that centered origin.
	this.setBounds(centerBounds(this.getPreferredSize()));

	updatePhase();
	updateAtkDefLabels();
	if (game.getState() == Game.REINFORCE_PHASE)
	    showUnitsLeft();

	// Set only after the first updatePhase, so beginner help is not shown while the window is
	// still being built.
	displayed = true;
	pack();

    }

    /**
     * check if attacker is linked to some territory
     * 
     * @return true/false
     */
    public boolean isAttackerNull() {
	return attacker == null;
    }

    /**
     * check if defender is linked to some territory
     * 
     * @return true/false
     */
    public boolean isDefenderNull() {
	return defender == null;
    }

    /**
     * choose territory as attacker
     * 
     * @param t
     * @return true if it is OK, false if not
     */
    public boolean chooseAttacker(Territory t) {
	// A territory can be the source of an attack or a move only if the current player owns it and
	// it holds more than one unit; for example, an army of 1 returns false and an army of 2 is
	// accepted.
	if (t.getOwner().equals(game.getPlaying()) && t.getArmy() > 1) {
	    attacker = t;
	    return true;
	}
	return false;
    }

    /**
     * choose territory as defender
     * 
     * @param t
     * @return true if it is OK, false if not
     */
    public boolean chooseDefender(Territory t) {
	// Requires an existing attacker that borders t. In ATTACK the target must belong to another
	// player, in MOVE_UNITS to the current player, and in any other state only the border is
	// checked.
	int state = game.getState();
	if (isAttackerNull())
	    return false;
	if (!attacker.hasNeighbour(t.getID()))
	    return false;
	if (state == Game.ATTACK) {
	    if (t.getOwner().equals(game.getPlaying()))
		return false;
	} else if (state == Game.MOVE_UNITS) {
	    if (!t.getOwner().equals(game.getPlaying()))
		return false;
	}
	defender = t;
	return true;

    }

    /**
     * unchooses defender, set it to null
     */
    public void unchooseDefender() {
	defender = null;
    }

    /**
     * unchooses attacker and defender, sets them to null
     */
    public void unchooseAttacker() {
	// Clearing the attacker always clears the defender too, because chooseDefender only accepts a
	// defender relative to an attacker.
	attacker = null;
	defender = null;
    }

    /**
     * Returns an empty string when nothing is selected, so the labels and the name comparisons in
     * MapMouseListener need no null checks.
     */
    public String getAttackerName() {
	if (attacker == null)
	    return "";
	else
	    return attacker.getName();
    }

    public String getDefenderName() {
	if (defender == null)
	    return "";
	else
	    return defender.getName();
    }

    public Territory getAttacker() {
	return attacker;
    }

    public Territory getDefender() {
	return defender;
    }

    /**
     * Rebinds the form to the current game field after loadGame replaces it. The map, player list
     * and AI are rebuilt, owned windows are disposed and the flags are reset. gameTrigger then
     * starts capital choosing if the loaded game is still in that phase.
     */
    public void restartGame() { // do all stuff to restart game
	mapPanel.setGame(game);
	mapPanel.repaint();
	status.removeAll();

	// Disposes every window owned by this frame, which includes dialogs still open from the
	// previous game.
	for (Window w : Window.getWindows())
	    if (w.getOwner() == this)
		w.dispose();

	ArrayList<Player> players = game.getPlayers();
	playerOrderContent = (ArrayList<Player>) players.clone();
	playersOrder
		.reinitialize(playerOrderContent, game.getPlaying().getIndex());

	ai = new AI_2(game);

	gameOver = false;
	lastState = -1;
	displayed = true;
	canContinue = true;
	aiPlaying = game.getPlaying().getType() != Player.HUMAN;

	visibleAtkDefLabels(false);

	gameTrigger();

	updateAtkDefLabels();
	updatePhase();
	if (game.getState() == Game.REINFORCE_PHASE)
	    showUnitsLeft();
    }

    /**
     * The introduction help is shown with the phase label hidden, then capital choosing starts;
     * chooseCapitalBeginningAll returns at once unless the game is in CAPITAL_BEGINNING.
     */
    private void gameTrigger() {
	if (game.getBeginner()) {
	    phase.setVisible(false);
	    BeginnerHelp.showHelpSeq(rootPane, BeginnerHelp.INTRODUCTION_HELP);
	    phase.setVisible(true);
	}

	chooseCapitalBeginningAll();

    }

    /**
     * Only swaps the reference; the map, player list and AI keep using the old game until
     * restartGame runs.
     */
    public void setGame(Game g) {
	game = g;
    }

    /**
     * revolution - display Revolution dialog
     * 
     */
    private void revolution() {
	if (aiPlaying)
	    return;
	// The dialog is kept in revDialog while shown, so that doMove can hand it to a revolution
	// attack dialog.
	revDialog = new RevolutionDialog(ai, mapPanel, status, this);
	revDialog.setVisible(true);
	revDialog = null;
	mapPanel.repaint();
    }

    /**
     * game.nextTurn returns 0 when play passes to another player, 1 when the same player starts a
     * new turn, and 2 when the player must first discard cards. The name is read before the call
     * because getPlaying changes in case 0.
     */
    private void nextTurn() {
	String name = game.getPlaying().getName();
	int res = game.nextTurn();

	switch (res) {
	case 0:
	    status.updateStatus(name + " ends his/her turn");

	    // Rotates the player list to the new current player.
	    turnPlayers();

	    boolean aiPlayer = game.getPlaying().getType() != Player.HUMAN;
	    if (aiPlayer) {

		// For an AI player the AI is told that players changed, and its background turn starts at
		// once unless canContinue has been cleared; the labels below are refreshed while that turn
		// runs.
		ai.playersChanged(true);
		aiPlaying = true;
		if (canContinue)
		    aiMove();
	    } else
		aiPlaying = false;
	    if (!gameOver) {
		unchooseAttacker();
		updateAtkDefLabels();
		showUnitsLeft();
		updatePhase();
	    }
	    break;
	case 1: // same player, new turn;
	    updateAtkDefLabels();
	    updatePhase();
	    aiPlaying = false;
	    break;
	case 2: // must discard some cards
	    status.updateStatus("You have to discard some of your "
		    + game.getPlaying().getCards().size() + " cards");
	    // The state is forced to END_TURN before the card dialog opens, so the phase and labels
	    // show the end of the turn while cards are discarded.
	    game.setState(Game.END_TURN);
	    updatePhase();
	    updateAtkDefLabels();
	    new RevolutionDialog(ai, mapPanel, status, this).setVisible(true);
	    break;
	}

    }

    /**
     * The chooser opens in the Saved Games folder relative to the working directory; cancelling
     * does nothing.
     */
    private void loadGame() {
	JFileChooser fc = new JFileChooser();
	File dir = new File("./Saved Games/");
	fc.setCurrentDirectory(dir);
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File f = fc.getSelectedFile();
	    loadGame(f);
	}

    }

    /**
     * Deserializes a Game. If the scale in the saved settings differs from this form's scale, a
     * new form is built at that scale and this one is disposed; otherwise the form is rebuilt in
     * place with restartGame. Whichever form then shows the game starts the AI when a non-human
     * player is to move. Errors are only logged, and no message is shown.
     */
    private void loadGame(File f) {
	try {
	    ObjectInputStream in = new ObjectInputStream(new FileInputStream(
		    f.getAbsolutePath()));
	    try {
		game = (Game) in.readObject();
	    } finally {
		in.close();
	    }
	    // PlayersSettings keeps the scale that changeScale last stored.
	    double sc = PlayersSettings.getScale();
	    // the form that shows the loaded game also plays its AI
	    MainRiskForm form = this;
	    if (sc != scale) {
		MainRiskForm mainForm = new MainRiskForm("Risk", game,
			parentForm, sc);
		parentForm.setChildForm(mainForm);
		mainForm.setVisible(true);
		dispose();
		form = mainForm;
	    } else
		restartGame();
	    if (game.getPlaying().getType() != Player.HUMAN)
		form.aiMove();

	} catch (FileNotFoundException ex) {
	    Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE,
		    null, ex);
	} catch (IOException ex) {
	    Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE,
		    null, ex);
	} catch (ClassNotFoundException ex) {
	    Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE,
		    null, ex);
	}

	// Runs after success and failure alike, so every load attempt leaves tournament mode.
	aiTournament = false;
    }

    private void saveGame() {
	JFileChooser fc = new JFileChooser();
	File dir = new File("./Saved Games/");
	fc.setCurrentDirectory(dir);
	int returnVal = fc.showSaveDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File f = fc.getSelectedFile();
	    saveGame(f);
	}

    }

    /**
     * Makes sure the file ends in .rsk. The name after the last separator is split on dots; if it
     * has no dot or its last part is not rsk, .rsk is appended and the path is rebuilt from its
     * tokens. For example, game becomes game.rsk, game.txt becomes game.txt.rsk, and game.rsk is
     * kept.
     */
    private void saveGame(File f) {
	try {

	    String path = f.getAbsolutePath();
	    String pattern = Pattern
		    .quote(System.getProperty("file.separator"));
	    String[] tokens = path.split(pattern);
	    int lastIndex = tokens.length - 1;
	    String fileName = tokens[lastIndex];
	    String[] fileWithSuff = fileName.split("[.]");

	    if (fileWithSuff.length <= 1 || !fileWithSuff[fileWithSuff.length - 1].equals("rsk")) {
		fileName = fileName + ".rsk";
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < tokens.length - 1; i++) {
		    builder.append(tokens[i]);
		    builder.append(System.getProperty("file.separator"));
		}
		builder.append(fileName);
		path = builder.toString();
	    }

	    ObjectOutputStream out = new ObjectOutputStream(
		    new FileOutputStream(path));
	    try {
		// Standard Java serialization, so every object the Game references must be Serializable;
		// loadGame reads it back with readObject.
		out.writeObject(game);
	    } finally {
		out.close();
	    }

	} catch (FileNotFoundException ex) {
	    Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE,
		    null, ex);
	    // Unlike load failures, save failures are shown to the user as well as logged.
	    JOptionPane.showMessageDialog(this.rootPane, "Game not saved: " + ex.getMessage());
	} catch (IOException ex) {
	    Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE,
		    null, ex);
	    JOptionPane.showMessageDialog(this.rootPane, "Game not saved: " + ex.getMessage());
	}
    }

    /**
     * method to load last saved game
     */
    @SuppressWarnings("unused")
    private void quickload() {
	// The same fixed quick-save file that quicksave writes.
	loadGame(new File("./Saved Games/quick.rsk"));
	status.updateStatus("QUICKLOAD");
    }

    /**
     * method to save current game
     * 
     */
    @SuppressWarnings("unused")
    private void quicksave() {
	status.updateStatus("QUICKSAVE");
	saveGame(new File("./Saved Games/quick.rsk"));
    }

    public void printPlayer(Player pl) {
	JOptionPane.showMessageDialog(rootPane,
		pl.getInformation(game.getContinents(), game.getTaskDeck(),
			game.getPlayers()));
    }

    /**
     * Tournament form of the end notice: writes the winner and the task at the winner's index in
     * the task deck to the status log, instead of opening a window.
     */
    public void endGameMsg(Player winner) {
	StringBuilder message = new StringBuilder();
	message.append(winner.getName());
	message.append(" has won!\n");
	message.append("His/her task was: \n");
	message.append(game.getTaskDeck().get(winner.getIndex()).getText());
	status.updateStatus(message.toString());

    }

    /**
     * Called after every action. Only the first call that sees GAME_OVER does anything: it sets
     * gameOver, hides the selection labels, shows the end notice and clears aiPlaying.
     */
    public void isEnd() { // check if the game has ended
	if (game.getState() == Game.GAME_OVER && !gameOver) {
	    gameOver = true;
	    updatePhase();
	    visibleAtkDefLabels(false);
	    if (!aiTournament)
		endDialog(game.getWinner());
	    else
		endGameMsg(game.getWinner());
	    aiPlaying = false;

	}
    }

    /**
     * Opens a separate frame with the winner, the winner's task and a Timeline chart built from
     * the game history, the player count and the history maximum.
     */
    public void endDialog(Player winner) {
	GameHistory hist = game.getHistory();

	int maxTerri = hist.getMax();

	JFrame f = new JFrame();
	Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
	f.setIconImage(icon);
	f.setTitle("Game over");

	JPanel parentPanel = new JPanel();
	parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));

	StatusPanel endPanel = new StatusPanel();
	endPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
	endPanel.updateStatus(winner.getName() + " has won!");
	endPanel.updateStatus("His/her task was: ");

	endPanel.updateStatus(game.getTaskDeck().get(winner.getIndex()).getText());
	parentPanel.add(endPanel);

	parentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	parentPanel.add(Box.createVerticalGlue());

	Timeline timel = new Timeline(hist, game.getPlayers().size(), maxTerri);

	// The chart is sized from the data: the height is 16.5 px per unit of the history maximum plus
	// 90, and the width is 18.35 px per history entry plus 45, at least 400. For example, a
	// maximum of 20 and 30 entries give 595 wide by 420 high.
	final double coefX = 16.5;
	final double coefY = 18.35;
	int height = (int) (coefX * maxTerri) + 90;
	int width = (int) (coefY * hist.getData().size() + 45);
	timel.setPreferredSize(new Dimension(Math.max(width, 400), height));

	parentPanel.add(timel);

	JButton close = new JButton("Close");
	close.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		f.dispose();
	    }
	});
	JPanel buttonPanel = new JPanel();
	buttonPanel.add(close);
	parentPanel.add(Box.createRigidArea(new Dimension(0, 20)));
	parentPanel.add(Box.createVerticalGlue());
	parentPanel.add(buttonPanel);

	parentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	parentPanel.add(Box.createVerticalGlue());

	f.add(parentPanel);
	f.pack();
	f.setBounds(centerBounds(f.getSize()));
	f.setVisible(true);
    }

    /**
     * The AttackDialog is constructed but not kept. If the game is in MOVE_TO_CONQUERED
     * afterwards, game.moveToConquered moves units into the defender and the count is reported
     * unless it is -1. The selection is then cleared, and isEnd checks for a finished game.
     */
    private void attackDialog() {

	status.updateStatus(game.getPlaying() + " attacks " + getDefenderName()
		+ " from " + getAttackerName());
	new AttackDialog(attacker, defender, ai, status, this);

	if (game.getState() == Game.MOVE_TO_CONQUERED) {
	    if (begHelpOK())
		BeginnerHelp.showHelp(rootPane, Game.MOVE_TO_CONQUERED);
	    int soldiers = game.moveToConquered(attacker, defender);
	    if (soldiers != -1)
		status.updateStatus(soldiers + " units are moved to "
			+ getDefenderName());
	}

	unchooseAttacker();
	updateAtkDefLabels();
	mapPanel.repaint();
	repaint();
	isEnd();
    }

    /**
     * Checks in order: no attacker (1), no defender (2), wrong phase (3). Only the first failing
     * check is reported, in a modal message, and true tells the caller not to attack.
     */
    public boolean attackDialogError() {
	int error = 0;
	if (isAttackerNull())
	    error = 1;
	else if (isDefenderNull())
	    error = 2;
	else if (game.getState() != Game.ATTACK)
	    error = 3;

	String errorMsg = "";

	switch (error) {
	case 1:
	    errorMsg = "You have to choose the attacking territory.";
	    break;
	case 2:
	    errorMsg = "You have to choose the defending territory";
	    break;
	case 3:
	    errorMsg = "You can only attacking during the attack phase!";
	    break;
	}
	if (error > 0) {
	    JOptionPane.showMessageDialog(rootPane, errorMsg);
	    return true;
	}
	return false;
    }

    /**
     * Uses attacker as the move origin and defender as the destination, and allows one move per
     * turn through game.getMovedThisTurn. The MoveDialog gets the largest number of units the
     * origin may move, and its chosen count is applied through doMove as a RiskActionMove.
     */
    private void moveDialog() {
	Territory origin = attacker;
	Territory destination = defender;

	int error = 0;

	if (isAttackerNull())
	    error = 1;
	else if (isDefenderNull())
	    error = 2;
	else if (game.getMovedThisTurn())
	    error = 3;

	String errorMsg = "";

	switch (error) {
	case 0:
	    MoveDialog m = new MoveDialog(game.getMaxSoldiersToMove(origin),
		    this);
	    int moved = m.getNumMoved();

	    RiskActionMove moveAction = new RiskActionMove(
		    new MoveActionInfo(origin.getID(), destination.getID(),
			    moved));
	    doMove(moveAction);
	    break;
	case 1:
	    errorMsg = "You have to choose the territory from which \n you want to move your units.";
	    break;
	case 2:
	    errorMsg = "You have to choose the territory where \n"
		    + "you want to move your units.";
	    break;
	case 3:
	    errorMsg = "You have already moved your units this turn.";
	    break;

	}
	if (error > 0) {
	    JOptionPane.showMessageDialog(rootPane, errorMsg);
	}
    }

    /**
     * The width is measured by building a temporary label with Attacker: and the longest territory
     * name, plus 20 px; when names tie in length, the first one wins.
     */
    private int rightPanelWidth() {
	final int RESERVE = 20;
	StringBuilder builder = new StringBuilder("Attacker: ");
	ArrayList<Territory> territories = game.getTerritories();
	Territory longest = null;
	int terNameLength = 0;
	for (Territory t : territories) {
	    int len = t.getName().length();
	    if (len > terNameLength) {
		terNameLength = len;
		longest = t;
	    }
	}
	builder.append(longest.getName());
	JLabel tempLabel = new JLabel(builder.toString());
	
	return RESERVE + tempLabel.getPreferredSize().width;

    }

    /**
     * The map area that fits the screen: screen width minus the info panel and 30 px, and screen
     * height minus the status pane and 50 px. For example, a 1366x768 screen with a 200 px panel
     * and a 100 px pane gives 1136 by 618.
     */
    private Dimension getMaxSize() {

	Dimension screensize = getToolkit().getScreenSize();
	int screenWidth = screensize.width;
	int screenHeight = screensize.height;
	final int RESERVE_H = 50;
	final int RESERVE_W = 30;

	int maxMapW = screenWidth - rightPanelWidth() - RESERVE_W;
	int maxMapH = screenHeight - status.getPane().getPreferredSize().height
		- RESERVE_H;

	return new Dimension(maxMapW, maxMapH);
    }

    /**
     * Walks the zoom levels from the smallest up and stops at the first map size that is too wide
     * or too tall. It returns the last scale that fit, or 0 if the first did not; the bound 7
     * matches the entries of scales.
     */
    private double computeMaxScale() {
	Dimension[] dimArray = mapPanel.getDimArray();
	Dimension dim = getMaxSize(); // maximal dimension of window

	double maxScale = 0;

	for (int i = 0; i < 7; i++) {
	    Dimension d = dimArray[i];
	    if (d.width > dim.width || d.height > dim.height)
		break;
	    maxScale = scales[i];
	}

	return maxScale;
    }

    /**
     * Refuses a zoom larger than computeMaxScale allows. Otherwise this form is disposed, a new
     * form with the same game is built at the new scale and registered with the start window, and
     * the scale is saved. It returns false only on refusal, so the caller reselects the old menu
     * item.
     */
    private boolean changeScale(double sc) {

	if (sc > computeMaxScale()) {
	    JOptionPane.showMessageDialog(this.rootPane,
		    "Not possible, get larger screen.");
	    return false;
	} else {
	    this.dispose();
	    MainRiskForm f = new MainRiskForm("Risk", game, parentForm, sc);
	    f.setVisible(true);
	    parentForm.setChildForm(f);
	    PlayersSettings.setScale(sc);
	}
	return true;
    }

    /**
     * return rectangle representing the middle of the screen
     * 
     * @param d
     *            size of the dialog (or screen)
     * @return Rectangle of the Middle position
     */
    public static Rectangle centerBounds(Dimension d) {
	// The top-left corner is half the spare space in each direction; for example, an 800x600
	// window on a 1920x1080 screen goes to (560, 240). A window larger than the screen gets a
	// negative offset.
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	int newX = (screen.width - d.width) / 2;
	int newY = (screen.height - d.height) / 2;
	return new Rectangle(newX, newY, d.width, d.height);
    }

    /**
     * shift the players in the player order
     */
    private void turnPlayers() {
	// Rotates the list model to the current player's index.
	MyJList.MyListModel model = (MyJList.MyListModel) playersOrder.getModel();
	model.shift(game.getPlaying().getIndex());
	repaint();
    }

    /**
     * update state label, and buttons
     */
    private void updatePhase() {

	// Besides setting the label and the action button, this shows beginner help once for each
	// change of state.
	int state = game.getState();
	switch (state) {
	case Game.ATTACK: // attack
	    actionButton.setEnabled(true);
	    actionButton.setText("Attack!");
	    break;
	case Game.MOVE_UNITS: // move
	    actionButton.setEnabled(true);
	    actionButton.setText("Move");
	    break;
	default:
	    actionButton.setEnabled(false);
	}

	phase.setText("Phase: " + statesStrings.get(state));

	// lastState is updated only when help is actually shown, so a state entered while help is off
	// still shows its help once help becomes allowed.
	if (begHelpOK() && state != lastState) {
	    BeginnerHelp.showHelp(rootPane, state);
	    lastState = state;
	}
    }

    /**
     * check if Beginner Assistant help can be used
     * 
     * @return true if it can be used
     */
    public boolean begHelpOK() {
	// Help needs beginner mode, a fully built window and a human current player, so AI turns never
	// open help dialogs.
	return game.getBeginner() && displayed
		&& game.getPlaying().getType() == Player.HUMAN;
    }

    /**
     * update attacker and defender label
     */
    private void updateAtkDefLabels() {
	updateAtkDefLabels(getAttackerName(), getDefenderName());
    }

    private void visibleAtkDefLabels(boolean b) {
	attackerLabel.setVisible(b);
	defenderLabel.setVisible(b);
    }

    private void updateAtkDefLabels(String atk, String def) {

	// From ATTACK through MOVE_TO_CONQUERED the labels read Attacker and Defender, in MOVE_UNITS
	// they read Move from and Move to, and in other states they are hidden. The range test relies
	// on the numeric order of the Game state constants. During an AI turn in MOVE_UNITS they are
	// hidden.
	if (aiPlaying && game.getState() == Game.MOVE_UNITS) {
	    visibleAtkDefLabels(false);
	    return;
	}

	StringBuilder str1 = new StringBuilder();
	StringBuilder str2 = new StringBuilder();

	int state = game.getState();

	if (state >= Game.ATTACK && state <= Game.MOVE_TO_CONQUERED) {
	    str1.append("Attacker: ");
	    str2.append("Defender: ");
	} else if (state == Game.MOVE_UNITS) {
	    str1.append("Move from: ");
	    str2.append("Move to: ");
	} else {
	    visibleAtkDefLabels(false);
	    return;
	}

	str1.append(atk);
	str2.append(def);

	attackerLabel.setText(str1.toString());
	defenderLabel.setText(str2.toString());
	visibleAtkDefLabels(true);

    }

    /**
     * if reinforcements phase display units left to place
     */
    public void showUnitsLeft() {
	// In REINFORCE_PHASE for a human player, the defender label is reused as the count of units
	// left to place; it is hidden once that count reaches 0.
	if (aiPlaying || game.getState() != Game.REINFORCE_PHASE)
	    return;
	defenderLabel.setVisible(true);
	int units = game.getPlaying().getUnusedSoldiers();
	defenderLabel.setText("Units left: " + units);
	if (units == 0)
	    defenderLabel.setVisible(false);

    }

    public ImagePanel getMap() {
	return mapPanel;
    }

    /**
     * Set beginner mode selected
     * 
     * @param b
     *            true if beginner mode is selected
     */
    public void setBeginnerSelected(boolean b) {
	beginnerItem.setSelected(b);
    }

    /**
     * Makes one capital choice per player. The loop runs on a worker thread and waits on each
     * choice, and each chooseCapitalBeginning ends with turnPlayers, so choices follow the rotated
     * order. When all players have chosen, done refreshes the units counter and phase and starts
     * the AI if the next player is not human.
     */
    private void chooseCapitalBeginningAll() {

	if (game.getState() != Game.CAPITAL_BEGINNING)
	    return;

	SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
	    @Override
	    protected Void doInBackground() throws Exception {

		// each choice, with its dialogs, is made on the event thread
		for (int i = 0; i < playerOrderContent.size(); i++) {
		    SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			    chooseCapitalBeginning();
			    mapPanel.repaint();
			}
		    });
		}
		return null;
	    }

	    public void done() {
		if (isCancelled())
		    return;

		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			if (game.getState() == Game.REINFORCE_PHASE)
			    showUnitsLeft();
			updatePhase();
			if (game.getPlaying().getType() != Player.HUMAN)
			    aiMove();
		    }
		});
	    }
	};

	worker.execute();

    }

    /**
     * let the playing player choose a capital from the offered territories
     */
    private void chooseCapitalBeginning() {
	// Human players pick in a ChooseCapital dialog shown with their task, AI_SEARCH_TREE players
	// use the search AI, and any other type uses the agent the game returns for that type.
	// Non-human picks then pause for Game.SLEEP_TIME.
	LinkedList<Territory> terries = game.getCapitalChoices();
	Territory chosen;
	int type = game.getPlaying().getType();
	switch (type) {
	case Player.HUMAN:

	    Player pl = game.getPlaying();
	    int playerIndex = pl.getIndex();
	    String name = pl.getName();
	    ChooseCapital capDialog = new ChooseCapital(name, terries,
		    game.getTaskDeck().get(playerIndex).getText(), this);

	    // Setting lastState here stops updatePhase from showing the capital help a second time.
	    if (begHelpOK()) {
		BeginnerHelp.showHelpSeq(rootPane, Game.CAPITAL_BEGINNING);
		lastState = Game.CAPITAL_BEGINNING;
		for (Window w : Window.getWindows())
		    if (w.getOwner() == this)
			w.dispose();
	    }
	    chosen = capDialog.getChosenTerritory();

	    break;
	case Player.AI_SEARCH_TREE:
	    chosen = ai.getBestTerriForGoodStart(terries);
	    break;
	default:
	    chosen = game.getAgent(type).chooseTerritory(terries);
	    break;
	}

	if (type != Player.HUMAN) {
	    try {
		Thread.sleep(Game.SLEEP_TIME);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	status.updateStatus(game.getPlaying().getName() + " has chosen "
		+ chosen.getName() + " as his capital");
	// game.chooseCapitalBeg gets the offered list along with the choice; the player list then
	// rotates to whoever chooses next.
	game.chooseCapitalBeg(chosen, terries);
	turnPlayers();
    }

    private void showTask(Player p) {
	JOptionPane.showMessageDialog(rootPane, game.getTaskDeck()
		.get(p.getIndex()).getText());
    }

    /**
     * Prints each player's name and task to standard output, pairing the task deck and the player
     * list by position.
     */
    private void printTasks() {
	ArrayList<Task> tasks = game.getTaskDeck();
	ArrayList<Player> players = game.getPlayers();
	for (int i = 0; i < players.size(); i++) {
	    Player p = players.get(i);
	    Task t = tasks.get(i);
	    System.out.println(p.getName() + " " + t.getText());
	}
    }

    /**
     * Runs on a worker thread. The AI's action is computed and printed there, then applied by
     * doMove on the event thread while the worker waits; only after that is the game's
     * apply-in-progress flag cleared.
     */
    private void aiOneMove() throws Exception {
	final IRiskAction act = game.doMoveByPlayerType(ai);
	act.print(game, true);
	// the move is shown on the event thread, which owns the window and its dialogs
	SwingUtilities.invokeAndWait(new Runnable() {
	    @Override
	    public void run() {
		doMove(act);
	    }
	});
	game.setActionApplyInProgress(false);
    }

    /**
     * Every action, human or AI, goes through here. game.applyAction returns a status message,
     * empty for none. The dialog type the game requests is read and reset before any dialog opens,
     * so actions applied from inside that dialog do not see the same request again. For a normal
     * attack the action is cast to RiskActionBeginAttack to get the attacker and defender.
     * Afterwards the labels, units counter, phase and map are refreshed, and isEnd checks for game
     * over.
     */
    public void doMove(final IRiskAction act) {
	
	String s = game.applyAction(act);
	if (!s.isEmpty())
	    status.updateStatus(s);
	
	int dialogType = game.getDialogType();
	game.resetDialogType();
	switch (dialogType) {
	case Game.REVOLUTION_ATTACK_DIALOG: // revolution attack
	    Territory def = game.getTerritory(game.getTargetID());
	    new RevAttackDialog(def, ai, revDialog, status, this);
	    break;
	case Game.ATTACK_DIALOG: // normal attack
	    RiskActionBeginAttack attackAction = (RiskActionBeginAttack) act;
	    updateAttackerDefender(attackAction.getAtkInfo());
	    attackDialog();
	    break;
	}
	updateAtkDefLabels();
	showUnitsLeft();
	updatePhase();
	mapPanel.repaint();
	isEnd();
    }

    public void setTournament(boolean b) {
	aiTournament = b;
    }

    /**
     * Sets the selection straight from territory IDs, without the ownership and border checks of
     * chooseAttacker and chooseDefender, so AI attacks show in the labels.
     */
    public void updateAttackerDefender(AttackInfo info) {
	attacker = game.getTerritory(info.attackerIndex);
	defender = game.getTerritory(info.defenderIndex);
	updateAtkDefLabels();
    }

    /**
     * Scores are credited by the winner's name through the start window, which also decides when
     * enough games have been played.
     */
    private void isEndGameTourn() { // if the game is over in tournament, add
				    // score and resume tournament
	GameStart gm = parentForm;
	gm.increasePlayerScore(game.getWinner().getName());
	if (gm.sufficientGamesPlayed())
	    gm.printPlayerScore();
	else {
	    gm.newGame();
	    gm.setVisible(false);
	    gm.GameBegin();
	}
    }

    /**
     * AI turn loop on a worker thread. It first waits until ai.locked is clear. Then, until the
     * turn ends or the game is over, it waits while ai.lockedDialog is set, applies one move, logs
     * the search tree for AI_SEARCH_TREE players, refreshes the labels and pauses. done then ends
     * the game or calls nextTurn on the event thread.
     */
    private void aiMove() { // if the AI players
	SwingWorker<String, Boolean> worker = new SwingWorker<String, Boolean>() {
	    @Override
	    protected String doInBackground() throws Exception {
		while (ai.locked)
		    try {
			Thread.sleep(20);
		    } catch (InterruptedException ex) {
			Logger.getLogger(MainRiskForm.class.getName()).log(
				Level.SEVERE, null, ex);
		    }
		// Any state other than END_TURN and GAME_OVER still counts as part of the AI's turn.
		while (game.getState() != Game.END_TURN
			&& game.getState() != Game.GAME_OVER) {
		    while (ai.lockedDialog)
			try {
			    Thread.sleep(25);
			} catch (InterruptedException ex) {
			    Logger.getLogger(MainRiskForm.class.getName())
				    .log(Level.SEVERE, null, ex);
			}

		    ai.locked = true;
		    aiOneMove();

		    try {
			if (game.getPlaying().getType() == Player.AI_SEARCH_TREE)
			    ai.writeLog(ai.getRoot());
		    } catch (IOException ex) {
			System.out.println("Error in log file");
		    }
		    SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			    updateAtkDefLabels();
			}
		    });

		    try {
			Thread.sleep(Game.SLEEP_TIME);
		    } catch (InterruptedException ex) {
		    }
		}

		return "";
	    }

	    @Override
	    public void done() {
		if (game.getState() == Game.GAME_OVER) {
		    if (!aiTournament) {
			isEnd();
		    } else {
			SwingUtilities.invokeLater(new Runnable() {
			    @Override
			    public void run() {
				isEndGameTourn();
			    }
			});
		    }
		} else {
		    SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			    // nextTurn runs before ai.locked is cleared, so a worker that nextTurn starts for
			    // a following AI player waits in its first loop until this runnable has finished.
			    nextTurn();
			    ai.resetAI();
			    ai.locked = false;
			}
		    });

		}
	    }
	};

	worker.execute();
    }

    private void changeMapView(int indexOption) {
	mapPanel.changeView(indexOption);
	mapPanel.repaint();
    }

    /**
     * Shared by both map listeners. It turns a mouse position on the scaled map into unscaled map
     * pixels and reads the territory ID from the game's per-pixel table, where -1 means no
     * territory. For example, at scale 0.5 a click at (100, 40) reads entry [200][80].
     */
    abstract class coordMethods {
	protected Point getScaledCoords(int x, int y) {
	    int x1 = (int) (x / scale);
	    int y1 = (int) (y / scale);
	    return new Point(x1, y1);
	}

	protected byte getTerritoryIDByCoords(MouseEvent e) {
	    int x = e.getX();
	    int y = e.getY();

	    // At scale 1.0 the division is skipped because it would not change the coordinates.
	    if (scale != 1.0) {
		Point p = getScaledCoords(x, y);
		x = p.x;
		y = p.y;

	    }

	    return game.getMapTerriIndices()[x][y];
	}
    }

    /**
     * Handles clicks on the map, ignored during AI turns. A right click outside any territory
     * clears the selection in every phase except reinforcement; clicks on a territory either place
     * reinforcements or build the attack or move selection, depending on the phase.
     */
    class MapMouseListener extends coordMethods implements MouseListener {

	@Override
	public void mouseClicked(MouseEvent e) {
	    if (aiPlaying)
		return;
	    Territory territory = null;
	    int state = game.getState();

	    byte id = getTerritoryIDByCoords(e);
	    if (id == -1) {
		if (e.getButton() == MouseEvent.BUTTON3 && state != Game.REINFORCE_PHASE) {
		    unchooseAttacker();
		    updateAtkDefLabels(getAttackerName(), getDefenderName());
		}
		return;
	    } else
		territory = game.getTerritory(id);

	    if (state == Game.REINFORCE_PHASE) {
		/*
		 * reinforcements state - place new units on the clicked
		 * territory
		 */
		AddSoldiersPair addPair;
		// For example, a right click adds 4 units when 4 are left, and 10 when 25 are left; a left
		// click always adds one.
		if (e.getButton() == MouseEvent.BUTTON3) {
		    // add up to 10 units
		    int unitsToAdd = Math.min(10, game.getPlaying()
			    .getUnusedSoldiers());
		    addPair = new AddSoldiersPair(id, unitsToAdd);
		} else {
		    // add by one
		    addPair = new AddSoldiersPair(id, 1);
		}

		doMove(new RiskActionAddSoldiers(
			new AddSoldiersPair[] { addPair }));

		showUnitsLeft();
	    } else if (state == Game.ATTACK
		    || (state == Game.MOVE_UNITS && !game.getMovedThisTurn())) {
		/*
		 * attack or move state - LeftClick sets attacker or defender
		 * (defender only if attacker was already set), RightClick
		 * removes the clicked attacker or defender
		 */
		int btn = e.getButton();
		// A left click fills the empty slot, the attacker first and then the defender; once both
		// are set, further left clicks change nothing until one is cleared. In MOVE_UNITS, clicks
		// are taken only before the single move of the turn has been made.
		if (btn == MouseEvent.BUTTON1) {
		    if (isAttackerNull()) {
			boolean atkChosen = chooseAttacker(territory);
			if (!atkChosen && begHelpOK()) {
			    BeginnerHelp.getAttackerDefenderHelp(
				    MainRiskForm.this, BeginnerHelp.MISSED_ATTACKER,
				    game.getState());
			}
		    } else if (isDefenderNull()) {
			boolean defChosen = chooseDefender(territory);
			if (!defChosen && begHelpOK()) {
			    BeginnerHelp.getAttackerDefenderHelp(
				    MainRiskForm.this, BeginnerHelp.MISSED_DEFENDER,
				    game.getState());
			}
		    }
		}
		if (btn == MouseEvent.BUTTON3) {
		    // Matching is by name through getAttackerName and getDefenderName; a right click on a
		    // territory that is neither selected one clears both.
		    if (getAttackerName().equals(territory.getName()))
			unchooseAttacker();
		    else if (getDefenderName().equals(territory.getName()))
			unchooseDefender();
		    else
			// when not attacker or defender was clicked, unchoose
			// attacker
			unchooseAttacker();
		}

		updateAtkDefLabels(getAttackerName(), getDefenderName());
	    }

	    // The phase, map and game-over check are refreshed after every click, even in phases where
	    // the click changes nothing.
	    updatePhase();

	    mapPanel.repaint();
	    isEnd();

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}
    }

    class MapMouseMotionListener extends coordMethods implements
	    MouseMotionListener {

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
	    // Hovering shows the territory's ID, name and army count in the name panel, or No Country
	    // where the table holds -1.
	    byte id = getTerritoryIDByCoords(e);
	    if (id == -1) {
		territoryName.setText("No Country");
	    } else {
		Territory t = game.getTerritory(id);
		territoryName.setText(t.getID() + ". " + t.getName() + " "
			+ t.getArmy());
	    }
	}
    }

    class mapViewListener implements ActionListener {

	ArrayList<JRadioButtonMenuItem> radioArray;

	public mapViewListener(ArrayList<JRadioButtonMenuItem> _radioArray) {
	    radioArray = _radioArray;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    // The item's position in the list is the view index passed to the map panel.
	    int index = radioArray.indexOf(e.getSource());
	    changeMapView(index);
	}
    }

    class changeWindowListener implements ActionListener {

	double[] scales;
	ArrayList<JRadioButtonMenuItem> radioArray;

	public changeWindowListener(double[] _scales,
		ArrayList<JRadioButtonMenuItem> _radioArray) {
	    scales = _scales;
	    radioArray = _radioArray;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	    if (aiPlaying) { // do not allow to change window while AI plays
		selectPrevious();
		return;
	    }

	    // A refused or unknown selection reselects the item for the current scale, so the menu
	    // keeps matching the real zoom; after a successful change this form has already been
	    // disposed.
	    int index = radioArray.indexOf(e.getSource());
	    boolean ok = false; // successful change of scale?
	    if (index == -1) {
	    } else
		ok = changeScale(scales[index]);

	    if (!ok)
		selectPrevious();
	}

	/**
	 * Uses the same index formula as initGUI; for example, scale 1.0 gives 10 - 5 = 5, the Large
	 * item.
	 */
	private void selectPrevious() {
	    int index = (int) (scale * 10.0) - (int) (scales[0] * 10.0);
	    radioArray.get(index).setSelected(true);
	}
    }
}
