package app.game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest {
    private Actor player;

    @Before
    public void setUp() {
        player = Game.fresh(100, 100);
    }

    @Test
    public void damageTakesHalfTheDefenseVariesByTenPercentAndIsAtLeastOne() {
        for (int i = 0; i < 50; i++) {
            int d = GameEngine.enemyDamage(20, 4);
            assertTrue(d >= 16 && d <= 19);
        }
        assertEquals(1, GameEngine.enemyDamage(5, 100));
        GameEngine.difficulty = 4;
        try {
            assertTrue(GameEngine.playerDamage(20, 0) >= 36);
        } finally {
            GameEngine.difficulty = 0;
        }
    }

    @Test
    public void aHitIsCriticalByTheTargetsChanceForHalfAgainAndAShake() {
        Actor enemy = Game.spawn(12, 300, 300);
        enemy.defense = 0;
        enemy.dodgeChance = 0;
        ObjectState move = new ObjectState(1, player, 0);
        move.hitPoints = 100;
        enemy.critChance = -5;
        enemy.receiveHit(move, null, player, false);
        assertTrue(enemy.damageTaken <= 110);
        int flashes = GameEngine.flashCount;
        enemy.damageTaken = 0;
        enemy.critChance = 95;
        enemy.receiveHit(move, null, player, false);
        assertTrue(enemy.damageTaken >= 135);
        assertEquals(flashes + 1, GameEngine.flashCount);
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareAreaAndMeetAtAMapPoint() {
        assertFalse(GameEngine.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(GameEngine.overlaps(0, 0, 10, 10, 9, 9, 10, 10));
        assertNull(GameEngine.collide(0, 0, 10, 10, 0, 20, 10, 10));
        GameEngine.offsetX = -50;
        GameEngine.offsetY = -20;
        Point p = GameEngine.collide(0, 0, 10, 10, 4, 6, 10, 10);
        assertEquals(57, p.x);
        assertEquals(28, p.y);
    }

    @Test
    public void textHelpersSplitParseAndFillColumnsByRow() {
        assertArrayEquals(new String[]{"a", "", "b"}, GameEngine.split("a,,b", ','));
        assertEquals(0, GameEngine.parseInt("x1"));
        assertEquals(-12, GameEngine.parseInt(" -12 "));
        assertEquals("ab", GameEngine.stripChar("|a|b|", '|'));
        assertEquals("a\nb", GameEngine.normalizeSeparator("a+b", '+'));
        String[] c0 = new String[2];
        String[] c1 = new String[2];
        GameEngine.fillColumns("a;b;c", c0, c1, null, null, ';');
        assertArrayEquals(new String[]{"a", "c"}, c0);
        assertArrayEquals(new String[]{"b", ""}, c1);
    }

    @Test
    public void bubblesBreakAtBarsWrapAtTheWidthAndColourCodedRuns() {
        Bubble bubble = new Bubble("ab|c{1de}f", 1000);
        assertArrayEquals(new String[]{"ab", "cdef"}, bubble.lines);
        int white = Bubble.COLORS[0];
        int yellow = Bubble.COLORS[1];
        assertArrayEquals(new int[]{white, yellow, yellow, white}, bubble.colors[1]);
        assertEquals(2 * GameCanvas.lineHeight, bubble.height);
        int w = GameEngine.charWidth('x');
        assertEquals(3, new Bubble("xxxxxx", 2 * w).lines.length);
        assertEquals("ab|", Bubble.wrap("ab|c", 1000)[0]);
        assertEquals(4, Bubble.charWidths("ab|c{2d}").length);
    }

    @Test
    public void scriptFieldsAreNumbersOrVariablesAndHandlersStopAtTheNextEventOrAWait() {
        GameEngine.setVariable("hp", 7);
        assertEquals(7, GameEngine.intArg("081,hp", 1, null));
        assertEquals(12, GameEngine.intArg("081,12", 1, null));
        assertEquals("", GameEngine.stringArg("052", 3));
        assertEquals(117, GameEngine.commandIndex("117"));

        Entity e = new Entity();
        e.script = new String[]{"000,3", "093,h3,1", "001,2", "093,h3,2", "000,4", "093,h4,1"};
        GameEngine.setVariable("h3", 0);
        GameEngine.setVariable("h4", 0);
        GameEngine.runHandler(e, 3);
        assertEquals(1, GameEngine.getVariable("h3"));
        assertEquals(1, e.scriptWait);
        e.scriptWait = 0;
        e.scriptLine = 3;
        GameEngine.runHandler(e, 9); // no such handler: nothing runs
        assertEquals(3, e.scriptLine);
        GameEngine.runHandler(e, 4);
        assertEquals(1, GameEngine.getVariable("h4"));
        assertEquals(1, GameEngine.getVariable("h3"));
    }

    @Test
    public void spritesAnimateTheirActionAndMirrorTheAttackBoxWhenFlipped() {
        Entity hero = new Entity("hero", 1);
        hero.setAction(3);
        assertEquals(6, hero.totalFrames);
        assertEquals(4, hero.currentFrame);
        assertNull(hero.getAttackBox());
        hero.animate();
        hero.animate();
        assertEquals(5, hero.currentFrame);
        Rect right = hero.getAttackBox();
        assertEquals(6, right.left);
        hero.flip = 1;
        Rect left = hero.getAttackBox();
        assertEquals(-26, left.left);
        assertEquals(right.width, left.width);
        assertEquals(-8, hero.getBodyBox().left);
        hero.setActionFrame(1, 1);
        assertEquals(1, hero.currentFrame);
    }

    @Test
    public void keyCodesMapByPlatformAndScreen() {
        boolean small = GameCanvas.smallScreen;
        try {
            GameCanvas.smallScreen = false;
            assertEquals(2, GameCanvas.mapKeyCode(-2));
            assertEquals(5, GameCanvas.mapKeyCode(-5));
            assertEquals('3', GameCanvas.mapKeyCode('3'));
            GameCanvas.smallScreen = true;
            assertEquals(3, GameCanvas.mapKeyCode(2));
            core.device.Platform.type = 1;
            assertEquals(4, GameCanvas.mapKeyCode(22));
            assertEquals('0', GameCanvas.mapKeyCode(77));
        } finally {
            GameCanvas.smallScreen = small;
            core.device.Platform.type = 0;
        }
    }

    @Test
    public void statusEffectsSlowSilenceAndRootAreRefreshedNotAddedTwiceAndUnknownIdsAreIgnored() throws Exception {
        int speed = player.getSpeed();
        player.addEffect(2, 0);
        assertEquals(speed - 2, player.getSpeed());
        assertTrue(player.canAttack());
        player.addEffect(3, 0);
        assertFalse(player.canAttack());
        assertFalse(GameEngine.canAct());
        assertTrue(player.canWalk());
        player.addEffect(4, 0);
        assertFalse(player.canWalk());
        player.addEffect(99, 0);
        player.addEffect(-1, 0);

        player.addEffect(0, 0);
        player.addEffect(0, 0);
        player.addEffect(0, 77);
        Vector effects = (Vector) JobsTest.field(player, "statusEffects");
        assertEquals(4, effects.size()); // 2, 3, 4 and one poison, refreshed
        assertEquals(77, ((StatusEffect) effects.lastElement()).time);
    }

    @Test
    public void buffsSortConsumeAndRespectTheLevelNeeded() {
        Vector byCount = Buff.sort(2, GameEngine.inventory);
        assertEquals(1, ((Buff) byCount.elementAt(0)).count);
        assertEquals(3, ((Buff) byCount.elementAt(2)).count);
        assertEquals("{1回复药} x3|回复40点生命", ((Buff) GameEngine.inventory.elementAt(0)).describe(1));
        Buff charm = (Buff) GameEngine.inventory.elementAt(2);
        assertEquals(0, Buff.findBySlot(0));
        HotkeySlot.setItem(4, charm);
        assertEquals(2, Buff.findBySlot(4));
        Buff.consume(2);
        assertFalse(GameEngine.inventory.contains(charm));
        assertEquals(-1, Buff.findBySlot(4));

        Buff potion = (Buff) GameEngine.inventory.elementAt(0);
        potion.requiredLevel = player.level + 1;
        player.health = 10;
        Game.press('1');
        assertEquals(10, player.health);
        potion.requiredLevel = 0;
    }

    @Test
    public void aSkillOnCooldownOrWhileWalkingIsNotCast() {
        ItemInfo.cooldowns[0] = 5;
        Game.press('2');
        assertFalse(player.attacking);
        assertEquals(4, player.actionState);
        ItemInfo.cooldowns[0] = 0;
        player.state = 1;
        Game.press('2');
        assertFalse(player.attacking);
        player.state = 0;
    }

    @Test
    public void itemTextCodesDescribeInventoryStatusMonstersAndSkills() throws Exception {
        GameEngine.executeCommand("041,achv,scene,8,40");
        ListPanel.applyItemText(0, "&A", -1, -1, true, 0, 0);
        ListPanel.applyItemText(1, "&B", -1, -1, true, 0, 0);
        Vector slots = ((Entity) JobsTest.field(ListPanel.current(), "scene")).frames[0].attachments;
        assertEquals("回复药 x3", ((Attachment) slots.elementAt(0)).bubble.lines[0]);
        assertFalse(((Attachment) slots.elementAt(1)).shown);

        Buff.apply(player, (Buff) GameEngine.inventory.elementAt(2));
        assertEquals(1, Equipment.effectType);
        ListPanel.applyItemText(1, "&B", -1, -1, true, 0, 0);
        assertEquals("震击符", ((Attachment) slots.elementAt(1)).bubble.lines[0]);

        MonsterInfo.table.addElement(new int[]{4, 1});
        ListPanel.applyItemText(2, "&M", -1, -1, true, MonsterInfo.table.size() - 1, 0);
        assertEquals("魔王 攻15 防6", ((Attachment) slots.elementAt(2)).bubble.lines[0]);
        ListPanel.applyItemText(2, "&M", -1, -1, true, MonsterInfo.table.size() - 1, 1);
        assertTrue(DialogBox.dialogs.size() > 0);

        ListPanel.current().selectItem(1);
        ((Attachment) slots.elementAt(1)).text = "1";
        ListPanel.applyItemText(0, "&S", -1, -1, true, 0, 0);
        assertEquals("天崩地裂", ((Attachment) slots.elementAt(0)).bubble.lines[0]);
        Equipment.effectChance = 0;
    }

    @Test
    public void dataTablesReadKeysOfEachWidthTextsAndExtrasAndSpriteDataReadsLxa2() {
        DataTable table = new DataTable("widths.dat"); // keys of 1, 2 and 4 bytes, two text columns
        assertEquals(2, table.rowCount);
        assertEquals(-3, table.getInt(0, 0));
        assertEquals(300, table.getInt(0, 1));
        assertEquals(70000, table.getInt(0, 2));
        assertEquals(5, table.getInt(1, 0));
        assertEquals(-2, table.getInt(1, 1));
        assertEquals(-1, table.getInt(1, 2));
        assertEquals("b", table.getString(1, 0));
        assertEquals("c", table.getString(0, 1));
        assertNull(table.getString(2, 0));
        assertEquals(1, table.findCell("d"));
        assertEquals("y", table.getExtra(1));
        assertNull(table.getExtra(2));
        assertNull(new DataTable("monsters.dat").getExtra(0));

        SpriteData scene = new SpriteData(GameEngine.readResource("/scene.act"), "scene");
        assertArrayEquals(new String[]{"scene"}, scene.strings);
        Attachment slot = (Attachment) scene.frames[0].attachments.elementAt(1);
        assertEquals("t1", slot.name);
        assertEquals(44, slot.rect.top);
        assertEquals(-1, slot.transform[0]);
    }

    @Test
    public void aHotkeyMovesItsSkillReplacesAnotherAndTogglesOffOnTheSameOne() {
        Buff potion = (Buff) GameEngine.inventory.elementAt(0);
        Buff ether = (Buff) GameEngine.inventory.elementAt(1);
        HotkeySlot.setItem(5, potion);
        assertNull(HotkeySlot.slots[0]);
        assertEquals(5, potion.hotkeySlot);
        HotkeySlot.setItem(5, ether);
        assertEquals(-1, potion.hotkeySlot);
        assertEquals(5, ether.hotkeySlot);
        HotkeySlot.setItem(5, ether);
        assertNull(HotkeySlot.slots[5]);
        assertEquals(-1, ether.hotkeySlot);

        HotkeySlot.setSkill(6, new ItemInfo(1));
        HotkeySlot.setSkill(7, new ItemInfo(1));
        assertNull(HotkeySlot.slots[6]);
        assertNotNull(HotkeySlot.slots[7]);
        HotkeySlot.setSkill(7, new ItemInfo(1));
        assertNull(HotkeySlot.slots[7]);
    }

    @Test
    public void theMenuListWrapsFromItsTopToItsLastItemAndBack() throws Exception {
        Game.chooseFromMenu(Game.UP, 1);
        assertEquals("村长的委托", JobsTest.field(DialogBox.dialogs.lastElement(), "title"));
        DialogBox.dialogs.removeAllElements();

        Game.chooseFromMenu(Game.DOWN, 9);
        assertNotNull(JobsTest.field(ListPanel.current(), "scene")); // item 1: the achievement scene
    }

    @Test
    public void theImageCacheKeepsTypeOneAndPurgesTypeZero() {
        ImageCache cache = Actor.imageCache;
        GameEngine.loadImage("tiles", 0);
        GameEngine.loadImage("shadow", 1);
        GameEngine.loadImage("icons", 2);
        assertTrue(cache.indexOf("tiles") >= 0);
        assertEquals(-1, cache.indexOf("icons"));
        cache.purgeUnused();
        assertEquals(-1, cache.indexOf("tiles"));
        assertTrue(cache.indexOf("shadow") >= 0);
        assertNull(GameEngine.fetchImage("missing"));
    }

    @Test
    public void achievementLabelsFollowTheirStatus() {
        Achievement.enemiesKilled = 1;
        Achievement.checkAchievements();
        Achievement.claimReward(0);
        Achievement.checkAchievements();
        String[] labels = Achievement.getAchievementLabels();
        assertEquals("初战告捷已领取", labels[0]);
        assertEquals("小富翁已完成", labels[1]);
        Achievement.resetAchievements();
        assertEquals("小富翁未完成", Achievement.getAchievementLabels()[1]);
    }

    @Test
    public void movesTakeTheOwnersFacingAndSideAndAStatusChance() {
        Actor enemy = Game.spawn(12, 300, 300);
        enemy.flip = 1;
        ObjectState move = new ObjectState(1, enemy, 2);
        assertEquals(1, move.phase);
        assertEquals(0, move.side);
        assertEquals(8, move.downTime);
        assertEquals(1, new ObjectState(1, player, 2).side);
        move.setStatus(0, 0, 0);
        assertEquals(50, move.statusTime);
        assertEquals(100, move.statusChance);
    }

    @Test
    public void actorsAddedWhileLoadingPreloadTheImagesTheirScriptsName() {
        Actor.imageCache.purgeUnused();
        GameEngine.executeCommand("057,7,2,200,200,npc,npc");
        assertEquals(-1, Actor.imageCache.indexOf("村长")); // only while loading
        GameEngine.gameState = 5;
        GameEngine.executeCommand("057,8,2,200,200,npc,npc");
        GameEngine.gameState = 2;
        Actor added = (Actor) GameEngine.actors.lastElement();
        assertEquals(8, added.id);
        assertNotNull(added.frames);
        assertTrue(Actor.imageCache.indexOf("村长") >= 0);
    }

    @Test
    public void cameraStaysInsideTheMap() {
        XMidlet.canvas.centerCamera(0, 0);
        assertEquals(0, GameEngine.offsetX);
        XMidlet.canvas.centerCamera(10000, 10000);
        assertEquals(GameCanvas.screenWidth - 480, GameEngine.offsetX);
        assertEquals(GameCanvas.screenHeight - 320, GameEngine.offsetY);
        assertFalse(GameEngine.canMove(player, 1, 200));
        assertTrue(GameEngine.canMove(player, 0, 4));

        TileMap map = new TileMap(176, 208, 16);
        map.setMap(javax.microedition.lcdui.Image.createImage(16, 16), new byte[20][30], null);
        map.scrollBy(400, 8);
        assertEquals(480 - 176, map.x);
        assertEquals(8, map.y);
        map.reset();
        map.scrollBy(8, 400);
        assertEquals(8, map.x);
        assertEquals(320 - 208, map.y);
    }
}
