/*
 * Models one fighter, enemy, prop or projectile on the map. Its stats come from a row of the
 * shared level table, and update drives its behaviour each frame: a numeric state machine for
 * walking, stun, knockback, launch, bounce, lying and falling, plus attack boxes checked against
 * other actors. When a hit lands, receiveHit turns the attacker's ObjectState into damage,
 * hit-stop frames, a knock direction and the next state, which update then plays out. A per-actor
 * list of StatusEffect objects can slow, freeze, silence or root the actor; drawStatus ticks it
 * down, so effects only age while paint runs in game state 2. loadData must fill the static table
 * before the row constructor runs, and tickTimers counts down the hit, invincibility and
 * projectile timers that update and canHit read.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Group 0 is treated as the player throughout: it is moved through the canvas with movePlayer, the
 * camera is centered on it, and its knock timings are halved when it is hit.
 */
public final class Actor extends Entity {
    /**
     * The actor this one is currently holding. For a type 10 actor, update instead uses it as the
     * body the projectile stays attached to.
     */
    Actor carried;
    Actor partner;
    /**
     * Shared table read by loadStats and preloadResources. Columns 0 to 8 of a row hold group,
     * type, level, health, mana, attack, defense, speed and magic. cells[0..2] hold name, sprite
     * and script, indexed by group.
     */
    static DataTable levelData;
    ListPanel listPanel;
    /**
     * Snapshots for the after-image, each an int[5] of x, y, height, frame and transform, appended
     * by paint.
     */
    Vector trail;
    /**
     * Waypoints as int[2] {x, y}, followed in order by update through walkTo.
     */
    Vector path;
    /**
     * Created lazily by applyStatus. While it is null, every status query answers as if the actor
     * had no effects.
     */
    private Vector statusEffects;
    byte subType;
    int linkId = -1;
    int health;
    int maxHealth;
    int mana;
    int maxMana;
    int attack;
    int defense;
    int critChance;
    int dodgeChance;
    int level;
    int magic;
    int lifeTime;
    int velocityX;
    int velocityY;
    int dashTimer;
    int dashAction;
    byte baseHeight;
    byte weight;
    private int hitCooldown;
    /**
     * Damage received recently. update drains it each frame once damageDelay has reached 6, and
     * every new hit resets the drain rate to 1.
     */
    int damageTaken;
    private byte damageDelay;
    private int damageDrain = 1;
    int shadowWidth = 16;
    int iconOffset = 50;
    int extraValue;
    /**
     * Score of the last move that hit this actor. While hitProtect is positive, canHit uses it to
     * refuse a second hit from the same move.
     */
    private int lastHitId;
    int bonus;
    int sightRangeX = 20;
    int sightStep = 5;
    int sightRangeY = 40;
    int hitCount;
    /**
     * State entered when a stun in state 2 runs out. checkTimeout sets it to -1 whenever the actor
     * is idle.
     */
    private byte nextState;
    /**
     * State machine value read in update: 0 idle, 1 walking, 2 stunned, 3 knocked back, 4/22/26
     * launched, 5 bouncing, 6 lying, 9/10 knocked down, 23 to 25 airborne variants, 27 falling
     * back to the ground.
     */
    byte state;
    int speed;
    int baseSpeed;
    byte direction;
    /**
     * When not -1, checkTimeout restores this type at the end of the animation and resets
     * direction to 0.
     */
    private byte revertType = -1;
    boolean removed;
    boolean targetable = true;
    boolean dying;
    boolean afterImage;
    boolean reflectable;
    boolean untouchable;
    boolean quickRecover;
    boolean launchImmune;
    boolean grabImmune;
    boolean knockbackImmune;
    int eventId = -1;
    int afterImageTimer;
    String displayName;
    String spriteName;
    String imagePath;
    String animPath;
    String scriptName;
    /**
     * Hit-stop frames given to the attacker by receiveHit. tickTimers lets hitProtect count down
     * only while this and frameCount are both zero.
     */
    byte extraFramesLeft;
    byte extraFrameDirection;
    byte frameCount = 1;
    byte comboStep;
    private byte stunTime;
    private byte stunCounter;
    private byte knockDirection;
    int pushX;
    int pushY;
    /**
     * Length in frames of knockback states 3, 9 and 10. receiveHit replaces it with the move's
     * speed.
     */
    private byte knockTime = 5;
    private byte knockCounter;
    boolean friction;
    boolean floating;
    private int leapTargetX;
    private int leapTargetY;
    int jumpSpeed;
    int jumpRise = 2;
    int jumpTick;
    private int fallTick;
    int height;
    private int shakeX;
    int liftSpeed;
    int dropSpeed;
    int lieTime = 5;
    private int lieCounter;
    private int fallSpeed;
    boolean leaping;
    int invincibleTimer;
    boolean noticed;
    int sightWidth = 100;
    /**
     * Computed once at construction as twice sightWidth (200 by default), so changing sightWidth
     * later does not change it.
     */
    int sightHeight = sightWidth << 1;
    /**
     * Scratch attack rectangle shared by every actor and refilled at the start of each hitPlayer
     * or hitTargets call.
     */
    private static Rect hitBox;
    private int baseHealth;
    private int baseAttack;
    private int baseDefense;
    private int baseMagic;
    /**
     * While true, constructing the group 0 actor also builds a grayscale copy of its image, which
     * paint uses for after-image ghosts.
     */
    public static boolean startup = true;
    /**
     * The field set by setImpact: while it is active, update moves each actor of fieldType that
     * lies inside the rectangle fieldX±fieldWidth, fieldY±fieldHeight.
     */
    private boolean fieldActive;
    private int fieldType;
    private int fieldX;
    private int fieldY;
    private int fieldForce;
    private int fieldMode;
    private int fieldWidth;
    private int fieldHeight;
    private int fieldAxis;
    ObjectState currentMove;
    private int bubbleTime;
    private Bubble bubble;
    int depthRange = 20;
    boolean hittable = true;
    /**
     * Ticks of protection after a hit, counted down in tickTimers. canHit checks it together with
     * lastHitId.
     */
    private int hitProtect;
    boolean attacking;
    int blinkTimer;
    public int triggerRange = 20;
    public short triggerX;
    public short triggerY;
    /**
     * When triggerWidth plus triggerHeight is zero, update uses a square of ±triggerRange around
     * the actor as the trigger area instead of this rectangle.
     */
    public short triggerWidth;
    public short triggerHeight;
    public int triggerCooldown;
    public int triggerDelay;
    boolean grabbing;
    boolean carrying;
    boolean held;
    private boolean carrySmooth;
    private int carryAction;
    private int carryOffsetX;
    private int carryOffsetY;
    private int carryOffsetZ;
    private int leapTick;
    private int leapRise;
    private int leapSpeed;
    public boolean cancelable;
    public boolean movable;
    boolean drawShadow = true;
    static Entity statusIcon;
    boolean statusSlows = true;
    /**
     * Index into path of the waypoint being walked to. lastX, lastY and stuckCount detect frames
     * on which walkTo made no progress.
     */
    private int pathIndex;
    private int lastX;
    private int lastY;
    private int stuckCount;
    boolean pathAnyAction;
    static ImageCache imageCache = new ImageCache();
    int castTimer;
    int actionState;
    int luck;
    int team;
    int agility;
    int nameOffsetY;
    byte stance;
    int points;

    /**
     * Must run before any Actor(int) constructor or preloadResources call, since both read
     * levelData.
     */
    public static void loadData(String path) {
        levelData = new DataTable(path);
    }

    public Actor() {
        // Any group other than 0 keeps this actor out of the player-only branches in update,
        // applyPush and walkTo.
        group = 9990;
    }

    public final void loadStats(int row) {
        // Stats come from columns of the given row, but name, sprite and script are looked up by
        // the group read from column 0, not by the row.
        group = levelData.getInt(row, 0);
        type = (byte) levelData.getInt(row, 1);
        level = (byte) levelData.getInt(row, 2);
        maxHealth = health = levelData.getInt(row, 3);
        maxMana = mana = levelData.getInt(row, 4);
        attack = levelData.getInt(row, 5);
        defense = levelData.getInt(row, 6);
        speed = levelData.getInt(row, 7);
        magic = levelData.getInt(row, 8);
        displayName = levelData.cells[0][group];
        spriteName = levelData.cells[1][group];
        scriptName = levelData.cells[2][group];
        // Unscaled values kept so that the enemy scaling in the constructor and setTier always
        // scale from the table values, never from an already scaled stat.
        baseHealth = health;
        baseAttack = attack;
        baseDefense = defense;
        baseMagic = magic;
    }

    /**
     * Steps run in a fixed order: stats, resource paths, enemy scaling, script load, preloading,
     * image load, and finally script event 0, so the event sees a fully loaded actor.
     */
    public Actor(int row) {
        loadStats(row);
        imagePath = new StringBuffer().append("/").append(spriteName).append(".png").toString();
        animPath = new StringBuffer().append("/").append(spriteName).append(".act").toString();
        weight = 30;
        if (type == 1) {
            int multiplier;
            // A difficulty of zero or below counts as 1. Difficulty 3 triples each rate passed to
            // GameEngine.percent.
            if ((multiplier = GameEngine.difficulty) <= 0) {
                multiplier = 1;
            }
            attack = GameEngine.percent(GameEngine.enemyAttackRate * multiplier, baseAttack);
            defense = GameEngine.percent(GameEngine.enemyDefenseRate * multiplier, baseDefense);
            magic = GameEngine.percent(GameEngine.enemyMagicRate * multiplier, baseMagic);
            health = maxHealth = GameEngine.percent(GameEngine.enemyHealthRate * multiplier, baseHealth);
            GameEngine.enemyCount++;
            // Enemies get the global speed bonus on top of the table speed, and baseSpeed captures
            // the sum so update can restore it after walking.
            speed += GameEngine.speedBonus;
        }
        baseSpeed = speed;
        // Keeps the maxima equal to the possibly scaled current values.
        maxMana = mana;
        maxHealth = health;
        // A script name of "-" or an empty name means no script. Otherwise the script is read from
        // scriptFolder/name.ms.
        if (!scriptName.equals("-") && scriptName.length() > 0) {
            script = GameEngine.loadScript(new StringBuffer().append(GameEngine.scriptFolder).append("/").append(scriptName)
                    .append(".ms").toString());
        }
        preloadResources();
        // The player sprite loads with mode 1, every other group with mode 0. The same split is
        // used when preloading images.
        if (group == 0) {
            load(imagePath, animPath, 1);
            if (startup) {
                grayImage = Effects.toGrayscale(image);
            }
        } else {
            load(imagePath, animPath, 0);
        }
        if (!scriptName.equals("-") && scriptName.length() > 0) {
            runEvent(0);
        }
    }

