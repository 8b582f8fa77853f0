/*
 * Holds the beginner help texts and shows them in message dialogs. getString maps an ID to its
 * text. The IDs are the constants declared here, for the welcome, the card window and wrong-click
 * hints, and Game's phase constants, for each phase's guide. showHelp queues the message on the
 * Swing event thread and returns at once, while showHelpSeq shows it straight away and waits until
 * it is closed. getAttackerDefenderHelp picks the attack or move variant of a wrong-click hint by
 * shifting the ID in the move phase.
 */
package gui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import risk.Game;

/**
 * Help texts for beginners, displayed with JOptionPane
 */
public class BeginnerHelp {
    /**
     * Key of the welcome text, which also tells the player how to turn the guide off through the
     * Game/Beginner option.
     */
    public static final int INTRODUCTION_HELP = 0;    
    /**
     * Key of the card-window text; the welcome ID and this one are the only non-error IDs declared
     * here.
     */
    public final static int REVOLUTION_CARDS = 11;
    /**
     * MISSED_ATTACKER and MISSED_DEFENDER must stay exactly two below MISSED_MOVE_ORIG and
     * MISSED_MOVE_TARG, because getAttackerDefenderHelp reaches the move texts by adding 2 to
     * them.
     */
    public final static int MISSED_ATTACKER = 20;
    public final static int MISSED_DEFENDER = 21;
    public final static int MISSED_MOVE_ORIG = 22;
    public final static int MISSED_MOVE_TARG = 23;

    
    /**
     * @param parentComp
     * @param helpID
     * @param gameState
     */
    public static void getAttackerDefenderHelp(Component parentComp, int helpID, int gameState){
        // For example, MISSED_DEFENDER (21) during Game.MOVE_UNITS becomes 23, MISSED_MOVE_TARG;
        // in any other state the ID passes through unchanged, so 21 shows the attack hint.
        if (gameState == Game.MOVE_UNITS)//move phase: use the move variants of the help
            helpID+=2;
        // The hint is queued on the event thread, so this returns before the user has even seen
        // the message.
        showHelp(parentComp, helpID);
    }
    
    /**
     * Shows the message at once on the calling thread; the modal JOptionPane blocks until the user
     * closes it, so the caller goes on only afterwards and, as Swing requires, should be on the
     * event thread.
     */
    public static void showHelpSeq(Component parentComp, int helpID){
        JOptionPane.showMessageDialog(parentComp, getString(helpID));
    }
    
