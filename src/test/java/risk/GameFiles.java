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
}
