/*
 * Runs one attack between the playing player and the owner of the defending territory as a modal
 * dialog of dice check boxes, left for the attacker and right for the defender. The matchup type
 * is computed once from both players' types and decides what closing the window and the Roll
 * button do. When the attacker is human, Roll goes to rollCommon, which sends a dice action
 * through the main window, writes the rolled values into the selected boxes, lets the subclass
 * judge the battle, then refreshes boxes and labels. In AI-versus-AI the dialog starts rolling
 * itself as soon as it opens.
 */
package gui;

import AI.AI_2;

import RiskAction.RiskActionRetreat;
import RiskAction.RiskActionRollDice;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import risk.Game;
import risk.Player;
import risk.PlayersSettings;
import risk.Territory;

public abstract class CommonAtkDialog extends JDialog {

    protected JButton rollDice = new JButton("Roll");
    protected JLabel attackerLabel = new JLabel();
    protected JLabel defenderLabel = new JLabel();
    /**
     * The boxes are kept in display order: rolled values fill the selected boxes from the front,
     * and dice that can no longer be used are switched off from the back.
     */
    protected ArrayList<JCheckBox> leftBoxes = new ArrayList<JCheckBox>();
    protected ArrayList<JCheckBox> rightBoxes = new ArrayList<JCheckBox>();
    protected Territory attacker;
    protected Territory defender;
    protected Game game;
    protected AI_2 ai;
    /**
     * When this is true after evalBattle, rollCommon skips the refresh of boxes and labels.
     */
    protected boolean dispose = false;
    protected MainRiskForm parentComp;
    /**
     * The game's largest attacker and defender dice counts when the dialog was built, used as the
     * baseline for how many boxes to switch off later.
     */
    protected int prevAtkMax, prevDefMax;
    protected StatusPanel status;
    protected int type;

