/*
 * Saves and loads player setup, the beginner flag, scale and window position in the Preferences
 * node for this package. Each method opens that node itself, and the class holds no state. Player
 * i is stored under keys p<i>Name, p<i>Type and p<i>Col, together with a saved count.
 */
package risk;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Random;
import java.util.prefs.Preferences;

public class PlayersSettings {
    private final static String NUM_PLAYERS = "num_players";
    private final static String BEGINNER = "beginner";
    private final static String SCALE = "scale";
    private final static String XCOORD_WINDOW = "xcoord";
    private final static String YCOORD_WINDOW = "ycoord";
    /**
     * get passes NAMES[i] as the default for every slot, so it expects at most five saved players.
     */
    private final static String[] NAMES = new String[]{"Me", "Jane", "John", "Caren", "Gregory"};

    static public ArrayList<playerStruct> get() {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        // -1 means no count has ever been saved, so the defaults are used.
        int numPlayers = prefs.getInt(NUM_PLAYERS, -1);
        if (numPlayers == -1) {
            return getDefault();
        }

        ArrayList<playerStruct> players = new ArrayList<playerStruct>();
        for (int i = 0; i < numPlayers; i++) {
            String name = prefs.get("p" + i + "Name", NAMES[i]);
            int type = prefs.getInt("p" + i + "Type", Player.HUMAN);
            int colorIndex = prefs.getInt("p" + i + "Col", i);

            players.add(new playerStruct(name, type, colorIndex));
        }
        return players;
    }

    public static boolean getBeginner() {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        return prefs.getBoolean(BEGINNER, true);
    }

    /**
     * Saved coordinates win; otherwise the window is centred. For example, an 800x600 window on a
     * 1920x1080 screen lands at 560,240. The size always comes from d.
     */
    public static java.awt.Rectangle getBounds(java.awt.Dimension d) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        int x = prefs.getInt(XCOORD_WINDOW, (screen.width - d.width) / 2);
        int y = prefs.getInt(YCOORD_WINDOW, (screen.height - d.height) / 2);

        return new java.awt.Rectangle(x, y, d.width, d.height);
    }

    public static void setXCoord(final int x) {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        prefs.putInt(XCOORD_WINDOW, x);
    }

    public static void setYCoord(final int y) {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        prefs.putInt(YCOORD_WINDOW, y);
    }

    public static void setBeginner(final boolean b) {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        prefs.putBoolean(BEGINNER, b);

    }

    static public double getScale() {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        return prefs.getDouble(SCALE, 1.0);
    }

    static public void setScale(final double sc) {
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        prefs.putDouble(SCALE, sc);
    }

    /**
     * Writes the count and then each slot; stored slots above a smaller new count stay stored but
     * are never read.
     */
    static public void set(ArrayList<playerStruct> players) {
        final int SIZE = players.size();
        Preferences prefs = Preferences.userNodeForPackage(PlayersSettings.class);
        prefs.putInt(NUM_PLAYERS, players.size());
        for (int i = 0; i < SIZE; i++) {
            playerStruct pstruct = players.get(i);
            prefs.put("p" + i + "Name", pstruct.name);
            prefs.putInt("p" + i + "Type", pstruct.type);
            prefs.putInt("p" + i + "Col", pstruct.colIndex);
        }
    }

    /**
     * Slot 0 is a human with colour 0. Every other slot gets its own index as its colour and a
     * random choice of type 1 or 2.
     */
    static public ArrayList<playerStruct> getDefault() {
        ArrayList<playerStruct> defaultPlayers = new ArrayList<playerStruct>();

        Random rnd = new Random();

        //first human
        defaultPlayers.add(new playerStruct(NAMES[0], Player.HUMAN, 0));

        for (int i = 1; i < NAMES.length; i++) {
            int type = 1;
            if (rnd.nextBoolean()) {
                type = 2;
            }
            defaultPlayers.add(new playerStruct(NAMES[i], type, i));
        }

        return defaultPlayers;
    }
}
