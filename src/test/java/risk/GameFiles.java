package risk;

import java.io.IOException;

/**
 * Builds a Game from the shipped data files as gui/GameStart does.
 */
public class GameFiles {

    public static final int[] COLORS = { Game.BLUE, Game.YELLOW, Game.GREEN, Game.RED, Game.PURPLE };

    public static Game newGame(int... types) throws IOException {
        Game game = new Game("./data/init", "./data/colors", "./img/hidden.png", "./img/map.png",
                "./data/armyCoord", "./img/names.png", "./img/borders.png");
        for (int i = 0; i < types.length; i++) {
            game.addPlayer(new Player("P" + i, types[i], COLORS[i]));
        }
        game.playersAdded();
        game.dealTaskCards();
        return game;
    }

    /** Hands a territory with the given army to a player, as a conquest would. */
    public static Territory give(Game game, Player p, int id, int army) {
        Territory t = game.getTerritory(id);
        if (t.getOwner() != Game.NEUTRAL) {
            t.getOwner().territoryLost(t, game.getContinents());
        }
        p.territoryGained(t, game.getTerritories(), game.getContinents());
        t.setArmy(army);
        return t;
    }
}
