package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill of the own character, one entry of the skill list the server sends
 * (PlayerCharacter.loadSkills). The entry is read in this order: short id, byte kind, short range,
 * short selfEffect, byte selfEffectLevel, short targetEffect, byte targetEffectLevel,
 * byte weaponType, byte castTime, short cooldown, short manaCost.
 */
public final class Skill {

    public int id;
    /** Kinds 0, 3, 4 and 5 need no target. */
    public byte kind;
    /** Reach in pixels. */
    public short range;
    /** Effect (an animation id) put on the caster, and its level. */
    public short selfEffect;
    public byte selfEffectLevel;
    /** Effect (an animation id) put on the target, and its level. */
    public short targetEffect;
    public byte targetEffectLevel;
    /** Weapon the character shows while casting. */
    public byte weaponType;
    /** Frames the cast bar takes to fill. */
    public byte castTime;
    /** Seconds before the skill can be cast again. */
    public short cooldown;
    public short manaCost;
    /** Ticks left of the cooldown; the player counts it down. */
    public short cooldownLeft;

    public Skill(DataInputStream dis) throws IOException {
        id = dis.readShort();
        kind = dis.readByte();
        range = dis.readShort();
        selfEffect = dis.readShort();
        selfEffectLevel = dis.readByte();
        targetEffect = dis.readShort();
        targetEffectLevel = dis.readByte();
        weaponType = dis.readByte();
        castTime = dis.readByte();
        cooldown = dis.readShort();
        manaCost = dis.readShort();
    }
}
