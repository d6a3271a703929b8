package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The chat panel: the chat channels, the recent lines, and the chat's part of the HUD. Screen 23
 * (key 0 on the map) lists the lines of every channel, screen 22 the channels, screen 61 over the
 * map the lines of one channel or of a private chat. Text is typed in LCDUI form 8 (on channel
 * formChannel) and form 12 (to the private partner formPartner).
 */
public final class MenuController {

    /** The most lines kept. */
    private static final int HISTORY = 30;

    /** The chat channel the text form 8 writes to. */
    public byte formChannel;

    /** The text handed to form 12: the partner of the private chat. */
    public String formPartner = "";

    /** How many lines the lines shown are scrolled back from the newest; opening the chat on the map starts at 0. */
    public int index;

    /** The recent chat lines (Line), oldest first; a return to the foreground keeps the last two. */
    public Vector history = new Vector();

    /** The channel of screen 61 and, on the private channel (1), the partner's name. */
    public byte channel;
    public String target = "";

    /** The channel list's cursor (screen 22). */
    public int cursor;

    /** Private lines from others not read yet, the newest of them, and the frames it stays over the screens. */
    private int unread;
    private String alert = "";
    private int noticeTicks;

    /** A chat line: its channel, who wrote it, to whom (on the private channel), and the text. */
    public static final class Line {
        byte channel;
        String from;
        String to;
        String text;

        /** The line as shown; with all channels listed it is marked with its channel's name. */
        String label(boolean all) {
            String who = channel == 1 ? from + " > " + to : from;
            return (all ? "[" + channelName(channel) + "] " : "") + who + ": " + text;
        }

        /** The other side of a private line, "" for a channel's. */
        String partner() {
            return channel != 1 ? "" : from.equals(GameCanvas.player.name) ? to : from;
        }
    }

    /** The name of a channel. */
    public static String channelName(byte channel) {
        for (int i = 0; i < Strings.chatChannelIds.length; i++) {
            if (Strings.chatChannelIds[i] == channel) {
                return Strings.chatChannels[i];
            }
        }
        return "" + channel;
    }

    /**
     * Opens chat channel `channel`, with `target` as the partner of a private chat (a player on
     * the map may be named by its id); with focus its lines are shown over the map (screen 61).
     */
    public void open(byte channel, String target, boolean focus) {
        this.channel = channel;
        Actor actor = GameCanvas.players == null ? null : (Actor) GameCanvas.players.get(target);
        this.target = actor != null ? actor.name : target;
        index = 0;
        if (focus) {
            GameCanvas.instance.changeState(61);
        }
    }

    /** Drops the chat lines. */
    public void clear() {
        history.removeAllElements();
    }

    /** Runs when screen 22 is entered: the cursor on the first channel. */
    public void reset() {
        cursor = 0;
    }

    /** Runs once per frame: the lines shown on the chat's screens are read. */
    public void update() {
        if (GameCanvas.screenId == 23 || GameCanvas.screenId == 61 && channel == 1) {
            unread = 0;
        }
        if (noticeTicks > 0) {
            noticeTicks--;
        }
    }

    /** A chat line from the server (channel, from, to, text), kept with the last HISTORY. */
    public void read(DataInputStream data) throws IOException {
        Line line = new Line();
        line.channel = data.readByte();
        line.from = data.readUTF();
        line.to = data.readUTF();
        line.text = data.readUTF();
        history.addElement(line);
        GameCanvas.instance.trimVector(history, HISTORY);
        if (line.channel == 1 && !line.from.equals(GameCanvas.player.name)) {
            unread++;
            alert = line.label(false);
            noticeTicks = 60;
        }
    }

    /** The lines screen 61 shows: those of its channel, or of the private chat with target. */
    public Vector lines() {
        Vector lines = new Vector();
        for (int i = 0; i < history.size(); i++) {
            Line line = (Line) history.elementAt(i);
            if (line.channel == channel && (channel != 1 || line.partner().equals(target))) {
                lines.addElement(line);
            }
        }
        return lines;
    }

    /** The title of screen 61. */
    public String title() {
        return channel == 1 ? Strings.chatTexts[4] + target : channelName(channel);
    }

