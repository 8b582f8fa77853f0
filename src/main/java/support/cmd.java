package support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import risk.Game;
import risk.Player;
import risk.Territory;

/**
 *
 * Pro ucely testovani
 */
public class cmd {
    private Game game;

    public cmd(Game g){
        this.game = g;
    }

    /**
     * Reads semicolon-separated commands from standard input, such as "choose;Name", until a line
     * equals "end".
     */
    public void play() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";

        // Capital choices are cached for the current turn and cleared by "next" or by an accepted
        // choice, which passes play to the next player.
        LinkedList<Territory> choices = null;
        ArrayList<Territory> terri = game.getTerritories();

        while(!line.equals("end")){
            line = in.readLine();
            // The end of the input ends the console like "end".
            if (line == null) break;
            String[] s = line.split(";");
            if (s[0].equals("next")) {
                game.nextTurn();
                choices = null;

            } else if (s[0].equals("show")) {
                if (choices == null) {
                    choices = game.getCapitalChoices();
                }

                // A player who has drawn his choices before gets none again, so none are listed.
                if (choices != null) {
                    for (Territory t : choices) {
                        System.out.println(t.getName());
                    }
                }
                System.out.println();


            } else if (s[0].equals("choose")) {
                // Choosing is ignored until "show" has fetched the choices.
                if (choices == null) continue;
                String name = s.length > 1 ? s[1] : "";
                Territory territory = null;
                // There is no break, so the last territory with that name wins.
                for (Territory t : choices) {
                    if (t.getName().equals(name)) {
                        territory = t;
                    }
                }
                if (territory == null) {
                    System.out.println("NELZE");
                    continue;
                }
                boolean ok = game.chooseCapitalBeg(territory, choices);
                if (ok) {
                    System.out.println("OK");
                    choices = null;
                } else {
                    System.out.println("NOK");
                }
            } else if (s[0].equals("name")) {
                System.out.println("Name: " + game.getPlaying().getName());
            }else if(s[0].equals("printRest")){//vypise jmena nezabranych
                LinkedList<Integer> tmpInd = game.getIndices();
                ArrayList<Territory> territories = game.getTerritories();
                Collections.sort(tmpInd);
                for (Integer i : tmpInd) {
                    Territory current = territories.get(i);
                    System.out.println(current.getID()+" "+current.getName());
                }
            }else if(s[0].equals("cap")){//hlavni
                // The capital is an index into the territory list, -1 while none is chosen.
                int capital = game.getPlaying().getCapital();
                Territory ter = capital == -1 ? null : game.getTerritories().get(capital);
                if (ter == null) {
                    System.out.println("CHYBA");
                } else {
                    System.out.println("Capitol: " + ter.getName());
                }
            }else if(s[0].equals("owner")){//vlastnik
                // One line is printed for every territory with that name.
                for(Territory ter : terri){
                    if(s.length > 1 && ter.getName().equals(s[1])){
                        Player p = ter.getOwner();
                        if(p != null){
                            System.out.println(p.getName());
                        }else{
                            System.out.println("NONE");
                        }
                    }
                }
            }else if(s[0].equals("terri")){//vypise pocet zemí ve hre
                System.out.println(game.getTerritories().size());
            }
        }
    }

    /**
     * Spusti konzoli nad hrou z datovych souboru jako gui/GameStart, hraci jsou jmena z prikazove radky.
     */
    public static void main(String[] args) throws IOException {
        int[] colors = { Game.BLUE, Game.YELLOW, Game.GREEN, Game.RED, Game.PURPLE, Game.TEAL };
        Game game = new Game("./data/init", "./data/colors", "./img/hidden.png", "./img/map.png",
                "./data/armyCoord", "./img/names.png", "./img/borders.png");
        for (int i = 0; i < args.length; i++) {
            game.addPlayer(new Player(args[i], Player.HUMAN, colors[i]));
        }
        game.playersAdded();
        game.dealTaskCards();
        new cmd(game).play();
    }
}
