/*
 * Holds the whole state of a Risk-style match. It reads continents, territories, neighbours and
 * task cards from text files, and builds a pixel-to-territory lookup from a hidden map image. It
 * also keeps the players, the card deck and discard pile, and an integer state that drives each
 * turn. Setup runs in order: constructor, addPlayer or addPlayers, playersAdded, dealTaskCards,
 * then getCapitalChoices and chooseCapitalBeg once per player. After that, nextTurn and nextPhase
 * step through reinforce, revolution, attack, move and end turn. applyAction turns an IRiskAction
 * into these calls and returns a log line. Each battle lives in an inner Attack or
 * RevolutionAttack, which rolls dice, removes losses and writes the next state back into the
 * enclosing Game.
 */
package risk;

import AI.AI_2;
import AI.BelvaFen.AngryBot;
import AI.BelvaFen.Lux;

import RiskAction.AddSoldiersPair;
import RiskAction.AttackInfo;
import RiskAction.IRiskAction;
import RiskAction.MoveActionInfo;
import RiskAction.RiskActionAddRev;
import RiskAction.RiskActionAddSoldiers;
import RiskAction.RiskActionBeginAttack;
import RiskAction.RiskActionBeginRev;
import RiskAction.RiskActionMove;
import RiskAction.RiskActionRollDice;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.Loader;
import support.Probabilities;

/*
 * states
 * 0 new game, players being added, territories unchecked
 * 1 new game, players added, territories checked, cards not distributed, each player gets 3 cards to choose from to conquer as capital
 * 2 reinforce phase
 * 3 revolution phase
 * 4 attack phase
 * 5 attack, dice rolled
 * 6 moving forces to conquered
 * 7 moving units between territories
 * 8 next phase
 * 10 game over*/

public class Game implements Serializable{    
    public static final int HUMAN_VS_HUMAN = 0;
    public static final int AI_VS_HUMAN = 1;
    public static final int HUMAN_VS_AI = 2;
    public static final int AI_VS_AI = 3;
    
    /**
     * Counts completed rounds. nextPlayer raises it when the turn wraps to a lower player index,
     * and the value is stored in the history with each entry.
     */
    private int round = 0;
    public boolean beginner = true;
    /**
     * applyAction sets this to true but does not clear it; only setActionApplyInProgress sets it
     * back.
     */
    private boolean actionApplyInProgress = false;
    public static final int SLEEP_TIME = 800;
    /**
     * Each territory id read in prepare is added here once and serves as that territory's card;
     * playersAdded shuffles it.
     */
    private LinkedList<Integer> deck; //targets for cards check continents for more information
    /**
     * Receives cards that players give up through removeCard, and is passed on to
     * territoryConquered and onPlayerEliminated.
     */
    private LinkedList<Integer> discarded;
    private ArrayList<Territory> territories;
    private ArrayList<Player> players;
    private ArrayList<Continent> continents;
    private ArrayList<Task> taskDeck;
    /**
     * Pool of territory indices still open for capital offers. resetTmpIndices fills it with 0 to
     * n-1, and getCapitalChoices removes each index it inspects.
     */
    private LinkedList<Integer> tmpIndices; //capital choices
    /**
     * Indexed [x][y] over the hidden map image; each cell holds the territory id whose colour that
     * pixel has, or -1.
     */
    private byte[][] mapTerriIndices;
    private String actualMap;
    private String borders;
    private String names;
    private GameHistory history;
    public static final int WHITE = Color.WHITE.getRGB();
    public static final int GRAY = Integer.valueOf("555555", 16);
    public static final int BLUE = Integer.valueOf("124f80", 16);
    public static final int TEAL = Integer.valueOf("008080", 16);
    public static final int PURPLE = Integer.valueOf("8A2BE2", 16);
    public static final int RED = Integer.valueOf("E3170D", 16);
    public static final int YELLOW = Integer.valueOf("FFFF00", 16);
    public static final int GREEN = Integer.valueOf("488214", 16);
    private Player winner;
    private Player playing;
    private int activePlayers;
    /**
     * Shared static owner for unclaimed land; the constructor gives every loaded territory to it.
     */
    public static Player NEUTRAL = new Player("NEUTRAL", 1, GRAY, -1);
    
    public static final int NEW_GAME = 0;
    public static final int CAPITAL_BEGINNING = 1;
    public static final int REINFORCE_PHASE = 2;
    public static final int REVOLUTION = 3;
    public static final int ATTACK = 4;
    public static final int ROLL_DICE = 5;
    public static final int MOVE_TO_CONQUERED = 6;
    public static final int MOVE_UNITS = 7;
    public static final int END_TURN = 8;
    public static final int GAME_OVER = 10;
    /**
     * Upper limits on dice per side, used by Attack.maxAttack and Attack.maxDefense.
     */
    public static final int MAX_DICE_ATK = 3;
    public static final int MAX_DICE_DEF = 2;
    public static final int MAX_CARDS = 5;
    private int state;
    private Attack attack = null;
    /**
     * Garrison that chooseCapitalBeg places on a newly chosen capital.
     */
    public static final int NUM_TROOPS_IN_CAPITAL = 7;
    /**
     * Set by the first successful move in the move phase and cleared by nextTurn, so only one move
     * is allowed per turn.
     */
    private boolean movedThisTurn = false;
    /**
     * One agent per player type, built in initializeAgents and looked up by getAgent.
     */
    private HashMap<Integer,Lux> agents;
    public static final int NO_DIALOG = -1;
    public static final int REVOLUTION_ATTACK_DIALOG = 0;
    public static final int ATTACK_DIALOG = 1;
    /**
     * Tells the UI which battle dialog to open; applyAction sets it for attacks and
     * resetDialogType clears it.
     */
    private int dialogType = NO_DIALOG;
    
    public Game(String init, String colorTerriPath, String hiddenMapPath,
            String actualMapPath, String armyCoordPath, String namesPath,
            String bordersPath)
        throws IOException{
        // The steps below must keep this order. prepare fills territories before loadCoords and
        // resetTmpIndices index or count them. initArray sets every cell to -1 before initColors
        // writes ids, so pixels with an unmapped colour keep -1.
        this.deck = new LinkedList<Integer>();
        this.discarded = new LinkedList<Integer>();
        this.territories = new ArrayList<Territory>();
        this.players = new ArrayList<Player>();
        this.continents = new ArrayList<Continent>();
        this.taskDeck = new ArrayList<Task>();
        this.tmpIndices = new LinkedList<Integer>();
        HashMap<Integer,Byte> colorMap = new HashMap<Integer,Byte>();
        this.prepare(init);
        this.loadColors(colorTerriPath, colorMap);
        this.loadCoords(armyCoordPath);
        BufferedImage hiddenMap = support.Loader.readImage(hiddenMapPath);
        // Width is the first dimension, so lookups are mapTerriIndices[x][y].
        this.mapTerriIndices = new byte[hiddenMap.getWidth()][hiddenMap.getHeight()];
        this.initArray(this.mapTerriIndices,hiddenMap.getWidth(),hiddenMap.getHeight());
        this.actualMap = actualMapPath;
        this.initColors(hiddenMap, colorMap);
        this.names = namesPath;
        this.borders = bordersPath;
        this.resetTmpIndices();
        this.state = NEW_GAME;
        // Every territory starts out neutral; getCapitalChoices relies on this when it tests
        // whether neighbours are free.
        for(Territory t: this.territories)
            t.setOwner(Game.NEUTRAL);
    }
    
