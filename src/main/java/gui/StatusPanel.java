/*
 * Scrolling log of status messages. Each message becomes a new label at the bottom of a one-column
 * grid. The panel then scrolls so that label is visible. The panel is the view of its own scroll
 * pane, so callers place getPane() in a layout, not the panel itself.
 */
package gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class StatusPanel extends JPanel {
  private JScrollPane pane;
  
  public StatusPanel(){
    super();
    setLayout(new GridLayout(0,1));
    pane = new JScrollPane(this);
  }
  
   public void updateStatus(final String s){    
     // Runs on the event thread, so it can be called from background threads such as the AI roll
     // worker.
     SwingUtilities.invokeLater(new Runnable(){
       public void run(){
         JLabel label = new JLabel(s);       
         add(label);     
         revalidate();
         scrollDown(label);
         repaint();
       }       
     });
    
  }
  
  private void scrollDown(final JLabel last){
    // Queued after the layout the revalidate requested, so the scroll bar's maximum already
    // includes the new label.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        JScrollBar bar = pane.getVerticalScrollBar();
        bar.setValue(bar.getMaximum());
        pane.scrollRectToVisible(last.getBounds());
      }
    });
  }
  
  public JScrollPane getPane(){
    return pane;
  }
}
