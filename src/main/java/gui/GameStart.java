/*
 * Runs the setup window where players are entered and a Risk game is started. Each added player
 * exists in three places: a Player in players, a playerStruct in savedPlayers and a row in
 * addedPlayersPanel. All three are kept in the same order, so one index removes a player from
 * every place. The Start button calls GameBegin on the event thread. GameBegin builds a Game
 * through GameInit, hands it to a reused MainRiskForm and hides this window; newGame shows it
 * again with fresh Player objects. In AI tournament mode runID counts the games started and
 * namesPoints holds each player's score until printPlayerScore reports them.
 */
package gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import risk.Game;
import risk.Player;
import risk.PlayersSettings;
import risk.playerStruct;

import support.playerScore;

/**
 * Předchůdce hlavní formulář.
 * V tomto formuláři je možné vytvořit nového uživatele pro další hru.
 * 
 */
public class GameStart extends javax.swing.JFrame
{
	/** Statické sledování aktuálního spuštění. */
	public static int runID = 0;
	/** Pro pocitani bodu AI a STATE zvlast */
	public static int aiPOINTS = 0;
	public static int plainPOINTS = 0;

	/** Mapa pro uchovavani poctu bodů hracu hracu */
	private HashMap<String, Integer> namesPoints = new HashMap<String, Integer>();

	//gui komponenty
	private MainRiskForm childForm;
	private JLabel playerLabel; //mainPanel
	private JTextField playerName;
	private JComboBox playerType;
	private ColorComboBox playerColor;
	private JButton addPlayerButton;
	private JButton removeAllPlayers;
	private JButton startGame;
	private JButton loadDef;

	
	/** Data k inicializaci hry */
	private ArrayList<Player> players;	
	private JCheckBox beginnerCheckBox;
	private JCheckBox aiTourn;
	private JTextField numOfAIGames;
	private JLabel maxGames;
	/**
	 * Counts the human rows now listed; the AI Tournament checkbox is enabled only while this is
	 * zero.
	 */
	private int numOfHumans = 0;
	/** Boolean oznacujici stav ai tournmenu. */
	private boolean aiTournament = false;
	/** Pocet maximalni zadanych her. */
	private int maxTournamentGames = 0;
	/**
	 * Player list kept by PlayersSettings and read back on the next start; its order matches
	 * players and the panel rows.
	 */
	private ArrayList<playerStruct> savedPlayers;
	
	//cesty k souborum, promenne
	public static String iconPath = "./img/risk.jpg";
	/**
	 * These paths go to the Game constructor in GameInit, and each file is read there when a game
	 * starts.
	 */
	private String init = "./data/init";
	private String colors = "./data/colors";	
	private String hiddenMap = "./img/hidden.png";
	private String actualMap = "./img/map.png";
	private String armyCoords = "./data/armyCoord";
	private String borders = "./img/borders.png";
	private String names = "./img/names.png";
	
	//barvy
	//TODO dodelat do samostatne tridy s parsingem ze souboru, +translate
	private final String[] colorStrings = { "Blue", "Yellow", "Green", "Red", "Purple", "Teal" };
	/**
	 * Parallel to colorStrings, so one color index gives both the shown name and the Game color
	 * constant; playerStruct stores the index, not the value.
	 */
	private final Integer[] colorValues = { Game.BLUE, Game.YELLOW, Game.GREEN, Game.RED, Game.PURPLE, Game.TEAL };
	
	/** Panel pro přidané hráče */
	private JPanel addedPlayersPanel;
	
    /** Vytvoří nový formulář GameStart */
    public GameStart(String title) 
    {		     
    	super(title);
        // The whole window is built here, but the caller must still call setVisible to show it.
        this.createAndShowGUI();
    }
      
    /** Inicializace hlavního formuláře a komponent(určení jejich pozic). */
    private void createAndShowGUI() 
    {
    	
    	this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);   	

