package gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import risk.PlayersSettings;

/**
 * Dialog pro přesunutí válek států.
 */
public class MoveDialog extends JDialog {
	/** Zvolený JSlider. */
  private JSlider slider;
  /** Zvolený Textfield */
  private JTextField field = new JTextField();
  /** Tlačítko potvrzující přesun. */
  private JButton moveButton = new JButton("Move");
  /** Form pro který se vytvořil dialog*/
  private MainRiskForm parentComponent;
  /** Popisek s pokynem pro uživatele. */
  private JLabel label;
  /** Maximální možnost posunutí válek. */
  private final int MAX;
  /** Boolean potvzrdující potvrzení dialogu. */
  private boolean confirmed = false;
  
  
  /**
   * Konstruktor dialogu pro přesunutí válek států.
   * @param _max Int, maximum možného posunu.
   * @param _parentComponent Component, component ze kterého se dialog volal.
   */
  public MoveDialog(int _max, Component _parentComponent) {
    super(JOptionPane.getFrameForComponent(_parentComponent));

    // The dialog is modal, so setVisible(true) at the end of the constructor returns only after
    // the dialog closes. The caller then reads getNumMoved.
    this.setModal(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    Dimension size = new Dimension(310, 150);
  	this.setPreferredSize(size);
	this.setBounds(PlayersSettings.getBounds(size));
  	this.setLayout(null);
  	// The parent must be a MainRiskForm; any other component fails this cast.
  	parentComponent = (MainRiskForm) _parentComponent;
  	
  	this.addWindowListener(new WindowListener(){

		@Override
		public void windowOpened(WindowEvent e) {}

		@Override
		public void windowClosing(WindowEvent e) {}

		@Override
		public void windowClosed(WindowEvent e) {
			// The dialog's position is stored through GameStart.saveBounds each time it closes.
			GameStart.saveBounds(getBounds());
		}

		@Override
		public void windowIconified(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {}

		@Override
		public void windowActivated(WindowEvent e) {}

		@Override
		public void windowDeactivated(WindowEvent e) {}
  	
  });
    
    MAX = _max;
    Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
	this.setIconImage(icon);
    
    label = new JLabel("Select the number of troops you wish to move.");
    this.add(label);    
	Dimension dim = label.getPreferredSize();
	label.setBounds(20, 10, dim.width, dim.height);
    // Without an explicit value, JSlider starts at the midpoint, (0 + MAX) / 2; for MAX 7 that is
    // 3. updateField below copies it into the field.
    slider = new JSlider(0, MAX);
    this.add(slider);
    slider.setBounds(20, 40, dim.width, dim.height);
    slider.addChangeListener(new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			updateField();
		}
    });
    this.add(moveButton);
    dim = moveButton.getPreferredSize();
    moveButton.setBounds(15 + label.getWidth() - dim.width, 65, dim.width, dim.height);
    moveButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the Move button sets confirmed. Closing the window leaves it false, so
			// getNumMoved returns 0.
			confirmed = true;
			dispose();
		}
	});
    this.add(field);
    field.selectAll();
    field.setBounds(25, 65, 35, dim.height);
    field.addKeyListener(new KeyListener() {
		@Override
		public void keyTyped(KeyEvent e) {}
		@Override
		public void keyPressed(KeyEvent e) {}
		@Override
		public void keyReleased(KeyEvent e) {
			char ch = e.getKeyChar();
			// Only digit keys and Enter push the typed text into the slider.
			if ((ch >= '0' && ch <= '9') || e.getKeyCode() == KeyEvent.VK_ENTER) {
				updateSlider();
			}
		}
	});
    updateField();
    
    pack();
    setVisible(true);
  }
  
  /**
   * Metoda sloužící pro synchronizaci field, se sliderem, tak aby s ním udělaný update value započítal.
   */
  private void updateSlider() {
	  int n = 0;
	  try {
		  n = Integer.valueOf(field.getText());
		  // Values above MAX reset to 0 rather than being capped at MAX. Text that is not a number
		  // also resets to 0.
		  if (n > MAX) {
			  n = 0;
			  field.setText(Integer.toString(n));
			  field.selectAll();
		  }
		 
		  slider.setValue(n);
	  } catch (NumberFormatException e) {
		  System.out.println("Vyjimka spatny format");
		  field.setText(Integer.toString(n));
		  slider.setValue(n);
	  }
  }
  
  /**
   * Metoda sloužící pro synchronizaci slideru s hodnotou Fieldu.
   */
  private void updateField() {
	  field.setText(Integer.toString(slider.getValue()));
  }
  /**
   * Vrací počet přesunutých jednotek
   * @return int Hodnota zvoleného slideru nebo 0, pokud bylo cancelnuto dialogové okno.
   */
  public int getNumMoved() {
	  if (!confirmed) {
		  return 0;
	  }
	  return slider.getValue();
  }
}
