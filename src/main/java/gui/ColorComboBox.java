package gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Combo box of the player colours. Its items are the indices 0..n-1 into both parallel colour
 * arrays, each shown as a swatch of the colour and its name.
 */
public class ColorComboBox extends JComboBox<Integer> {
  private Integer[] colorValues;
  private String[] colorStrings;

  public ColorComboBox(Integer[] _colorValues, String[] _colorStrings) {
    colorValues = _colorValues;
    colorStrings = _colorStrings;
    for (int i = 0; i < colorValues.length; i++) {
      addItem(i);
    }
    setRenderer(new ColorRenderer());
  }

  class ColorRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value != null) {
        int i = (Integer) value;
        label.setIcon(MyJList.createImageIcon(colorValues[i]));
        label.setText(colorStrings[i]);
      }
      return label;
    }
  }
}
