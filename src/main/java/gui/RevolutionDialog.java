/*
 * Modal dialog that lists the playing player's revolution cards as buttons, each card being a
 * territory index. Owned cards are clickable: in REVOLUTION state a click plays the card through
 * the main form, and in END_TURN a click discards it. Cards usable next turn appear as buttons
 * with no action. addToEnd appends buttons for next-turn cards gained while the dialog is open,
 * for example when RevAttackDialog ends a battle with units left. The array revolutionCardInPanel
 * keeps each of those cards from being added twice.
 */
package gui;

import AI.AI_2;

import RiskAction.IRiskAction;
import RiskAction.RiskActionAddRev;
import RiskAction.RiskActionBeginRev;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

import map.ImagePanel;

import risk.Game;
import risk.Player;
import risk.Territory;

/*
 * Dialog showed when player wants to play revolution card
 */
public class RevolutionDialog extends JDialog
{
  
  // list of cards playing player owns
  private LinkedList<Integer> cards;
  
  // list of cards that can be played next turn
  private LinkedList<Integer> newCards;
  
  // player that is playing this turn
  private Player playing;
  
  private Game game;
  private AI_2 ai;
  
  // map for refresh
  private ImagePanel map;
  private JPanel panel = new JPanel();
  private JPanel panel2 = new JPanel();
  private final JLabel oldCardsLabel = new JLabel("Cards you can play this turn:");
  private final JLabel newCardsLabel = new JLabel("Cards you can play next turn:");
  private final JLabel oldCardsToDiscLabel = new JLabel("Cards to discard: ");
  private JScrollPane scrollPane;
  private MainRiskForm parentComponent;
  /**
   * Pixels allowed per caption character when setting the dialog's width.
   */
  private final int TITLE_WIDTH_CONST = 10;
  private boolean newCardsLabelShown = false;
  
  // which new revolution cards already have a button in the panel
  private boolean revolutionCardInPanel[];
  
  // size of a card button, reused for buttons added later
  private Dimension dimCard = null;
  private StatusPanel status;
  private int numOfChar;
  
  public RevolutionDialog(AI_2 _ai, ImagePanel mapPanel, StatusPanel _status, Component _parentComponent){
    super(JOptionPane.getFrameForComponent(_parentComponent));
    // The parent must be a MainRiskForm, or this cast throws ClassCastException.
    parentComponent = (MainRiskForm) _parentComponent;
    setModal(true);
    map = mapPanel;
    ai = _ai;
    game = ai.getGame();
    revolutionCardInPanel = new boolean[game.getTerritories().size()];
    playing = game.getPlaying();
    cards = playing.getCards();
    newCards = playing.getNewCards();
    String caption = playing.getName() +" Revolution Cards";
    // The caption length sets the width; for example, a 22-character caption gives 220 pixels.
    numOfChar = caption.length();
    setTitle(caption);
    status = _status;
    initGUI(numOfChar);
    Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
    setIconImage(icon);
  }
    
  private void initGUI(int num){            
    scrollPane = new JScrollPane(panel);
    add(scrollPane, BorderLayout.PAGE_START);
    setResizable(false);
    add(panel2, BorderLayout.PAGE_END);
    panel.setLayout(new GridLayout(0,1));
    
    int state = game.getState();
    
    // REVOLUTION plays cards, END_TURN discards them.
    if (state == Game.REVOLUTION){
      panel.add(new JLabel("Click on cards you want to play"));
    } else if (state == Game.END_TURN){
      panel.add(new JLabel("Click on cards you want to discard"));
    }
         
    if (!cards.isEmpty()){
      // The first heading depends on state. For states other than REVOLUTION or below and
      // END_TURN, the owned cards are listed as next-turn cards, so that heading is not added twice.
      if (state <= Game.REVOLUTION){
        panel.add(oldCardsLabel);
      } else if (state == Game.END_TURN){
        
        panel.add(oldCardsToDiscLabel);
      } else {
        panel.add(newCardsLabel);
        newCardsLabelShown = true;
      }
    }
    // Only these buttons get listeners; the final variables are captured by the listener.
    for (final Integer revCard : cards) {      
       final Territory terri = game.getTerritory(revCard);
       final JButton button = new JButton(terri.getName() + " " + terri.getBonus(game.getPlaying().getIndex()));      
       panel.add(button);
       Color col = new Color(terri.getOwner().getColor());
       Border b = new BasicBorders.ButtonBorder(col, col, col, col);       
       button.setBorder(new CompoundBorder(b, new EmptyBorder(2,5,2,5)));       
       button.addActionListener(new ActionListener(){         
         public void actionPerformed(ActionEvent e){
           // call that does action if the button is pushed
           buttonClick(button, revCard);
         }
       });
       if (dimCard == null){
         dimCard = button.getMinimumSize();
       }
    }
    if (!newCards.isEmpty() && !newCardsLabelShown){ 
      panel.add(newCardsLabel);
      newCardsLabelShown = true;
    }
    for (final Integer revCard : newCards) {
      final Territory terri = game.getTerritory(revCard);
      final JButton button = new JButton(terri.getName() + " " + terri.getBonus(game.getPlaying().getIndex()));
      panel.add(button);
      // Marks the card as shown so that addToEnd() skips it.
      revolutionCardInPanel[revCard] = true;
      Color col = new Color(terri.getOwner().getColor());
      Border b = new BasicBorders.ButtonBorder(col, col, col, col);           
      button.setBorder(new CompoundBorder(b, new EmptyBorder(2,5,2,5)));
    }
    JButton done = new JButton("Done");                                    
    panel2.add(done);
    // Caps the list's height at the main form's height and sets its width from the caption, so a
    // long list scrolls instead of growing past the form.
    if (scrollPane.getPreferredSize().height > parentComponent.getPreferredSize().height){
      scrollPane.setPreferredSize(new Dimension(num*TITLE_WIDTH_CONST, parentComponent.getPreferredSize().height));
    }
    
    done.addActionListener(new ActionListener(){      
         public void actionPerformed(ActionEvent e){
           // call that does action if the button is pushed           
           dispose();
         }
       });
       this.addWindowListener(new WindowListener(){

          @Override
          public void windowOpened(WindowEvent we) {
            // Shown when the window opens, so the help appears over the visible dialog.
            if (game.getBeginner()){
              BeginnerHelp.showHelpSeq(parentComponent, BeginnerHelp.REVOLUTION_CARDS);             
            }
          }
          
          @Override
          public void windowClosing(WindowEvent we) {
          }

          @Override
          public void windowClosed(WindowEvent we) {
            
          }

          @Override
          public void windowIconified(WindowEvent we) {
          }

          @Override
          public void windowDeiconified(WindowEvent we) {
          }

          @Override
          public void windowActivated(WindowEvent we) {
          }

          @Override
          public void windowDeactivated(WindowEvent we) {
          }
       });
    pack();
    // Set after pack so the dialog is never narrower than the caption-based width.
    setMinimumSize(new Dimension(num*TITLE_WIDTH_CONST, getMinimumSize().height));
  }
  