    /**
     * Both parameters are final so the anonymous Runnable can capture them; invokeLater puts the
     * dialog on the event thread and returns at once, so a caller on another thread does not wait
     * for the user.
     */
    public static void showHelp(final Component parentComp, final int helpID){
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parentComp, getString(helpID));
            }
        });        
    }
    
    /**
     * Looks up the text for a help ID by a switch whose labels mix this class's constants with
     * Game's phase constants, so each of them must be a compile-time constant.
     */
    private static String getString(int helpID){
        String out;
        switch (helpID){            
            case INTRODUCTION_HELP:
                out = "Welcome to the Risk board game! \n"
                        +"I will be your guide, you can turn me off\n"
                        +"by unchecking Game/Beginner option. \n\n\n";
                break;
            // IDs 1 to 8 are the game states, whose phase help they show. Keep them distinct from
            // the constants above, because a duplicate case label does not compile.
            case Game.CAPITAL_BEGINNING:
                out = "Now it is time to choose your capital territory.\n"
                        +"If you click on the button \"Show Choices\",\n"
                        +"you will see what your task is - you have to accomplish it\n"
                        +"in order to win the game (or eliminate all other players)\n"
                        +"and choices for your capital territory - choose wisely.\n";
                break;
            // Guide for placing reinforcements, which are assigned by clicking owned territories.
            case Game.REINFORCE_PHASE:
                out = "In this phase of your turn, you assign units to your territories.\n"
                        +"On the right panel, you can see what phase it is and how many units\n"
                        +"remain to be assigned. You can distribute units simply by clicking\n"
                        +"on the desired territory. You have to own the territory.\n"
                        +"Once you have used all your units, the game progresses to next phase: \n"
                        +"The Revolution Phase";
                break;
            // Guide for playing revolution cards, which points to the card window described under
            // REVOLUTION_CARDS.
            case Game.REVOLUTION:
                out =   "In this phase you can play your revolution cards. \n"
                        + "To see you revolution cards, click on the \"Revolution! button\".\n"
                        + "If you control the territory belonging to the revolution card,\n"
                        + "the territory in question will be reinforced,\n"
                        + "otherwise the territory will be attacked.\n"
                        + "After a successful attack, all surviving revolution units\n"
                        + "are moved to the conquered territory.\n"
                        + "For more information, click on the button \"Revolution!.\"\n"
                        + "Once you are finished with revolution,\n"
                        + "you can move to the next phase by clicking\n"
                        + "on the \"Next phase\" button.";
                break;
            // Guide for choosing the origin and target of an attack; the same click rules apply in
            // the move phase, whose text refers back to this one.
            case Game.ATTACK:
                out =   "In this phase you can attack enemy territories that\n"
                        + "are adjacent to your territories.\n"
                        + "There must be at least 1 soldier in each territory,\n"
                        + "so you cannot attack with all your forces.\n\n"
                        + "If you attack and conquer enemy capital territory,"
                        +"you will gain all cards of the player and all of his\n"
                        +"territories lying on the same continent as the capital.\n"
                        + "Such territories will be each garrisoned by 1 soldier.\n\n"
                        + "To start an attack, click on one of your territories to assign\n"
                        + "the origin of the attack. You can then see it on the right panel.\n"
                        + "To unassign, click on the same territory with the right mouse button.\n"
                        + "You also can click anywhere on the sea to achieve the same.\n"
                        + "Once the origin is assigned, you can choose/unchoose the target\n"
                        + " of the attack in the same manner.\n"
                        + "Once set, click on the \"Attack\" button.\n"
                        +"If you do not wish to attack anymore, press the \"Next phase\" button again.";
                break;
            // Guide for the attack dialog; it matches AttackDialog, where the attacker's dice
            // boxes fill the left column and the defender's the right.
            case Game.ROLL_DICE:
                out =   "You entered the attacking dialog. The left side of the dialog\n"
                        + "belongs to the attacker, the right to the defender.\n"
                        + "The checkboxes stand for the dice you can roll,\n"
                        + "as attacker you can roll up to 3 dice,\n"
                        + "defender can roll up to 2.\n"
                        + "If you want to attack (or defend), press the \"Roll\" button.\n"
                        + "If you feel overwhelmed and want to end the attack,\n"
                        + "click on \"Retreat\".\n\n"
                        + "Note, that you cannot retreat whilst being the defending player.\n"
                        + "It is illogical to retreat from a revolution attack in most cases,\n"
                        + "but it can be done by closing the dialog.\n\n"
                        + "After the dice have been rolled, the attack is evaluated in this manner:\n"
                        + "Maximum of attacker dice is compared to maximum of defender dice.\n"
                        + "If attacker has a greater number, one of defender's units dies.\n"
                        + "If both players possessed more than one die, the process repeats\n"
                        + "with the second largest values rolled.\n"
                        + "Attack ends when defender has no soldiers or attacker retreats or\n"
                        + "attacker depletes his units.";
                break;
            // Shown after a conquest, when the attacking units move into the taken territory.
            case Game.MOVE_TO_CONQUERED:
                out =   "After a successfull attack, all units that attacked (max 3)\n"
                        + "are moved to the conquered territory.";    
                break;
            // Move-phase guide; MOVE_UNITS is also the state in which getAttackerDefenderHelp
            // switches the wrong-click hints to their move variants.
            case Game.MOVE_UNITS: 
                out =   "Once in a turn, you can move your units from one of your territories\n"
                        + "to another. The territories have to adjoin and again, there must be at least 1 unit\n"        
                        + "in every territory at all times.\n"
                        + "You assign origin and target of the move in the same manner\n"
                        + "as you do in the attack phase. Then click on the \"Move\" button\n"
                        +"and choose the number of units to move.\n";                
                break;
            // Final phase of a turn, where only ending the turn remains.
            case Game.END_TURN: 
                out =   "In this phase you can only end your turn by clicking on the\n"        
                        + "\"End Turn\" button and thus let play the next player.";                
                break;
            // REVOLUTION_CARDS is 11, outside the range 0 to 8, so it cannot clash with the
            // game states.
            case REVOLUTION_CARDS:
                out =   "In the top panel you can see the cards you can\n"
                         + "play in this turn's revolution phase.\n"
                         + "In the panel below you can see the cards\n"
                         + "you have gained this turn and therefore\n"
                         + "can play them the next turn.\n"                        
                         + "You can gain new cards by conquering other players'\n"
                         + "territories by regular attack or by revolution attack.\n"
                         + "You will get one card for every successful attack.\n"
                         + "Same benefits will be granted if you conquer a neutral territory.\n"
                         + "It can be recognized by the grey coloring.\n"
                         + "Additionally, you gain all cards of a player,\n"
                         + "if you conquer his capital territory.\n\n"
                         + "Each card button is framed by the colour of the player\n"
                         +"that owns that territory.\n"    
                         +"If you control the territory, you will gain the number\n"
                         +"of troops that is written on the button when you play\n"
                         +"the card, if you do not own it, the territory will be\n"
                         +"attacked by the same number of troops.\n\n"
                         +"You can open this window in any phase you wish to.\n"                                                
                         +"For closing, please click on the \"Done\" button.";
                 break;
                
            ////////////////////////////////////////////////
            case MISSED_ATTACKER: out = "Attack is possible only from your own territory.";break;
            case MISSED_DEFENDER: out = "You can attack only enemy or neutral territory.\n"
                                        +"Furthermore it has to be neighbour of the attacking territory."; break;
            case MISSED_MOVE_ORIG: out = "You can only move units from a territory you own."; break;
            case MISSED_MOVE_TARG: out = "You can only move units to an owned adjacent territory."; break;
            // Any ID without a case gets an empty string, so the dialog opens with no text; the
            // default also leaves out definitely assigned, which Java needs before the return.
            default:
                    out = "";
        }        
        return out;
    }
}