    /**
     * Only does work in game state 5. It scans the actor's script for commands that spawn or show
     * other sprites, so their images and scripts are loaded ahead of use.
     */
    public final void preloadResources() {
        if (GameEngine.gameState != 5) {
            return;
        }
        String[] lines = script;
        String[] names;
        if (lines == null) {
            names = null;
        } else {
            // collect the distinct resource names referenced by the script
            Vector vector = new Vector<>();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // The first three characters of a script line name the command. Only commands 3,
                // 57 and 117 carry resource names.
                int command = GameEngine.commandIndex(line.substring(0, 3));
                String name = null;
                switch (command) {
                    case 3:
                        {
                            // Command 3 gives a level table row. The sprite name comes from that
                            // row's column 1, and its script, unless empty or "-", is preloaded as
                            // well.
                            int row = GameEngine.intArg(line, 1, this);
                            name = levelData.cells[1][row];
                            String scriptName;
                            if ((scriptName = levelData.cells[2][row]) != null && scriptName.length() > 0
                                    && !scriptName.equals("-")) {
                                GameEngine.preloadScript(scriptName);
                            }
                            break;
                        }
                    case 57:
                        {
                            // Command 57 names the sprite in argument 5 and an optional script in
                            // argument 6.
                            name = GameEngine.stringArg(line, 5);
                            String scriptName;
                            if ((scriptName = GameEngine.stringArg(line, 6)) != null && scriptName.length() > 0) {
                                GameEngine.preloadScript(scriptName);
                            }
                            break;
                        }
                    case 117:
                        name = GameEngine.stringArg(line, 1);
                        break;
                    default:
                        break;
                }
                if (name != null) {
                    // Linear duplicate check, so each name is loaded once even if the script uses
                    // it many times.
                    int isNew = 1;
                    for (int j = 0; j < vector.size(); j++) {
                        String known;
                        if ((known = (String) vector.elementAt(j)).equals(name)) {
                            isNew = 0;
                            break;
                        }
                    }
                    if (isNew != 0) {
                        vector.addElement(name);
                    }
                }
            }
            String[] result = new String[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                result[i] = (String) vector.elementAt(i);
            }
            names = result;
        }
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (group == 0) {
                    GameEngine.loadImage(names[i], 1);
                } else {
                    GameEngine.loadImage(names[i], 0);
                }
            }
        }
    }

    public final boolean isBackClear() {
        // Tests whether the actor can step backwards from its facing direction at current speed.
        // It does not move the actor.
        return GameEngine.canMove(this, opposite(direction), getSpeed());
    }

    /**
     * canMove, slide, insideMap and applyPush treat 2 as +X and 3 as -X. moveStep moves -X for 2
     * and +X for 3, so it passes opposite(dir) to canMove. The force argument is not read.
     */
    private void moveStep(int dir, int distance, boolean force) {
        if (!GameEngine.canMove(this, opposite(dir), distance)) {
            return;
        }
        switch (dir) {
            case 0:
                posY -= distance;
                anchorY -= distance;
                return;
            case 1:
                posY += distance;
                anchorY += distance;
                return;
            case 2:
                posX -= distance;
                anchorX -= distance;
                break;
            case 3:
                posX += distance;
                anchorX += distance;
                return;
            default:
                break;
        }
    }

    private void step(int dir) {
        // Moves by the status-adjusted speed, so slows and hastes apply to scripted steps.
        moveStep(dir, getSpeed(), true);
    }

    /**
     * Moves the anchor and position together but keeps the anchor inside the screen: Y in 0 up to
     * screenHeight minus the step, X between 15 and width minus the step minus 10. With width 240
     * and speed 4, moving right continues only while anchorX is below 226.
     */
    public final void moveWithinScreen(int dir) {
        int distance = getSpeed();
        int width = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        switch (dir) {
            case 0:
                if (anchorY < screenHeight - distance) {
                    anchorY += distance;
                    posY += distance;
                    return;
                }
                break;
            case 1:
                if (anchorY > 0) {
                    anchorY -= distance;
                    posY -= distance;
                    return;
                }
                break;
            case 2:
                if (anchorX < width - distance - 10) {
                    anchorX += distance;
                    posX += distance;
                    return;
                }
                break;
            case 3:
                if (anchorX > 15) {
                    anchorX -= distance;
                    posX -= distance;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns speed minus the slow of the first effect of kind 14 or 17, plus 2 when status 13 is
     * present, and never less than 1.
     */
    public final int getSpeed() {
        int current = this.speed;
        int slow;
        findSlow: {
            if (statusSlows && statusEffects != null) {
                for (int i = 0; i < statusEffects.size(); i++) {
                    StatusEffect effect;
                    if ((effect = (StatusEffect) statusEffects.elementAt(i)).kind == 14 || effect.kind == 17) {
                        // A slow at least as large as the speed is capped at speed - speed/5.
                        // Example: speed 10 and slow value 12 give a slow of 8, so the result is
                        // 2, or 4 with status 13.
                        slow = effect.value >= speed ? speed - speed / 5 : effect.value;
                        break findSlow;
                    }
                }
            }
            slow = 0;
        }
        int result;
        // The clamp keeps the actor moving. Speed 4 with a slow value of 6 gives 4 - 4 = 0, which
        // becomes 1.
        if ((result = current - slow + (statusSlows && hasStatus(13) ? 2 : 0)) <= 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Strict bounds checks: directions 0 and 3 need the position minus the distance to stay above
     * zero, and directions 1 and 2 need the position plus the distance to stay below the map
     * height or width.
     */
    private boolean insideMap(int dir, int distance) {
        boolean inside = false;
        switch (dir) {
            case 0:
                if (posY - distance > 0) {
                    inside = true;
                }
                break;
            case 1:
                if (posY + distance < GameEngine.mapHeight) {
                    inside = true;
                }
                break;
            case 2:
                if (posX + distance < GameEngine.mapWidth) {
                    inside = true;
                }
                break;
            case 3:
                if (posX - distance > 0) {
                    inside = true;
                }
                break;
            default:
                break;
        }
        return inside;
    }

    public final int getScreenX() {
        return posX + GameEngine.offsetX;
    }

    public final int getScreenY() {
        return posY + GameEngine.offsetY;
    }

    /**
     * Swaps 0 with 1 and 2 with 3. Any other value is returned unchanged.
     */
    private static byte opposite(int dir) {
        switch (dir) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return (byte) dir;
        }
    }

    /**
     * Only tier 1 rescales, using the elite rates and the same minimum multiplier of 1 as the
     * constructor. Health is refilled to the new maximum. Other tiers keep the current stats.
     */
    public final void setTier(int tier) {
        this.tier = tier;
        if (this.tier == 1) {
            int multiplier;
            if ((multiplier = GameEngine.difficulty) <= 0) {
                multiplier = 1;
            }
            attack = GameEngine.percent(GameEngine.eliteAttackRate * multiplier, baseAttack);
            defense = GameEngine.percent(GameEngine.eliteDefenseRate * multiplier, baseDefense);
            magic = GameEngine.percent(GameEngine.eliteMagicRate * multiplier, baseMagic);
            health = maxHealth = GameEngine.percent(GameEngine.eliteHealthRate * multiplier, baseHealth);
        }
    }

    /**
     * A fieldType of -1 switches the field off. In update, axis 0 acts on both axes, 1 only on X
     * and 2 only on Y. Mode 0 pulls toward the centre and any other mode pushes away from it.
     */
    public final void setImpact(int fieldType, int fieldX, int fieldY, int fieldForce, int fieldMode, int fieldWidth,
            int fieldAxis, int fieldHeight) {
        if (fieldType == -1) {
            fieldActive = false;
            return;
        }
        this.fieldType = fieldType;
        this.fieldX = fieldX;
        this.fieldY = fieldY;
        this.fieldForce = fieldForce;
        this.fieldMode = fieldMode;
        fieldActive = true;
        this.fieldWidth = fieldWidth;
        // A width of zero or below falls back to 100, and a height of zero copies the width,
        // giving a 200 by 200 square.
        if (this.fieldWidth <= 0) {
            this.fieldWidth = 100;
        }
        if (fieldHeight == 0) {
            this.fieldHeight = this.fieldWidth;
        } else {
            this.fieldHeight = fieldHeight;
        }
        this.fieldAxis = fieldAxis;
    }

    /**
     * Loop frames below zero mean the last frame. For selfStop and targetStop, a positive value
     * overrides the move's default, -1 clears it and 0 keeps it. damagePercent scales the move's
     * hitPoints when positive, zeroes them when negative, and keeps them when zero.
     */
    public final void startAttack(int action, int loopFrame, int moveId, boolean movable, boolean cancelable,
            int moveParam, int selfStop, int targetStop, int damagePercent) {
        setAction(action);
        attacking = true;
        if (loopFrame < 0) {
            this.loopFrame = totalFrames - 1;
        } else {
            this.loopFrame = loopFrame;
        }
        // Counts every attack this actor starts.
        points++;
        currentMove = new ObjectState(moveId, this, moveParam);
        // Kind 1 lets the move hit a target that is still under hitProtect, unless it is the same
        // move. canHit refuses kind 0 moves during protection.
        currentMove.kind = 1;
        if (selfStop > 0) {
            currentMove.selfStop = (byte) selfStop;
        } else if (selfStop == -1) {
            currentMove.selfStop = 0;
        }
        if (targetStop > 0) {
            currentMove.power = (byte) targetStop;
        } else if (targetStop == -1) {
            currentMove.power = 0;
        }
        if (damagePercent > 0) {
            currentMove.hitPoints = GameEngine.percent(currentMove.hitPoints, damagePercent);
        }
        if (damagePercent < 0) {
            currentMove.hitPoints = 0;
        }
        frame = 0;
        this.cancelable = cancelable;
        this.movable = movable;
    }

    public final boolean isAlive() {
        return health > 0 && !dying;
    }

    // 按技能表第 skill 行出招: 动作, 循环帧, 招式, 招式组, 伤害百分比, 状态, 状态时间, 状态几率
    public final void castSkill(int skill) {
        // Skill attacks are never movable or cancelable and keep the move's stop values (0 is
        // passed). A negative status column means the skill applies no status.
        DataTable table = SkillTable.table;
        startAttack(table.getInt(skill, 0), table.getInt(skill, 1), table.getInt(skill, 2), false, false,
                table.getInt(skill, 3), 0, 0, table.getInt(skill, 4));
        if (table.getInt(skill, 5) >= 0) {
            currentMove.setStatus(table.getInt(skill, 5), table.getInt(skill, 6), table.getInt(skill, 7));
        }
        GameEngine.actionLockTimer = castTimer;
    }

    public final void setFacing(int facing) {
        // Status 9 reverses the requested facing, up with down and left with right.
        if (hasStatus(9)) {
            // reversed controls
            switch (facing) {
                case 0:
                    facing = 1;
                    break;
                case 1:
                    facing = 0;
                    break;
                case 2:
                    facing = 3;
                    break;
                case 3:
                    facing = 2;
                    break;
                default:
                    break;
            }
        }
        direction = (byte) facing;
    }

    public final void setBubble(String s, int bubbleTime) {
        // A time of 0 means 20 frames. A negative time is never decremented by displayBubble, so
        // that bubble stays until it is replaced.
        if (bubbleTime == 0) {
            bubbleTime = 20;
        }
        this.bubbleTime = bubbleTime;
        int width;
        // Text wider than 100 pixels is laid out in a 100-pixel bubble.
        if ((width = GameEngine.stringWidth(s)) > 100) {
            width = 100;
        }
        bubble = new Bubble(s, width);
    }

    public final void displayBubble(Graphics graphics) {
        if (bubbleTime != 0 && bubble != null) {
            // Bubbles are hidden, and do not age, while any ListPanel is open.
            if (ListPanel.instances.size() > 0) {
                return;
            }
            // The bubble sits centered over the actor, 50 pixels plus its own height above the
            // feet. It rises with the actor because height is negative while airborne.
            int textX = posX + GameEngine.offsetX - bubble.width / 2;
            int textY = posY + GameEngine.offsetY - bubble.height - 50 + height;
            // The box is padded by half a character on the left and top. Example: with charWidth
            // 12, the box starts 6 pixels before the text and is 10 pixels wider than it.
            int boxX = textX - GameCanvas.charWidth / 2;
            int boxY = textY - GameCanvas.charWidth / 2;
            int boxWidth = bubble.width + GameCanvas.charWidth / 2 + 4;
            int boxHeight = bubble.height + GameCanvas.charWidth / 2;
            // Clamped to the left, top and right screen edges. The bottom edge is not checked.
            if (boxX < 0) {
                boxX = 0;
            }
            if (boxY < 0) {
                boxY = 0;
            }
            if (boxX + boxWidth > GameCanvas.screenWidth) {
                boxX = GameCanvas.screenWidth - boxWidth;
            }
            GameEngine.drawBox(graphics, boxX, boxY, boxWidth, boxHeight);
            bubble.draw(graphics, boxX + GameCanvas.charWidth / 2, boxY + GameCanvas.charWidth / 2);
            if (bubbleTime > 0) {
                bubbleTime--;
            }
        }
    }

    /**
     * Tests this actor's attack box against the body of the first entry in GameEngine.actors, and
     * only while GameEngine.player is alive.
     */
    private boolean hitPlayer() {
        if (GameEngine.player != null && GameEngine.player.health > 0 && !GameEngine.player.dying) {
            hitBox = null;
            Rect box;
            if ((box = getAttackBox()) != null) {
                hitBox = box;
            }
            if (hitBox != null) {
                Actor target;
                Rect body = (target = (Actor) GameEngine.actors.elementAt(0)).getBodyBox();
                // A grabbing actor never hits the player through this check.
                if (!canHit(target) || grabbing) {
                    return false;
                }
                if (body != null) {
                    // Both boxes are converted to screen coordinates, with each actor's height
                    // added, so airborne attacks hit airborne bodies.
                    int boxX = hitBox.left + posX + GameEngine.offsetX;
                    int boxY = hitBox.top + posY + GameEngine.offsetY + height;
                    short boxWidth = hitBox.width;
                    short boxHeight = hitBox.height;
                    Point point;
                    if ((point = GameEngine.collide(body.left + target.posX + GameEngine.offsetX,
                            body.top + target.posY + GameEngine.offsetY + target.height, body.width, body.height, boxX,
                            boxY, boxWidth, boxHeight)) != null) {
                        // A non-reflectable attacker sets lifeTime to 0, so tickTimers removes it
                        // on its next call.
                        if (!reflectable) {
                            lifeTime = 0;
                        }
                        target.receiveHit(currentMove, point, this);
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Rejects the target when it is too far apart in depth, a dying enemy, invincible, protected
     * against this move, untargetable, unhittable, carrying, untouchable, or of a type other than
     * 0, 1, 2, 3 or 10, and whenever hits are disabled globally.
     */
    private boolean canHit(Actor target) {
        // With the default depthRange of 20, a difference of 19 in Y can still hit and a
        // difference of 20 cannot.
        if (Math.abs(target.posY - posY) >= depthRange) {
            return false;
        }
        if (target.dying && target.type == 1) {
            return false;
        }
        if (target.invincibleTimer > 0) {
            return false;
        }
        // During hitProtect, a kind 0 move never hits, and a move whose score equals the one that
        // last hit is refused.
        if (target.hitProtect > 0 && currentMove != null) {
            if (currentMove.kind == 0) {
                return false;
            }
            if (target.lastHitId == currentMove.score) {
                return false;
            }
        }
        if (!target.isTargetable()) {
            return false;
        }
        if (!target.hittable) {
            return false;
        }
        if (GameEngine.hitsDisabled) {
            return false;
        }
        if (target.carrying) {
            return false;
        }
        if (target.untouchable) {
            return false;
        }
        if (target.type != 0 && target.type != 1 && target.type != 10 && target.type != 2 && target.type != 3) {
            return false;
        }
        return true;
    }

    /**
     * Checks this actor's attack box against actors in reverse draw order. It skips the actor at
     * index 0, actors of its own group and any entity that is not kind 0.
     */
    private boolean hitTargets() {
        boolean hit = false;
        hitBox = null;
        Rect box;
        if ((box = getAttackBox()) != null) {
            hitBox = box;
        }
        if (hitBox != null) {
            if (GameEngine.drawOrder == null) {
                return false;
            }
            for (int i = GameEngine.drawCount - 1; i >= 0; i--) {
                Entity entity;
                if (GameEngine.drawOrder[i] < GameEngine.actors.size() && GameEngine.drawOrder[i] != 0
                        && (entity = (Entity) GameEngine.actors.elementAt(GameEngine.drawOrder[i])).kind == 0
                        && entity.group != group) {
                    Actor target = (Actor) entity;
                    Rect body;
                    Point point;
                    if (canHit(target) && (body = target.getBodyBox()) != null
                            && (point = GameEngine.collide(hitBox.left + posX + GameEngine.offsetX,
                                    hitBox.top + posY + GameEngine.offsetY + height, hitBox.width, hitBox.height,
                                    body.left + target.posX + GameEngine.offsetX,
                                    body.top + target.posY + GameEngine.offsetY + target.height, body.width,
                                    body.height)) != null) {
                        if (!reflectable) {
                            lifeTime = 0;
                            if (target.type == 10) {
                                GameEngine.projectileHits++;
                            }
                        }
                        hit = true;
                        GameEngine.lastTarget = target;
                        target.receiveHit(currentMove, point, this);
                        // Equipment may add its status effect on a hit. The status is applied with
                        // time 0, so the effect keeps its own default duration.
                        if (Equipment.effectChance > 0 && GameEngine.random(0, 100) < Equipment.effectChance) {
                            target.applyStatus(Equipment.effectType, 0);
                        }
                        // An active move stops after its first victim and returns before the hit
                        // sound is played. Other moves go on to hit every overlapping target.
                        if (currentMove != null && currentMove.active) {
                            return true;
                        }
                    }
                }
            }
        }
        if (hit) {
            GameEngine.playSound(1);
        }
        return hit;
    }

    /**
     * Does nothing while canUpdate refuses. Otherwise it handles, in order: attacking or state
     * behaviour, leap arcs, animation, sight and trigger events, path following, damage drain, the
     * field, lift and drop, blinking, player death, dashing and projectile attachment.
     */
    public final void update() {
        if (!canUpdate()) {
            return;
        }
        // Dying enemies skip the attack branch, so their remaining attack frames cannot hit
        // anything.
        if (attacking && (!dying || type != 1)) {
            setAction(this.action);
            if (group == 0) {
                // For the player, side 3 moves hit nothing. Every other side checks other actors.
                if (currentMove != null && currentMove.side != 3) {
                    hitTargets();
                }
                applyPush(flip);
                if (friction) {
                    // With friction, a push halves each frame, for example 8, 4, 2, 1, 0.
                    if (pushX != 0) {
                        pushX /= 2;
                    }
                    if (pushY != 0) {
                        pushY /= 2;
                    }
                }
            } else {
                if (currentMove != null) {
                    // Side 0 checks only the player, 1 only other actors, 2 both, and any other
                    // value neither.
                    switch (currentMove.side) {
                        case 0:
                            {
                                hitPlayer();
                                break;
                            }
                        case 1:
                            {
                                hitTargets();
                                break;
                            }
                        case 2:
                            {
                                hitPlayer();
                                hitTargets();
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Pushes along the facing: direction 2 (+X) when flip is 0 and 3 (-X) when flip is
                // 1. A negative pushX reverses it inside slide.
                slide(2 + flip, pushX);
                if (friction) {
                    if (pushX != 0) {
                        pushX /= 2;
                    }
                    if (pushY != 0) {
                        pushY /= 2;
                    }
                }
            }
            // The held actor follows this one every frame with the carry offsets. A carried player
            // also moves the camera and can hit others while being thrown.
            if (carrying && carried != null) {
                carried.setAction(carryAction);
                if (carried.group == 0) {
                    carried.posX = posX + carryOffsetX;
                    carried.posY = posY + carryOffsetY;
                    XMidlet.canvas.centerCamera(carried.posX, carried.posY);
                    carried.hitTargets();
                } else {
                    carried.posX = posX + carryOffsetX;
                    carried.posY = posY + carryOffsetY;
                }
                carried.height = height + carryOffsetZ;
            }
        } else {
            // Projectiles, type 2 actors and held actors keep their flip. Others face left or
            // right from a horizontal direction and keep their flip when facing up or down.
            if (type != 10 && type != 2 && !held) {
                switch (direction) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        flip = 0;
                        break;
                    case 3:
                        flip = 1;
                        break;
                    default:
                        break;
                }
            }
            if (type == 0) {
                // The player walks while running, dashing or following a path. States 2 and above
                // are left alone, and walking only falls back to idle with base speed for groups
                // other than 1 and 2.
                if (!GameEngine.isRunning() && dashTimer <= 0 && (path == null || path.size() <= 0) || state >= 2) {
                    if (state == 1 && group != 1 && group != 2) {
                        speed = baseSpeed;
                        state = 0;
                    }
                } else {
                    state = 1;
                }
            }
            // An idle or walking actor above its base height moves 4 per frame toward it. Example:
            // base 0 and height 6 give 2, then 0 after clamping.
            if ((state == 0 || state == 1) && height > baseHeight) {
                height -= 4;
                if (height < baseHeight) {
                    height = baseHeight;
                }
            }
            switch (type) {
                case 0:
                case 1:
                    switch (state) {
                        case 0:
                            setAction(0);
                            if (group == 0) {
                                applyPush(flip);
                                if (friction) {
                                    if (pushX != 0) {
                                        pushX /= 2;
                                    }
                                    if (pushY != 0) {
                                        pushY /= 2;
                                    }
                                }
                                break;
                            }
                            slide(2 + flip, pushX);
                            if (friction) {
                                if (pushX != 0) {
                                    pushX /= 2;
                                }
                                if (pushY != 0) {
                                    pushY /= 2;
                                }
                            }
                            break;
                        case 1:
                            setAction(1);
                            if (group == 0) {
                                applyPush(flip);
                                if (friction) {
                                    if (pushX != 0) {
                                        pushX /= 2;
                                    }
                                    if (pushY != 0) {
                                        pushY /= 2;
                                    }
                                }
                                break;
                            }
                            slide(2 + flip, pushX);
                            if (friction) {
                                if (pushX != 0) {
                                    pushX /= 2;
                                }
                                if (pushY != 0) {
                                    pushY /= 2;
                                }
                            }
                            break;
                        case 2:
                            // stunned: shake until the stun runs out
                            if (height == 0) {
                                setAction(2);
                            }
                            if (stunCounter % 2 == 0) {
                                shakeX = 1;
                            } else {
                                shakeX = 0;
                            }
                            // The stun also ends early as soon as the actor is airborne. It then
                            // gets 2 frames of invincibility if it had none and switches to
                            // nextState. A state 4 entered from the ground starts at height -10 so
                            // the arc begins in the air.
                            if (stunCounter >= stunTime || height != 0) {
                                shakeX = 0;
                                if (invincibleTimer == 0) {
                                    invincibleTimer = 2;
                                }
                                this.frame = 0;
                                state = nextState;
                                switch (state) {
                                    case 4:
                                        if (height == 0) {
                                            height = -10;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            stunCounter++;
                            break;
                        case 3:
                            setAction(2);
                            applyPush(knockDirection);
                            if (pushX > 0) {
                                pushX /= 2;
                            }
                            knockCounter++;
                            // After knockTime frames, an airborne actor falls through state 27 at
                            // a speed that doubles from 1, and a grounded one returns to idle.
                            if (knockCounter >= knockTime) {
                                if (height != baseHeight) {
                                    state = 27;
                                    fallSpeed = 1;
                                } else {
                                    state = 0;
                                    knockCounter = 0;
                                }
                            }
                            break;
                        case 4:
                            // Plays the launch arc with the jump and fall actions. On landing,
                            // updateJump moves it into bounce state 5.
                            jump();
                            applyPush(knockDirection);
                            break;
                        case 5:
                            {
                                // Two rising ticks with a halving speed, then falling with a
                                // doubling speed. Starting at height 0 with jumpSpeed 4, height
                                // goes -4, -6, -5, -3, then +1, which lands at 0.
                                if (fallTick < 2) {
                                    setAction(4);
                                    height -= jumpSpeed;
                                    if (jumpSpeed > 1) {
                                        jumpSpeed /= 2;
                                    }
                                } else {
                                    setAction(5);
                                    height += jumpSpeed;
                                    jumpSpeed <<= 1;
                                }
                                if (height >= 0) {
                                    height = 0;
                                    // A quick-recovering actor that is still alive stands up at
                                    // once. Any other actor lies down in state 6.
                                    if (quickRecover && health > 0) {
                                        state = 0;
                                        recover();
                                    } else {
                                        state = 6;
                                    }
                                }
                                fallTick++;
                                applyPush(knockDirection);
                                break;
                            }
                        case 6:
                            {
                                setAction(6);
                                lieCounter++;
                                // Lies for lieTime frames. A dying player then runs the game-over
                                // script once; any other dying actor is marked removed once,
                                // counting kills only for enemies and spawning death effects.
                                if (lieCounter >= lieTime) {
                                    lieCounter = 0;
                                    if (dying) {
                                        if (type == 0) {
                                            if (GameEngine.gameOver) {
                                                Achievement.playerDeaths++;
                                                GameEngine.runScript("/over.ms");
                                                GameEngine.gameOver = false;
                                                GameEngine.player.pushX = 0;
                                            }
                                        } else if (!removed) {
                                            removed = true;
                                            if (type == 1) {
                                                if (tier == 1) {
                                                    Achievement.elitesKilled++;
                                                } else {
                                                    Achievement.enemiesKilled++;
                                                }
                                            }
                                            if (type == 1) {
                                                Effects.spawn(4, posX, posY, 0);
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                Effects.spawn(5, posX, posY, 0);
                                            }
                                        }
                                    } else {
                                        // A surviving actor stands up: hit count and push are
                                        // cleared, script event 4 runs, and the player gets 6
                                        // frames of invincibility.
                                        hitCount = 0;
                                        state = 0;
                                        if (group == 0) {
                                            invincibleTimer = 6;
                                        }
                                        runEvent(4);
                                        pushX = 0;
                                        pushY = 0;
                                    }
                                }
                                break;
                            }
                        case 9:
                            // For the first three counts it shows frames of action 4 from the
                            // table, mirrored when flip is 1, then the lying frame while the push
                            // halves. After knockTime counts it enters state 6 on the ground.
                            if (knockCounter < 3) {
                                int[] frames = {0, 6, 3};
                                int[] mirrored = {3, 6, 0};
                                int frameIndex = frames[knockCounter % frames.length];
                                if (flip == 1) {
                                    frameIndex = mirrored[knockCounter % mirrored.length];
                                }
                                setActionFrame(4, frameIndex);
                            } else {
                                if (pushX > 0) {
                                    pushX /= 2;
                                }
                                setActionFrame(6, 0);
                            }
                            applyPush(knockDirection);
                            knockCounter++;
                            if (knockCounter >= knockTime) {
                                state = 6;
                                frameDelay = 0;
                                knockCounter = 0;
                                pushX = 0;
                                height = 0;
                            }
                            break;
                        case 10:
                            // Shows action 4 on the first count and action 6 after that, then lies
                            // down after knockTime counts like state 9.
                            if (knockCounter == 0) {
                                setAction(4);
                            } else {
                                setAction(6);
                            }
                            knockCounter++;
                            if (knockCounter >= knockTime) {
                                state = 6;
                                frameDelay = 0;
                                knockCounter = 0;
                                pushX = 0;
                                height = 0;
                            }
                            break;
                        case 22:
                            jump();
                            applyPush(knockDirection);
                            break;
                        case 23:
                            setAction(5);
                            height += jumpSpeed;
                            // Falls at a constant speed. Landing, or a speed of zero or below,
                            // restarts a small launch in state 4 with jumpSpeed 2, so the actor
                            // bounces once more.
                            if (height >= 0 || jumpSpeed <= 0) {
                                height = 0;
                                fallTick = 0;
                                jumpSpeed = 2;
                                state = 4;
                            }
                            applyPush(knockDirection);
                            break;
                        case 24:
                            {
                                int[] frames;
                                // Alternates action 2 frame 1 with action 3 frame 3 on each tick,
                                // while updateJump moves the height without changing the action.
                                int frameIndex = (frames = new int[]{1, 3})[GameEngine.tick % frames.length];
                                setActionFrame(2 + GameEngine.tick % frames.length, frameIndex);
                                updateJump(false, true);
                                applyPush(knockDirection);
                                if (height >= 0) {
                                    frameDelay = 0;
                                }
                                break;
                            }
                        case 25:
                            {
                                // Cycles four frames of action 3 by global tick, in reverse order
                                // when flip is 1.
                                int[] frames = {6, 3, 5, 0};
                                int[] mirrored = {0, 5, 3, 6};
                                int frameIndex = frames[GameEngine.tick % frames.length];
                                if (flip == 1) {
                                    frameIndex = mirrored[GameEngine.tick % mirrored.length];
                                }
                                setActionFrame(3, frameIndex);
                                updateJump(false, true);
                                applyPush(knockDirection);
                                if (height >= 0) {
                                    frameDelay = 0;
                                }
                                break;
                            }
                        case 26:
                            jump();
                            applyPush(knockDirection);
                            break;
                        case 27:
                            setAction(0);
                            height += fallSpeed;
                            fallSpeed <<= 1;
                            if (height >= 0) {
                                height = 0;
                                state = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Type 2 keeps its current action, and types 3 and 10 use their direction as
                    // the action index.
                    setAction(this.action);
                    break;
                case 3:
                    setAction((int) this.direction);
                    break;
                case 10:
                    setAction((int) this.direction);
                    // A projectile moves by its velocity every frame. Its currentMove must be set,
                    // because its side is read here without a null check.
                    anchorX += velocityX;
                    posX += velocityX;
                    anchorY += velocityY;
                    posY += velocityY;
                    switch (currentMove.side) {
                        case 0:
                            {
                                hitPlayer();
                                break;
                            }
                        case 1:
                            {
                                hitTargets();
                                break;
                            }
                        case 2:
                            {
                                hitPlayer();
                                hitTargets();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        if (!held) {
            if (leaping) {
                // Rises for leapRise ticks while the speed halves down to 1, then falls while it
                // doubles. A target is steered toward only when both coordinates are non-zero.
                if (leapTick < leapRise) {
                    height -= leapSpeed;
                    if (leapSpeed > 1) {
                        leapSpeed /= 2;
                    }
                } else {
                    height += leapSpeed;
                    leapSpeed <<= 1;
                }
                leapTick++;
                if (leapTargetX != 0 && leapTargetY != 0) {
                    walkTo(leapTargetX, leapTargetY);
                }
                // Landing ends the leap and clears its target and push.
                if (height >= 0) {
                    leaping = false;
                    height = 0;
                    leapTargetX = 0;
                    leapTargetY = 0;
                    pushX = 0;
                    pushY = 0;
                }
            }
        }
        animate();
        if (!noticed) {
            // wake up once the player comes into sight
            if (group != 0 && type != 3 && GameEngine.player != null
                    && GameEngine.overlaps(posX - sightWidth, posY - sightHeight, sightWidth << 1, sightHeight << 1,
                            GameEngine.player.posX - 10, GameEngine.player.posY - 20, 20, 10)
                    && scriptWait == 0) {
                noticed = true;
                runEvent(11);
            }
        } else if (group != 0 && type != 3) {
            if (canTrigger() && GameEngine.player != null) {
                // Event 9 fires when a 10 by 10 box around the player overlaps the trigger area
                // and the cooldown has run out. The cooldown restarts at triggerDelay and drops by
                // 1 on each later frame.
                if (triggerWidth + triggerHeight == 0) {
                    if (GameEngine.overlaps(posX - triggerRange, posY - triggerRange, triggerRange << 1,
                            triggerRange << 1, GameEngine.player.posX - 5, GameEngine.player.posY - 5, 10, 10)
                            && scriptWait == 0 && triggerCooldown <= 0) {
                        triggerCooldown = triggerDelay;
                        runEvent(9);
                    }
                } else if (GameEngine.overlaps(posX + triggerX, posY + triggerY, triggerWidth, triggerHeight,
                        GameEngine.player.posX - 5, GameEngine.player.posY - 5, 10, 10) && scriptWait == 0
                        && triggerCooldown <= 0) {
                    triggerCooldown = triggerDelay;
                    runEvent(9);
                }
            }
            if (triggerCooldown > 0) {
                triggerCooldown--;
            }
        }
        // Follows the path only while the action is 0 or 1, or when pathAnyAction allows any
        // action, and only when canWalk agrees.
        if (path != null && path.size() > 0 && (action == 1 || action == 0 || pathAnyAction) && canWalk()) {
            int[] point;
            boolean reached = walkTo((point = (int[]) path.elementAt(pathIndex))[0], point[1]);
            // treat being stuck in place as having reached the point
            if (lastX == posX && lastY == posY) {
                stuckCount++;
                if (stuckCount > 2) {
                    reached = true;
                }
            } else {
                stuckCount = 0;
            }
            if (lastX != posX) {
                lastX = posX;
            }
            if (lastY != posY) {
                lastY = posY;
            }
            // After the last waypoint the path is emptied and the index reset, so the next path
            // starts from its first point.
            if (reached) {
                pathIndex++;
                if (pathIndex >= path.size()) {
                    pathIndex = 0;
                    path.removeAllElements();
                }
            }
        }
        if (health > 0 && damageTaken > 0) {
            // damageDelay counts up to 6 and stays there. From then on, each frame raises the
            // drain by 10 and subtracts it. Example: 50 taken right after a hit drops by 11, 21
            // and 31, ending at -13, after which draining stops.
            damageDelay++;
            if (damageDelay >= 6) {
                damageDelay = 6;
                damageDrain += 10;
                damageTaken -= damageDrain;
            }
        }
        if (GameEngine.gameState == 2 && !dying && canUpdate() && GameEngine.tick % 5 == 0 && type != 0) {
            if (health > 0) {
                int amount = 0;
                if (amount >= 0) {
                    health += amount;
                    if (damageTaken > 0) {
                        damageTaken -= amount;
                    }
                    if (damageTaken < 0) {
                        damageTaken = 0;
                    }
                    if (health > maxHealth) {
                        health = maxHealth;
                    }
                }
            }
            if (mana > 0) {
                int amount = 0;
                if (amount >= 0) {
                    mana += amount;
                    if (mana > maxMana) {
                        mana = maxMana;
                    }
                }
            }
        }
        if (fieldActive) {
            // pull or push every matching actor inside the field
            for (int i = 0; i < GameEngine.actors.size(); i++) {
                Entity entity;
                Actor other;
                if ((entity = (Entity) GameEngine.actors.elementAt(i)) != null && entity.kind == 0
                        && (other = (Actor) entity).type == fieldType
                        && GameEngine.overlaps(GameEngine.offsetX + other.posX, GameEngine.offsetY + other.posY, 1, 1,
                                GameEngine.offsetX + fieldX - fieldWidth, GameEngine.offsetY + fieldY - fieldHeight,
                                fieldWidth << 1, fieldHeight << 1)) {
                    // The force is both the step and a dead zone: an actor within force of the
                    // centre on an axis is not moved on that axis. Example: fieldX 100, force 5,
                    // mode 0 moves an actor at 90 to 95, where it stays.
                    int force = fieldForce;
                    if (other.group == 0) {
                        // The player is moved directly, with no collision check, and the camera
                        // recentres on it.
                        if (other.posX < fieldX - force && (fieldAxis == 0 || fieldAxis == 1)) {
                            if (fieldMode == 0) {
                                other.posX += fieldForce;
                            } else {
                                other.posX -= fieldForce;
                            }
                        }
                        if (other.posX > fieldX + force && (fieldAxis == 0 || fieldAxis == 1)) {
                            if (fieldMode == 0) {
                                other.posX -= fieldForce;
                            } else {
                                other.posX += fieldForce;
                            }
                        }
                        if (other.posY < fieldY - force && (fieldAxis == 0 || fieldAxis == 2)) {
                            if (fieldMode == 0) {
                                other.posY += fieldForce;
                            } else {
                                other.posY -= fieldForce;
                            }
                        }
                        if (other.posY > fieldY + force && (fieldAxis == 0 || fieldAxis == 2)) {
                            if (fieldMode == 0) {
                                other.posY -= fieldForce;
                            } else {
                                other.posY += fieldForce;
                            }
                        }
                        if (other.group == 0) {
                            XMidlet.canvas.centerCamera(other.posX, other.posY);
                        }
                    } else {
                        // Other actors move through moveStep, where 3 is +X and 1 is +Y, so each
                        // step is checked by canMove.
                        if (other.posX < fieldX - force && (fieldAxis == 0 || fieldAxis == 1)) {
                            if (fieldMode == 0) {
                                other.moveStep(3, fieldForce, true);
                            } else {
                                other.moveStep(2, fieldForce, true);
                            }
                        }
                        if (other.posX > fieldX + force && (fieldAxis == 0 || fieldAxis == 1)) {
                            if (fieldMode == 0) {
                                other.moveStep(2, fieldForce, true);
                            } else {
                                other.moveStep(3, fieldForce, true);
                            }
                        }
                        if (other.posY < fieldY - force && (fieldAxis == 0 || fieldAxis == 2)) {
                            if (fieldMode == 0) {
                                other.moveStep(1, fieldForce, true);
                            } else {
                                other.moveStep(0, fieldForce, true);
                            }
                        }
                        if (other.posY > fieldY + force && (fieldAxis == 0 || fieldAxis == 2)) {
                            if (fieldMode == 0) {
                                other.moveStep(0, fieldForce, true);
                            } else {
                                other.moveStep(1, fieldForce, true);
                            }
                        }
                    }
                }
            }
        }
        // dropSpeed lowers an airborne actor to the ground and stops at 0. liftSpeed raises it
        // with no limit.
        if (dropSpeed > 0) {
            height += dropSpeed;
            if (height > 0) {
                height = 0;
            }
        }
        if (liftSpeed > 0) {
            height -= liftSpeed;
        }
        if (blinkTimer > 0) {
            // Blinking shakes the sprite by 1 pixel on even counts and leaves it unshaken when the
            // timer ends.
            if (blinkTimer % 2 == 0) {
                shakeX = 1;
            } else {
                shakeX = 0;
            }
            blinkTimer--;
            if (blinkTimer == 0) {
                shakeX = 0;
            }
        }
        // Holds player health at 1 so this runs only once. It sets gameOver and launches the
        // player with push 7, jumpSpeed 25 and rise 5 into state 4. State 6 later runs the
        // game-over script.
        if (group == 0 && health <= 0 && GameEngine.gameState == 2) {
            health = 1;
            GameEngine.gameOver = true;
            dying = true;
            if (height == 0) {
                height = -10;
            }
            pushX = 7;
            jumpSpeed = 25;
            jumpTick = 0;
            jumpRise = 5;
            lieTime = 5;
            state = 4;
            setAction(flip + 4);
        }
        if (dashTimer > 0) {
            dashTimer--;
            // A dash moves the actor by its velocity every frame without collision checks. When
            // the timer reaches 0 it ends the attack and returns to action 0.
            anchorX += velocityX;
            anchorY += velocityY;
            posX += velocityX;
            posY += velocityY;
            setAction(dashAction);
            if (group == 0) {
                XMidlet.canvas.centerCamera(posX, posY);
            }
            if (dashTimer == 0) {
                attacking = false;
                setAction(0);
            }
        }
        // An attached projectile follows its carrier, with the X offset mirrored by the carrier's
        // facing.
        if (type == 10 && carried != null) {
            anchorX = posX = carried.mirrorX(attachX) + carried.posX;
            anchorY = posY = attachY + carried.posY + attachDepth;
            height = attachHeight + carried.height;
        }
    }

    public final void tickTimers() {
        // A projectile that is not attacking counts lifeTime down and is removed once it drops
        // below zero. Example: lifeTime 0 becomes -1, so it is removed on this call. A value that
        // is negative from the start never expires.
        if (type == 10 && !attacking && lifeTime >= 0) {
            lifeTime--;
            if (lifeTime < 0) {
                removed = true;
            }
        }
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        // Protection only counts down while no hit-stop frames are pending, so frozen frames do
        // not use it up.
        if (hitProtect > 0 && frameCount == 0 && extraFramesLeft == 0) {
            hitProtect--;
        }
    }

    /**
     * carried must already be set before this is called. With clampOffset, an offset larger than
     * the horizontal gap becomes half the gap; a gap of 30 with offset 40 gives 15. The offset is
     * mirrored when flip is 1.
     */
    public final void setThrowParameters(int carryAction, int carryOffsetX, int carryOffsetY, int carryOffsetZ,
            int delay, boolean clampOffset, int facing, boolean carrySmooth) {
        carried.held = true;
        if (clampOffset) {
            int distance = GameEngine.abs(carried.posX - posX);
            if (carryOffsetX > distance) {
                carryOffsetX = distance / 2;
            }
        }
        this.carryOffsetX = carryOffsetX;
        if (flip == 1) {
            this.carryOffsetX = -carryOffsetX;
        }
        // The held actor faces this one by default. A facing of 1 forces flip 1, any larger value
        // forces flip 0, and 0 keeps the default.
        carried.flip = (byte) reverseFlip();
        carrying = true;
        this.carrySmooth = carrySmooth;
        this.carryAction = carryAction;
        this.carryOffsetY = carryOffsetY;
        this.carryOffsetZ = carryOffsetZ;
        carried.frameDelay = delay;
        if (facing > 0) {
            if (facing == 1) {
                carried.flip = 1;
            } else {
                carried.flip = 0;
            }
        }
        // Places the held actor at once, as update does each frame, so it does not show at its old
        // position for a frame.
        if (carrying && carried != null) {
            carried.setAction(this.carryAction);
            if (carried.group == 0) {
                carried.posX = posX + this.carryOffsetX;
                carried.posY = posY + this.carryOffsetY;
                XMidlet.canvas.centerCamera(carried.posX, carried.posY);
            } else {
                carried.posX = posX + this.carryOffsetX;
                carried.posY = posY + this.carryOffsetY;
            }
            carried.height = height + this.carryOffsetZ;
        }
    }

    /**
     * Only stores the arc. update performs the leap while leaping is true and the actor is not
     * held.
     */
    public final void startLeap(int leapSpeed, int leapRise, int leapTargetX, int leapTargetY) {
        this.leapSpeed = leapSpeed;
        this.leapRise = leapRise;
        this.leapTargetX = leapTargetX;
        this.leapTargetY = leapTargetY;
        leapTick = 0;
        leaping = true;
    }

    public final void resetState() {
        state = 0;
        frameDelay = 0;
        held = false;
        frame = 0;
        afterImage = false;
        afterImageTimer = 0;
        height = 0;
    }

    public final void resetAll() {
        // Clears script progress, combo count, after-image, push and jump values, and attack
        // flags.
        scriptLine = 0;
        scriptWait = 0;
        scriptTimer = 0;
        scriptState = 0;
        attacking = false;
        GameEngine.comboCount = 0;
        afterImage = false;
        if (trail != null) {
            trail.removeAllElements();
        }
        pushX = 0;
        pushY = 0;
        frameDelay = 0;
        jumpSpeed = 0;
        jumpRise = 0;
        jumpTick = 0;
        loopFrame = 0;
        cancelable = false;
        movable = false;
        targetable = true;
        carrying = false;
        fieldActive = false;
        // A held actor is released; if it is above its base height it falls through state 27
        // rather than staying in the air.
        if (carried != null) {
            carried.attacking = false;
            carried.held = false;
            carried.frameDelay = 0;
            if (carried.height != carried.baseHeight) {
                carried.state = 27;
                carried.fallSpeed = 1;
            }
            carried = null;
        }
        // Resets the player's idle timer unless control mode is 1 or the timer is disabled with
        // -1.
        if (type == 0 && GameEngine.controlMode != 1 && GameEngine.idleTimer != -1) {
            GameEngine.idleTimer = 0;
        }
    }

    public final void clearTarget() {
        // Like resetAll, but also empties the path and turns off pathAnyAction. Push, jump values
        // and the combo count are kept.
        scriptLine = 0;
        scriptState = 0;
        cancelable = false;
        movable = false;
        scriptWait = 0;
        scriptTimer = 0;
        clearPath();
        afterImage = false;
        if (trail != null) {
            trail.removeAllElements();
        }
        pathAnyAction = false;
        targetable = true;
        fieldActive = false;
        attacking = false;
        carrying = false;
        fieldActive = false;
        if (carried != null) {
            carried.attacking = false;
            carried.held = false;
            carried.frameDelay = 0;
            if (carried.height != carried.baseHeight) {
                carried.state = 27;
                carried.fallSpeed = 1;
            }
            carried = null;
        }
        if (type == 0 && GameEngine.controlMode != 1 && GameEngine.idleTimer != -1) {
            GameEngine.idleTimer = 0;
        }
    }

    private void slide(int dir, int distance) {
        if (distance == 0) {
            return;
        }
        // A negative distance flips the horizontal direction and moves by its size.
        if (distance < 0) {
            switch (dir) {
                case 2:
                    dir = 3;
                    break;
                case 3:
                    dir = 2;
                    break;
                default:
                    break;
            }
            distance = GameEngine.abs(distance);
        }
        // Each axis moves only when both canMove and insideMap allow it. A blocked horizontal move
        // still lets the vertical push apply.
        if (GameEngine.canMove(this, dir, distance) && insideMap(dir, distance)) {
            switch (dir) {
                case 2:
                    posX += distance;
                    anchorX += distance;
                    break;
                case 3:
                    posX -= distance;
                    anchorX -= distance;
                    break;
                default:
                    break;
            }
        }
        // Positive pushY is checked as direction 0 and moves +Y. Negative pushY is checked as
        // direction 1 and moves -Y.
        if (pushY != 0) {
            int vertical;
            if (pushY > 0) {
                vertical = 0;
            } else {
                vertical = 1;
            }
            int amount = GameEngine.abs(pushY);
            if (GameEngine.canMove(this, vertical, amount) && insideMap(vertical, amount)) {
                switch (vertical) {
                    case 0:
                        posY += amount;
                        anchorY += amount;
                        return;
                    case 1:
                        posY -= amount;
                        anchorY -= amount;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void receiveHit(ObjectState currentMove, Point attackerPoint, Actor attacker) {
        receiveHit(currentMove, attackerPoint, attacker, true);
    }

    /**
     * Turns a landed move into its effects: a dodge check, knock direction, timing values, damage,
     * status, grab, knock parameters and script event 3. react false skips the state change, so
     * the actor takes damage without being knocked.
     */
    public final void receiveHit(ObjectState currentMove, Point attackerPoint, Actor attacker, boolean react) {
        if (currentMove == null) {
            // A null move is replaced by a fresh ObjectState(0), and a missing hit point defaults
            // to 30 above the feet.
            currentMove = new ObjectState(0);
        }
        noticed = true;
        if (attackerPoint == null) {
            attackerPoint = new Point(posX, posY - 30 + height);
        }
        // Protection always ends up at 3 ticks. Together with lastHitId, it blocks the same move
        // from hitting again at once.
        hitProtect = currentMove.rank;
        hitProtect = 3;
        lastHitId = currentMove.score;
        // A dodge happens only when not held. It still leaves the actor noticed and protected, but
        // costs no health.
        if (GameEngine.random(0, 100) < dodgeChance && !held) {
            GameEngine.spawnEffect(1, attackerPoint.x, attackerPoint.y, 0, 2, 1);
            return;
        }
        GameEngine.spawnEffect(1, attackerPoint.x, attackerPoint.y, 0, 6, 0);
        GameEngine.spawnEffect(1, attackerPoint.x, attackerPoint.y, 0, GameEngine.random(0, 7), 0);
        // An airborne target hit by a range 0 move that is not active switches the move through
        // update(2, ...) and keeps its damage.
        if (height != baseHeight && currentMove.range == 0 && !currentMove.active) {
            int damage = currentMove.hitPoints;
            currentMove.update(2, attacker, currentMove.group);
            currentMove.hitPoints = damage;
        }
        if (height != baseHeight && currentMove.range == 0 && !currentMove.active) {
            int damage = currentMove.hitPoints;
            currentMove.update(2, attacker, currentMove.group);
            currentMove.hitPoints = damage;
        }
        // Knock direction 2 pushes +X and 3 pushes -X. Group 0 moves use phase 0 for +X, group 1
        // moves reverse that, and group 2 pushes away from the hit point, using the phase to break
        // a tie.
        switch (currentMove.group) {
            case 0:
                if (currentMove.phase == 0) {
                    knockDirection = 2;
                    break;
                }
                knockDirection = 3;
                break;
            case 1:
                if (currentMove.phase != 0) {
                    knockDirection = 2;
                    break;
                }
                knockDirection = 3;
                break;
            case 2:
                if (posX < attackerPoint.x) {
                    knockDirection = 3;
                }
                if (posX > attackerPoint.x) {
                    knockDirection = 2;
                }
                if (posX == attackerPoint.x) {
                    if (currentMove.phase != 0) {
                        knockDirection = 3;
                        break;
                    }
                    knockDirection = 2;
                }
                break;
            default:
                break;
        }
        // Knock length, target hit-stop and stun length all come from the move.
        knockTime = currentMove.speed;
        frameCount = currentMove.power;
        stunTime = currentMove.level;
        if (attacker != null) {
            attacker.extraFramesLeft = currentMove.selfStop;
            attacker.extraFrameDirection = 0;
        }
        if (type == 10 && attacker != null) {
            // A non-reflectable projectile expires. A reflectable one takes the attacker's side
            // and damage and flies away from it, negative X when the attacker is at or right of
            // it.
            if (!reflectable) {
                lifeTime = 0;
            } else {
                // reflected projectile takes over the attacker's move and flies back
                this.currentMove.side = attacker.currentMove.side;
                this.currentMove.hitPoints = attacker.currentMove.hitPoints;
                velocityX = GameEngine.abs(velocityX);
                flip = 0;
                if (attacker.posX >= posX) {
                    velocityX = -velocityX;
                    flip = 1;
                }
            }
        }
        int damage = currentMove.hitPoints;
        if (type == 1 || type == 0) {
            if (type == 0) {
                damage = GameEngine.playerDamage(currentMove.hitPoints, defense);
            }
            if (type == 1) {
                damage = GameEngine.enemyDamage(currentMove.hitPoints, defense);
            }
            // Status 4 doubles the damage. An attacker with status 6 deals a random amount
            // instead. Move frameA 15 deals none but can still apply its status.
            if (hasStatus(4)) {
                damage <<= 1;
            }
            if (attacker != null && attacker.isHeld()) {
                damage = GameEngine.random(1, 10);
            }
            if (currentMove.statusType >= 0 && GameEngine.random(0, 100) < currentMove.statusChance) {
                applyStatus(currentMove.statusType, currentMove.statusTime);
            }
            if (currentMove.frameA == 15) {
                damage = 0;
            }
            if (damage > 0) {
                // Crit chance is critChance + 5 out of 100. A crit adds critBonus percent, shakes
                // the screen, adds one frame of hit-stop to the target and three to the attacker.
                if (GameEngine.random(0, 100) < critChance + 5) {
                    GameEngine.spawnEffect(1, attackerPoint.x, attackerPoint.y, 0, 0, 1);
                    damage += GameEngine.percent(damage, GameEngine.critBonus);
                    GameEngine.shakeScreen(4, 4);
                    frameCount++;
                    if (attacker != null) {
                        attacker.extraFramesLeft += 3;
                    }
                }
                GameEngine.spawnEffect(0, attackerPoint.x, attackerPoint.y - 30, damage, 0, 0);
                if (type == 1 || type == 0) {
                    health -= damage;
                    damageTaken += damage;
                    damageDrain = 1;
                    if (type == 0 && GameEngine.idleTimer != -1) {
                        GameEngine.idleTimer = 0;
                    }
                    if (type == 1) {
                        GameEngine.enemyBarTimer = 25;
                        GameEngine.enemyHitCount++;
                        Entity sprite;
                        if ((sprite = SpriteList.findSprite(9995)) != null) {
                            sprite.frame = 0;
                        }
                    }
                }
                // Health is clamped at 0, so onDeath is triggered by reaching exactly zero.
                if (health < 0) {
                    health = 0;
                }
            }
        }
        if (type == 0) {
            GameEngine.playSound(1);
            // The player gets no hit-stop and gets 10 frames of invincibility, or 4 while held.
            frameCount = 0;
            if (!held) {
                invincibleTimer = 10;
            } else {
                invincibleTimer = 4;
            }
        }
        if (carried != null) {
            carried.attacking = false;
            carried.held = false;
            carried.frameDelay = 0;
            if (carried.height != carried.baseHeight) {
                carried.state = 27;
                carried.fallSpeed = 1;
            }
            carried = null;
        }
        // Non-enemies without super armor lose their script and path; type 2 actors always do.
        // Enemies are only cleared in the reaction below.
        if (!hasSuperArmor() && type != 1) {
            clearTarget();
        }
        if (type == 2) {
            clearTarget();
        }
        if (!hasSuperArmor() && (type == 1 || type == 0) && react) {
            clearTarget();
            recover();
            // Unless grab-immune, an active move grabs the target and sets its attacking flag from
            // the move. Any other actor already holding one of this group lets go, and the
            // attacker becomes the carrier, so attacker must be non-null here.
            if (!grabImmune) {
                attacking = currentMove.active;
            }
            if (attacking) {
                int id = this.group;
                // release this actor from anyone already carrying it
                for (int i = 0; i < GameEngine.actors.size(); i++) {
                    Entity entity;
                    Actor other;
                    if ((entity = (Entity) GameEngine.actors.elementAt(i)) != null && entity.kind == 0
                            && (other = (Actor) entity).carried != null && other.carried.group == id) {
                        other.carried.held = false;
                        other.carrying = false;
                        other.carried = null;
                    }
                }
                attacker.carried = this;
                grabbing = true;
                loopFrame = 0;
            }
            // Knock values come from the move. The player gets halved launch, rise and lying time;
            // a range of 8 gives jumpSpeed 4.
            pushX = currentMove.duration;
            jumpSpeed = currentMove.range;
            jumpRise = currentMove.delay;
            lieTime = currentMove.downTime;
            if (this.group == 0) {
                jumpSpeed /= 2;
                jumpRise /= 2;
                lieTime /= 2;
            }
            if (type != 3) {
                state = currentMove.hitState;
                nextState = currentMove.nextState;
                direction = opposite(knockDirection);
                // Knockback-immune actors with a push, and launch-immune actors with a launch, go
                // straight back to idle.
                if (pushX > 0 && knockbackImmune) {
                    state = 0;
                    recover();
                } else if (jumpSpeed > 0 && launchImmune) {
                    state = 0;
                    recover();
                }
            }
            if (afterImage) {
                afterImage = false;
                trail.removeAllElements();
            }
        }
        if (currentMove.changed) {
            currentMove.updateFull(currentMove.lastKind, attacker, currentMove.group, false);
        }
        if (this.action >= 7 && type <= 1) {
            GameEngine.spawnEffect(1, attackerPoint.x, attackerPoint.y, 0, 1, 1);
        }
        // Reaching zero hands the actor to the canvas's onDeath. The player hears a warning below
        // a quarter of max health; with max 200 that means below 50.
        if (health <= 0) {
            XMidlet.canvas.onDeath(this);
        } else if (this.group == 0 && health < maxHealth * 25 / 100) {
            GameEngine.playSound(0);
        }
        hitCount++;
        // Event 3 runs unless the actor is dying, except for a dying non-enemy that was not
        // grabbed.
        if (!dying || type != 1 && !attacking) {
            runEvent(3);
        }
    }

    /**
     * Does nothing for a dead actor, so a fatal launch keeps its push and jump values.
     */
    private void recover() {
        if (health <= 0) {
            return;
        }
        if (group == 0) {
            GameEngine.comboCount = 0;
        }
        if (!held) {
            frameDelay = 0;
        }
        attacking = false;
        fieldActive = false;
        leaping = false;
        leapTargetX = 0;
        leapTargetY = 0;
        pushX = 0;
        pushY = 0;
        knockCounter = 0;
        comboStep = 0;
        stunCounter = 0;
        jumpTick = 0;
    }

    public final int mirrorX(int offset) {
        if (flip == 1) {
            offset = -offset;
        }
        return offset;
    }

    /**
     * Rises for jumpRise ticks while the speed halves down to 1, then falls with a doubling speed.
     * Example: speed 8 and rise 2 give heights -8, -12, -10, -6, then +2, which lands at 0.
     */
    private void updateJump(boolean animate, boolean land) {
        if (jumpTick < jumpRise) {
            if (animate) {
                setAction(4);
            }
            height -= jumpSpeed;
            if (jumpSpeed > 1) {
                jumpSpeed /= 2;
            }
        } else {
            if (animate) {
                setAction(5);
            }
            height += jumpSpeed;
            jumpSpeed <<= 1;
        }
        jumpTick++;
        // A speed of zero or below also counts as landing, so a stalled arc cannot hang. Landing
        // sets jumpSpeed to 4 for the bounce in state 5.
        if (height >= 0 || jumpSpeed <= 0) {
            leaping = false;
            height = 0;
            fallTick = 0;
            jumpSpeed = 4;
            if (land) {
                state = 5;
            }
        }
    }

    private void jump() {
        updateJump(true, true);
    }

    private void applyPush(byte dir) {
        // For groups below 3, up and down map to the facing, a negative push reverses it, and the
        // push becomes the speed only for the movePlayer calls. Only group 0 actually moves;
        // groups 1 and 2 get their speed restored without moving.
        if (group < 3) {
            if ((dir == 0 || dir == 1) && flip == 0) {
                dir = 2;
            }
            if ((dir == 0 || dir == 1) && flip == 1) {
                dir = 3;
            }
            if (pushX < 0) {
                if (dir == 2) {
                    dir = 3;
                } else if (dir == 3) {
                    dir = 2;
                }
            }
            // move through the canvas with the push as temporary speed
            int savedSpeed = this.speed;
            this.speed = GameEngine.abs(pushX);
            if (group == 0 && this.speed != 0) {
                XMidlet.canvas.movePlayer(this, dir, true);
                if (pushY != 0) {
                    this.speed = pushY;
                    int vertical;
                    if (pushY < 0) {
                        vertical = 0;
                    } else {
                        vertical = 1;
                    }
                    XMidlet.canvas.movePlayer(this, vertical, true);
                }
            }
            this.speed = savedSpeed;
            return;
        }
        // Other groups move only with a positive pushX, and only when canMove and insideMap both
        // allow it. pushY moves by its own sign.
        if (pushX > 0 && GameEngine.canMove(this, dir, pushX) && insideMap(dir, pushX)) {
            switch (dir) {
                case 2:
                    posX += pushX;
                    anchorX += pushX;
                    break;
                case 3:
                    posX -= pushX;
                    anchorX -= pushX;
                    break;
                default:
                    break;
            }
        }
        if (pushY != 0) {
            int vertical;
            if (pushY < 0) {
                vertical = 0;
            } else {
                vertical = 1;
            }
            if (GameEngine.canMove(this, vertical, pushY) && insideMap(vertical, pushY)) {
                switch (vertical) {
                    case 1:
                        posY += pushY;
                        anchorY += pushY;
                        break;
                    default:
                        posY += pushY;
                        anchorY += pushY;
                        return;
                }
            }
        }
    }

    public final void checkTimeout() {
        // At the end of the animation the frame wraps to loopFrame, clamped to the last frame.
        // Projectiles return to state 0, and other actors restore revertType when one is set.
        if (frame >= totalFrames) {
            if (loopFrame >= totalFrames) {
                loopFrame = totalFrames - 1;
            }
            frame = loopFrame;
            switch (type) {
                case 10:
                    state = 0;
                    break;
                default:
                    frame = loopFrame;
                    if (revertType != -1) {
                        type = revertType;
                        direction = 0;
                    }
                    break;
            }
        }
        if (state == 0) {
            nextState = -1;
        }
    }

    public final void fallIfAirborne(boolean onlyIdle) {
        // With onlyIdle, only states 0, 1 and 7 fall, and only when not leaping. Otherwise any
        // airborne actor starts the state 27 fall.
        if (height != 0 && (!onlyIdle || (state == 0 || state == 1 || state == 7) && !leaping)) {
            state = 27;
            fallSpeed = 1;
        }
    }

    private boolean isTargetable() {
        if (hasStatus(12)) {
            return false;
        }
        if (!targetable) {
            return false;
        }
        return true;
    }

    public final void paint(Graphics graphics) {
        if (image != null && ListPanel.instances.size() <= 0) {
            // Draws nothing while a ListPanel is open. Actors of types other than 0, 1 and 10 are
            // hidden while the idle timer is positive.
            if (type != 1 && type != 0 && type != 10 && GameEngine.idleTimer > 0) {
                return;
            }
            int screenX = getScreenX();
            int screenY = getScreenY();
            // An untargetable actor, for example one under status 12, draws no body or shadow, but
            // its status is still drawn.
            if (isTargetable()) {
                if ((type != 2 && type != 10 || drawShadow) && GameEngine.shadowImage != null) {
                    graphics.drawImage(GameEngine.shadowImage, screenX - GameEngine.shadowImage.getWidth() / 2,
                            screenY - GameEngine.shadowImage.getHeight() / 2, 0);
                }
                int frameIndex = currentFrame;
                // Each painted frame adds the current pose to the trail and draws every stored
                // ghost, in grayscale when that image exists. The oldest ghost is dropped once the
                // trail reaches trailLength.
                if ((afterImage || afterImageTimer > 0) && canUpdate()) {
                    if (afterImageTimer > 0) {
                        afterImageTimer--;
                    }
                    int transform = 0;
                    if (flip == 1) {
                        transform = 2;
                    }
                    int[] entry = {posX, posY, height, frameIndex, transform};
                    if (trail == null) {
                        trail = new Vector<>();
                    }
                    trail.addElement(entry);
                    if (trail.size() > 0) {
                        for (int i = 0; i < trail.size(); i++) {
                            int[] ghost;
                            int ghostX = (ghost = (int[]) trail.elementAt(i))[0];
                            int ghostY = ghost[1];
                            int ghostHeight = ghost[2];
                            int ghostFrame = ghost[3];
                            int ghostTransform = ghost[4];
                            if (grayImage != null) {
                                drawImage(graphics, ghostX + GameEngine.offsetX,
                                        ghostY + ghostHeight + GameEngine.offsetY, ghostFrame, grayImage, ghostTransform);
                            } else {
                                drawImage(graphics, ghostX + GameEngine.offsetX,
                                        ghostY + ghostHeight + GameEngine.offsetY, ghostFrame, image, ghostTransform);
                            }
                        }
                    }
                    if (trail.size() >= GameEngine.trailLength) {
                        trail.removeElementAt(0);
                    }
                }
                // flip 1 is drawn with transform 2, the mirrored form.
                if (flip == 0) {
                    draw(graphics, screenX + shakeX, screenY + height);
                } else {
                    drawImage(graphics, screenX + shakeX, screenY + height, currentFrame, image, 2);
                }
            }
            // Status runs only in game state 2, and since drawStatus also ages the effects, they
            // expire only while the actor is painted there.
            if (GameEngine.gameState == 2) {
                drawStatus(graphics, screenX, screenY);
            }
            return;
        }
    }

    public final int reverseFlip() {
        if (flip == 1) {
            return 0;
        }
        return 1;
    }

    private void drawStatus(Graphics graphics, int x, int y) {
        if (this.statusEffects == null) {
            return;
        }
        for (int i = 0; i < this.statusEffects.size(); i++) {
            StatusEffect effect = (StatusEffect) this.statusEffects.elementAt(i);
            if (statusIcon != null && effect.icon > 0) {
                int offset = 0;
                // Icon mode 1 raises the icon by the full iconOffset (50 by default), mode 2 by
                // half of it, and any other mode leaves it at the feet.
                switch (effect.iconMode) {
                    case 1:
                        offset = iconOffset;
                        break;
                    case 2:
                        offset = iconOffset / 2;
                        break;
                    default:
                        break;
                }
                if (statusIcon != null && statusIcon.frames != null) {
                    statusIcon.drawFrame(graphics, x, y + height - offset, effect.icon, 0);
                }
            }
            switch (effect.kind) {
                case 2:
                case 3:
                case 11:
                    // damage over time
                    if (effect.time % effect.interval == 0 && health > effect.damage) {
                        health -= effect.damage;
                        GameEngine.spawnEffect(0, posX, posY, effect.damage, 0, 0);
                    }
                    break;
                case 8:
                // Kinds 8 and 10 hold the stun pose.
                case 10:
                    setAction(2);
                    break;
                default:
                    break;
            }
            effect.time--;
            // The label shows during the first ticks of the effect and rises one pixel per tick,
            // one text line lower per list position.
            if (effect.time > effect.duration - 10) {
                GameEngine.drawText(graphics, effect.label, x - GameCanvas.charWidth,
                        y + i * GameCanvas.lineHeight - (effect.duration - effect.time), 0);
            }
            if (effect.time <= 0) {
                // Stepping i back keeps the loop from skipping the effect that slides into the
                // removed slot.
                this.statusEffects.removeElementAt(i);
                i--;
            }
        }
    }

    public final void addEffect(int id, int time) {
        applyStatus(id, time);
    }

    private void applyStatus(int id, int time) {
        if (statusEffects == null) {
            statusEffects = new Vector<>();
        }
        // Ids from 0 to Buff.buffExtra.rowCount, inclusive, are accepted; others are ignored. A
        // new effect keeps its own default duration when time is 0.
        if (id >= 0 && id <= Buff.buffExtra.rowCount) {
            if (!hasStatus(id)) {
                StatusEffect effect = new StatusEffect(id);
                if (time != 0) {
                    effect.time = time;
                    effect.duration = time;
                }
                statusEffects.addElement(effect);
                return;
            }
            // already active: only refresh its duration
            for (int i = 0; i < statusEffects.size(); i++) {
                StatusEffect effect;
                if ((effect = (StatusEffect) statusEffects.elementAt(i)).id == id && time != 0) {
                    effect.time = time;
                    effect.duration = time;
                }
            }
            return;
        }
    }

    /**
     * Matches by effect id, while getSpeed matches slows by kind.
     */
    private boolean hasStatus(int id) {
        if (statusEffects == null) {
            return false;
        }
        for (int i = 0; i < statusEffects.size(); i++) {
            StatusEffect effect;
            if ((effect = (StatusEffect) statusEffects.elementAt(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    private boolean canUpdate() {
        // In game state 2, dialogs, pause and open panels freeze the actor. A stunning effect
        // freezes it in any game state.
        if (GameEngine.gameState == 2) {
            if (GameEngine.dialogOpen || GameEngine.dialogTimer > 0) {
                return false;
            }
            if (paused) {
                return false;
            }
            if (ListPanel.instances.size() > 0) {
                return false;
            }
        }
        if (statusEffects == null) {
            return true;
        }
        for (int i = 0; i < statusEffects.size(); i++) {
            StatusEffect effect;
            if ((effect = (StatusEffect) statusEffects.elementAt(i)).stun == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any effect with silence set blocks attacks.
     */
    public final boolean canAttack() {
        if (statusEffects == null) {
            return true;
        }
        for (int i = 0; i < statusEffects.size(); i++) {
            StatusEffect effect;
            if ((effect = (StatusEffect) statusEffects.elementAt(i)).silence == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rooting effects, an open menu, or anything that stops updates also stops walking.
     */
    public final boolean canWalk() {
        if (statusEffects == null) {
            return true;
        }
        for (int i = 0; i < statusEffects.size(); i++) {
            StatusEffect effect;
            if ((effect = (StatusEffect) statusEffects.elementAt(i)).root == 1) {
                return false;
            }
        }
        if (GameEngine.activeMenu != -1) {
            return false;
        }
        if (!canUpdate()) {
            return false;
        }
        return true;
    }

    /**
     * Knockback immunity or status 7 lets receiveHit skip clearing and knocking the actor.
     */
    private boolean hasSuperArmor() {
        if (knockbackImmune) {
            return true;
        }
        if (hasStatus(7)) {
            return true;
        }
        return false;
    }

    /**
     * Reports status 6, not the held field.
     */
    public final boolean isHeld() {
        if (hasStatus(6)) {
            return true;
        }
        return false;
    }

    public final void clearPath() {
        // Creates the vector lazily, so callers can rely on path being non-null afterwards.
        if (path == null) {
            path = new Vector<>();
        }
        path.removeAllElements();
        pathIndex = 0;
    }

    public final boolean canTrigger() {
        // Enemies trigger only in action 0 or 1 and when not held. All other types always can.
        if (type == 1) {
            if (action != 0 && action != 1 || held) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Sets walking and steps toward the target on each axis that needs it. It returns true, back
     * in idle, when no step was taken.
     */
    private boolean walkTo(int targetX, int targetY) {
        boolean movingUp = true;
        boolean movingDown = true;
        boolean movingRight = true;
        boolean movingLeft = true;
        state = 1;
        int distance = getSpeed();
        // Vertical steps need more than one step of distance, so a target within the speed counts
        // as reached. Speed 4 at posY 97 with target 100 does not move.
        if (posY + distance < targetY) {
            if (group == 0) {
                XMidlet.canvas.movePlayer(this, 0, false);
            } else {
                step(1);
            }
        } else {
            movingDown = false;
        }
        if (posY - distance > targetY) {
            if (group == 0) {
                XMidlet.canvas.movePlayer(this, 1, false);
            } else {
                step(0);
            }
        } else {
            movingUp = false;
        }
        // Moving right only needs posX below the target, so the actor can pass it by up to one
        // step. Moving left needs more than one step of distance, so the overshoot then counts as
        // reached.
        if (posX < targetX) {
            if (group == 0) {
                XMidlet.canvas.movePlayer(this, 2, false);
                setFacing(2);
            } else {
                step(3);
            }
        } else {
            movingRight = false;
        }
        if (posX - distance > targetX) {
            if (group == 0) {
                XMidlet.canvas.movePlayer(this, 3, false);
                setFacing(3);
            } else {
                step(2);
            }
        } else {
            movingLeft = false;
        }
        // Non-player actors face toward the target after stepping; the player's facing is set only
        // when it moves sideways.
        if (group != 0) {
            if (posX < targetX) {
                setFacing(2);
            } else {
                setFacing(3);
            }
        }
        if (!movingRight && !movingLeft && !movingUp && !movingDown) {
            state = 0;
            return true;
        }
        return false;
    }
}
