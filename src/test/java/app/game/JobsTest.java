package app.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import pay.sdk.core.ui.view.GameMenu;

/** One test a job, each from the booted game (boot.ms, map 1) through its own code. */
public class JobsTest {
    private Actor player;

    @Before
    public void setUp() {
        player = Game.fresh(100, 100);
    }

    @Test
    public void bootAppliesConfigAndTheLoopPausesAndResumes() throws Exception {
        assertEquals(2, GameEngine.gameState);
        assertEquals(0, player.group);
        assertEquals(100, player.maxHealth);
        assertEquals(3, GameEngine.inventory.size());
        assertNotNull(GameEngine.cursorEntity.frames);
        assertNotNull(GameEngine.slotEntities[2]);
        assertNotNull(Actor.statusIcon);
        assertEquals(480, GameEngine.mapWidth);

        XMidlet.canvas.showNotify();
        int before = GameEngine.frameCounter;
        Thread.sleep(400);
        assertTrue(GameEngine.frameCounter > before);
        XMidlet.instance.pauseApp();
        Thread.sleep(200);
        int paused = GameEngine.frameCounter;
        Thread.sleep(300);
        assertEquals(paused, GameEngine.frameCounter);
        XMidlet.canvas.showNotify();
        Thread.sleep(300);
        GameEngine.pauseGame();
        Thread.sleep(200);
        assertTrue(GameEngine.frameCounter > paused);
    }

    @Test
    public void walkingMovesThePlayerAndTheCameraAndWallsStopIt() {
        XMidlet.canvas.keyPressed(Game.RIGHT);
        Game.steps(10);
        XMidlet.canvas.keyReleased(Game.RIGHT);
        Game.steps(2);
        assertEquals(140, player.posX);
        assertEquals(0, player.flip);
        assertEquals(-(140 - GameCanvas.screenWidth / 2), GameEngine.offsetX);

        XMidlet.canvas.keyPressed(Game.LEFT);
        Game.steps(40);
        XMidlet.canvas.keyReleased(Game.LEFT);
        assertEquals(1, player.flip);
        assertEquals(16, player.posX); // column 0 is rock
        assertEquals(0, GameEngine.offsetX);

        core.device.Platform.type = 1;
        try {
            XMidlet.canvas.keyPressed(20); // Android-style down
            Game.steps(2);
            XMidlet.canvas.keyReleased(20);
        } finally {
            core.device.Platform.type = 0;
        }
        assertEquals(108, player.posY);
    }

    @Test
    public void anAttackHitsTheEnemyWithADamageNumberAndItsDeathIsCounted() {
        Actor enemy = Game.spawn(12, 115, 100);
        int kills = Achievement.enemiesKilled;
        Game.press(Game.FIRE);
        Game.steps(6);
        assertTrue(enemy.health < enemy.maxHealth);
        assertSame(enemy, GameEngine.lastTarget);
        Effects number = null;
        for (int i = 0; i < GameEngine.actors.size(); i++) {
            if (GameEngine.actors.elementAt(i) instanceof Effects) {
                number = (Effects) GameEngine.actors.elementAt(i);
            }
        }
        assertNotNull(number);

        Game.steps(10);
        enemy.health = 1;
        enemy.invincibleTimer = 0;
        enemy.posX = player.posX + 15;
        Game.press(Game.FIRE);
        Game.steps(80);
        assertFalse(GameEngine.actors.contains(enemy));
        assertEquals(kills + 1, Achievement.enemiesKilled);
        assertEquals(3, ((int[]) MonsterInfo.table.lastElement())[0]);
    }

    @Test
    public void thePlayersDeathRunsOverMs() {
        player.posX = 300;
        player.health = 0;
        Game.steps(30);
        assertTrue(MessageBox.popups.size() > 0);
        Game.steps(40);
        assertEquals(60, player.posX);
        assertEquals(player.maxHealth, player.health);
        assertFalse(player.dying);
    }

    @Test
    public void anNpcTalksAndAZoneFiresOnceAndADialogRunsItsCommand() {
        Actor npc = Game.spawn(11, 115, 100);
        Game.steps(3);
        assertNotNull(GameEngine.textPanel);
        assertEquals(1, npc.scriptWait);
        GameEngine.textPanel = null;

        player.posX = 300;
        player.posY = 200;
        Game.steps(3);
        assertEquals(1, MessageBox.popups.size());
        Game.steps(60);
        assertEquals(0, MessageBox.popups.size());
        Game.steps(5);
        assertEquals(0, MessageBox.popups.size());
        player.posX = 200;
        Game.steps(3);
        player.posX = 300;
        Game.steps(3);
        assertEquals(1, MessageBox.popups.size());

        GameEngine.executeCommand("050,title,text,093;fromDialog;5,0");
        Game.press(Game.SOFT_LEFT);
        assertEquals(5, GameEngine.getVariable("fromDialog"));
    }

