package RiskAction;

import risk.Game;

/**
 * the game is a sequence of actions given by actors, these actions are a
 * small set of classes implementing IRiskAction, ALL actions are implementing this interface.
 */
public interface IRiskAction {
    /**
     * Each action class returns one of these distinct codes from getType(); AttackDialog compares
     * against ROLL and RETREAT. RiskActionRollDice inherits ROLL.
     */
    public static final int ADD_SOLDIERS = 1;
    public static final int SKIP_PHASE = 2;
    public static final int BEGIN_REVOLUTION = 3;
    public static final int ADD_REVOLUTION = 4;

    public static final int RETREAT = 5;
    public static final int ROLL = 6;
    public static final int BEGIN_ATTACK = 7;
    public static final int MOVE = 8;
    public static final int SUPER_REVOLUTION = 9;
    public int getType();
    public String print(Game g, boolean outprint);//describes this action using territory names from the game
}
