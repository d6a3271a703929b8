package game;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

/**
 * The LCDUI text-entry forms the canvas opens with show(id); the canvas reads what was typed
 * from the shared fields.
 */
public final class Connection2 {

    private final GameCanvas canvas;

    public TextField firstField = new TextField("", "", 50, TextField.ANY);
    public TextField secondField = new TextField("", "", 50, TextField.ANY);
    public TextField thirdField = new TextField("", "", 50, TextField.ANY);
    public ChoiceGroup choiceField = new ChoiceGroup("", Choice.EXCLUSIVE);

    public Connection2(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Shows form `id` in place of the canvas. */
    public void show(byte id) {
        switch (id) {
            case 0:
            case 1:
            case 2:
                // GAP: Job 3 – Log in to an account
                break;
            case 3:
                // GAP: Job 4 – Choose, create and manage characters
                break;
            case 8:
            case 12:
                // GAP: Job 20 – Chat
                break;
            case 9:
                // GAP: Job 21 – Mail
                break;
            case 10:
                // GAP: Job 23 – Other event screens (purpose not shown)
                break;
            default:
                // GAP: Job 11 – Server dialogs, in-game menu, menu commands, rewards
                break;
        }
    }
}
