package gui;

import AI.AI_2;

import RiskAction.IRiskAction;
import RiskAction.RiskActionRollAI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import risk.Game;
import risk.Player;
import risk.Territory;

/*
 * Dialog shown for a revolution attack
 */
public final class RevAttackDialog extends CommonAtkDialog {
  
  // revolution dialog reference
  private RevolutionDialog parent;  
   
  // Constructor
  public RevAttackDialog(Territory def, AI_2 _ai, RevolutionDialog revDia, StatusPanel _status, Component _parentComponent){
    // The base class must set up fields such as type, prevAtkMax and prevDefMax before DisplayGUI
    // reads them.
    super(def, _ai, _status, _parentComponent);
    parent = revDia;
    setTitle("Revolution Attack!");
    DisplayGUI();
  }

  // display GUI specific to revolution attack
  @Override
  protected void DisplayGUI(){
    JPanel left = new JPanel();
    left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
    JPanel right = new JPanel();
    right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
    getContentPane().add(left);
    getContentPane().add(right);
   
    updateLabels();
    
    left.add(attackerLabel);
    right.add(defenderLabel);
    right.add(Box.createRigidArea(new Dimension(0,20)));
    left.add(Box.createRigidArea(new Dimension(0,20)));
    
    boolean atkEnabled = true;
    // An AI attacker's dice boxes are locked.
    if (type == Game.AI_VS_AI || type == Game.AI_VS_HUMAN){
      atkEnabled = false;                  
    }    
    boolean defEnabled = true;
    // An AI defender's dice boxes are locked.
    if (type == Game.AI_VS_AI || type == Game.HUMAN_VS_AI){
      defEnabled = false;
    }
    
    // Each die starts selected; locked boxes can't be unticked.
    for (int i = 0; i < prevAtkMax; i++){
      String s  ="";
      JCheckBox box = new JCheckBox(s);
      box.setSelected(true);      
      if (!atkEnabled){
        box.setEnabled(false);
      }
      leftBoxes.add(box);
      left.add(box);
    }
    
    for (int i = 0; i < prevDefMax; i++){
      String s  ="";
      JCheckBox box = new JCheckBox(s);
      box.setSelected(true);
      if (!defEnabled){
        box.setEnabled(false);
      }
      rightBoxes.add(box);
      right.add(box);
    }
    
    int heightLeft, heightRight;
    heightLeft = left.getPreferredSize().height;
    heightRight = right.getPreferredSize().height;
    int rigidHEIGHT = 20;
    int leftH = 20;
    int rightH = 20;
    // Pads the shorter column so both end at the same height. For left 100 and right 80, rightH =
    // 40 and leftH = 20, so both reach 120.
    if (heightLeft > heightRight){      
      rightH += heightLeft - heightRight;
    } else if (heightLeft < heightRight){
      leftH += heightRight - heightLeft;               
    }            
    left.add(Box.createRigidArea(new Dimension(0,leftH)));
    right.add(Box.createRigidArea(new Dimension(0,rightH)));        
    
    left.add(rollDice);    
  
    pack();
    this.setVisible(true);    
  }
  
  // update labels with information about players
  @Override
  protected void updateLabels(){
    attackerLabel.setText(game.getPlaying().getName()+": " + Integer.toString(game.getUnits()));
    defenderLabel.setText(defender.getName()+": " + Integer.toString(defender.getArmy()));        
  }

  // check if the battle is over
  @Override
  protected void evalBattle(){
    // Any state other than ROLL_DICE means the battle is over.
    if (game.getState() != Game.ROLL_DICE){
      // Attacking units left over mean the attack won. The revolution dialog is then asked to add
      // buttons for newly gained cards.
      if (game.getUnits() > 0){
        if (parent != null){
          parent.addToEnd();
        }
        parentComp.isEnd();
      }       
      // Setting this flag also ends the AI-vs-AI roll loop.
      dispose = true;
      dispose();
    }
  }
  
  // decide what move does AI do
  @Override
  protected void rollDiceAIvHUMAN(){
    IRiskAction act = new RiskActionRollAI(true); 
    if (game.getPlaying().getType() == Player.AI_SEARCH_TREE){
      ai.chanceOccured(true);
    }
    // Stops with an Error unless the action reports type ROLL.
    if (act.getType() != IRiskAction.ROLL){
      throw new Error("NOT ROLL");
    }    
    rollCommon();      
  }    

  // roll dice even if it is AI vs AI battle
  @Override
  protected void rollDiceAIvAI(){
    // Stays true while the background loop runs. done() clears it.
    ai.lockedDialog = true;
    SwingWorker<String, Object> worker = new SwingWorker<String, Object>(){
      IRiskAction act;
      @Override
      protected String doInBackground() throws Exception {
        // Rolls every 800 ms until evalBattle sets dispose, each roll on the event thread.
        while (!dispose){                    
          if (game.getPlaying().getType() == Player.AI_SEARCH_TREE){                
            ai.chanceOccured(true);
          }
          try {
            Thread.sleep(Game.SLEEP_TIME);
            rollCommonOnEventThread();
          } catch (InterruptedException ex){
            ex.printStackTrace();
          }            
        }
        return "";
      }

      @Override
      public void done(){
        // The loop only returns once dispose is set, so reaching here without it is treated as
        // fatal, after the AI is unlocked.
        ai.lockedDialog = false;
        if (!dispose){
          throw new Error("SwingWorker vzskocil");
        }
      }
    };            
    worker.execute();
  }
}
