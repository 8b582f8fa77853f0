/*
 * Provides a Swing window that loads a serialized Game from a file and lets the user edit
 * territory owners and army counts, plus each player's type, capital and task. It then serializes
 * the game back to a file. loadButtonActionPerformed calls loadGame, fills the combos from the
 * game's lists and only then attaches listeners. The territory and player combos refresh the other
 * fields, and the remaining listeners write each edit straight into the shared game and players
 * objects. Combo positions are used directly as list indices, so they must stay aligned with the
 * game's territory, player and task lists. saveGame writes the same game object out with an .rsk
 * extension.
 */
package Editor;

import gui.MainRiskForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import risk.Game;
import risk.Player;
import risk.Territory;

public class GameEditor extends javax.swing.JFrame {

    /**
     * Null until the first successful load; every listener and saveGame read it.
     */
    private Game game;
    /**
     * A player's type int is the position in this array: 0 Human, 1 AI, 2 PLAIN. Both setType and
     * the combo selection in playerChanged rely on that mapping.
     */
    private String[] playerTypes = {"Human", "AI", "PLAIN"};
    /**
     * The game's players followed by Game.NEUTRAL as the last entry. It is rebuilt on each load,
     * and ownerCombo positions index into it.
     */
    private ArrayList<Player> players;

