/*
 * A modal dialog that lets a player pick a capital from a list of territories and returns the
 * pick. getChosenTerritory builds a hidden task label, one hidden radio button per territory and
 * the button, then blocks in setVisible. The first button click reveals the task and choices and
 * renames the button to OK; a later click closes the dialog only when a radio is selected. The
 * selected radio's action command, the territory name, is then matched back to the list.
 */
package gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import risk.Territory;

/**
 *
 * this dialog lets the player choose the capital territory
 * where he wants to start. The choices and his task are shown
 * after clicking "Show choices"; the dialog closes once a choice is selected
 * and OK is clicked.
 */
public class ChooseCapital extends JDialog{    
    ButtonGroup group = new ButtonGroup();
    JButton btnOk = new JButton("Show choices");
    /**
     * Set on the first button click so the reveal runs once; that click cannot also close the
     * dialog, since no radio was visible to select.
     */
    boolean clicked = false;
    LinkedList<Territory> choices;
    String taskText;
    JLabel taskLabel;
    
    Dimension dim;
    
    public ChooseCapital(String name, LinkedList<Territory> terries, String task, Component _parentComponent){
        super(JOptionPane.getFrameForComponent(_parentComponent));
        setModal(true);
        setTitle(name + ", choose your new capital");
        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        // The window's close control does nothing, so within the dialog only the button, with a
        // choice made, closes it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        Image icon = Toolkit.getDefaultToolkit().getImage(GameStart.iconPath);
        this.setIconImage(icon);
        
        btnOk.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){                
                if (!clicked){
                    clicked = true;
                    Enumeration<AbstractButton> radios = group.getElements();
                    while (radios.hasMoreElements()){
                        JRadioButton radio = (JRadioButton)radios.nextElement();
                        radio.setVisible(true);
                        taskLabel.setVisible(true);
                    }
                    btnOk.setText("OK");
                    pack();
                }
                if (selected())
                    dispose();
            }
        });
        choices = terries;
        taskText = task;
    }
    
    public Territory getChosenTerritory(){
        Territory t = null;
        displayChoices();//blocks
        // The name compared here is the action command set in displayChoices; with duplicate names
        // the first matching territory is returned, and with no match t stays null.
        String s = group.getSelection().getActionCommand();
        for (Territory terri : choices){
            if (terri.getName().equals(s)){
                t = terri;
                break;
            }
        }
        dispose();//destroy/free the dialog resources
        return t;
    }
    
    private void displayChoices(){
        taskLabel = new JLabel("Your task: " + taskText);
        getContentPane().add(taskLabel);
        taskLabel.setVisible(false);
                
        for (Territory t : choices){
            JRadioButton radio = new JRadioButton(t.getName());
            radio.setVisible(false);
            radio.setActionCommand(t.getName());
            group.add(radio);
            getContentPane().add(radio);
        }
        getContentPane().add(btnOk);
        pack();
        // The width is the task label's preferred width plus RESERVE pixels, so the task fits once
        // revealed; the minimum size keeps the later pack from making the dialog narrower.
        final int RESERVE = 50;
        int width = taskLabel.getPreferredSize().width + RESERVE;
        int height = getPreferredSize().height;
        dim = new Dimension(width, height);
        setMinimumSize(dim);
        setBounds(MainRiskForm.centerBounds(dim));//centers dialog
        setVisible(true);
    }

    private boolean selected(){
        Enumeration<AbstractButton> m = group.getElements();
        while (m.hasMoreElements()){
            JRadioButton radio = (JRadioButton)m.nextElement();
            if (radio.isSelected())
                return true;
        }
        return false;
    }
}
