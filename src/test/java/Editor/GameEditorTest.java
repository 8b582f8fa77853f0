/*
 * Takes a game through GameEditor and back. A fresh game with both capitals chosen is serialized
 * to an .rsk file, opened with the editor's Load button while Dialogs supplies the file, edited
 * through the editor's private combo boxes and units field, and saved under a name with no
 * extension. The saved file is then deserialized, and each edit is checked on the result.
 */
package Editor;

import static gui.Dialogs.click;
import static gui.Dialogs.field;
import static gui.Dialogs.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import gui.Dialogs;
import risk.Game;
import risk.GameFiles;
import risk.Player;
import risk.Territory;

/**
 * The save editor loads a saved game, edits it through its combo boxes and saves it again.
 */
public class GameEditorTest {

    /**
     * Checks the territory's owner and army, the second player's type and capital, its task, and
     * that the first player's capital still belongs to a player of the same name.
     */
    @Test
    public void editedGameIsSavedAsAnRskFileThatLoads() throws Exception {
        Game game = GameFiles.newGame(Player.HUMAN, Player.AI_SEARCH_TREE);
        for (int i = 0; i < 2; i++) {
            LinkedList<Territory> choices = game.getCapitalChoices();
            game.chooseCapitalBeg(choices.getFirst(), choices);
        }
        // a territory that is nobody's capital
        int id = 5;
        // Counts up from id 5 until it finds a territory that is nobody's capital, so the edited
        // territory is neither of the two capitals.
        while (game.getTerritory(id).isCapital()) {
            id++;
        }
        final int edit = id;
        File dir = Files.createTempDirectory("editor").toFile();
        File saved = new File(dir, "game.rsk");
        // Written with plain Java serialization, the same way the result is read back below.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved));
        out.writeObject(game);
        out.close();

        Dialogs dialogs = new Dialogs();
        GameEditor editor = onEdt(() -> new GameEditor());
        onEdt(() -> {
            editor.setVisible(true);
            return null;
        });
        // The Dialogs timer hands this file to the chooser that Load opens.
        dialogs.file = saved;
        click(editor, "Load");
        onEdt(() -> {
            ((JComboBox) field(editor, "territoryCombo")).setSelectedIndex(edit);
            ((JComboBox) field(editor, "ownerCombo")).setSelectedIndex(1);
            JTextField units = field(editor, "unitsField");
            units.setText("9");
            // postActionEvent fires the field's action listeners as pressing Enter would, so the
            // count of 9 is applied.
            units.postActionEvent();
            ((JComboBox) field(editor, "playerCombo")).setSelectedIndex(1);
            ((JComboBox) field(editor, "playerTypeCombo")).setSelectedIndex(2);
            ((JComboBox) field(editor, "capitalCombo")).setSelectedIndex(edit);
            ((JComboBox) field(editor, "taskCombo")).setSelectedIndex(7);
            return null;
        });
        // Saved with no extension; the check opens edited.rsk, so the editor is expected to add
        // the suffix.
        dialogs.file = new File(dir, "edited");
        click(editor, "Save");
        // Only the timer is stopped; the editor window stays open.
        dialogs.stop();

        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "edited.rsk")));
        Game edited = (Game) in.readObject();
        in.close();
        Player second = edited.getPlayer(1);
        Territory t = edited.getTerritory(edit);
        assertSame(second, t.getOwner());
        assertEquals(9, t.getArmy());
        assertEquals(Player.PLAIN_AI, second.getType());
        assertEquals(edit, second.getCapital().intValue());
        // Task slot 1 must now hold the same Task object as slot 7, the entry picked in taskCombo.
        assertSame(edited.getTaskDeck().get(7), edited.getTaskDeck().get(1));
        // Players are compared by name because the loaded game holds new objects, not the ones in
        // game.
        assertEquals(game.getPlayer(0).getName(), edited.getTerritory(game.getPlayer(0).getCapital()).getOwner().getName());
    }
}
