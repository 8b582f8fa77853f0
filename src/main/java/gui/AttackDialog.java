package gui;

import AI.AI_2;

import RiskAction.IRiskAction;
import RiskAction.RiskActionRetreat;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import risk.Game;
import risk.Player;
import risk.Territory;

/**
 *<p>
 * A dialog that displays a regular attack and
 * enables the attacker to fight the defender or retreat.
 */
public final class AttackDialog extends CommonAtkDialog{        
    //////For the regular attack phase
    private JButton retreat = new JButton("Retreat");
    
    /**
     * Set while an AI roll runs on a worker thread, so repeated Roll clicks are ignored until
     * done() clears it.
     */
    private boolean aiComputing = false;
    

    /**
     * Normal constructor - for attacking
     * @param atk
     * @param def
     */
    public AttackDialog(Territory atk, Territory def, AI_2 _ai, StatusPanel _status, Component _parentComponent){        
        // The superclass takes only the defender, so attacker must be set before DisplayGUI, which
        // reads it through updateLabels.
        super(def, _ai, _status, _parentComponent);
        attacker = atk;
        //////////for regular attack
        ActionListener retreatListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Retreat acts only for a human attacker; for the AI the click does nothing.
                switch (type){
                    case Game.HUMAN_VS_HUMAN:
                    case Game.HUMAN_VS_AI:                            
                    retreat();
                    break;
                }
            }
        };
        retreat.addActionListener(retreatListener);
        ///////
        setTitle("Attack!");
        // Called last, after the listener is attached, because it packs and shows the dialog.
        DisplayGUI();
    }
    
    
    /**
     * The workers that play the AI's side retreat through this, on the event thread, as they roll.
     */
    private void retreatOnEventThread() throws Exception{
        SwingUtilities.invokeAndWait(new Runnable(){
            public void run() {
                retreat();
            }
        });
    }
    
    private void retreat(){
        parentComp.doMove(new RiskActionRetreat());
        // Setting dispose stops the AI-versus-AI loop and the follow-up step in rollDiceAIvHUMAN.
        dispose = true;
        super.dispose();//the dialog
    }
    
    
    protected void DisplayGUI(){
        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        getContentPane().add(left);
        getContentPane().add(right);
        //update territory labels not the checkboxes
        updateLabels();
        left.add(attackerLabel);
        right.add(defenderLabel);
        right.add(Box.createRigidArea(new Dimension(0,20)));
        left.add(Box.createRigidArea(new Dimension(0,20)));

        // Attacker boxes are disabled for an AI attacker, defender boxes for an AI defender.
        boolean atkEnabled = true;
        if (type == Game.AI_VS_AI || type == Game.AI_VS_HUMAN)
            atkEnabled = false;
        boolean defEnabled = true;
        if (type == Game.AI_VS_AI || type == Game.HUMAN_VS_AI)
            defEnabled = false;
        
        ///i already know territories and prevMax, i do not need any State
        for (int i=0; i<prevAtkMax; i++){
            String s = "";
            JCheckBox box = new JCheckBox(s);
            box.setSelected(true);            
            if (!atkEnabled) box.setEnabled(false);
            leftBoxes.add(box);
            left.add(box);
        }
        for (int i=0; i<prevDefMax; i++){
            String s = "";
            JCheckBox box = new JCheckBox(s);
            box.setSelected(true);            
            if (!defEnabled) box.setEnabled(false);
            rightBoxes.add(box);
            right.add(box);
        }        
        
        int heightLeft = left.getPreferredSize().height;
        int heightRight = right.getPreferredSize().height;
        int rigidHEIGHT = 20;
        int leftH = rigidHEIGHT;
        int rightH = rigidHEIGHT;
        
        // Example: a left column 100 high and a right one 80 high give a right filler of 20+20=40,
        // so both buttons line up.
        if (heightLeft > heightRight){
            rightH += (heightLeft - heightRight);
        }
        else if ( heightLeft < heightRight){
            leftH += (heightRight - heightLeft);
        }
        
        /////fillings so that both columns end at the same height
        left.add(Box.createRigidArea(new Dimension(0,leftH)));
        right.add(Box.createRigidArea(new Dimension(0,rightH)));
        //////////////////////////
        left.add(rollDice);
        right.add(retreat);
        
        
        /////////////////////////
        pack();
        setVisible(true);            
    }    
    /**
     * Shows the attacker's army without the one soldier that must stay behind
     */ 
    protected void updateLabels(){
        // One soldier must stay behind, so an army of 5 shows as 4.
        attackerLabel.setText(attacker.getName()
                    + ": " + Integer.toString(attacker.getArmy()-1));
        defenderLabel.setText(defender.getName() 
                    + ": " + Integer.toString(defender.getArmy()));        
    }
    
    protected void evalBattle(){
        // Any game state other than ROLL_DICE means the attack is over, so the dialog closes.
        if (game.getState() != Game.ROLL_DICE){
            dispose = true;
            dispose();
        }
    }

    //////////////////////////////////////////////////////////////////////////    
    protected void rollDiceAIvHUMAN(){
        if (aiComputing) return;//ignore further requests while the AI is computing
        else aiComputing = true;
        
        Cursor curs = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        SwingWorker<String, Object> worker = new SwingWorker<String, Object>(){
            @Override
            protected String doInBackground() throws Exception {
                IRiskAction act = game.doMoveByPlayerType(ai);//it will do first roll                
                // Any other first action throws an Error inside the worker.
                if (act.getType() != IRiskAction.ROLL) throw new Error("NOT ROLL");
                rollCommonOnEventThread();
                
                if (!dispose){//== rollCommon did not cause a dispose of the Dialog
                    // Only inspected, not performed; retreat() itself submits the RETREAT action.
                    act = game.peekMoveByPlayerType(ai);                
                    if (act.getType() == IRiskAction.RETREAT){
                        retreatOnEventThread();
                        // When the search tree AI plays, it continues its move at
                        // ai.getMaxDepth().
                        if (game.getPlaying().getType() == Player.AI_SEARCH_TREE)
                            ai.doMove(ai.getMaxDepth());
                    }
                }                
                return "";
            }
            
            @Override
            public void done(){                                
                // Runs on the event thread after the worker ends, even after an exception, so the
                // cursor and the flag are restored; get() then hands on the worker's failure.
                setCursor(curs);
                aiComputing = false;
                try {
                    get();
                } catch (Exception e) {
                    throw new Error("AI roll failed", e);
                }
            }
        };
        worker.execute();  
    }
    
    
    //////////////////////////////////////////////////////////////////////////    
    protected void rollDiceAIvAI(){
        // Marks the AI as tied to this dialog until done() runs.
        ai.lockedDialog = true;
        SwingWorker<String, Object> worker = new SwingWorker<String, Object>(){
            IRiskAction act;
            boolean cont = true;
            
            @Override
            protected String doInBackground() throws Exception {                
                // Loops until a RETREAT or until a roll sets dispose; other action types just loop
                // again.
                while (cont && !dispose){
                    act = game.doMoveByPlayerType(ai);
                    if (act.getType() == IRiskAction.ROLL){                        
                        // An 800 ms pause between rolls keeps each AI roll visible.
                        Thread.sleep(Game.SLEEP_TIME);
                        rollCommonOnEventThread();
                    }
                    else if (act.getType() == IRiskAction.RETREAT){
                        retreatOnEventThread();
                        cont=false;
                    }
                }
                return "";
            }
            
            @Override
            public void done(){
                // With cont still set and dispose clear, the loop can only have ended by an
                // exception, which get() hands on; the AI is unlocked first.
                ai.lockedDialog = false;
                if (cont && !dispose) {
                    try {
                        get();
                    } catch (Exception e) {
                        throw new Error("SwingWorker ended abruptly", e);
                    }
                }
            }
        };
        worker.execute();        
    }
}
