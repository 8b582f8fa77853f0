package AI;

import RiskAction.RiskActionSkipPhase;

import java.util.ArrayList;

import risk.Game;
import risk.Player;

/** Pomocná třída, která brzdí expanzi fází. Pro daný stav specifikuje, kdy
   * přestat s expanzí grafu.  */
public class PhaseCounter {
    
    /** Index hráče, jehož fázi hledáme. */
    private int targetPlayerID;

    /** Kód fáze hráče, jehož fázi hledáme. */
    private int targetPhaseStateNum;

    /** Stav získaný přeskočením zadaného počtu fází. */
    private State st;

    /** Pokud v aktuální fázi hraje revoluční karta, nemá smysl skončit v prvních tazích.
      * Tato hodnota je minimální hloubka, od které lze expanzi ukončit. */
    private int minimalDepth = 1;
    
    /** Instance hlavní třídy AI. */
    private AI_2 ai;

    /** Konstruktor instance.
      * @param root Stav, ze kterého vyrážíme na cestu.
      * @param skipCount Kolik stavů chceme kráčet. */
    public PhaseCounter(State root, int skipCount, AI_2 _ai) {

        ai = _ai;

        RiskActionSkipPhase skip = new RiskActionSkipPhase();
        // Copied first so that skipping phases cannot change the root.
        st = root.copy();

        for (int i = 0; i < skipCount; i++) { // Jdi o skipCount stavů dál.
            st = st.applyAction(skip);
        }
                
        // The target is the player and phase reached after skipCount skips.
        this.targetPlayerID = st.getPlayerIndex();
        this.targetPhaseStateNum = st.stateNum();
    }

    /** Kontrola, zda daný stav odpovídá hledané fázi hledaného hráče.
     * @param s Stav, o kterém rozhodujeme.
     */
    public boolean matchOK(State s) {

        // A branch that has been cut off counts as a match, which stops its expansion.
        if (s.getCutOff() >= 0) {

            // Na této větvi jsme už nechtěli expandovat.
            return true;
        }

        int targetPlID = this.targetPlayerID;
        int targetPhaseID = this.targetPhaseStateNum;

        // If the target player is defeated, the target moves to the next player still in the game.
        if (s.players.get(this.targetPlayerID).isDefeated()) {

            // Pokud je hráč vyřazen, hledáme stav následujícího.
            int nextPlIndex = Game.nextPlayerIndex(this.targetPlayerID, s.players);
            targetPlID = nextPlIndex;

            // If that next player is the one in state s, there are no opponents left, so the
            // target becomes the move phase.
            if (nextPlIndex == s.playerIndex) {
                // Nemám protivníky, hledáme rovnou fázi přesunu.
                targetPhaseID = State.MOVE;
            }

        }

        // While cards must be played, expansion stops only at minimalDepth, whatever the phase or
        // player.
        if (s.stateNum() == State.REVOLUTION && !ai.getSuperRevolution() && ((RevolutionState) s).mustPlayCards()) {

            // Jsme v revoluční fázi a hráč musí hrát karty.
            // (Tato větev expanze pokračuje, dokud se nedosáhne minimální hloubky)
            return s.depth >= this.minimalDepth;
        }

        // Jsme ve správné fázi správného hráče.
        return ((s.stateNum() == targetPhaseID && s.playerIndex == targetPlID));
    }

    /** Výpis fáze, kterou pozorujeme.
     * @param players Seznam všech hráčů. */
    public void print(ArrayList<Player> players) {
        System.out.println("Player " + players.get(this.targetPlayerID).getName() + " PHASE: " + State.getStateName(this.st));
    }   
}
