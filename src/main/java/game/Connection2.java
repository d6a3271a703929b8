package game;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The LCDUI text-entry forms the canvas opens with show(id); the canvas reads what was typed
 * from the shared fields.
 */
public final class Connection2 implements javax.microedition.lcdui.CommandListener {

    private final GameCanvas canvas;

    public TextField firstField = new TextField("", "", 50, TextField.ANY);
    public TextField secondField = new TextField("", "", 50, TextField.ANY);
    public TextField thirdField = new TextField("", "", 50, TextField.ANY);
    public ChoiceGroup choiceField = new ChoiceGroup("", Choice.EXCLUSIVE);

    private final Form form = new Form("");
    private final Command ok = new Command(Strings.formCommands[0], Command.OK, 1);
    private final Command back = new Command(Strings.formCommands[1], Command.BACK, 1);
    private byte shown;

    public Connection2(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Shows form `id` in place of the canvas. */
    public void show(byte id) {
        switch (id) {
            case 0:
            case 1:
            case 2:
                // The account forms: 0 a new account, 1 the name and password that log-in uses,
                // 2 a new password.
                form.deleteAll();
                form.setTitle(Strings.formTitles[id]);
                field(firstField, Strings.fieldNames[0], NetStats.userName, TextField.ANY);
                field(secondField, Strings.fieldNames[1], id == 1 ? NetStats.password : "", TextField.PASSWORD);
                if (id != 1) {
                    field(thirdField, Strings.fieldNames[id == 0 ? 2 : 3], "", TextField.PASSWORD);
                }
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
            case 3:
                // The name of the new character; its class and look are those of screen 8.
                form.deleteAll();
                form.setTitle(Strings.formTitles[3]);
                field(firstField, Strings.fieldNames[4], canvas.chatDraft, TextField.ANY);
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
            case 8:
            case 12: {
                // A chat line: form 8 on the chat's channel (formChannel), which on the private
                // channel first asks for the partner; form 12 to the private partner (formPartner).
                MenuController chat = canvas.chatPanel;
                form.deleteAll();
                form.setTitle(id == 12 ? Strings.chatTexts[4] + chat.formPartner : MenuController.channelName(chat.formChannel));
                if (id == 8 && chat.formChannel == 1) {
                    field(secondField, Strings.chatTexts[5], chat.target, TextField.ANY);
                }
                field(firstField, Strings.chatTexts[6], "", TextField.ANY);
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
            }
            case 9:
                // The mail being written: its title (slotNames[2]) and text (slotNames[0]).
                form.deleteAll();
                form.setTitle(Strings.mailTexts[0]);
                field(firstField, Strings.mailTexts[10], canvas.slotNames[2], TextField.ANY);
                secondField.setMaxSize(200);
                field(secondField, Strings.mailTexts[11], canvas.slotNames[0], TextField.ANY);
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
            case 10:
                // The top-up card: its carrier, serial and code, which screens 160, 161 and 252
                // send once their question is answered.
                form.deleteAll();
                form.setTitle(Strings.topUpForm[0]);
                field(firstField, Strings.topUpForm[1], "", TextField.ANY);
                field(secondField, Strings.topUpForm[2], "", TextField.NUMERIC);
                field(thirdField, Strings.topUpForm[3], "", TextField.NUMERIC);
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
            default:
                // Form 17 (showTextForm) shows the canvas's text. Of the other forms (menu commands
                // L:120 and L:210-213, screens that only open a form) the code reads no more than
                // the first field, as the shop's gift name (13306).
                form.deleteAll();
                form.setTitle("");
                if (id == 17) {
                    form.append(canvas.errorMessage);
                } else {
                    field(firstField, "", "", TextField.ANY);
                }
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(this);
                shown = id;
                GameCanvas.setDisplay(form);
                break;
        }
    }

    private void field(TextField field, String label, String text, int constraints) {
        field.setLabel(label);
        field.setConstraints(constraints);
        field.setString(text);
        form.append(field);
    }

    /**
     * OK on an account form keeps or sends what was typed, on form 3 it asks for the new
     * character, on the chat forms it sends the line, on form 9 it keeps the mail's title and
     * text; both commands return to the canvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        GameCanvas.setDisplay(canvas);
        if (command != ok) {
            return;
        }
        String firstText = firstField.getString();
        String secondText = secondField.getString();
        switch (shown) {
            case 0:
                if (!secondText.equals(thirdField.getString())) {
                    canvas.openScreen(Strings.accountMessages[0], (byte) 0);
                    return;
                }
                NetStats.userName = firstText;
                NetStats.password = secondText;
                NetStats.save();
                GameCanvas.connection.sendAccount(ItemDialog.REGISTER, firstText, secondText, null);
                GameCanvas.awaitingReply = true;
                break;
            case 1:
                NetStats.userName = firstText;
                NetStats.password = secondText;
                NetStats.save();
                break;
            case 2:
                GameCanvas.connection.sendAccount(ItemDialog.CHANGE_PASSWORD, firstText, secondText, thirdField.getString());
                GameCanvas.awaitingReply = true;
                break;
            case 3:
                canvas.chatDraft = firstText;
                GameCanvas.connection.createCharacter(firstText, canvas.charMenu.cursor, canvas.charMenu.tab);
                GameCanvas.awaitingReply = true;
                break;
            case 8:
            case 12: {
                MenuController chat = canvas.chatPanel;
                byte channel = shown == 12 ? 1 : chat.formChannel;
                String partner = shown == 12 ? chat.formPartner : channel == 1 ? secondText : "";
                if (firstText.length() > 0) {
                    GameCanvas.connection.sendChat(channel, partner, firstText);
                    if (shown == 8 && channel == 1) {
                        chat.target = partner;
                    }
                }
                break;
            }
            case 9:
                canvas.slotNames[2] = firstText;
                canvas.slotNames[0] = secondText;
                break;
            case 10:
                // Screen 118's yes opened the card form; its question is screen 252's. On 160
                // and 161 the server's question is still open under the form.
                if (GameCanvas.screenId == 118) {
                    canvas.changeState(252);
                    canvas.openScreen(Strings.topUpForm[4], (byte) 2);
                }
                break;
        }
    }
}
