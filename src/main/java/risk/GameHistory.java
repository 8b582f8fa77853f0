/*
 * Records, for each round, every player's territory count at the first time that player is
 * reported in that round. Each row holds one slot per player, indexed by player ID, and getMax
 * gives the largest count over all rows.
 */
package risk;

import java.io.Serializable;
import java.util.ArrayList;

public class GameHistory implements Serializable {
  private ArrayList<int[]> data;
  private ArrayList<Player> players;
  // keep track of rounds and what players did what in each round

  public GameHistory(ArrayList<Player> _players) {
    data = new ArrayList<>();
    players = _players;

  }

  public void addItem(int playerID, int round) {
    boolean in = false;
    int[] roundItem;
    // A round at or beyond the current size gets a new row, which is always appended at the end.
    if (round >= data.size()) {
      roundItem = new int[players.size()];
    } else {
      roundItem = data.get(round);
      in = true;
    }

    // Zero means not yet recorded, so later calls in the same round keep the first count, unless
    // that count was itself zero.
    if (roundItem[playerID] == 0) {
      roundItem[playerID] = players.get(playerID).getTerritoryIndices().size();
    }
    if (!in) {
      data.add(roundItem);
    }

  }

  public ArrayList<int[]> getData() {
    return data;
  }

  public int getColorOfPlayer(int index) {
    return players.get(index).getColor();
  }

  // return max value among all arrays
  public int getMax() {
      // With no rows recorded, this starting value is returned unchanged.
      int max = -Integer.MAX_VALUE;
    for (int i = 0; i < data.size(); i++) {
      int[] round = data.get(i);
      for (int j = 0; j < round.length; j++) {
        if (round[j] > max) {
          max = round[j];
        }
      }
    }
    return max;
  }

}