    /** Draws the newest private line from another player over the screens but the chat's, for a while after it came. */
    public void draw() {
        if (noticeTicks <= 0 || unread == 0 || GameCanvas.screenId == 23 || GameCanvas.screenId == 61) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        g.setColor(3158064);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.lineHeight + 4);
        g.setColor(16763904);
        TextUtil.drawString(TextUtil.wrap(alert, GameCanvas.viewWidth - 8)[0], 4, 2, 20);
    }

    /** Keys of screen 22: UP/DOWN choose a channel, FIRE and LSK open it, RSK goes back to the lines. */
    public void handleChannelsKey(int key) {
        int n = Strings.chatChannelIds.length;
        switch (key) {
            case 8192:
                cursor = (cursor + n - 1) % n;
                break;
            case 16384:
                cursor = (cursor + 1) % n;
                break;
            case 131072:
            case 262144:
                open(Strings.chatChannelIds[cursor], Strings.chatChannelIds[cursor] == 1 ? target : "", true);
                break;
            case 524288:
                GameCanvas.instance.changeState(23);
                break;
            default:
                break;
        }
    }

    /**
     * Keys of screen 23: UP/DOWN scroll the lines, FIRE opens the channel (or the private chat)
     * of the line at the bottom, LSK the channel list; RSK and key 0 go back to the map.
     */
    public void handleLinesKey(int key) {
        switch (key) {
            case 8192:
                if (index < history.size() - 1) {
                    index++;
                }
                break;
            case 16384:
                if (index > 0) {
                    index--;
                }
                break;
            case 131072:
                if (index < history.size()) {
                    Line line = (Line) history.elementAt(history.size() - 1 - index);
                    open(line.channel, line.partner(), true);
                }
                break;
            case 262144:
                GameCanvas.instance.changeState(22);
                break;
            case 2:
            case 524288:
                GameCanvas.instance.resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Keys of screen 61: UP/DOWN scroll, FIRE and LSK write a line (form 12 to the private
     * partner, else form 8 on the channel, which on the private channel asks for the partner),
     * RSK goes back to the map.
     */
    public void handleChatKey(int key) {
        switch (key) {
            case 8192:
                if (index < lines().size() - 1) {
                    index++;
                }
                break;
            case 16384:
                if (index > 0) {
                    index--;
                }
                break;
            case 131072:
            case 262144:
                if (channel == 1 && target.length() > 0) {
                    GameCanvas.instance.openPrivateChatForm(target);
                } else {
                    GameCanvas.instance.openChatForm(channel);
                }
                break;
            case 524288:
                GameCanvas.instance.resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the chat icons of the HUD at y, the right edge of the screen first, and returns the x
     * 10 pixels right of where the mail icon ends: the number of private lines not read, and 10
     * when neither it nor the mail icon is shown.
     */
    public int drawIcons(int y) {
        int x = GameCanvas.viewWidth - 5;
        if (unread > 0) {
            String count = "" + unread;
            int w = TextUtil.width(count) + 6;
            x -= w;
            Graphics g = GameCanvas.graphics;
            g.setColor(16763904);
            g.fillRect(x, y, w, GameCanvas.lineHeight);
            g.setColor(0);
            TextUtil.drawString(count, x + 3, y, 20);
            return x + 6;
        }
        return GameCanvas.instance.hasNewMail ? x + 10 : 10;
    }

    /** Draws the newest private line not read at y; returns true when there is one. */
    public boolean drawUnreadRow(int y) {
        if (unread == 0) {
            return false;
        }
        GameCanvas.drawOutlinedText(TextUtil.wrap(alert, GameCanvas.viewWidth / 2)[0], GameCanvas.viewWidth - 5, y,
                16763904, 0, 24, true);
        return true;
    }

    /** Draws the partner of the private chat open at y; returns true when one is open. */
    public boolean drawPartnerRow(int y) {
        if (channel != 1 || target.length() == 0) {
            return false;
        }
        GameCanvas.drawOutlinedText(Strings.chatTexts[4] + target, GameCanvas.viewWidth - 5, y, 16777215, 0, 24, true);
        return true;
    }
}