    	// nastavení pozice komponent a jejich velikosti
    	Dimension size = new Dimension(540, 320);
    	this.setPreferredSize(size);
		this.setBounds(MainRiskForm.centerBounds(size));
    	this.setResizable(false);
    	Image icon = Toolkit.getDefaultToolkit().getImage(iconPath);
    	this.setIconImage(icon);
    	// With a null layout every component gets absolute bounds; x moves right along the top row
    	// as each component is placed.
    	this.setLayout(null);
	    	int x = 20;
	    	int xOrig = x;
	    	int prefHeight = 25;
	    	int y = 50;
	    	final int insetX = 10;
	    	final int MAX_PLAYERS = 5;
	
        	//nastaveni jednotlivych komponent
        	playerLabel = new JLabel("Player: ");
        	size = playerLabel.getPreferredSize();
        	this.add(playerLabel);
        	playerLabel.setBounds(x, 20, size.width, 20);
        	x += size.width + insetX;

	        playerName = new JTextField("Enter Name");
	        playerName.setBounds(x, 20, 150, 25);
	        x += 150 + insetX;
	        this.add(playerName);
        	// Selecting all text on focus lets the first keystroke replace the "Enter Name"
        	// placeholder.
        	playerName.addFocusListener( new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent evt) {
                    playerNameFocusGained(evt);
                }
            });
        	
	        // The selected index of this combo is passed on as the player type, and
	        // addPlayerToPanel maps a type back to its label with getItemAt, so the order of the
	        // items must match the Player type values.
	        playerType = new JComboBox(new String[] { "Human", "AI main", "AI plain" });
	        
	        size = playerType.getPreferredSize();
	        playerType.setBounds(x, 20, size.width, prefHeight);
	        this.add(playerType);
	        x += size.width + insetX;

	        playerColor = new ColorComboBox(colorValues, colorStrings);
	        this.add(playerColor);
	        size = playerColor.getPreferredSize();
	        playerColor.setBounds(x, 20, size.width, prefHeight);
	        x += size.width + insetX;
	        addPlayerButton = new JButton("Add Player");
	        size = addPlayerButton.getPreferredSize();
	        this.add(addPlayerButton);
	        addPlayerButton.setBounds(x, 20, size.width, prefHeight);
	        // No inset is added after the last button, so x ends at the right edge of the top row
	        // and sets the width of the player panel below.
	        x += size.width;
	        
	        //nastavení panelu pro přidané panely.
	        addedPlayersPanel = new JPanel();
	        addedPlayersPanel.setLayout(new BoxLayout(addedPlayersPanel, BoxLayout.Y_AXIS));
	        addedPlayersPanel.setBorder(new javax.swing.border.EtchedBorder(EtchedBorder.RAISED));
	        int y2 = 145;
	        addedPlayersPanel.setBounds(xOrig, y, x - xOrig, y2);
	        this.add(addedPlayersPanel);

	        addPlayerButton.addActionListener( new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                // The selected color item is cast to Integer and passed as the color index;
	                // addPlayerToPanel ignores -1.
	                addPlayerToPanel(playerName.getText(), playerType.getSelectedIndex(), (Integer) playerColor.getSelectedItem());
	            }
	        });
	        
	        y += y2 + 20;
	        // The starting state comes from the stored beginner preference.
	        beginnerCheckBox = new JCheckBox("Beginner", PlayersSettings.getBeginner());
	        this.add(beginnerCheckBox);
	        Dimension checkBoxDim = beginnerCheckBox.getPreferredSize();
	        beginnerCheckBox.setBounds(xOrig, y, checkBoxDim.width, checkBoxDim.height);

	        int aiTournY = y+30;
	        aiTourn = new JCheckBox("AI Tournament", false);
	        Dimension aiTournDim = aiTourn.getPreferredSize();
			aiTourn.setBounds(xOrig, aiTournY, aiTournDim.width, aiTournDim.height);
			//zrizeni listeneru, ktery nastavuje aiTournament dle tlacitka ai tournem
			aiTourn.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The games field and its label are shown only while the checkbox is ticked;
					// aiTournament is read later by GameInit and GameBegin.
					boolean selected = aiTourn.isSelected();
					numOfAIGames.setVisible(selected);
					maxGames.setVisible(selected);
					aiTournament = selected;				
				}
			});
			this.add(aiTourn);

	        int buttonsSize = 0;
	        startGame = new JButton("Start Game");
	        size = startGame.getPreferredSize();
	        buttonsSize += size.width + insetX;
	        this.add(startGame);	       
	       
	        //listener reagujici na stisknuti startGame tlacitka
	        startGame.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent evt){
	        		// The cursor is saved here so that done() can restore it after the wait
	        		// cursor.
	        		Cursor curs = getCursor();
	        		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	            	startGame.setEnabled(false);
	            	//pokud je v tournamentu jedno, zeby to bylo spravne nastaveno.
	            	if(numOfHumans == 0){
	            		setBeginnerSelected(false);
	            	}else {
	            		aiTournament = false;
	            		aiTourn.setSelected(false);
	            	}
	            	if(aiTournament){
	            		// Starting a tournament sets every current player's score to zero and
	            		// resets runID, so the first game is numbered 1.
	            		namesPoints.clear();
	            		addPlayersToMap();
	            		runID = 0;
	            	}
	            	//vlakno nastavujici hodinky zpet
	            	final SwingWorker<String, Object> worker = new SwingWorker<String, Object>() {

	    				@Override
	    				protected String doInBackground() throws Exception {
	    					// GameBegin opens the windows, so it runs on the event thread
	    					SwingUtilities.invokeAndWait(new Runnable(){
	    						public void run(){
	    							GameBegin();
	    						}
	    					});
	    					return "";
	    				}
	    				
	    				@Override
	    				public void done(){
	    					startGame.setEnabled(true);
	    					setCursor(curs);
	    				}
	    				
	    			};
	    			// The worker waits for GameBegin on the event thread. done() re-enables the button
	    			// and restores the cursor saved before the click, whether or not a game started.
	    			worker.execute();	            	
	        	}
	        });      
	        
	        loadDef = new JButton("Load Default");
	        size = loadDef.getPreferredSize();
	        buttonsSize += size.width + insetX;
	        this.add(loadDef);
	        
	        loadDef.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent evt){
	        		// The list is cleared first so the defaults replace the current players
	        		// instead of being appended, and so the human count starts again from zero.
	        		clearAll();
	        		savedPlayers = PlayersSettings.getDefault();
	        		loadPlayers();
	        	}
	        });

	        removeAllPlayers = new JButton("Remove all");
	        size = removeAllPlayers.getPreferredSize();
	        buttonsSize += size.width;
	        this.add(removeAllPlayers);
	        
	        removeAllPlayers.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent evt){
	        		clearAll();
	        	}
	        });

	        //umistneni buttonu pro start hry a reseniho default 
	        int dist = (x + xOrig - buttonsSize) / 2;
	        // dist is the left edge that centers all three buttons between xOrig and x; for
	        // example x=500, xOrig=20 and buttonsSize=300 give (520-300)/2=110, so the buttons
	        // span 110 to 410 around the middle at 260.
	        size = startGame.getPreferredSize();
	        startGame.setBounds(dist, y, size.width, 25);
	        dist += size.width + insetX;
	        size = loadDef.getPreferredSize();
	        loadDef.setBounds(dist, y, size.width, 25);
	        
	        maxGames = new JLabel("Max games");
	        Dimension dim = maxGames.getPreferredSize();
        	// The label sits under Load Default, on the row of the tournament checkbox.
        	maxGames.setBounds(dist, aiTournY + 4, dim.width, dim.height);
        	this.add(maxGames);
        	//vychozi nastaveni 
        	maxGames.setVisible(false);
        	
        	numOfAIGames = new JTextField("5");
        	Dimension numAIDim = numOfAIGames.getPreferredSize();
        	numOfAIGames.setBounds(dist+dim.width+insetX, aiTournY+2, numAIDim.width + 20, numAIDim.height);
        	this.add(numOfAIGames);
        	numOfAIGames.setVisible(false);
	        	
        	
	        // size still holds Load Default's preferred size, because the label sizes went into
	        // dim and numAIDim.
	        dist += size.width + insetX;
	        size = removeAllPlayers.getPreferredSize();
	        removeAllPlayers.setBounds(dist, y, size.width, 25);
          
        // players must exist before loadPlayers, because addPlayerToPanel reads its size and
        // appends to it.
        players = new ArrayList<Player>();
        
        // nacteni ulozenych hracu
        savedPlayers = PlayersSettings.get();
        
        loadPlayers();
        
        
        // The frame is packed to the preferred size of 540 by 320 set above.
        pack();
    }

    
    private void playerNameFocusGained(FocusEvent evt) {
        selectText((JTextField) evt.getSource());
    }

    
    private void selectText(JTextField f) {
        f.selectAll();
    }
    
    
    private void loadPlayers() {
    	// The count is reset because each human accepted by addPlayerToPanel adds one to it.
    	numOfHumans = 0;
    	for (int i = 0; i < savedPlayers.size(); i++) {
            playerStruct pStruct = savedPlayers.get(i);
            addPlayerToPanel(pStruct.name, pStruct.type, pStruct.colIndex);
    		}
    	// The checkbox can be used only when the loaded list has no human.
    	aiTourn.setEnabled(numOfHumans == 0);
    	}

    
    private void reinitPlayers() {
    	// Builds new Player objects from savedPlayers without touching the panel; players grows
    	// one behind savedPlayers during the loop, so addToPlayers never appends a second copy.
    	players.clear();
    	for (int i = 0; i < savedPlayers.size(); i++) {
    		playerStruct pStruct = savedPlayers.get(i);
    		addToPlayers(pStruct.name, pStruct.type, pStruct.colIndex);
    	}
    }
    
    
    private void addToPlayers(String name, int type, int colorIndex) {
    	Player player = new Player(name, type, colorValues[colorIndex]);
    	// A playerStruct is appended only when players has caught up with savedPlayers, which
    	// happens on a fresh Add Player click; for example with 3 saved and 3 players a new 4th
    	// goes to both lists, while during loading players lags behind and nothing is appended.
    	if (players.size() == savedPlayers.size()) {
    		savedPlayers.add(new playerStruct(name, type, colorIndex));
    	}
    	players.add(player);
    	}
    
    
    public void newGame() {
    	// Player objects are rebuilt from the saved list before the window reappears, so the next
    	// Game gets new instances.
    	reinitPlayers();
    	this.toFront();
        this.setVisible(true);
        this.setState(GameStart.NORMAL);
    }
    
    
    private void addPlayerToPanel(String name , int type, int index) {    	
		   // The limit of five is checked against the players list, which holds exactly the
		   // accepted rows.
		   if (players.size() >= 5) {
			 JOptionPane.showMessageDialog(this.rootPane, "Only 5 players allowed");
			 playerName.requestFocus();			 
			   return;
		    	}
		   if (index == -1) {return;}
		   String colorString = colorStrings[index];
		   int colorInt = colorValues[index];
		   
		   // Index 0 flags a name clash and index 1 a color clash; an empty message means the
		   // player can be added.
		   boolean[] bools = containsPlayerByNameOrColor(name, colorInt);
		   String message = getMessage(bools);
		   if (!message.isEmpty()) {
			   JOptionPane.showMessageDialog(this.rootPane, message);
			   playerName.requestFocus();
			   return;
		   	}    	   
		   addToPlayers(name, type, index);
		   
		   // HUMAN is the first item. Any human disables the tournament checkbox until the
		   // human count drops back to zero.
		   if (type == Player.HUMAN)
			   {
			   numOfHumans++;
			   aiTourn.setEnabled(false);
			   }
	    	
	    	JButton remButton = new JButton("Remove Player");
	    	remButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removePlayer(e);
				}
			});
	    	 
	    	JPanel playerPanel = new JPanel(new GridLayout(1, 4));
	    	playerPanel.add(new JLabel(name));
	    	playerPanel.add(new JLabel(colorString));
	    	// The type value picks the matching label from the type combo.
	    	playerPanel.add(new JLabel((String) playerType.getItemAt(type)));
	    	playerPanel.add(remButton);
	    	// Capping the height at 25 keeps the vertical BoxLayout from stretching the rows to
	    	// fill the panel.
	    	playerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
	    	
	    	addedPlayersPanel.add(playerPanel);
	    	addedPlayersPanel.revalidate();
	    	playerName.requestFocus();
	    	//nastaveni indexu na dalsi index barev.
	    	index = playerColor.getSelectedIndex();
	    	if (index < playerColor.getItemCount()-1 && index != -1) {
	    		index++;
	    	}
	    	else {
	    		index = 0;
	    	}
	    	playerColor.setSelectedIndex(index);
    }
    
    /**
     * Nastaví hodnotu checkboxu beginner, podle jeho hodnoty defakto hraje se S/B nebo ne.
     * @param sel	boolean hodnota daného checkboxu.
     */
    public void setBeginnerSelected(boolean sel) {
    	beginnerCheckBox.setSelected(sel);
    }
    
    /**
     * metoda pro odebrání hráče z Panelu i seznamu
     * @param evt vygenerovaný event na daný button
     */
    private void removePlayer(ActionEvent evt) {
       //ziskani reference na komponentu, na niz bylo kliknuto
    	Component comp = (Component) evt.getSource();
    	
    	// ziskani reference na "rodice" dane komponenty = panel obsahujici Button, Labely apod..
    	Component parent = comp.getParent();
        // The position of the clicked button's row inside the panel is also its index in players
        // and savedPlayers.
        Component[] contents = addedPlayersPanel.getComponents();
        int index = indexOfComponent(contents, parent);
        // The type has to be read before the Player is removed, so that the human count and the
        // checkbox state stay correct.
        if (players.get(index).getType() == Player.HUMAN)
        	{
        	numOfHumans--;
        	aiTourn.setEnabled(numOfHumans == 0);
        	}
        
        //odebrani ze seznamu hracu
        removePlayerFromPlayers(index);
        
        //odebrani ze seznamu ulozenych hracu
        removePlayerFromSavedPlayers(index);

        //odebrani reference na panel, ktery tlacitko obsahuje z Panelu
        addedPlayersPanel.remove(parent);
        
        // The panel must be validated and repainted for the removed row to vanish from view.
        addedPlayersPanel.validate();
        addedPlayersPanel.repaint();

    	playerName.requestFocus();
    }
    
    /**
     * Getter vracející boolean zda-li bylo dostatečnek zadaných her tournmentu.
     * @return boolean.
     */
    public boolean sufficientGamesPlayed() {
    	// runID grows by one for each game started; with a maximum of 5 this returns true after
    	// the fifth GameBegin.
    	return runID >= maxTournamentGames;
    }
    
    private void removePlayerFromPlayers(int index) {
    	if (index != -1) {
			players.remove(index);
		}
    }
    
    private void removePlayerFromSavedPlayers(int index) {
    	if (index != -1) {
			savedPlayers.remove(index);
    	}
    }

    
    private boolean[] containsPlayerByNameOrColor(String name, int color) {
    	// The whole list is scanned, so a clash on both name and color is reported together in one
    	// message.
    	boolean[] result = new boolean[2];
    	for (int i = 0; i < players.size(); i++) {
    		Player p = players.get(i);
    		if (p.getName().equals(name)) {
    			result[0] = true;
    		}
    		if (p.getColor() == color) {
    			result[1] = true;
    		}
    	}
    	return result;
    }
    
    
    private String getMessage(boolean[] bools) {
    	StringBuilder builder = new StringBuilder();
    	if (bools[0]) {
    		// Each line ends in "\n\r", and getMessage returns an empty string when neither flag
    		// is set.
    		builder.append("There is already a player with the same name.\n\r");
    	}
    	if (bools[1]) {
    		builder.append("There is already a player with the same color.\n\r");
    	}
    	return builder.toString();
    }
    
    
    public static int indexOfComponent(Component[] array, Component comp) {
    	// Linear search using equals; returns -1 for a null component or one not found in the
    	// array.
    	int result = -1;
    	int index = 0;
    	if (comp == null) {
    		return result;
    	}
    	while (index < array.length && !array[index].equals(comp)) {
    		index++;
    	}
    	if (index != array.length) {
    		result = index;
    	}
    	
    	return result;
    }
    
    
    /**
     * Metoda vymazavající veškerá data.
     */
    private void clearAll() {   	 
        players.clear();
    	savedPlayers.clear();
    	numOfHumans = 0;
    	// With every player removed no human is left, so the tournament checkbox becomes usable
    	// again.
    	aiTourn.setEnabled(true);
        addedPlayersPanel.removeAll();
        addedPlayersPanel.validate();
        addedPlayersPanel.repaint();
        playerName.requestFocus();     
    }
    
    
    /**
     * Metoda sloužící k načtení vycházejících souborů a lodaru.
     * @return Game
     * @throws IOException vyhazována v případě chybějících souborů.
     */
    private Game GameInit() throws IOException 
    {
	    	// A null return makes the game.dealTaskCards call in GameBegin throw a
	    	// NullPointerException, which is caught there, so game stays null and no game window
	    	// opens.
	    	if(players.size() < 2){
	    		JOptionPane.showMessageDialog(this.rootPane, "At least two players must play");
	    	return null;
	    	}
	    	//cte text z horniho panelu a pokud zadal cislo v rozume mezich(1-50 her tournamentu) nadstavi MaxTournemnetGames
	    	if (aiTournament)
	    		{
	    		int numGames = 0;
		    	try{	    	
		    		// A non-numeric entry such as "abc" is rejected here, and a number like 0 or
		    		// 51 is rejected by the range check below.
		    		numGames = Integer.valueOf(numOfAIGames.getText());
		    	}catch(NumberFormatException evt) {
		    		JOptionPane.showMessageDialog(this, "Wrong number format, please enter a number between 1 and 50 or disable AI tournament.");
		    		numOfAIGames.requestFocus();
		    		numOfAIGames.selectAll();
		    		return null;
		    	}
	    		if (numGames <= 0 || numGames > 50)
	    		{ 
	    			JOptionPane.showMessageDialog(this, "Number of games must be between 1 and 50");
	    			return null;
	    		}
	    		// maxTournamentGames changes only in tournament mode, and sufficientGamesPlayed
	    		// compares runID against it.
	    		maxTournamentGames = numGames;
	    		}
    		// The players are added and then playersAdded is called, in that order, before the
    		// game is returned.
    		Game game = new Game(init, colors, hiddenMap, actualMap, armyCoords, names, borders);
	    	game.addPlayers(players);
	        game.playersAdded();
	    	return game;
    }
    
    
    public void GameBegin() 
    {
    	boolean beginner = false;
        Game game = null;
    	try {
    		// The beginner choice is read before GameInit, so the checkbox value is taken even
    		// when setup fails.
    		beginner = beginnerCheckBox.isSelected();
    		game = GameInit();
	    	game.dealTaskCards();
	    	game.setBeginner(beginner);
	    	
    	}catch(FileNotFoundException e){
    		System.out.println("File not found");
    		JOptionPane.showMessageDialog(this.rootPane, "Essential files not found. Make sure you installed correctly.");
    	}catch(IOException ex){
    		System.out.print(ex);
    		JOptionPane.showMessageDialog(this.rootPane, "NOT FOUND2");
    	}catch(NullPointerException e){
    		System.out.println("Malo hracu...");
    	}
    	
    	// Only a fully set up game opens the main window; if any step failed, this window stays
    	// open.
    	if(game != null){
    		final Game g = game;
	    	// One MainRiskForm is created on the first game and reused afterwards with the new
	    	// Game.
	    	MainRiskForm mrf = getChildForm(g);
	    	// runID is raised before the title is set, so after the reset on Start the first
	    	// tournament game is titled "Game 1".
	    	runID++;
	    	mrf.setTitle("Risk");
	    	if(aiTournament)
	    		mrf.setTitle("Risk Tournament: Game " + runID);
	    	mrf.setVisible(true);
	    	mrf.setBeginnerSelected(beginner);
	    	mrf.setTournament(aiTournament);
	        // The player list and the beginner choice are stored only when a game actually starts.
	        PlayersSettings.set(savedPlayers);//zapamatuju uzivatel pro pristi
	        PlayersSettings.setBeginner(beginner);
	        this.setVisible(false);
	        mrf.restartGame();
	    	}
    }
    //lokace okna
    public static void saveBounds(Rectangle bounds){
    	// Only the position is stored; the width and height in bounds are discarded.
    	PlayersSettings.setXCoord(bounds.x);
    	PlayersSettings.setYCoord(bounds.y);
    }
    
    
    private MainRiskForm getChildForm(Game g)
    {
    	if(childForm == null){
    		// The scale is read only when the form is first created; later games keep that form's
    		// scale.
    		double scale = PlayersSettings.getScale();
    		childForm = new MainRiskForm("Risk ", g, this, scale);
    	}else{
        	childForm.setGame(g);
    	}
    	return childForm;
    }
    /**
     * Nastaví Main formu přes kterou se bude podle metody vytvářet.
     * @param mrf MainRiskForm
     */
    public void setChildForm(MainRiskForm mrf){
    	// Replaces the form that getChildForm reuses for the next game.
    	childForm = mrf;
    }
    
    
    /**
     * Přídává hráče do map.
     */
    private void addPlayersToMap() {
    	for (Player p : players) {
    		// Each name starts at zero; names are unique because addPlayerToPanel rejects
    		// duplicates.
    		namesPoints.put(p.getName(), 0);
    	}
    }
    
    
    /**
     * Střádá bodové zisky aktuálnímu hráči.
     * @param name String
     */
    public void increasePlayerScore(String name) {
    	// Adds one to the stored score for this name.
    	Integer score = namesPoints.get(name);
    	namesPoints.put(name, ++score);
    }
    
    
    /**
     * Metoda pro výpis stavu bodů daného hráče v MainFORM po nastavenémpočtu odehraných her
     */
    public void printPlayerScore() {
    	 // Copies the entries into an array, sorts them by playerScore's own ordering, then builds
    	 // one message line per player and also prints each line to the console.
    	 playerScore[] plScore = new playerScore[namesPoints.size()];
         
    	 Set<Map.Entry<String, Integer>> npSet = namesPoints.entrySet();
    	 int i = 0;
    	 for (Map.Entry<String, Integer> e : npSet) {
    		 String name = e.getKey();
    		 int score = e.getValue();
    		 plScore[i++] = new playerScore(name, score);
    	 }
    	 Arrays.sort(plScore);

    	 StringBuilder endMsg = new StringBuilder("Tournament results:");
    	 endMsg.append("\n\n");

    	 for (int j = 0; j < plScore.length; j++) {
    		 	endMsg.append(plScore[j].name).append(" ").append(plScore[j].score);
    		 	System.out.println(plScore[j].name + " " +  plScore[j].score);
    		 	endMsg.append("\n");
	    	  }

    	 // The result dialog is centered on the main game window.
    	 JOptionPane.showMessageDialog(childForm, endMsg.toString());
    }
    

    
    public static void main(String[] args) 
    {
	// The setup window is created on the Swing event thread.
	SwingUtilities.invokeLater(new Runnable() 
	    {
	        public void run() 
		{
		new GameStart("Start").setVisible(true);
		}
	    });
    }
}
