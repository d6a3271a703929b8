package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.Items;

/** Fighting monsters, skills and potions on the quick slots, dying and reviving, against the stand-in server. */
public class FightTest {

    private static final int UP = -1, FIRE = -5, LSK = -6, RSK = -7, KEY_1 = 49, KEY_3 = 51;

    private static GameCanvas canvas;
    private static GameServer.CharacterEntry character;
    private static GameServer.CharacterEntry other;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        GameServer server = new GameServer(GameServer.PORT).start();
        character = new GameServer.CharacterEntry("Võ Sĩ");
        server.account("an", "pw").characters.addElement(character);
        other = new GameServer.CharacterEntry("Người Hiền");
        server.account("hai", "pw").characters.addElement(other);
        Emulator.start();
        canvas = GameCanvas.instance;
        waitFor("title", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 1;
            }
        });
    }

    private static void waitFor(String what, Emulator.Condition condition) {
        assertTrue(what, Emulator.waitFor(condition));
    }

    /** Puts the character at (x, y) on the map with hp and mp, logs in and enters the world with it. */
    private static void enterAt(final int map, int x, int y, int hp, int mp) {
        GameCanvas.messageBoxOpen = false;
        canvas.changeState(112);
        NetStats.userName = "an";
        NetStats.password = "pw";
        NetStats.agreed = true;
        canvas.keyPressed(FIRE);
        waitFor("characters", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 9;
            }
        });
        // The server has answered the login: what the game sent from the map before it on the
        // same connection is in, and no position or attack changes the character after this.
        character.mapId = map;
        character.x = (short) x;
        character.y = (short) y;
        character.hp = hp;
        character.mp = mp;
        canvas.keyPressed(FIRE);
        waitFor("world", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenId == 4 && GameCanvas.inGame && !Config.ready && GameCanvas.currentMapId == map
                        && canvas.slotIds != null;
            }
        });
    }

    /** Waits until monster n of the map is the player's target. */
    private static void target(final int n) {
        waitFor("monster " + n + " targeted", new Emulator.Condition() {
            public boolean holds() {
                return PlayerCharacter.targetType == 2 && PlayerCharacter.targetId == n;
            }
        });
    }

    /** Presses the key, which shows text as a toast and sends nothing. */
    private static void refused(int key, String text) {
        canvas.toastLines = null;
        canvas.keyPressed(key);
        assertTrue(text, canvas.toastLines != null && text.startsWith(canvas.toastLines[0]));
    }

    @Test
    public void attackingAMonsterUntilItDiesGivesExpFromTheServerAndItHitsBack() {
        // The rabbit (60 hp) stands 40 px below: FIRE attacks it until it dies.
        enterAt(1, 168, 260, 100, 100);
        target(0);
        assertEquals("Thỏ Hoang", Npc.all[0].name);
        canvas.keyPressed(FIRE);
        waitFor("exp", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.exp == 10;
            }
        });
        assertEquals(10, character.exp);
        assertEquals(0, Npc.all[0].hp);
        assertTrue(GameCanvas.player.hp < 100);
        assertEquals(character.hp, GameCanvas.player.hp);
    }

    @Test
    public void aSkillOnCooldownOrWithoutManaIsRefusedByTheClient() {
        // 40 mp: the skill on slot 1 (20 mp, 3 s) is cast on the wolf below, refused while it
        // cools down, cast again after, then refused for want of mana.
        enterAt(2, 104, 260, 100, 40);
        target(0);
        cast(20);
        refused(KEY_1, Strings.skillSlotMessages[1]);
        canvas.keyPressed(UP);                                   // walks off from the fight
        canvas.keyReleased(UP);
        waitFor("cooldown over", new Emulator.Condition() {
            public boolean holds() {
                return canvas.slotCooldowns[0] == 0;
            }
        });
        cast(0);
        refused(KEY_1, Strings.skillSlotMessages[0]);
        assertEquals(0, character.mp);
    }

    /** Casts the skill of slot 1 and waits until the server has taken its mana and the cast is over. */
    private static void cast(final int mpLeft) {
        canvas.keyPressed(KEY_1);
        waitFor("cast", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.mp == mpLeft && canvas.slotCooldowns[0] > 0 && !GameCanvas.player.isCasting();
            }
        });
    }

    @Test
    public void aPotionWithHpFullIsRefusedAndOneWithHpLowRestoresItAndIsUsedUp() {
        character.copper = 20;
        enterAt(1, 168, 208, 100, 100);
        ItemDialog.send(GameCanvas.connection, "S:13301&1&1&2");   // two Bình máu from the shop
        waitFor("potions on slot 3", new Emulator.Condition() {
            public boolean holds() {
                return canvas.slotAmounts[2] == 2;
            }
        });
        refused(KEY_3, ColorPalette.statName(4) + Strings.itemSlotMessages[2]);

        enterAt(1, 168, 208, 30, 100);
        canvas.keyPressed(KEY_3);
        waitFor("restored", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.hp == 100 && canvas.slotAmounts[2] == 1;
            }
        });
        assertEquals(1, ((Items.Stack) character.bag.elementAt(0)).quantity);
        assertTrue(canvas.slotCooldowns[2] > 0);
    }

    @Test
    public void aDeadCharacterRevivesWhereItFellOrOnTheSpawnTile() {
        // The hen (6 damage) kills a character of 6 hp with the first blow it hits back.
        enterAt(1, 280, 260, 6, 100);
        die();
        final int x = GameCanvas.player.posX;
        final int y = GameCanvas.player.posY;
        canvas.keyPressed(LSK);                                  // revive here
        waitFor("alive", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.hp == 100;
            }
        });
        assertEquals(x, GameCanvas.player.posX);
        assertEquals(y, GameCanvas.player.posY);

        character.hp = 6;
        die();
        canvas.keyPressed(RSK);                                  // back to the revive point
        waitFor("alive", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.hp == 100;
            }
        });
        assertEquals(168, GameCanvas.player.posX);
        assertEquals(208, GameCanvas.player.posY);
        assertEquals(168, character.x);
        assertEquals(208, character.y);
        assertFalse(GameCanvas.messageBoxOpen);
    }

    /**
     * Enters with the character 32 px above another player, in peace mode (flag 6) as every new
     * character, who comes onto the map from its own connection and is targeted.
     */
    private static Socket besideAnotherPlayer() throws Exception {
        other.mapId = 1;
        other.x = 168;
        other.y = 182;
        enterAt(1, 168, 150, 100, 100);
        Socket peer = new Socket("127.0.0.1", GameServer.PORT);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.writeShort(ItemDialog.LOGIN);
        out.writeShort(9);
        out.writeUTF("hai");
        out.writeUTF("pw");
        byte[] name = other.name.getBytes("UTF-8");
        out.writeShort(ItemDialog.ENTER_WORLD);
        out.writeShort(name.length + 3);
        out.writeUTF(other.name);
        out.writeBoolean(false);
        out.flush();
        waitFor("the other player targeted, in peace mode", new Emulator.Condition() {
            public boolean holds() {
                Actor target = GameCanvas.player.getTarget();
                return PlayerCharacter.targetType == 1 && target != null && target.hasFlag(6);
            }
        });
        return peer;
    }

    @Test
    public void attackingAPeacefulPlayerAsksFirstAndTurnsToPkMode() throws Exception {
        // From level 21 a player in PK mode may hit one in peace mode.
        other.level = 21;
        character.level = 21;
        Socket peer = besideAnotherPlayer();
        try {
            // In peace mode FIRE offers the player's options; in the guild mode (4) it asks first.
            NetStats.settings[1] = 4;
            NetStats.saveSetting(0, true);
            waitFor("out of peace mode", new Emulator.Condition() {
                public boolean holds() {
                    return !GameCanvas.player.hasFlag(6);
                }
            });
            canvas.keyPressed(FIRE);
            assertTrue(GameCanvas.actionMenuOpen && canvas.actionOptions == Strings.pkPrompt);
            canvas.keyPressed(FIRE);                             // "Tấn công"
            waitFor("PK mode", new Emulator.Condition() {
                public boolean holds() {
                    return GameCanvas.player.hasFlag(5);
                }
            });
            // The hit that kills the other player gives a PK point.
            other.hp = 1;
            assertEquals(0, GameCanvas.player.pkPoints);
            canvas.keyPressed(FIRE);                             // attacks without asking
            waitFor("a PK point", new Emulator.Condition() {
                public boolean holds() {
                    return GameCanvas.player.pkPoints == 1;
                }
            });
            assertEquals(0, other.hp);
            assertFalse(GameCanvas.actionMenuOpen);
            // A player who leaves the map is no longer the target.
            final Monster gone = (Monster) GameCanvas.player.getTarget();
            peer.close();
            waitFor("the other player gone", new Emulator.Condition() {
                public boolean holds() {
                    return !gone.visible;
                }
            });
            assertEquals(0, PlayerCharacter.targetType);
        } finally {
            peer.close();
            character.level = 1;
            character.pkPoints = 0;
            other.level = 1;
            other.hp = 100;
        }
    }

    @Test
    public void autoFightWithAPlayerTargetedWalksToTheMonstersAndOffersNoPlayerOptions() throws Exception {
        Socket peer = besideAnotherPlayer();
        try {
            ItemDialog.send(GameCanvas.connection, "S:" + NetSender.AUTO_FIGHT);
            waitFor("a monster targeted", new Emulator.Condition() {
                public boolean holds() {
                    return PlayerCharacter.targetType == 2;
                }
            });
            assertFalse(GameCanvas.readOnlyListOpen);
        } finally {
            NetSender.stopAutoFight();
            waitFor("auto-fight and its walk over", new Emulator.Condition() {
                public boolean holds() {
                    return !GameCanvas.player.hasFlag(11) && !PlayerCharacter.inCombat;
                }
            });
            peer.close();
        }
    }

    /** Attacks the hen until the character dies and the death question is up. */
    private static void die() {
        target(1);
        canvas.keyPressed(FIRE);
        waitFor("the death question", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.player.isDead() && GameCanvas.messageBoxOpen && canvas.messageBoxMode == 10;
            }
        });
        assertEquals(0, character.hp);
    }
}
