/*
 * Shows the players in a list in turn order, starting from a chosen player. The model holds only
 * the row numbers 0 to n-1. At paint time the renderer turns each row number into a player index
 * by rotating it by playerIndex. It then draws a color swatch and the player's name, strikes
 * through defeated players and enlarges the first row.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import risk.Player;

public class MyJList extends JList {
  ArrayList<Player> players;
  /**
   * Read at render time, so changing it and repainting changes the order without a new model.
   */
  int playerIndex;
  
  public MyJList(ArrayList<Player> plays, int _playerIndex){    
    players = plays;
    playerIndex = _playerIndex;
    int length = plays.size();
    ArrayList<Integer> intArray = new ArrayList<Integer>();
    for(int i = 0; i < length ;i++){
      intArray.add(new Integer(i));
    }
    
    this.setModel(new MyListModel(intArray));
    this.setCellRenderer(new JListRenderer());
  }

  /**
   * Rebuilds the model and renderer because the number of rows is fixed when the model is built.
   */
  public void reinitialize(ArrayList<Player> plays, int _playerIndex){
    players = plays;
    playerIndex = _playerIndex;
    int length = plays.size();
    ArrayList<Integer> intArray = new ArrayList<Integer>();
    for(int i = 0; i < length ;i++){
      intArray.add(new Integer(i));
    }
    
    this.setModel(new MyListModel(intArray));
    this.setCellRenderer(new JListRenderer());
    
  }
  
  
  /**
   * Paints a new 30 by 15 pixel image filled with the RGB color on each call.
   */
  protected static ImageIcon createImageIcon(int color) {
    BufferedImage img = new BufferedImage(30,15, BufferedImage.TYPE_INT_RGB);    
    Graphics gr = img.getGraphics();
    gr.setColor(new Color(color));
    gr.fillRect(0,0,30,15);
    return new ImageIcon(img);
  }
  

  class JListRenderer extends JLabel implements ListCellRenderer {

    public JListRenderer() {
      setOpaque(false);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
      int selectedIndex = ((Integer)value).intValue();
      setBackground(list.getBackground());      
      setForeground(list.getForeground());
      int plIndex = getRealIndex(selectedIndex);
      Player player = players.get(plIndex);
      ImageIcon icon = createImageIcon(player.getColor());
      String name = player.getName();
      if (player.isDefeated()){
        name = strike(name);
      }
      setIcon(icon);
      setText(name);
      Font font = list.getFont();      
      // Row 0 is the player at playerIndex and gets bold text 5 points larger than the list font.
      if (index != 0){
        setFont(font);        
      } else {
        setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()+5));
      }
      return this;
    }
  }
  
  private String strike(String input){     
    // The HTML wrapper makes the JLabel draw the name struck through.
    return "<html><strike>" + input + "</strike></html>";  
    }
 
  public int getRealIndex(int selectedIndex){
    // For example, with 4 players and playerIndex 2, rows 0, 1, 2 and 3 map to players 2, 3, 0 and
    // 1.
    return (selectedIndex+playerIndex)%players.size();
  }
  
  class MyListModel extends AbstractListModel {
   private ArrayList<Integer> myArrayList = new ArrayList<Integer>();     
   
   public MyListModel(ArrayList<Integer> list) {
     myArrayList = list;     
   }
   
    public void shift(int _playerIndex){      
      // Only the enclosing list's playerIndex changes; the stored row numbers stay and the repaint
      // applies the new rotation.
      playerIndex = _playerIndex;
      repaint();      
    }
    
    public Object getElementAt(int index) {
      return myArrayList.get(index);
  }

  public int getSize() {
      return myArrayList.size();
   }
  }
}