    @Test
    public void aLongDialogScrollsAndOffersOkOnlyOnItsLastPage() {
        DialogBox box = new DialogBox("t", "1|2|3|4|5|6|7|8|9|10|11|12", -1, -1, 160, 120, 0);
        box.command = "093,dialogOk,1";
        box.selectMode = 1;
        DialogBox.push(box);
        Game.paint();
        Game.press(Game.SOFT_LEFT);
        assertEquals(0, GameEngine.getVariable("dialogOk"));
        for (int i = 0; i < 12; i++) {
            Game.press(Game.DOWN);
        }
        Game.paint();
        Game.press(Game.SOFT_LEFT);
        assertEquals(1, GameEngine.getVariable("dialogOk"));
    }

    @Test
    public void aTextPanelTypesItsTextAndAKeyShowsItWhole() throws Exception {
        GameEngine.executeCommand("117,村长,一二三四五六");
        TextPanel panel = GameEngine.textPanel;
        Game.paint();
        assertFalse(panel.isFinished());
        Game.press(Game.FIRE);
        assertTrue(panel.isFinished());
        Game.press(Game.FIRE);
        assertNull(GameEngine.textPanel);

        GameEngine.executeCommand("117,村长,一||二");
        assertEquals("二", field(((TextLine[]) field(GameEngine.textPanel, "pages"))[1], "text"));
    }

    @Test
    public void theMenuOpensAListWhoseChoiceOpensTheAchievementScene() throws Exception {
        Game.press(Game.SOFT_LEFT);
        Game.steps(1);
        assertEquals(1, ListPanel.instances.size());
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.steps(1);
        assertEquals(1, ListPanel.instances.size());
        ListPanel scene = ListPanel.current();
        Attachment first = (Attachment) ((Entity) field(scene, "scene")).frames[0].attachments.elementAt(0);
        assertTrue(first.shown);
        assertEquals("打倒一只史莱姆", first.bubble.lines[0]);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, ListPanel.instances.size());