    /**
     * Builds a fresh pool of all territory indices in order, for example 0,1,2,3 for four
     * territories.
     */
    private void resetTmpIndices(){
        this.tmpIndices = new LinkedList<Integer>();
        for (int i = 0; i < this.territories.size(); i++)
            this.tmpIndices.add(i);
    }
    public String getActualMapPath(){
        return this.actualMap;
    }
    
    public String getNamesPath(){
        return this.names;
    }
    
    public String getBordersPath(){
        return this.borders;
    }
    
    public boolean getMovedThisTurn(){
        return this.movedThisTurn;
    }
    
    /**
     * Takes the next action from whatever controls the current player and applies it inside that
     * controller. peekMoveByPlayerType is the variant that only asks the search AI.
     */
    public IRiskAction doMoveByPlayerType(AI_2 ai){
        int playerType = this.playing.getType();
        IRiskAction act;
        // AI_SEARCH_TREE uses the search AI. Any other type is served from agents, and
        // initializeAgents only fills PLAIN_AI, so other types get null from getAgent.
        if (playerType == Player.AI_SEARCH_TREE)
            act = ai.doMove(ai.getMaxDepth());
        else{
            act = this.getAgent(playerType).doMove();
        }
        return act;
    }
    
    public IRiskAction peekMoveByPlayerType(AI_2 ai){
        int playerType = this.playing.getType();
        IRiskAction act;
        // For AI_SEARCH_TREE this uses getMove instead of doMove. Agents use doMove in both methods.
        if (playerType == Player.AI_SEARCH_TREE)
            act = ai.getMove(ai.getMaxDepth());
        else{
            act = this.getAgent(playerType).doMove();
        }
        return act;
    }
    
    public boolean getBeginner(){
        return this.beginner;        
    }
    
    public void setBeginner(boolean b){
        this.beginner = b;
    }
    
    public String getTerriName(int index){
        return this.territories.get(index).getName();    
    }
    
    /**
     * Returns -2 for null, so "no player" can be stored as an int that no real index takes.
     */
    public static int getPlayerIndex(Player p){
        return p == null ? -2 : p.getIndex();
    }
    
    /**
     * Null-safe equality that also needs the same runtime class, so an Integer 1 and a Long 1
     * count as different.
     */
    public static boolean equal(Object one, Object two){
        if (one == null && two == null )
            return true;
        if (one == null || two == null )
            return false;
        if (one.getClass() != two.getClass())
            return false;
        return one.equals(two);
    }
    