    public CommonAtkDialog(final Territory def, final AI_2 _ai, final StatusPanel _status, Component _parentComponent) {
        super(JOptionPane.getFrameForComponent(_parentComponent));
        // The parent must be a MainRiskForm, or this cast throws ClassCastException.
        parentComp = (MainRiskForm) _parentComponent;
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dimension size = new Dimension(420, 210);
        setPreferredSize(size);
        setLayout(new GridLayout(0, 2));
        setBounds(PlayersSettings.getBounds(size));
        setResizable(false);
        defender = def;
        final Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
        setIconImage(icon);
        ai = _ai;
        game = ai.getGame();
        status = _status;
        // These reads need game, set just above, and computeType also needs defender, so the order
        // of these assignments matters.
        prevAtkMax = game.maxAttack();
        prevDefMax = game.maxDefend();
        type = computeType();
        // While the AI attacks closing the window does nothing; only a human attacker can close
        // it, and closing it sends a retreat.
        if ((type == Game.AI_VS_AI) || (type == Game.AI_VS_HUMAN)) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
        addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent e) {
                // Opening the window is what starts automatic play in the AI-versus-AI case.
                check();
                if (game.getBeginner() && (type != Game.AI_VS_AI)) {
                    BeginnerHelp.showHelp(parentComp, Game.ROLL_DICE);
                }
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // ak prerusim sam, musim poriesit to co som zacal tym, ze sa po-stahujem
                if ((type == Game.HUMAN_VS_HUMAN) || (type == Game.HUMAN_VS_AI)) {
                    parentComp.doMove(new RiskActionRetreat());
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // The saved bounds are the ones that PlayersSettings.getBounds used to place the
                // dialog.
                GameStart.saveBounds(getBounds());
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }
        });

        ActionListener rollListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // In AI-versus-AI the button does nothing, because play is started from check when
                // the window opens.
                switch (type) {
                    case Game.HUMAN_VS_HUMAN:
                    case Game.HUMAN_VS_AI:
                        rollCommon();
                        break;
                    case Game.AI_VS_HUMAN:
                        rollDiceAIvHUMAN();
                        break;
                    case Game.AI_VS_AI:
                        // nepouzije sa, ale co ak ....
                        break;
                }
            }
        };

        rollDice.addActionListener(rollListener);
    }

    /**
     * Every computer player type falls into the same branch, so only HUMAN is singled out.
     */
    final protected int computeType() {
        int atk = game.getPlaying().getType();
        int def = defender.getOwner().getType();
        if (atk == Player.HUMAN) {
            if (def == Player.HUMAN) {
                return Game.HUMAN_VS_HUMAN;
            } else {
                return Game.HUMAN_VS_AI;
            }
        } else {
            if (def == Player.HUMAN) {
                return Game.AI_VS_HUMAN;
            } else {
                return Game.AI_VS_AI;
            }
        }
    }

     /**
      * Each result goes into the next selected box and unselected boxes are skipped, so there must
      * be no more results than selected boxes. Example: boxes selected, unselected, selected and
      * results {6, 3} give box 0 the text "6" and box 2 the text "3".
      */
     protected void updateBoxes(Integer[] results, ArrayList<JCheckBox> boxes) {
        int ind = 0;
        for (int i = 0; i < results.length; i++) {
            while (!boxes.get(ind).isSelected()) {
                ind++;
            }
            boxes.get(ind).setText(Integer.toString(results[i]));
            ind++;
        }
    }

    protected void updateAttackerBox(Integer[] res) {
        updateBoxes(res, leftBoxes);
    }

    protected void updateDefenderBox(Integer[] res) {
        updateBoxes(res, rightBoxes);
    }

    /**
     * Besides counting the selected boxes, this blanks the text of unselected ones so values from
     * an earlier roll do not stay visible.
     */
    protected int DiceChosen(ArrayList<JCheckBox> boxes) {
        int dice = 0;
        for (JCheckBox box : boxes) {
            if (box.isSelected()) {
                dice++;
            } else {
                box.setText("");
            }
        }
        return dice;
    }

    protected int attackerDice() {
        return DiceChosen(leftBoxes);
    }

    protected int defenderDice() {
        return DiceChosen(rightBoxes);
    }

    protected void rollCommon() {
        int atkDice = attackerDice();
        int defDice = defenderDice();
        // If either side has no die selected, nothing is sent and the dialog stays as it is.
        if ((atkDice > 0) && (defDice > 0)) {
            RiskActionRollDice act = new RiskActionRollDice(atkDice, defDice);
            parentComp.doMove(act);
            // je to treba vyrobit v kazdej situacii
            updateAttackerBox(game.getAtkRolled());
            updateDefenderBox(game.getDefRolled());
            evalBattle();
            if (!dispose) {
                myUpdateGUI();
            }
        }
    }

    /**
     * The workers that play the AI's side roll through this, on the event thread, which owns the
     * dialog and the main window.
     */
    protected void rollCommonOnEventThread() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                rollCommon();
            }
        });
    }

    protected abstract void evalBattle();

    protected abstract void updateLabels();

    protected abstract void DisplayGUI();

    /**
     * Disables as many boxes from the end of each list as the side's largest dice count has
     * dropped since construction. Example: prevAtkMax 3 and maxAttack now 1 switch off and
     * unselect the last two attacker boxes. The drop must not be larger than the list.
     */
    protected void updateCheckBoxes() {
        int lostDice = prevAtkMax - game.maxAttack();
        int i = leftBoxes.size() - 1;
        JCheckBox box;
        while (lostDice > 0) {
            box = leftBoxes.get(i--);
            lostDice--;
            box.setEnabled(false);
            box.setSelected(false);
        }
        lostDice = prevDefMax - game.maxDefend();
        i = rightBoxes.size() - 1;
        while (lostDice > 0) {
            box = rightBoxes.get(i--);
            lostDice--;
            box.setEnabled(false);
            box.setSelected(false);
        }
    }

    protected void myUpdateGUI() {
        updateCheckBoxes();
        updateLabels();
    }

    /**
     * Only the AI-versus-AI matchup rolls without a button press; the other types wait for Roll.
     */
    protected void check() {
        if (type == Game.AI_VS_AI) {
            rollDiceAIvAI();
        }
    }

    /**
     * Subclasses supply the automatic rolling that check starts when the window opens.
     */
    protected abstract void rollDiceAIvAI();

    protected abstract void rollDiceAIvHUMAN();
}