        Game.press(Game.SOFT_LEFT);
        Game.steps(1);
        GameEngine.executeCommand("041,achv,scene,8,40");
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, ListPanel.instances.size());
        assertNotNull(ListPanel.animFrames);
    }

    @Test
    public void theMenusItemGridShowsItsCursorAndTheArrowsMoveItCellByCell() throws Exception {
        Game.chooseFromMenu(Game.DOWN, 0);
        Entity scene = (Entity) field(ListPanel.current(), "scene");
        ListPanel grid = ((Attachment) scene.frames[1].attachments.elementAt(0)).panel;
        int[] cells = {1, 5, 4, 0};
        int[] keys = {Game.RIGHT, Game.DOWN, Game.LEFT, Game.UP};
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
            assertEquals(cells[i], grid.cursor);
        }
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.steps(8);
        // cell 5 (column 1, row 1) of 20-pixel cells at (48, 70); the cursor mark sits 8 pixels in
        assertEquals(0xFF0000, Game.pixel(Game.paint(), 48 + 20 + 8 + 4, 70 + 20 + 8 + 4) & 0xFF00FF);
        int[] frames = ListPanel.animFrames;
        ListPanel.animFrames = null; // as removeAt leaves them when the panel left on top has no items
        try {
            Game.paint();
        } finally {
            ListPanel.animFrames = frames;
        }
    }

    @Test
    public void aZoneShowsItsAnimatedMarkerAndAnExitOnlyOnceItsEnemiesAreGone() {
        player = Game.fresh(300, 300);
        int x = 310 + GameEngine.offsetX;
        int y = 210 + GameEngine.offsetY;
        int first = Game.pixel(Game.paint(), x, y);
        int second = Game.pixel(Game.paint(), x, y);
        assertEquals(0x3CC85A ^ 0xF0781E, first ^ second);

        GameEngine.executeCommand("030,0,340,90,20,20,zone1");
        assertEquals(1, EventZone.countType(0));
        Point garden = EventZone.findNearest(1);
        assertEquals(x, garden.x);
        assertEquals(y, garden.y);
        GameEngine.enemiesAlive = 1;
        int ground = Game.pixel(Game.paint(), x + 40, y - 110);
        assertEquals(ground, Game.pixel(Game.paint(), x + 40, y - 110));
        GameEngine.enemiesAlive = 0;
        int exit = Game.pixel(Game.paint(), x + 40, y - 110);
        assertTrue(exit == 0x3CC85A || exit == 0xF0781E);
    }

    @Test
    public void popupsAndTheTextPanelsNameShowTheirGlyphsWhole() {
        GameEngine.executeCommand("052,你走进了花园");
        Game.steps(8);
        assertTrue(textRows(Game.paint(), 11184519, GameCanvas.screenWidth) >= 9);
        GameEngine.executeCommand("117,村长,你好");
        assertTrue(textRows(Game.paint(), 168640, 24) >= 9); // 村, left of the portrait's edge
    }

    // rows from the first to the last pixel of the colour, left of x = width
    private static int textRows(Image screen, int color, int width) {
        int top = -1, bottom = -2;
        for (int y = 0; y < GameCanvas.screenHeight; y++) {
            for (int x = 0; x < width; x++) {
                if (Game.pixel(screen, x, y) == color) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        return bottom - top + 1;
    }

    @Test
    public void anAchievementIsClaimedOnceForItsGoldAndExp() {
        Achievement.resetAchievements();
        assertEquals(-1, Achievement.claimReward(0));
        Achievement.enemiesKilled = 1;
        Achievement.checkAchievements();
        assertEquals("完成成就:初战告捷", ((MessageBox) MessageBox.popups.lastElement()).lines[0]);
        int gold = GameEngine.gold;
        int exp = GameEngine.exp;
        assertEquals(0, Achievement.claimReward(0));
        assertEquals(gold + 100, GameEngine.gold);
        assertEquals(exp + 50, GameEngine.exp);
        assertEquals(-1, Achievement.claimReward(0));
        assertEquals(gold + 100, GameEngine.gold);
    }

    @Test
    public void hotkeysUseAnItemAndCastASkillWithItsCooldown() {
        player.health = 10;
        int potions = ((Buff) GameEngine.inventory.elementAt(0)).count;
        Game.press('1');
        assertEquals(50, player.health);
        assertEquals(potions - 1, ((Buff) GameEngine.inventory.elementAt(0)).count);

        int mana = player.mana;
        Game.press('2');
        assertTrue(player.attacking);
        assertEquals(mana - 20, player.mana); // 毒焰斩 costs 20 MP
        assertEquals(40, ItemInfo.cooldowns[0]);
        Game.steps(5);
        assertTrue(ItemInfo.cooldowns[0] < 40);

        Game.steps(20);
        Game.press('3');
        assertEquals(0, ItemInfo.cooldowns[1]);
        assertEquals(30, GameEngine.hintTimer);
    }

    @Test
    public void aPoisonedEnemyLosesHealthAndAStunnedOneStops() {
        Actor enemy = Game.spawn(12, 300, 300);
        enemy.addEffect(0, 0);
        int health = enemy.health;
        Game.steps(25);
        assertTrue(enemy.health < health);

        enemy.addEffect(1, 0);
        enemy.noticed = false;
        Game.steps(3);
        assertFalse(enemy.noticed);
    }

    @Test
    public void stageStatsAreSavedAndApplied() {
        GameEngine.executeCommand("080,0+1");
        assertEquals(2, StageTable.items.size());
        player.attack = 99;
        GameEngine.executeCommand("082,1");
        player.attack = 1;
        GameEngine.executeCommand("081,1");
        assertEquals(99, player.attack);
        GameEngine.executeCommand("081,0");
        assertEquals(12, player.attack);
        StageTable.items.removeAllElements();
        StageTable.ensureLoaded();
    }

    @Test
    public void theBossBarShowsTheBossHealth() {
        Actor boss = Game.spawn(13, 120, 120);
        GameEngine.executeCommand("003,13,120,120,2");
        boss = (Actor) GameEngine.actors.lastElement();
        boss.health = boss.maxHealth / 2;
        int barX = (GameCanvas.screenWidth - 156) / 2;
        int barY = GameCanvas.screenHeight - 40;
        assertSame(boss, GameEngine.boss);
        javax.microedition.lcdui.Image screen = Game.paint();
        assertEquals(15663104, Game.pixel(screen, barX + 10, barY + 4));
        assertFalse(15663104 == Game.pixel(screen, barX + 150, barY + 4));
    }

    @Test
    public void theVariableFormSetsAVariableThatALaterLineReadsBackAndBackChangesNothing() throws Exception {
        for (int round = 1; round <= 2; round++) {
            GameEngine.commandQueue.addElement("092,var");
            GameEngine.commandQueue.addElement("081,gs");
            Game.steps(2);
            assertTrue(GameEngine.forceStay);
            assertEquals(100, player.maxHealth); // the queue waits for the form
            ((javax.microedition.lcdui.TextField) field(null, "valueField")).setString("1");
            new MapNameForm().commandAction((Command) field(null, round == 1 ? "backCommand" : "okCommand"), null);
            assertFalse(GameEngine.forceStay);
            Game.steps(1);
        }
        assertEquals(120, player.maxHealth);
        assertTrue(java.util.Arrays.asList(GameEngine.loadScript("/1.ms")).contains("093,gs,1"));
        GameEngine.setVariable("gs", 0);
        GameEngine.saveMapFile("/1.ms");
    }

    @Test
    public void thePayMenuComesBackUnpaidAndTheSameCodeOnlyPauses() throws Exception {
        GameEngine.executeCommand("090,,,,,0,礼包,一+二,,,");
        GameEngine.executeCommand("091,77");
        Thread.sleep(300);
        assertTrue(XMidlet.display.getCurrent() instanceof GameMenu);
        assertEquals("礼包", XMidlet.display.getCurrent().getTitle());
        assertTrue(GameLauncher.busy);
        GameMenu menu = (GameMenu) XMidlet.display.getCurrent();
        menu.commandAction(null, menu);
        Thread.sleep(300);
        GameEngine.pauseGame();
        assertSame(XMidlet.canvas, XMidlet.display.getCurrent());
        assertFalse(GameLauncher.busy);
        assertTrue(GameLauncher.paused);
        GameLauncher.paused = false;
        GameEngine.executeCommand("091,77");
        assertTrue(GameLauncher.paused);
        assertFalse(XMidlet.display.getCurrent() instanceof GameMenu);
    }

    @Test
    public void theConfiguredMusicPlaysAndTheMenuTurnsItOffAndOn() throws Exception {
        Player bgm = (Player) field(GameEngine.bgmPlayer, "player");
        assertEquals("audio/midi", bgm.getContentType());
        assertEquals(Player.STARTED, bgm.getState());
        for (int choice = 4; choice >= 3; choice--) {
            Game.chooseFromMenu(Game.DOWN, choice);
            assertEquals(choice == 3, GameEngine.musicEnabled);
            assertEquals(choice == 3, bgm.getState() == Player.STARTED);
        }
    }

    @Test
    public void effectsHelpersAndTheLineBufferWorkAsCalled() {
        assertEquals(1, Effects.segmentIntersection(new Point(0, 0), new Point(10, 10), new Point(0, 10), new Point(10, 0)));
        assertEquals(-1, Effects.segmentIntersection(new Point(0, 0), new Point(4, 4), new Point(0, 10), new Point(10, 9)));
        assertEquals(0, Effects.segmentIntersection(new Point(0, 0), new Point(10, 0), new Point(0, 5), new Point(10, 5)));
        assertTrue(Effects.overlapsBox(0, 0, 10, 10, -29, -29, 1, 1));
        assertFalse(Effects.overlapsBox(0, 0, 10, 10, -30, 0, 100, 100));

        Image[] gray = Effects.toGrayscale(new Image[]{Image.createRGBImage(new int[]{0xFF000000, 0xFFFF0000}, 2, 1, true)});
        assertEquals(0, Game.pixel(gray[0], 0, 0));
        assertEquals(0x4C4CFF, Game.pixel(gray[0], 1, 0));
        Image lines = Image.createImage(4, 2);
        Effects.fillGradientLines(lines.getGraphics(), 0, 0, 4, 2, 0xFF0000, 0);
        assertEquals(0x811C7F, Game.pixel(lines, 3, 0));
        assertEquals(0x0338FE, Game.pixel(lines, 3, 1)); // towards (2, 57, 254)

        LineBuffer.reset();
        LineBuffer.appendText(1, "S");
        LineBuffer.appendNumber(1, 7);
        LineBuffer.appendText(10, "lost");
        assertTrue(LineBuffer.isSpecialLine(LineBuffer.lineAt(1)));
        LineBuffer.clearFirstThree();
        assertEquals("", LineBuffer.lineAt(1));
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = (owner == null ? MapNameForm.class : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