    /**
     * Reads a serialized Probabilities table from a fixed path relative to the working directory.
     */
    public static Probabilities getProbabilityTable(){
        Probabilities probs = null;
        try {
            FileInputStream fileIn = new FileInputStream("./data/Probabilities");
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                probs = (Probabilities) in.readObject();
                // Closing the object stream also closes fileIn; the finally block then closes it a
                // second time, which FileInputStream allows.
                in.close();
            } finally {
                fileIn.close();
            }
        } catch (Exception ex) {
            // On any failure a new Probabilities(100) is built, saved and returned.
            Probabilities p = new Probabilities(100);
            p.saveTable();
            probs = p;
        }
        return probs;
    }
    
    /**
     * Works only while the state is NEW_GAME. Players already in the list by equals are not added
     * again.
     */
    public void addPlayer(Player p) {
        //if this method is called for the second time after
        //playersAdded() has been called
        if (this.state != NEW_GAME) 
            return;
        if (!this.players.contains(p))
            this.players.add(p);
    }
    
    public void addPlayers(ArrayList<Player> players) {
        //if this method is called for the second time after
        //playersAdded() has been called
        if (this.state != NEW_GAME) 
            return; 
        for (Player p : players) {
            addPlayer(p);
        }
    }
    
    /**
     * Fixes the random turn order and sets each player's index to its list position; from here on
     * getPlayer, nextPlayerIndex and the task lookups treat index and position as the same.
     */
    public void playersAdded() {
        //if this method is called for the second time after game has started
        if (this.state != NEW_GAME) 
            return; 
        Collections.shuffle(this.players);
        for (int i = 0; i < this.players.size(); i++) { //set the index of every player
            this.players.get(i).setIndex(i);
        }
        this.playing = this.players.get(0);
        // The per-player elimination tasks are appended before the task deck is shuffled, so they
        // can be dealt like any other task.
        this.createPlayerTasks();
        Collections.shuffle(this.deck);
        this.activePlayers = this.players.size();
        this.initializeAgents();
        Collections.shuffle(this.taskDeck);
        // The history is built last, from the shuffled and indexed list.
        this.history = new GameHistory(this.players);
    }
    
    /**
     * Builds agents only for the player types handled in the switch; any other type has no entry.
     */
    private void initializeAgents(){
        this.agents = new HashMap<Integer,Lux>();
        for (Player pl: this.players){
            int type = pl.getType();
            switch (type){
                case Player.PLAIN_AI:
                    // One AngryBot is shared by all players of type PLAIN_AI.
                    if (!agents.containsKey(type))
                        this.agents.put(type,new AngryBot(this));                
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Returns null for a type with no agent.
     */
    public Lux getAgent(int type){
        return this.agents.get(type);
    }
    
    public ArrayList<Territory> getTerritories(){
        return this.territories;
    }
    
    public Territory getTerritory(int terriID){
        return this.territories.get(terriID);
    }
    
    public ArrayList<Continent> getContinents(){
        return this.continents;
    }
    
    public Player getPlaying(){
        return this.playing;
    }
    
    public ArrayList<Player> getPlayers(){
        return this.players;
    }
    
    public Player getPlayer(int id){
        return this.players.get(id);
    }
    
    public LinkedList<Integer> getIndices(){
        return this.tmpIndices;
    }
    
    public byte[][] getMapTerriIndices(){
        return this.mapTerriIndices;
    }
    
    public int getState(){
        return this.state;
    }
    
    public void setState(int s){
        this.state = s;
    }
    
    public LinkedList<Integer> getDiscarded(){
        return this.discarded;
    }
    
    /**
     * Parses the init file section by section; each section runs from a tag line to its closing
     * tag, and lines outside sections are skipped. Continent lines are name;id;bonus. Territory
     * lines are id;name;troops. Neighbour lines are id:n1;n2;... and task lines have seven ';'
     * fields. The tag checks run in sequence on the same line. After a section ends, line holds
     * its closing tag, so the later checks fail and the outer loop reads on.
     */
    private int prepare(String file)
        throws IOException, NumberFormatException{
        BufferedReader br = support.Loader.getReader(file);
        String line = br.readLine();
        while (line != null){
            if(line.equals("<Continent>")){
                line = br.readLine();
                while( ! line.equals("</Continent>")){
                    String[] s = line.split(";");
                    int id = Integer.valueOf(s[1]);
                    int bonus = Integer.valueOf(s[2]);
                    Continent cont = new Continent(id, s[0], bonus);
                    this.continents.add(cont);
                    line = br.readLine();
                }
            }
            if(line.equals("<Territory>")){
                line = br.readLine();
                int continent = 0;
                while( ! line.equals("</Territory>")){
                    // Only one character is captured after "Continent=", so "Continent=3" sets
                    // continent 3 for every following territory line until the next such header.
                    // The line right after a header is then parsed as a territory.
                    Pattern pat = Pattern.compile("Continent=(.).*");
                    Matcher mat = pat.matcher(line);
                    if (mat.matches()){
                        continent = Integer.valueOf(mat.group(1));
                        line = br.readLine();
                    }                    
                    String[] s = line.split(";");                        
                    // Territory lines list id first and name second, the reverse of continent
                    // lines.
                    int id = Integer.valueOf(s[0]);
                    // The troop field passes through Loader.Soldiers. The result goes into the
                    // constructor and is also stored as the bonus that revolution cards use later.
                    int troops = support.Loader.Soldiers(s[2]);
                    Territory t = new Territory(id, s[1], troops);
                    t.setBonus(troops);
                    this.territories.add(t);
                    this.deck.add(id);
                    // The continent is fetched by list position, so the header digit refers to a
                    // continent's place in the Continent section.
                    Continent c = this.continents.get(continent);
                    t.setContinent(continent);
                    c.addTerritory(t);
                    line = br.readLine();
                }
            }
            if(line.equals("<Neighbours>")){
                line = br.readLine();
                while( ! line.equals("</Neighbours>")){
                    // For example "5:4;6;9" adds neighbours 4, 6 and 9 to territory 5. Only that
                    // one direction is added here.
                    String[] s = line.split(":");
                    int id = Integer.valueOf(s[0]);
                    Territory terri = this.territories.get(id);
                    String[] neigh = s[1].split(";");
                    for (String str : neigh){
                        int idNeigh = Integer.valueOf(str);
                        terri.addNeighbour(idNeigh);                       
                    }
                    line = br.readLine();
                }
            }
            if(line.equals("<Task>")){
                line = br.readLine();
                while( ! line.equals("</Task>")){
                    String[] s = line.split(";");
                    // The first four fields may be empty and then stay null. For example
                    // "1;2;;;0;18;text" gives c1=1, c2=2, c3 and p null, army 0 and terri 18.
                    Integer c1 = null;
                    Integer c2 = null;
                    Integer c3 = null;
                    Integer p = null;
                    if(!s[0].isEmpty())
                        c1 = Integer.valueOf(s[0]);
                    if(!s[1].isEmpty())
                        c2 = Integer.valueOf(s[1]);
                    if(!s[2].isEmpty())
                        c3 = Integer.valueOf(s[2]);
                    if(!s[3].isEmpty())
                        p = Integer.valueOf(s[3]);
                    int army = Integer.valueOf(s[4]);
                    int terri = Integer.valueOf(s[5]);
                    String text = s[6];
                    Task task = new Task(c1,c2,c3,p,army,terri,text);                    
                    task.setName(this.continents,this.players);
                    this.taskDeck.add(task);
                    line = br.readLine();
                }
            }
            line = br.readLine();
        }
        br.close();
        return 0;      
    }
    
    /**
     * Each line is id;colour with the colour as a decimal int. The map is keyed by colour, so a
     * later line with the same colour replaces the earlier id.
     */
    private void loadColors(String path, HashMap<Integer,Byte> colorMap)
        throws IOException, NumberFormatException{
        BufferedReader br = support.Loader.getReader(path);
        String line = br.readLine();
        while (line != null){
            String[] s = line.split(";");
            int id = Integer.valueOf(s[0]);
            int color = Integer.valueOf(s[1]);
            colorMap.put(color,(byte) id);
            line = br.readLine();
        }
        br.close();
        
    }

    /**
     * Compares only the red, green and blue bytes, so 0xFF124F80 and 0x00124F80 count as
     * equivalent.
     */
    public boolean equivalentColors(int col1, int col2){
        int[] colArray1 = IntToRGB(col1);
        int[] colArray2 = IntToRGB(col2);
        for (int i = 0; i < colArray1.length; i++){
            if (colArray1[i] != colArray2[i])
                return false;
        }
        return true;
    }
    
    /**
     * Packs three bytes into one int, for example r=0x12, g=0x4F, b=0x80 gives 0x124F80. The
     * result has no alpha byte.
     */
    public int RGBtoInt(int r, int g, int b)
    {
        int rgb = r;
        rgb = (rgb << 8) + g;
        rgb = (rgb << 8) + b;
        return rgb;
    }

    /**
     * Splits an int into red, green and blue, ignoring the top byte; 0x124F80 gives {0x12, 0x4F,
     * 0x80}.
     */
    public static int[] IntToRGB(int color)
    {
        int[] rgb = new int[3];
        rgb[0] =(color & 0x00ff0000) >> 16;
        rgb[1] = (color & 0x0000ff00) >> 8;
        rgb[2] = color & 0x000000ff;
        return rgb;
    }
    
    /**
     * True only when red, green and blue are all zero, whatever the alpha byte holds.
     */
    public boolean isBlack(int color)
    {
        int[] array = IntToRGB(color);
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] > 0)
                return false;
        }
        return true;
    }
    
    /**
     * Grabs the whole image into one row-major int array, so element i is pixel (i % width, i /
     * width). For example, with width 800, i=1605 is x=5, y=2. Each pixel value is looked up in
     * colorMap by exact int equality, not by equivalentColors.
     */
    private int initColors(BufferedImage hiddenMap,
        HashMap<Integer,Byte> colorMap){
        try
        {
            PixelGrabber grabber = new PixelGrabber(hiddenMap, 0, 0, -1, -1, false);
            if (grabber.grabPixels())
            {
                int width = grabber.getWidth();
                int[] data = (int[]) grabber.getPixels();
                for (int i = 0; i < data.length; i++)
                {
                    int x = i % width;
                    int y = i / width;
                    byte id = getIDFromColorMap(data[i],colorMap);
                    // A pixel whose colour has no entry keeps the -1 set by initArray.
                    if (id != -1)
                        this.mapTerriIndices[x][y] = id;
                }
            }
        }
        catch (InterruptedException e1)
        {
            // On interruption the method prints a message and returns; cells not yet written keep
            // -1.
            System.out.print("ERROR init colors");
        }
        return 0;
    }
    
    /**
     * Marks every cell as "no territory" (-1) before initColors writes ids into it.
     */
    private void initArray(byte[][] array, int w, int h){
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++){
                try{
                    array[x][y] = -1;
                }
                catch (IndexOutOfBoundsException e ){
                    continue;
                }
            }
    }
    
    /**
     * Each line is id;x;y, giving the screen point where that territory's army count is drawn. The
     * id must already exist from prepare.
     */
    private void loadCoords(String path) throws IOException{
        BufferedReader br = support.Loader.getReader(path);
        String line = br.readLine();
        while (line != null){
            String[] s = line.split(";");
            int id = Integer.valueOf(s[0]);
            int x = Integer.valueOf(s[1]);
            int y = Integer.valueOf(s[2]);
            this.territories.get(id).setCoord(new Point(x,y)); 
            line = br.readLine();
        }
        br.close();
    }
    
    /**
     * Returns -1 for a colour with no territory.
     */
    private byte getIDFromColorMap(int color, HashMap<Integer,Byte> colorMap){
        Byte id = colorMap.get(color);
        return id == null ? (byte) -1 : (byte) id;
    }
    
    /**
     * Debug dump of continents with their territories and bonuses, then of each territory's
     * neighbours. It reads playing, so it needs playersAdded to have run.
     */
    public void printTerritories(){
        String space = "   ";
        for (Continent c: this.continents){
            System.out.println(c.getName() + " " + c.getBonus());
            for (Integer terriIndex: c.getTerritoryIndices()){                
                         Territory t = this.territories.get(terriIndex);
                         System.out.println(space + t.getName() + " " + t.getBonus(this.playing.getIndex()));
            }
        }
        System.out.println("\n\n");
        for (Territory t: this.territories){
            System.out.println(t.getName());
            for (Integer neightIndex: t.getNeighbours()){
                Territory neighbour = this.territories.get(neightIndex);
                System.out.println(space + neighbour.getName());
            }
        }
    }
    
    public ArrayList<Task> getTaskDeck(){
        return this.taskDeck;
    }
    
    /**
     * Adds one task per player whose primary goal is to eliminate that player. The secondary goal
     * is 24 territories, which dealTaskCards switches to when the primary cannot be met.
     */
    private void createPlayerTasks(){
        String caption = "Eliminate player ";
        String caption2 = ". If it is you or the player has already been eliminated, your task is to take 24 territories.";
        for(Player p : this.players){
            Task t = new Task(null,null,null,p.getIndex(),0,0,caption + p.getName() + caption2);
            t.Secondary(null,null,null,null,0,24,caption);
            this.taskDeck.add(t);
            t.setName(this.continents,this.players);
        }
    }
    
    /**
     * Player i receives task i of the already shuffled deck. A task the player cannot complete,
     * such as one naming that player, is switched to its secondary goal. The state then moves to
     * capital selection.
     */
    public void dealTaskCards(){
            if (this.state != NEW_GAME) //if this method is called for the second time after game has started
                return;
            for (int i = 0; i < this.players.size(); i++){
                Player p = this.players.get(i);
                Task task = this.taskDeck.get(i);
                if (!p.canCompleteTask(this.players, task)){
                    task.setSecondaryTask();
                }
            }
            this.state = CAPITAL_BEGINNING;
    }
    
    /**
     * The history entry goes to the player whose turn just ended. The round grows when the order
     * wraps, for example from index 2 back to 0 with three players.
     */
    private void nextPlayer(){
        int formerIndex = this.playing.getIndex();
        this.playing = this.players.get(Game.nextPlayerIndex(this.playing.getIndex(), this.players));
        this.history.addItem(formerIndex, this.round);
        if (this.playing.getIndex() < formerIndex)
            this.round++;        
    }
    
    public int getRound(){
        return this.round;
    }
    
    /**
     * Steps forward with wrap-around and skips defeated players, taking at most players.size()
     * steps. For example, with players 0, 1, 2, 1 defeated and a start at 0, it returns 2. If
     * everyone is defeated, the walk ends back on the start index.
     */
    public static int nextPlayerIndex(int playerIndex, ArrayList<Player> players){
        int i = 0;
        Player pl = null;
        do{
            playerIndex++;
            if (playerIndex >= players.size())
                playerIndex = 0;
            pl = players.get(playerIndex);
            i++;
        } while (pl.isDefeated() && i < players.size()); //skip defeated players, at most one full round
        return pl.getIndex();
    }
    
    /**
     * Returns 1 when the game is over, 2 when the player holds too many cards, and 0 otherwise.
     * Cards are moved only in the 0 case.
     */
    private int endTurn(){
        if ((this.activePlayers == 1)||(this.playing.checkTaskCompleted(this.territories, this.taskDeck))){
            this.state = GAME_OVER;
            return 1;
        }
        else if(!this.playing.NumberOfCardsOK()) //in attack phase, player has more than 5 revolution cards
            return 2; //not ok
        this.playing.moveCards();
        return 0;
    }
    
    /**
     * Returns endTurn's code without changing turns when it is non-zero. Otherwise it advances to
     * the next player, opens the reinforce phase and grants that player's income.
     */
    public int nextTurn() {
        int res = endTurn();
        if (res > 0) // end turn returns 0 if no errors
            return res;
        this.playing.resetUnusedSoldiers();
        this.nextPlayer();
        this.state = REINFORCE_PHASE;
        this.playing.addArmy(this.playing.getArmyIncome(this.continents));   
        this.movedThisTurn = false;
        return 0;
    }
    
    /**
     * Offers up to three capitals whose neighbours are all neutral. Returns null if this player
     * already received an offer. Each inspected index leaves the shared pool, accepted or not, so
     * later players never see it again. The list may hold fewer than three, or none, when the pool
     * runs out.
     */
    public LinkedList<Territory> getCapitalChoices(){
        LinkedList<Territory> choices = new LinkedList<Territory>();
        if (this.playing.getChoicesCapitol())
            return null;
        final int NUM_CARDS = 3;
        Collections.shuffle(this.tmpIndices);
        int territoryChoices = 0;
        Iterator<Integer> it = this.tmpIndices.iterator();
        while ((territoryChoices < NUM_CARDS) && (it.hasNext())){
            boolean choiceOK = true;
            int index = it.next();
            Territory terri = this.territories.get(index);
            for (Integer neighbourID: terri.getNeighbours()){
                Territory neighbour = this.territories.get(neighbourID);
                if (!neighbour.getOwner().isNeutral()){
                    choiceOK = false;
                }
            }
            if (choiceOK){
                choices.add(terri);
                territoryChoices++;
            }
            it.remove();
        }
        this.playing.setChoicesCapitol();
        return choices;
    }
    
    /**
     * Accepts only a territory that is in the list the player was offered. The player takes it if
     * it has no owner, draws its card from the deck, makes it the capital with a garrison of
     * seven, and passes the turn.
     */
    public boolean chooseCapitalBeg(Territory newCap, LinkedList<Territory> choices){
        if ((this.state != CAPITAL_BEGINNING) && (this.playing.getCapital() != null))
            return false;
        if (! choices.contains(newCap)) //user classes can not change the territories in the choice list
            return false;
        if (! newCap.hasOwner())
            this.playing.territoryGained(newCap, this.territories, this.continents);
        this.playing.drawCard(newCap.getCard(), this.deck);
        this.playing.setCapital(newCap);
        newCap.setArmy(NUM_TROOPS_IN_CAPITAL);
        this.nextPlayer();
        // Returning to list position 0 means every player has chosen, so the first player's
        // reinforce phase starts with their income.
        if (this.players.indexOf(this.playing) == 0){ //back to first player in order
            this.state = REINFORCE_PHASE;
            this.playing.addArmy(this.playing.getArmyIncome(this.continents));
        }
        return true;
    }
    
    /**
     * Places at most the current player's unused soldiers; asking for 5 with 3 left places 3 and
     * returns "3". It returns "" and places nothing if the target belongs to someone else, and
     * applyAction takes that as failure. Once nothing is left, the phase ends in REVOLUTION, or
     * GAME_OVER if checkWinner found a win.
     */
    public String distributeSoldiers(int count, Territory target){
        String out = "";
        int max = this.playing.getUnusedSoldiers();
        if (max < count)
            count = max;
        if (target.getOwner() != this.playing)
            return out;
        target.addArmy(count);
        this.playing.subArmy(count);
        boolean won = this.checkWinner();
        if (this.playing.getUnusedSoldiers() == 0){ //end reinforce phase
            if (won)//check if player has completed task
                this.state = GAME_OVER;
            else
                this.state = REVOLUTION;
        }
        return  Integer.toString(count);
    }
    
    public String distributeSoldiers(Territory target){
        return this.distributeSoldiers(1,target);
    }
    
    //returns 0 if the card can't be played, 1 if a territory is reinforced or taken, 2 if a revolution attack starts
    public int revolution(Integer c){
        // The card value is a territory index. removeCard must find it in the player's hand and
        // moves it to discarded. Depending on the owner, the territory's bonus for this player
        // reinforces it, claims it while empty, or becomes the attacking force of a revolution
        // attack.
        if (this.state != REVOLUTION)
            return 0;
        if (!this.playing.removeCard(c,this.discarded)) //if false - card is not in list
            return 0;
        Territory terri = this.territories.get(c);
        if (terri.getOwner() == this.playing){
            int add = terri.getBonus(this.playing.getIndex());            
            checkWinner();
            terri.addArmy(add);
            return 1;
        }
        if (terri.isEmpty()){
            terri.addArmy(terri.getBonus(this.playing.getIndex()));            
            this.playing.territoryGained(terri, this.territories, this.continents);
            return 1;
        }
        else{ // territory occupied by another player        
            this.newRevAttack(terri, terri.getBonus(this.playing.getIndex()));
            return 2;
        }
    }
    
    /**
     * Each die is uniform from 1 to 6 and uses a new Random. Zero dice gives an empty array.
     */
    public static Integer[] rollDices(int dice){
        Integer[] outcome = new Integer[dice];
        Random r = new Random();
        for (int i = 0; i < dice; i++){
            outcome[i] = r.nextInt(6) + 1;
        }
        return outcome;
    }
    
    /**
     * Checks only that the state is ATTACK. The two ids go straight into a new Attack, and the
     * state moves to dice rolling.
     */
    public boolean newAttack(int atkID, int defID){
        if (this.state != ATTACK)
            return false;
        else{
            this.attack = new Attack(this.playing,this.getTerritory(atkID),this.getTerritory(defID));
            this.state = ROLL_DICE;
            return true;
        }
    }    
    
    /**
     * A revolution attack has no origin territory; its attacking units are the card bonus passed
     * in.
     */
    private boolean newRevAttack(Territory territory, int soldiers){
        if (this.state != REVOLUTION)
            return false;
        this.attack = new RevolutionAttack(this.playing,territory,soldiers);
        this.state = ROLL_DICE;
        return true;
    }    
    
    /**
     * Drops the battle and jumps straight to the move phase.
     */
    public void endAttack(){
        this.attack = null;
        this.state = MOVE_UNITS;
    }
    
    /**
     * The getters from here to getOriginID return false, 0 or null when no battle is running.
     */
    public boolean evalBattle(){
        return (this.attack == null) ? false : this.attack.evalAttack();
    }
    
    public int maxAttack(){
        return (this.attack == null) ? 0 : this.attack.maxAttack();
    }
    
    public int maxDefend(){
        return (this.attack == null) ? 0 : this.attack.maxDefense();
    }
    
    public Integer[] getAtkRolled(){
        return (this.attack == null) ? null : this.attack.getAtkRolled();
    }
    
    public Integer[] getDefRolled(){
        return (this.attack == null) ? null : this.attack.getDefRolled();
    }    
    
    public Integer getTargetID(){
        return (this.attack == null) ? null : this.attack.getTargetID();        
    }
    
    public Integer getOriginID(){
        return (this.attack == null) ? null : this.attack.getOrigID();        
    }
    
    /**
     * hasAttackEnded and getUnits read attack directly, so callers may use them only while a
     * battle exists.
     */
    public boolean hasAttackEnded(){
        return this.attack.ended;
    }
    
    public int getUnits(){
        return this.attack.getAttackUnits();
    }
    
    /**
     * On a win, the current player is stored as winner, the state becomes GAME_OVER, and every
     * player's history row is written with the current round.
     */
    public boolean checkWinner(){
        boolean playingWon = false;
        if (
                (this.activePlayers == 1) /* one player won the game */
                || (this.playing.checkTaskCompleted(this.territories,this.taskDeck))
           ){
            playingWon = true;
            this.setWinner(this.playing);
            this.state = GAME_OVER;
            for (int i = 0; i < this.players.size(); i++){
                this.history.addItem(i, this.round);                
            }
        }
        return playingWon;
    }
    
    /**
     * Moves as many soldiers as dice were used in the last attacking roll. For example, an origin
     * of 6 that rolled 3 dice and lost none moves 3 and keeps 3. It returns -1 outside
     * MOVE_TO_CONQUERED or if the move is refused. In either case the state goes back to ATTACK
     * unless the game is over.
     */
    public int moveToConquered(Territory attacker, Territory defender){
        if (this.state != MOVE_TO_CONQUERED)
            return -1;                
        int soldiers = this.attack.getNumOfLast();
        boolean res = this.moveSoldiers(attacker, defender, soldiers);
        if (this.state != GAME_OVER)
            this.state = ATTACK;
        if (res)
            return soldiers;
        return -1;
    }
    
    /**
     * Both ends must be neighbours owned by the current player, and at least one soldier must stay
     * behind, since n must be below the origin's army. A win check follows each move.
     */
    private boolean moveSoldiers(Territory origin, Territory target, int n){
        if (origin.hasNeighbour(target.getID()) &&
                (origin.getOwner() == this.playing) && 
                (target.getOwner() == this.playing) && 
                (n < origin.getArmy())){
            origin.addArmy(-n);
            target.addArmy(n);
            this.checkWinner();
            return true;
        }
        return false;
    }
    
    public boolean moveSoldiersInMovePhase(Territory origin, Territory target, int n){
        //in this version max of one army can be moved per turn
        if ((this.state == MOVE_UNITS) && !(this.movedThisTurn)){
            // The flag is set only on success, so a refused move can be tried again in the same
            // phase.
            boolean res = this.moveSoldiers(origin, target, n);
            if (res){
                this.movedThisTurn = true;
            }
            return res;
        }
        return false;
    }
    
    
    /**
     * Keeps one soldier at home, so an army of 5 allows 4.
     */
    public int getMaxSoldiersToMove(Territory origin){ 
        return origin.getArmy() - 1;
    }
    
    public static int maxEnemiesOrNeutrals(LinkedList<Integer> ownedTerritories,
        ArrayList<Territory> allTerritories){
        /*given a collection of territories, it returns the territory id with
        many enemy plus neutral neighbours*/
        int enemies = 0;
        int combined = 0;
        Territory best = null;
        // Index 0 of each result is compared first and index 1 breaks ties. Both comparisons are
        // strict, so the earliest territory wins full ties. For example, [2,3] then [2,5] picks
        // the second. The result is -1 for an empty list or when no territory scores above zero.
        for (Integer terriIndex: ownedTerritories){
            Territory currentTerritory = allTerritories.get(terriIndex);
            int[] enemyNeutralData = currentTerritory.
                getEnemyNeighboursPlusNeutral(allTerritories);
            int newEnemies = enemyNeutralData[0];
            int newCombined = enemyNeutralData[1];
            if (newEnemies > enemies){
                best = currentTerritory;
                enemies = newEnemies;
                combined = newCombined;
            }
            else if ((newEnemies == enemies) && (newCombined > combined)){
                best = currentTerritory;
                combined = newCombined;
            }           
        }
        return (best == null) ? -1 : best.getID();
    }
    
    /**
     * Advances one phase and returns the new state. Any other state, such as ROLL_DICE, is
     * returned unchanged.
     */
    public int nextPhase(){
        if (this.state == REINFORCE_PHASE)
            this.state = REVOLUTION;
        else if (this.state == REVOLUTION)
            this.state = ATTACK;
        else if (this.state == ATTACK)
            this.state = MOVE_UNITS; //next phase when moving troops
        else if (this.state == MOVE_UNITS)
            this.state = END_TURN;
        return this.state;
    }
    
    public int getActivePlayers(){
        return this.activePlayers;
    }
    
    public GameHistory getHistory(){
        return this.history;
    }
    
    /**
     * The string builders below produce the log lines that applyAction returns.
     */
    public String revAddString(String plName, String terriName){
        return plName + " plays " +
            terriName + " revolution card and reinforces his/her garrison";
    }
    
    public String discardCardString(String plName,String cardName){
        return plName + " discards " + cardName + " revolution card";
    }
    
    public String revAtkString(String plName, String terriName){
        return plName + " attacks " +
            terriName + " by a revolution card";
    }
    
    public String moveString(String plName, int count, String orig, String dest){
        return plName + " moved " + count + " units from " + orig +
            " to " + dest;
    }
    
    public String skipString(String plName){
        return plName + " skips phase ";
    }
    
    /**
     * Called after a player is eliminated. Each remaining player other than the current one has
     * the task at their own index checked, and it switches to the secondary goal if it cannot be
     * met any more. This works because dealTaskCards gave task i to player i.
     */
    public void decPlsAndCheckTasks(){
        this.activePlayers--;
        for (Player p: this.players){
            Task task = this.taskDeck.get(p.getIndex());
            if ((p != this.playing) && (!p.isDefeated()) && (!p.canCompleteTask(
                this.players, task)))
                task.setSecondaryTask();
        }

    }
    
    /**
     * Lets callers tell a revolution battle from a normal one by comparing with getRevAtkClass.
     */
    public Class getAttackClass(){
        if (this.attack == null)
            return null;
        return this.attack.getClass();
    }
    
    public Class getRevAtkClass(){
        return RevolutionAttack.class;
    }
    
    public String applyAction(IRiskAction action){        
        this.actionApplyInProgress = true;
        // "ERROR" stays only if no case replaced it; the check at the end then prints the action
        // and throws.
        String out = "ERROR";
        int i,card,res;
        switch (action.getType()){
            case IRiskAction.ADD_REVOLUTION: //revolution card reinforcing own territory
                // Reinforcing an own or empty territory must make revolution return 1; any other
                // result throws.
                RiskActionAddRev addRevAction = (RiskActionAddRev) action;
                card = addRevAction.getTerriIndex();
                res = this.revolution(card);
                out = this.revAddString(this.playing.getName(), this.getTerriName(card));                               
                if (res != 1)
                    throw new Error("Revolution does not match");
                break;
            case IRiskAction.BEGIN_REVOLUTION: //revolution card attacking another player's territory
                RiskActionBeginRev begRevAction = (RiskActionBeginRev) action;
                card = begRevAction.getTerriIndex();
                // Starting a revolution attack must make revolution return 2, which leaves a
                // RevolutionAttack waiting for dice.
                res = this.revolution(card);
                out = this.revAtkString(this.playing.getName(),this.getTerriName(card));
                this.dialogType = REVOLUTION_ATTACK_DIALOG;
                if (res != 2)
                    throw new Error("Revolution does not match");
                break;
            case IRiskAction.ADD_SOLDIERS: //reinforcements
                out = this.playing.getName() + " added ";
                RiskActionAddSoldiers addAction = (RiskActionAddSoldiers) action;
                AddSoldiersPair[] addInfo = addAction.getAddedSoldiers();
                // Despite its name this is the last index; every pair before it gets a trailing
                // comma.
                int paenultimate = addInfo.length - 1;
                // For example, pairs (4,2) and (7,1) yield "P added 2 to A, 1 to B", with the
                // territories' real names.
                for (i = 0; i < addInfo.length; i++){
                    boolean comma = (i < paenultimate);
                    int terriIndex = addInfo[i].territoryID;
                    int units = addInfo[i].solCount;
                    // A territory id of -1 ends the list early.
                    if (terriIndex == -1)
                        break;
                    Territory tt = this.territories.get(terriIndex);
                    String unitsStr = this.distributeSoldiers(units, tt);
                    // An empty result means the target was not the player's own; the message is
                    // cleared and the loop stops.
                    if (unitsStr.equals("")){
                        out = "";
                        break;
                    }
                    out += unitsStr + " to " + tt.getName();
                    if (comma)
                        out += ", ";
                }
                break;
            case IRiskAction.BEGIN_ATTACK: //begin attack
                RiskActionBeginAttack begAtkAction = (RiskActionBeginAttack) action;
                AttackInfo atkInfo = begAtkAction.getAtkInfo();
                int attackerI = atkInfo.attackerIndex;
                int defenderI = atkInfo.defenderIndex;
                // The result of newAttack is not checked; out is set to "" so the ERROR check does
                // not trigger.
                this.newAttack(attackerI, defenderI);
                this.dialogType = ATTACK_DIALOG;
                out = "";
                break;
            case IRiskAction.ROLL: //roll dice
                RiskActionRollDice rollAction = (RiskActionRollDice) action;
                int atkDice = rollAction.attackerDice;
                int defDice = rollAction.defenderDice;
                // Only a roll that both sides made anew is evaluated; a refused one changes nothing.
                out = "";
                // The && stops the defender from rolling when the attacker's roll is refused.
                // defenseRoll also sets the current player back to the attacker before evalAttack
                // runs.
                if (this.attack.attackRoll(atkDice) && this.attack.defenseRoll(defDice)){
                    this.attack.evalAttack();
                    out = this.attack.getEvalString();
                }
                break;
            case IRiskAction.RETREAT: //retreat
                // Ends a normal or revolution battle and returns its message.
                out = this.attack.retreat();
                break; 
            case IRiskAction.SKIP_PHASE: //skip phase
                out = this.skipString(this.playing.getName());
                this.nextPhase();
                break;
            case IRiskAction.MOVE: //move units
                RiskActionMove moveAction = (RiskActionMove) action;
                MoveActionInfo moveInfo = moveAction.getMoveInfo();
                int from = moveInfo.origin;
                int to = moveInfo.destination;
                int count = moveInfo.armyCount;
                Territory atk = this.territories.get(from);
                Territory def = this.territories.get(to);
                // A successful move in the move phase also moves the state on, from MOVE_UNITS to
                // END_TURN.
                if (this.moveSoldiersInMovePhase(atk, def, count)){
                    out = this.moveString(this.playing.getName(), count,
                        atk.getName(), def.getName());
                    this.nextPhase();
                }
                else
                    throw new Error("Move does not work");
                break;
        }
        // Reached when the action type matched no case.
        if (out.equals("ERROR")){
            action.print(this,true);
            throw new Error("ddddddddd " + this.playing.getName() 
                    + " " + state);
        }
        return out;
    }
    
    public void setActionApplyInProgress(boolean b){
        this.actionApplyInProgress = b;
    }
    
    public boolean getActionApplyInProgress(){
        return this.actionApplyInProgress;
    }
    
    public void setWinner(Player win){
        this.winner = win;
    }
    
    public Player getWinner(){
        return this.winner;
    }
    
    public int getDialogType(){
        return this.dialogType;
    }
    
    public void resetDialogType(){
        this.dialogType = NO_DIALOG;
    }
       
    /**
     * One battle between an origin and a target territory. It keeps the dice of the last exchange
     * and sets the enclosing game's state after each evaluation.
     */
    class Attack implements Serializable{
        /**
         * Set when the attacker can no longer continue, so the caller knows the battle is over
         * without a conquest.
         */
        protected boolean ended;
        /**
         * Dice count of the last attacking roll; moveToConquered moves this many soldiers.
         */
        private int numOfLastAttack;
        protected Player attacker;
        private Territory origin;
        protected Territory target;
        protected Integer[] atkRolled; //both refer to last attack/defence
        protected Integer[] defRolled;
        protected String evalString;
        
        
        public int getTargetID(){
            return this.target.getID();
        }
        
        public int getOrigID(){
            return this.origin.getID();
        }
        
        public Attack(Player atk, Territory orig, Territory targ){
            this.attacker = atk;
            this.origin = orig;
            this.target = targ;
            this.ended = false;
        }
        
        /**
         * Refuses when no battle is held, when the game is not waiting for dice, or when the count
         * exceeds maxAttack. On success it stores both the roll and its size.
         */
        public boolean attackRoll(int dice){
            if (Game.this.attack == null) 
                return false;
            if (Game.this.state != ROLL_DICE) //if the player is not about to roll dice
                return false;
            if (!this.atk(dice))
                return false;
            this.atkRolled = Game.rollDices(dice);
            this.numOfLastAttack = dice;
            return true;
        }
        
        /**
         * Accepts from one die up to maxDefense. For example, a target with one army may roll only
         * one die.
         */
        public boolean defenseRoll(int dice){
            //return false if there is no attack or the number of dice is not allowed
            if (Game.this.attack == null) 
                return false;
            int max = Game.this.attack.maxDefense();
            if((dice > max) || (dice < 1))
                return false;
            this.defRolled = Game.rollDices(dice);            
            Game.this.playing = this.attacker; //so eval attack can work
            return true;
        }
        
        protected String getEvalString(){
            return this.evalString;
        }

        private boolean atk(int soldiers){
            if (!this.canAttack())
                return false;
            int max = this.maxAttack();
            if (soldiers > max)
                return false;
            return true;
        }
        
        /**
         * The origin must keep one soldier at home, so at least two are needed to attack.
         */
        protected boolean canAttack(){
            if (this.origin.getArmy() > 1)
                return true;
            return false;
        }
        
        /**
         * Returns one less than the origin army, capped at three: an army of 3 gives 2 dice and an
         * army of 10 gives 3.
         */
        protected int maxAttack(){
            int max = 0;
            if (this.canAttack())
                max = Math.min(this.origin.getArmy() - 1,MAX_DICE_ATK);
            return max;
        }
        
        /**
         * The defender rolls as many dice as it has armies, capped at two.
         */
        private int maxDefense(){
            return Math.min(this.target.getArmy(),MAX_DICE_DEF);
        }        
        
        /**
         * Both rolls are sorted high to low and compared pairwise over the shorter length. For
         * example, attack 6,3,2 against defence 5,3 costs the defender one and the attacker one,
         * since the tie goes to the defender. Afterwards there are three outcomes: an empty target
         * changes owner and waits for troops to move in; an attacker unable to continue ends the
         * battle back in ATTACK; otherwise dice are rolled again.
         */
        protected boolean evalAttack(){ //returns if territory has been sacked
            if ((this.atkRolled == null) || (this.defRolled == null))
                return false;
            Arrays.sort(this.atkRolled, Collections.reverseOrder());
            Arrays.sort(this.defRolled, Collections.reverseOrder());
            int min = Math.min(this.atkRolled.length,this.defRolled.length);
            //in customary games of Risk, the defender repulses any assaults
            //when the dice ties, so ">" is needed rather than ">="
            for (int i = 0; i < min; i++) 
                if (this.atkRolled[i] > this.defRolled[i]){
                    this.target.addArmy(-1);
                    Player defender = this.target.getOwner();
                    if (!defender.isNeutral()){
                        // Only non-neutral owners record who last hurt them.
                        defender.setLastDealtDamageByIndex(this.attacker.getIndex());
                    }
                }
                else
                    this.origin.addArmy(-1);
            if (this.target.isEmpty()){
                Player defeated = target.getOwner();
                defeated.territoryLost(this.target,Game.this.continents);
                boolean isDefeated = this.attacker.territoryConquered(this.target, 
                    Game.this.deck, Game.this.discarded, Game.this.territories, 
                    Game.this.continents);
                // An eliminated defender lowers the active count and may void others' tasks.
                if (isDefeated) //if player eliminated
                    decPlsAndCheckTasks();
                Game.this.state = MOVE_TO_CONQUERED; //waiting for user input
                this.evalString = Game.this.playing.getName() + " conqurered " + this.target.getName();
                return true;
            }
            else if(!this.canAttack()){
                Game.this.state = ATTACK;
                this.ended = true;
                this.evalString = Game.this.playing.getName() + " depleted his/her units";
            }
            else{
                Game.this.state = ROLL_DICE;
                this.evalString = "";
            }                
            return false;
        }
        
        private Integer[] getAtkRolled(){
            return this.atkRolled;
        }
        
        private Integer[] getDefRolled(){
            return this.defRolled;
        }
        
        private boolean getEnded(){
            return this.ended;
        }
        
        private int getNumOfLast(){
            return this.numOfLastAttack;
        }
        
        protected int getAttackUnits(){
            return this.target.getArmy();
        }
        
        /**
         * Drops the battle and returns to the attack phase.
         */
        protected String retreat(){
            Game.this.attack = null;
            Game.this.state = ATTACK;
            return Game.this.playing.getName() + " retreated from battle";
        }
    }
    
    /**
     * A battle started by a revolution card. It has no origin territory, so its losses come out of
     * a unit count taken from the card bonus instead of an army.
     */
    class RevolutionAttack extends Attack implements Serializable{
        private int units;
        
        public RevolutionAttack(Player atk, Territory target, Integer _units){
            super(atk,null,target);
            this.units = _units;
        }
        
        /**
         * Can attack while any card units remain.
         */
        protected boolean canAttack(){
            if (this.units > 0)
                return true;
            return false;
        }
        
        /**
         * Uses up to three dice, limited by the remaining units.
         */
        protected int maxAttack(){
            return Math.min(this.units,MAX_DICE_ATK);
        }
        
        protected int getAttackUnits(){
            return this.units;
        }
        
        /**
         * Uses the same dice comparison as Attack, but attacker losses reduce units. The state
         * returns to REVOLUTION so more cards can be played. If the units run out and
         * checkPlayerEliminated reports the attacker out, the target's owner is told through
         * onPlayerEliminated, the active count drops and the turn moves to END_TURN.
         */
        protected boolean evalAttack(){
            if ((this.atkRolled == null) || (this.defRolled == null))
                return false;
            Arrays.sort(this.atkRolled, Collections.reverseOrder());
            Arrays.sort(this.defRolled, Collections.reverseOrder());
            int min = Math.min(this.atkRolled.length,this.defRolled.length);
            for (int i = 0; i < min; i++){
                if (this.atkRolled[i] > this.defRolled[i]){
                    this.target.addArmy(-1);
                    Player defender = this.target.getOwner();
                    if (!defender.isNeutral()){
                        defender.setLastDealtDamageByIndex(this.attacker.getIndex());
                    }
                }
                else
                    this.units--;
            }
            if (this.target.isEmpty()){
                Player defeated = target.getOwner();
                defeated.territoryLost(this.target,Game.this.continents);
                boolean isDefeated = this.attacker.territoryConquered(this.target, 
                    Game.this.deck, Game.this.discarded, Game.this.territories, 
                    Game.this.continents);
                if (isDefeated) //if player eliminated
                    decPlsAndCheckTasks();
                // The surviving units become the new garrison; for example, 4 units with 1 lost
                // leave 3.
                this.target.setArmy(this.units);
                Game.this.state = REVOLUTION;
                // A conquest may complete the current player's task, so the win is checked right
                // away.
                Game.this.checkWinner();
                this.evalString = Game.this.playing.getName() + " conquered " + this.target.getName();
                return true;
            }
            else if(!this.canAttack()){
                Game.this.state = REVOLUTION;
                this.evalString = Game.this.playing.getName() + " depleted his/her troops";
                this.ended = true;
                if (this.attacker.checkPlayerEliminated(this.attacker)){
                    this.target.getOwner().onPlayerEliminated(this.attacker, discarded);
                    Game.this.decPlsAndCheckTasks();
                    Game.this.state = END_TURN;
                }
            }
            else{
                Game.this.state = ROLL_DICE;
                this.evalString = "";
            }
            return false;
        } 
        
        /**
         * Stopping a revolution returns to the revolution phase rather than the attack phase.
         */
        protected String retreat(){
            Game.this.attack = null;
            Game.this.state = REVOLUTION;
            return "Revolution was stopped";
        }
    }
}