    /**
     * Creates new form GameEditor
     */
    public GameEditor() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">    
    private void initComponents() {

        territoriesLabel = new JLabel();
        ownerCombo = new JComboBox<>();
        playerTypeCombo = new JComboBox<>();
        ownerLabel = new JLabel();
        unitsLabel = new JLabel();
        typeLabel = new JLabel();
        playerLabel = new JLabel();
        capitalLabel = new JLabel();
        capitalCombo = new JComboBox<>();
        territoryCombo = new JComboBox<>();
        playerCombo = new JComboBox<>();
        taskLabel = new JLabel();
        taskCombo = new JComboBox<>();
        unitsField = new JTextField();
        loadButton = new JButton();
        saveButton = new JButton();

        // Closing the editor window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        territoriesLabel.setText("Territories");

        // Placeholder items only; loadButtonActionPerformed replaces every combo model after a
        // file is read.
        ownerCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        ownerCombo.setName("ownerCombo"); // NOI18N

        playerTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        ownerLabel.setText("Owner");

        unitsLabel.setText("Units");
        unitsLabel.setName("unitsField"); // NOI18N

        typeLabel.setText("Type");

        playerLabel.setText("Player");

        capitalLabel.setText("Capital");

        capitalCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        territoryCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        territoryCombo.setName("territoryCombo"); // NOI18N

        playerCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        taskLabel.setText("Task");

        taskCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        unitsField.setText("0");
        unitsField.setToolTipText("");

        loadButton.setText("Load");
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Columns from left to right: territory and player combos, owner and type, units and
        // capital, then task. The wide trailing gap pads the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(territoriesLabel)
                    .addComponent(playerLabel)
                    .addComponent(territoryCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(loadButton)
                    .addComponent(playerCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(27, 27, 27)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(ownerCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(ownerLabel)
                            .addComponent(typeLabel)
                            .addComponent(playerTypeCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(40, 40, 40)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(unitsLabel)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(unitsField, GroupLayout.Alignment.LEADING)
                                    .addComponent(capitalLabel, GroupLayout.Alignment.LEADING)
                                    .addComponent(capitalCombo, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(35, 35, 35)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(taskCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(taskLabel)))))
                    .addComponent(saveButton))
                .addContainerGap(921, Short.MAX_VALUE))
        );
        // Rows from top to bottom: Load/Save buttons, territory labels, territory fields, player
        // labels, player fields.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(loadButton)
                    .addComponent(saveButton))
                .addGap(39, 39, 39)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(territoriesLabel)
                    .addComponent(ownerLabel)
                    .addComponent(unitsLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ownerCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(territoryCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(unitsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(playerLabel)
                    .addComponent(capitalLabel)
                    .addComponent(taskLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(playerTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(capitalCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(playerCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(taskCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(364, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>

    private void loadButtonActionPerformed(ActionEvent evt) {
        // On cancel or a failed read, the combos and listeners from any earlier load stay as they
        // were.
        boolean ok = loadGame();
        if (!ok) {
            return;
        }
        // the handlers of an earlier load are taken off, so each change runs them once
        for (JComboBox combo : new JComboBox[] { territoryCombo, ownerCombo, playerCombo, playerTypeCombo, capitalCombo, taskCombo }) {
            for (ActionListener l : combo.getActionListeners()) {
                combo.removeActionListener(l);
            }
        }
        for (ActionListener l : unitsField.getActionListeners()) {
            unitsField.removeActionListener(l);
        }
        territoryCombo.setModel(new DefaultComboBoxModel(game.getTerritories().toArray()));
        // A copy, so appending NEUTRAL leaves the game's own player list unchanged. The copy still
        // holds the same Player objects, so edits through it reach the game.
        players = new ArrayList<>(game.getPlayers());
        players.add(Game.NEUTRAL);
        Object[] pls = players.toArray();
        // Unlike ownerCombo, this combo has no neutral entry. Its positions therefore match both
        // game.getPlayer(i) and the first entries of players.
        playerCombo.setModel(new DefaultComboBoxModel(game.getPlayers().toArray()));
        ownerCombo.setModel(new DefaultComboBoxModel(pls));
        capitalCombo.setModel(new DefaultComboBoxModel(game.getTerritories().toArray()));
        playerTypeCombo.setModel(new DefaultComboBoxModel(playerTypes));
        taskCombo.setModel(new DefaultComboBoxModel(game.getTaskDeck().toArray()));

        // The territory listener is attached before the setSelectedIndex(0) below so that call
        // runs it. ownerCombo and unitsField still have no listeners at that point, so filling
        // them in writes nothing back.
        territoryCombo.addActionListener(new ActionListener() { // připojím mé obsluhy
            @Override
            public void actionPerformed(ActionEvent e) {
                comboTerritoriesChanged();
            }
        });
        // JComboBox.setSelectedIndex fires an action event even when item 0 is already selected,
        // which fills owner and units for the first territory. An empty territory list makes this
        // call throw.
        territoryCombo.setSelectedIndex(0);
        unitsField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                unitsChanged();
            }
        });
        ownerCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ownerChanged();
            }
        });
        playerCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                playerChanged();
            }
        });
        // Runs playerChanged for the first player while the type, capital and task combos are
        // still without listeners, so their fill-in does not call typeChanged, capitalChanged or
        // taskChanged. Requires at least one player.
        playerCombo.setSelectedIndex(0);
        playerTypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                typeChanged();
            }
        });
        capitalCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                capitalChanged();
            }
        });
        taskCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                taskChanged();
            }
        });
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        saveGame();
    }

    private void formKeyPressed(KeyEvent evt) {
        
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">

        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Looks for Nimbus by name. If it is absent, the loop ends without changing the look
            // and feel.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Look-and-feel errors are only logged, and the editor still starts with the default
            // look.
            Logger.getLogger(GameEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GameEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GameEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(GameEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // The frame is built and shown on the Swing event thread.
            public void run() {
                new GameEditor().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private JComboBox capitalCombo;
    private JComboBox ownerCombo;
    private JComboBox taskCombo;
    private JButton loadButton;
    private JButton saveButton;
    private JLabel territoriesLabel;
    private JLabel ownerLabel;
    private JLabel unitsLabel;
    private JLabel typeLabel;
    private JLabel playerLabel;
    private JLabel capitalLabel;
    private JLabel taskLabel;
    private JComboBox playerCombo;
    private JComboBox playerTypeCombo;
    private JComboBox territoryCombo;
    private JTextField unitsField;
    // End of variables declaration

    private void comboTerritoriesChanged() {
        int index = territoryCombo.getSelectedIndex();
        if (index == -1) return;
        // The combo model was built from this same list, so the selected position is the list
        // index.
        Territory terri = game.getTerritories().get(index);
        int indexOwner = terri.getOwner().getIndex();
        // For example, with three players the list has four entries and neutral sits at index 3.
        if (indexOwner == -1) indexOwner = players.size() - 1; // poslední je neutral, takový nemá index
        // Once ownerCombo has its listener, this also runs ownerChanged. The selected index equals
        // the owner's own index for a real player, so no transfer happens.
        ownerCombo.setSelectedIndex(indexOwner);
        unitsField.setText(Integer.toString(terri.getArmy()));
    }

    /**
     * Runs when Enter is pressed in the units field, since that is when a JTextField fires its
     * action event.
     */
    private void unitsChanged() {
        int index = territoryCombo.getSelectedIndex();
        if (index == -1) return;
        Territory terri = game.getTerritories().get(index);
        int units = terri.getArmy();
        try {
            // Any int is accepted, including zero and negatives. For input such as "abc" the catch
            // keeps the territory's current army instead.
            units = Integer.valueOf(unitsField.getText());
        }
        catch(java.lang.NumberFormatException e) {
            System.out.println("Chybny format");
            unitsField.setText(Integer.toString(units));
        }
        // Also runs after a parse failure, storing the unchanged army count.
        terri.setArmy(units);
        // Selects the text so the next typed number replaces it.
        unitsField.selectAll();
    }
    /**
     * Assumes Player.getIndex() equals the player's position in the players list.
     */
    private void ownerChanged() {
        int playerIndex = ownerCombo.getSelectedIndex();
        if (playerIndex == -1) return;
        int index = territoryCombo.getSelectedIndex();
        if (index == -1) return;
        Territory terri = game.getTerritories().get(index);
        Player prevOwner = terri.getOwner();
        // When the indices differ, the territory is handed over: the previous owner loses it first
        // (with continents), then the selected entry gains it (with territories and continents).
        if (prevOwner.getIndex() != playerIndex) {
            prevOwner.territoryLost(terri, game.getContinents());
            players.get(playerIndex).territoryGained(terri, game.getTerritories(), game.getContinents());
        }
    }

    private void playerChanged() {
        int index = playerCombo.getSelectedIndex();
        if (index == -1) return;
        // Reads the game's player directly; playerCombo positions match game.getPlayer indices.
        Player player = game.getPlayer(index);
        // The stored type int becomes the combo position, using the playerTypes order.
        playerTypeCombo.setSelectedIndex(player.getType());
        // Player i's task is taken to sit at position i of the task deck, the same slot
        // taskChanged writes to.
        taskCombo.setSelectedIndex(index);
        // getCapital() yields a position in the territory list, which capitalCombo was filled
        // from.
        capitalCombo.setSelectedIndex(player.getCapital());
    }

    private void typeChanged() {
        int index = playerTypeCombo.getSelectedIndex();
        if (index == -1) return;
        int playerIndex = playerCombo.getSelectedIndex();
        if (playerIndex == -1)  return;
        // The same Player object as game.getPlayer(playerIndex), so the game sees the new type.
        players.get(playerIndex).setType(index);
    }

    private void capitalChanged() {
        int index = capitalCombo.getSelectedIndex();
        if (index == -1) return;
        int playerIndex = playerCombo.getSelectedIndex();
        if (playerIndex == -1) return;
        // Stores the Territory object at the selected position of the territory list.
        players.get(playerIndex).setCapital(game.getTerritories().get(index));
    }

    private void taskChanged() {
        int index = taskCombo.getSelectedIndex();
        if (index == -1) return;
        int playerIndex = playerCombo.getSelectedIndex();
        if (playerIndex == -1) return;
        // Copies the chosen task into the player's slot. For example, deck [A, B, C] with player 0
        // picking index 2 becomes [C, B, C]. The combo keeps its load-time list and does not show
        // the new deck.
        game.getTaskDeck().set(playerIndex, game.getTaskDeck().get(index));
    }

    private boolean loadGame() {
        JFileChooser fc = new JFileChooser();
        // Relative to the process's working directory.
        File dir = new File("./Saved Games/");
        fc.setCurrentDirectory(dir);
        int returnVal = fc.showOpenDialog(GameEditor.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(f.getAbsolutePath()));
                try {
                    // The field is replaced only if readObject returns, so a failed read keeps any
                    // earlier game.
                    game = (Game)in.readObject();
                } finally {
                    // Closes the stream whether or not reading succeeded.
                    in.close();
                }
                // True only after the object was read and the stream closed.
                return true;
            } catch (FileNotFoundException ex) {
                // Read failures are only logged, with no message shown to the user.
                Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached on cancel or on any caught read failure.
        return false;
    }

    private void saveGame() {
        JFileChooser fc = new JFileChooser();
        File dir = new File("./Saved Games/");
        fc.setCurrentDirectory(dir);
        int returnVal = fc.showSaveDialog(GameEditor.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            try {
                String path = f.getAbsolutePath();
                // only a dot in the file name itself starts the extension
                int dot = path.lastIndexOf('.');
                // A dot at or before the last separator belongs to a directory name. For example,
                // "/saves.d/map" is treated as having no extension.
                if (dot <= path.lastIndexOf(File.separatorChar)) dot = -1;
                // Forces a lower-case ".rsk" ending: "map" becomes "map.rsk", "map.txt" becomes
                // "map.rsk", "map.RSK" becomes "map.rsk", and "map.rsk" is kept as is.
                if (dot == -1 || !path.substring(dot + 1).equals("rsk")) path = (dot == -1 ? path : path.substring(0, dot)) + ".rsk";
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
                try {
                    // Writes whatever game currently holds, including edits made through the
                    // listeners.
                    out.writeObject(game);
                } finally {
                    // Closes the stream even if writing fails, and the failure then reaches the
                    // catch blocks below.
                    out.close();
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE, null, ex);
                // Unlike load, a save failure is shown to the user as well as logged.
                JOptionPane.showMessageDialog(GameEditor.this, "Game not saved: " + ex.getMessage());
            } catch (IOException ex) {
                Logger.getLogger(MainRiskForm.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(GameEditor.this, "Game not saved: " + ex.getMessage());
            }
        }
    }
}