  private void buttonClickTest(JButton button){
    panel.remove(button);
    panel.repaint();
    // Adds a button for each territory index from 0 to 39, so the game needs at least 40
    // territories.
    for (int i = 0; i < 40; i++){
      addToEnd(i);
    }
  }
  
    // method plays or discards the clicked revolution card
  private void buttonClick(JButton button, Integer revCard){
    Player p = game.getPlaying();
    int state = game.getState();
    if(state ==  Game.END_TURN){
      // The message is built from the name and territory before the card leaves the player's hand.
      status.updateStatus(game.discardCardString(p.getName(), game.getTerriName(revCard)));
      p.discardCard(revCard, game.getDiscarded());
      panel.remove(button);
      panel.repaint();
    } else if (state ==  Game.REVOLUTION){
      IRiskAction action;
      // A card for a territory the player already owns adds to a revolution; any other card begins
      // one.
      if(playing.owns(game.getTerritory(revCard))){
          action = new RiskActionAddRev(revCard);          
      }
      else{
          action = new RiskActionBeginRev(revCard);          
      }      
      // The button is removed before the move, so the card cannot be clicked twice.
      panel.remove(button);
      panel.repaint();
      parentComponent.doMove(action);      
      // Checked after doMove; the heading is dropped once the owned list is empty.
      if (cards.isEmpty()){
        panel.remove(oldCardsLabel);
        panel.repaint();
      }     
    }
    map.repaint();
  }
  
   // method adds new button to the end of panel for new revolution card
  public void addToEnd(){
    // Walks the whole next-turn list; the flags skip cards that already have buttons, so repeated
    // calls add only new cards.
    int size = newCards.size();
    // if the label about whats to come isnt displayed
    if (!newCardsLabelShown){
      panel.add(newCardsLabel);
      newCardsLabelShown = true;
    }
    for (int i = 0; i < size; i++){
      Integer newCard = newCards.get(i);   
      if (!revolutionCardInPanel[newCard]){
        revolutionCardInPanel[newCard] = true;
        Territory terri = game.getTerritory(newCard);
        JButton button = new JButton(terri.toString() + " " +  terri.getBonus(game.getPlaying().getIndex()));
        // Keeps new buttons the same size as the first owned card's button.
        button.setMinimumSize(dimCard);
        button.setPreferredSize(dimCard);
        panel.add(button);
        Color col = new Color(terri.getOwner().getColor());
        Border b = new BasicBorders.ButtonBorder(col, col, col, col);           
        button.setBorder(new CompoundBorder(b, new EmptyBorder(2,5,2,5)));              
        
      }
    }
    // Revalidate is needed because buttons were added after the dialog was shown; pack then
    // resizes the dialog to fit them.
    panel.revalidate();
    panel.repaint();
    if (scrollPane.getPreferredSize().height > parentComponent.getPreferredSize().height){
      scrollPane.setPreferredSize(new Dimension(numOfChar*TITLE_WIDTH_CONST, parentComponent.getPreferredSize().height));      
    }
    pack();        
  }
  
  // method adds a button for the card of the territory with the given index
  public void addToEnd(int card){
    // Unlike addToEnd(), this neither reads nor sets revolutionCardInPanel, so each call adds a
    // button even for a card already shown.
    Territory terri = game.getTerritories().get(card);
    JButton button = new JButton(terri.toString() + " " +  terri.getBonus(game.getPlaying().getIndex()));
    panel.add(button);
    Color col = new Color(terri.getOwner().getColor());
    Border b = new BasicBorders.ButtonBorder(col, col, col, col);           
    button.setBorder(new CompoundBorder(b, new EmptyBorder(2,5,2,5)));
        
    panel.revalidate();
    panel.repaint();
    if (scrollPane.getPreferredSize().height > parentComponent.getPreferredSize().height){
      scrollPane.setPreferredSize(new Dimension(numOfChar*TITLE_WIDTH_CONST, parentComponent.getPreferredSize().height));      
    }
    pack();           
  }
}
