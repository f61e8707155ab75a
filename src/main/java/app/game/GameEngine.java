package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏画布: 主循环、脚本解释、绘制和资源
public final class GameEngine extends GameCanvas implements Runnable {
    // ---------- 状态 ----------
    static int gameState = 5; // 2 游戏中, 3 提示框关闭, 4 提示框, 5 读取
    static int subState;
    static int tick;
    static int frameCounter;
    static int lastGameState; // 上一帧的 gameState
    static boolean dialogOpen;
    static int dialogTimer;
    static int activeMenu = -1;
    static boolean inputLocked;
    static boolean gameOver;
    static boolean forceStay;
    private static boolean running;
    private static Thread loop;
    private static int heldDirection = -1;

    // ---------- 角色 ----------
    static Actor player;
    static Vector actors = new Vector();
    static int[] drawOrder;
    static int drawCount;
    static Actor lastTarget;
    static Actor boss;
    static int bossStage;
    static Image shadowImage;
    static int offsetX;
    static int offsetY;
    static int mapWidth;
    static int mapHeight;
    private static TileMap tileMap;
    private static byte[][] mapData;
    private static int tileSize;
    private static String[] mapScript;

    // ---------- 战斗 ----------
    static int difficulty;
    static int critBonus = 50;
    static int speedBonus;
    static int enemyAttackRate = 100;
    static int enemyDefenseRate = 100;
    static int enemyMagicRate = 100;
    static int enemyHealthRate = 100;
    static int eliteAttackRate = 150;
    static int eliteDefenseRate = 150;
    static int eliteMagicRate = 150;
    static int eliteHealthRate = 200;
    static int enemyCount;
    static int enemyHitCount;
    static int enemyBarTimer;
    static int projectileHits;
    static int comboCount;
    static boolean hitsDisabled;
    static int enemiesAlive; // 活着的敌人, 为0时出口(0型区域)才开
    static int controlMode;
    static int idleTimer;
    static int trailLength = 4;
    private static int shakeTimer;
    private static int shakePower;

    // ---------- 玩家数据 ----------
    static int gold;
    static int exp;
    static int achievementPoints;
    static int rage;
    static boolean actionLocked;
    static int actionLockTimer;
    static Vector inventory = new Vector();
    static Vector statusList = new Vector();
    static int startEnergy;
    static int startParry;
    static int startFlying;
    static int startTargetId;
    static int viewX;
    static int viewY;
    static int viewW;
    static int viewH;

    // ---------- 界面 ----------
    static Entity cursorEntity;
    static Entity selectEntity;
    static Entity leftEntity;
    static Entity rightEntity;
    static Entity[] slotEntities = new Entity[3];
    static BitmapFont fontImage;
    static TextPanel textPanel;
    private static int portrait = -1;
    static int hudX;
    static int hudY;
    static int hudOffsetX;
    static int hudOffsetY;
    static int hintTimer;
    static int overlayState;
    static int flashTimer;
    static int flashCount;
    static int zoneMarkerAction;
    private static Hashtable listScripts = new Hashtable();

    // ---------- 资源 ----------
    static String resourceDir = "/";
    static String resourcePath = "";
    static String imagePrefix = "/";
    static String mediaPath = "/";
    static String scriptFolder = "";
    static SoundPlayer bgmPlayer;
    static boolean musicEnabled = true;
    static int volumeLevel = 60;
    private static SoundPlayer[] sounds = new SoundPlayer[2];

    // ---------- 脚本 ----------
    static Vector commandQueue = new Vector();
    static Vector scriptQueue = new Vector();
    private static int queueWait;
    private static Hashtable variables = new Hashtable();
    private static Hashtable scripts = new Hashtable();

    public GameEngine() {
        fontImage = new BitmapFont("/font.bin");
        DeviceInfo.loadDeviceName();
        XMidlet.canvas = this;
        runScript("/boot.ms");
    }

    // 画面显示时(开始或 XMidlet 恢复后)运行主循环
    protected void showNotify() {
        if (!running) {
            running = true;
            (loop = new Thread(this)).start();
        }
    }

    // XMidlet.pauseApp: 停止主循环
    public static void pauseGame() {
        running = false;
        reset();
    }

    public void run() {
        while (running && loop == Thread.currentThread()) { // 暂停后很快恢复时, 旧线程醒来就退出
            long begin = System.currentTimeMillis();
            try {
                step();
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - begin;
            try {
                Thread.sleep(spent < 70 ? 70 - spent : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    static void step() {
        tick++;
        frameCounter++;
        runQueue();
        if (gameState == 3) {
            gameState = 2;
        }
        if (gameState == 5 && commandQueue.size() == 0) {
            gameState = 2;
        }
        dialogOpen = textPanel != null || DialogBox.dialogs.size() > 0;
        if (dialogTimer > 0) {
            dialogTimer--;
        }
        if (gameState == 2 && player != null) {
            if (heldDirection >= 0 && !player.attacking && player.state <= 1 && !dialogOpen
                    && ListPanel.instances.size() == 0) {
                if (heldDirection >= 2) {
                    player.setFacing(heldDirection);
                }
                XMidlet.canvas.movePlayer(player, heldDirection, false);
            }
            for (int i = 0; i < actors.size(); i++) {
                Entity e = (Entity) actors.elementAt(i);
                if (e.kind == 0) {
                    ((Actor) e).update();
                    XMidlet.canvas.tickActor((Actor) e);
                } else {
                    e.animate();
                }
            }
            for (int i = actors.size() - 1; i > 0; i--) {
                Entity e = (Entity) actors.elementAt(i);
                if (e.kind == 0 ? ((Actor) e).removed : e.timer > 20) {
                    actors.removeElementAt(i);
                }
            }
            EventZone.checkZones(0, 1);
            SpriteList.updateAll();
            Achievement.checkAchievements();
            actionLocked = player.attacking || player.state >= 2;
        }
        if (hintTimer > 0) {
            hintTimer--;
        }
        if (enemyBarTimer > 0) {
            enemyBarTimer--;
        }
        if (actionLockTimer > 0) {
            actionLockTimer--;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        for (int i = 0; ItemInfo.cooldowns != null && i < ItemInfo.cooldowns.length; i++) {
            if (ItemInfo.cooldowns[i] > 0) {
                ItemInfo.cooldowns[i]--;
            }
        }
        if (commandQueue.size() == 0 && scriptQueue.size() > 0) {
            String path = (String) scriptQueue.elementAt(0);
            scriptQueue.removeElementAt(0);
            runScript(path);
        }
        lastGameState = gameState;
    }

    // 每帧处理一个角色: 动作结束、计时、脚本等待
    final void tickActor(Actor a) {
        if (a.attacking && a.frame >= a.totalFrames) {
            a.attacking = false;
            a.loopFrame = 0;
        }
        a.checkTimeout();
        a.tickTimers();
        if (a.castTimer > 0) {
            a.castTimer--;
        }
        if (a.scriptWait != 0 && --a.scriptTimer <= 0) {
            a.scriptWait = 0;
            continueScript(a);
        }
    }

    // ---------- 按键 ----------
    protected void keyPressed(int keyCode) {
        int key = mapKeyCode(keyCode);
        if (DialogBox.dialogs.size() > 0) {
            DialogBox.handleKey(key);
            if (DialogBox.dialogs.size() == 0) {
                dialogTimer = 5;
            }
        } else if (ListPanel.instances.size() > 0) {
            ListPanel.dispatchKey(key);
            if (key == 7) {
                ListPanel.removeAt(ListPanel.currentIndex);
            }
        } else if (textPanel != null) {
            if (key == 5 || key == 6) {
                if (textPanel.isFinished()) {
                    textPanel = null;
                    dialogTimer = 5;
                } else {
                    textPanel.advance();
                }
            }
        } else if (gameState == 2 && player != null) {
            if (key >= 1 && key <= 4) {
                heldDirection = DIRECTIONS[key - 1];
            } else if (key == 5 && canAct() && !player.attacking && player.state <= 1) {
                player.startAttack(3, -1, 1, false, false, 2, 0, 0, 0);
            } else if (key >= '1' && key <= '6') {
                HotkeySlot.activate(key - '1');
            } else if (key == '*') {
                HotkeySlot.page = 1 - HotkeySlot.page;
            } else if (key == 6) {
                runScript("/menu.ms");
            }
        }
    }

    // 上下左右 -> 移动方向(0下 1上 2右 3左)
    private static final int[] DIRECTIONS = {1, 0, 3, 2};

    protected void keyReleased(int keyCode) {
        int key = mapKeyCode(keyCode);
        if (key >= 1 && key <= 4 && heldDirection == DIRECTIONS[key - 1]) {
            heldDirection = -1;
        }
    }

    static boolean isRunning() {
        return heldDirection >= 0;
    }

    // 换到计费界面前清除按键
    static void reset() {
        heldDirection = -1;
    }

    static boolean canAct() {
        return gameState == 2 && player != null && !player.dying && player.canAttack();
    }

    // ---------- 移动和镜头 ----------
    // dir: 0下 1上 2右 3左
    static boolean canMove(Actor a, int dir, int distance) {
        int nx = a.posX + (dir == 2 ? distance : dir == 3 ? -distance : 0);
        int ny = a.posY + (dir == 0 ? distance : dir == 1 ? -distance : 0);
        if (mapData == null) {
            return true;
        }
        if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) {
            return false;
        }
        return mapData[ny / tileSize][nx / tileSize] >= 0;
    }

    final void movePlayer(Actor a, int dir, boolean force) {
        if (!force && !a.canWalk()) {
            return;
        }
        int distance = a.getSpeed();
        if (canMove(a, dir, distance)) {
            int dx = dir == 2 ? distance : dir == 3 ? -distance : 0;
            int dy = dir == 0 ? distance : dir == 1 ? -distance : 0;
            a.posX += dx;
            a.anchorX += dx;
            a.posY += dy;
            a.anchorY += dy;
            centerCamera(a.posX, a.posY);
        }
    }

    // 镜头每次最多移半格, 让 TileMap 逐列补画
    final void centerCamera(int x, int y) {
        if (tileMap == null) {
            return;
        }
        int cx = Math.max(0, Math.min(x - screenWidth / 2, mapWidth - screenWidth));
        int cy = Math.max(0, Math.min(y - screenHeight / 2, mapHeight - screenHeight));
        while (tileMap.x != cx || tileMap.y != cy) {
            int step = tileSize / 2;
            tileMap.scrollTo(tileMap.x + Math.max(-step, Math.min(step, cx - tileMap.x)),
                    tileMap.y + Math.max(-step, Math.min(step, cy - tileMap.y)));
        }
        offsetX = -tileMap.x;
        offsetY = -tileMap.y;
    }

    static boolean isVisible(Actor a) {
        int sx = a.getScreenX();
        int sy = a.getScreenY();
        return sx >= 0 && sx <= screenWidth && sy >= 0 && sy <= screenHeight;
    }

    // 读 /name.map: 列数, 行数, 格宽, 图块图名, 行列格子(负数不可走), 行列翻转
    static void loadMap(String name, int px, int py) {
        gameState = 5;
        try {
            DataInputStream in = new DataInputStream(XMidlet.instance.getClass().getResourceAsStream("/" + name + ".map"));
            int cols = in.readShort();
            int rows = in.readShort();
            tileSize = in.readByte();
            Image tiles = fetchImage(in.readUTF());
            mapData = new byte[rows][cols];
            byte[][] flips = new byte[rows][cols];
            for (int r = 0; r < rows; r++) {
                in.readFully(mapData[r]);
            }
            for (int r = 0; r < rows; r++) {
                in.readFully(flips[r]);
            }
            in.close();
            mapWidth = cols * tileSize;
            mapHeight = rows * tileSize;
            tileMap = new TileMap(screenWidth, screenHeight, tileSize);
            tileMap.setMap(tiles, mapData, flips);
        } catch (Exception e) {
            e.printStackTrace();
        }
        actors.removeAllElements();
        actors.addElement(player);
        EventZone.clearZones();
        Actor.imageCache.purgeUnused();
        enemiesAlive = 0;
        boss = null;
        player.dying = false;
        player.resetState();
        player.resetAll();
        player.posX = player.anchorX = px;
        player.posY = player.anchorY = py;
        XMidlet.canvas.centerCamera(px, py);
        mapScript = loadScript("/" + name + ".ms");
        setVariable("d", parseInt(name));
        queueLines(mapScript, 0, mapScript.length);
    }

    // ---------- 战斗 ----------
    static int playerDamage(int hitPoints, int defense) {
        return damage(percent(hitPoints, 100 + difficulty * 25), defense);
    }

    static int enemyDamage(int hitPoints, int defense) {
        return damage(hitPoints, defense);
    }

    private static int damage(int hitPoints, int defense) {
        int d = percent(hitPoints - defense / 2, random(90, 111));
        return d < 1 ? 1 : d;
    }

    // 敌人倒地后才移除(Actor 的躺下状态), 所以先把它打飞
    final void onDeath(Actor a) {
        a.dying = true;
        if (a.group != 0) {
            a.state = 4;
            a.jumpSpeed = Math.max(a.jumpSpeed, 8);
            a.jumpRise = Math.max(a.jumpRise, 3);
            a.jumpTick = 0;
        }
        if (a.type == 1) {
            enemiesAlive--;
            int[] seen = null;
            for (int i = 0; i < MonsterInfo.table.size(); i++) {
                if (((int[]) MonsterInfo.table.elementAt(i))[0] == a.group) {
                    seen = (int[]) MonsterInfo.table.elementAt(i);
                }
            }
            if (seen == null) {
                seen = new int[]{a.group, 0};
                MonsterInfo.table.addElement(seen);
            }
            seen[1]++;
        }
    }

    static void spawnEffect(int type, int x, int y, int value, int action, int flag) {
        Effects.spawn(type == 0 ? -1 : action, x, y, value);
    }

    static void shakeScreen(int power, int ticks) {
        shakePower = power;
        shakeTimer = ticks;
        flashTimer = ticks;
        flashCount++;
    }

    static void playSound(int id) {
        if (id < 0 || id >= sounds.length) {
            return;
        }
        if (sounds[id] == null) {
            sounds[id] = new SoundPlayer("s" + id + ".wav");
        }
        sounds[id].start();
    }

    static void showHint(int bar) {
        hintTimer = 30;
        hudX = 64;
        hudY = 2 + bar * 6;
    }

    static void showMessage(String text) {
        MessageBox box = new MessageBox();
        box.lines = new Bubble(text, screenWidth - charWidth * 2).lines;
        box.easing = 2;
        box.duration = 30;
        MessageBox.popups.addElement(box);
        if (gameState == 2) {
            gameState = 4;
        }
    }

    static int getStat(int stat) {
        return stat == 0 ? player.level : 0; // 0: 等级
    }

    // ---------- 绘制 ----------
    protected void paint(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int shake = shakeTimer > 0 ? (shakeTimer % 2 == 0 ? shakePower : -shakePower) : 0;
        g.translate(shake, 0);
        if (tileMap != null) {
            tileMap.paintMap(g, 0, 0);
        }
        EventZone.paintZones(g, offsetX, offsetY);
        sortActors();
        for (int i = 0; i < drawCount; i++) {
            Entity e = (Entity) actors.elementAt(drawOrder[i]);
            if (e.kind == 0) {
                ((Actor) e).paint(g);
                ((Actor) e).displayBubble(g);
            } else {
                ((Effects) e).paint(g);
            }
        }
        g.translate(-shake, 0);
        SpriteList.drawSprites(g);
        drawHud(g);
        ListPanel.paintAll(g);
        DialogBox.paintTop(g);
        if (textPanel != null) {
            portrait = -1;
            textPanel.paint(g);
            if (portrait >= 0) {
                Image face = ((ImageEntry) Actor.imageCache.entries.elementAt(portrait)).image;
                if (face != null) {
                    // 放在 TextPanel 的名字框上面: 框高两行加边距, 名字框高两格
                    g.drawImage(face, 0, screenHeight - face.getHeight() - lineHeight * 2 - 16 - cellWidth * 2, 0);
                }
            }
        }
        if (MessageBox.popups.size() > 0) {
            ((MessageBox) MessageBox.popups.elementAt(0)).drawPopup(g);
        }
        FloatingText.drawMessages(g);
    }

    // 按 y 排序
    private static void sortActors() {
        drawCount = actors.size();
        if (drawOrder == null || drawOrder.length < drawCount) {
            drawOrder = new int[drawCount + 8];
        }
        for (int i = 0; i < drawCount; i++) {
            int j = i;
            int y = ((Entity) actors.elementAt(i)).posY;
            while (j > 0 && ((Entity) actors.elementAt(drawOrder[j - 1])).posY > y) {
                drawOrder[j] = drawOrder[j - 1];
                j--;
            }
            drawOrder[j] = i;
        }
    }

    static void drawHud(Graphics g) {
        resetClip(g);
        if (player == null || gameState == 5) {
            return;
        }
        drawBar(g, 2, player.health, player.maxHealth, 0xE03030);
        drawBar(g, 8, player.mana, player.maxMana, 0x3060E0);
        drawText(g, "$" + gold, 70, 0, 0xFFFF00);
        if (enemyBarTimer > 0 && lastTarget != null) {
            drawBar(g, 14, lastTarget.health, lastTarget.maxHealth, 0xE0A030);
        }
        for (int i = 0; i < 6; i++) {
            int x = screenWidth - 6 * 18 + i * 18;
            drawBox(g, x, screenHeight - 18, 17, 17);
            HotkeySlot.draw(g, HotkeySlot.page * 6 + i, x, screenHeight - 17);
        }
    }

    private static void drawBar(Graphics g, int y, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(2, y, 60, 4);
        g.setColor(color);
        g.fillRect(2, y, scale(Math.max(value, 0), max, 60), 4);
    }

    // color 为0时用当前颜色
    static void drawText(Graphics g, String s, int x, int y, int color) {
        for (int i = 0; i < s.length(); i++) {
            drawChar(g, s.charAt(i), x, y, color);
            x += charWidth(s.charAt(i));
        }
    }

    static void drawChar(Graphics g, char c, int x, int y, int color) {
        if (color != 0) {
            g.setColor(color);
        }
        if (fontImage != null) {
            fontImage.drawChar(g, c, x, y);
        } else {
            g.setFont(font);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static int charWidth(char c) {
        return fontImage != null ? BitmapFont.getCharWidth(c) : font.charWidth(c);
    }

    static int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    static void drawSmallText(Graphics g, String s, int x, int y, int margin) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(s, x + margin, y + margin, Graphics.TOP | Graphics.LEFT);
    }

    static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x10305A);
        g.fillRect(x, y, w, h);
        g.setColor(0x29AAFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    static void fillBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x202840);
        g.fillRect(x, y, w, h);
    }

    static void drawBox(Graphics g, int x, int y, int w, int h) {
        fillBox(g, x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // kind 0 物品, 1 技能
    static void drawIcon(Graphics g, int kind, int icon, int x, int y) {
        if (slotEntities[kind] != null) {
            slotEntities[kind].drawFrame(g, x, y, icon, 0);
        }
    }

    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform,
            boolean clip) {
        if (img == null || sx < 0 || sy < 0) {
            return;
        }
        if (clip) {
            w = Math.min(w, img.getWidth() - sx);
            h = Math.min(h, img.getHeight() - sy);
        }
        if (w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    static void showPortrait(int index) {
        portrait = index;
    }

    // ---------- 工具 ----------
    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int percent(int value, int percent) {
        return value * percent / 100;
    }

    static int scale(int value, int max, int range) {
        return max == 0 ? 0 : value * range / max;
    }

    // [min, max)
    static int random(int min, int max) {
        return max <= min ? min : min + GameCanvas.random.nextInt(max - min);
    }

    static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String stripChar(String s, char c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }

    static String normalizeSeparator(String s, char separator) {
        return s.replace(separator, '\n');
    }

    // 按行依次填入各列
    static void fillColumns(String data, String[] c0, String[] c1, String[] c2, String[] c3, char separator) {
        String[][] columns = {c0, c1, c2, c3};
        String[] cells = split(data, separator);
        int n = 0;
        for (int row = 0; row < c0.length; row++) {
            for (int col = 0; col < 4 && columns[col] != null; col++) {
                columns[col][row] = n < cells.length ? cells[n++] : "";
            }
        }
    }

    static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // 两个屏幕框相交处的中心, 换成地图坐标
    static Point collide(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (!overlaps(x1, y1, w1, h1, x2, y2, w2, h2)) {
            return null;
        }
        int left = Math.max(x1, x2);
        int top = Math.max(y1, y2);
        return new Point((left + Math.min(x1 + w1, x2 + w2)) / 2 - offsetX,
                (top + Math.min(y1 + h1, y2 + h2)) / 2 - offsetY);
    }

    // ---------- 资源 ----------
    static byte[] readResource(String path) {
        try {
            InputStream in = XMidlet.instance.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    static String readText(String path) {
        try {
            byte[] data = readResource(path);
            return data == null ? "" : new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // "name" 或 "/name.png"
    static Image fetchImage(String name) {
        String path = (name.startsWith("/") ? "" : "/") + name + (name.indexOf('.') < 0 ? ".png" : "");
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("no image " + path);
            return null;
        }
    }

    // type 2 不缓存, 0 和 1 放进 Actor.imageCache
    static Image loadImage(String name, int type) {
        return type == 2 ? fetchImage(name) : Actor.imageCache.getImage(name, type);
    }

    static Image[] loadImage(String name) {
        return new Image[]{fetchImage(name)};
    }

    // ---------- 脚本 ----------
    static int commandIndex(String code) {
        return parseInt(code);
    }

    static String stringArg(String line, int k) {
        String[] fields = split(line, ',');
        return k < fields.length ? fields[k] : "";
    }

    // 数字, 或脚本变量名
    static int intArg(String line, int k, Actor actor) {
        String s = stringArg(line, k).trim();
        if (s.length() > 0 && (Character.isDigit(s.charAt(s.length() - 1)))) {
            return parseInt(s);
        }
        return getVariable(s);
    }

    // 资源里的脚本, 加上存档(saveMapFile)里的行
    static String[] loadScript(String path) {
        String[] cached = (String[]) scripts.get(path);
        if (cached != null) {
            return cached;
        }
        String text = readText(path);
        try {
            RecordStore store = RecordStore.openRecordStore(path.substring(1), false);
            text = text + "\n" + new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
        } catch (Exception e) {
        }
        Vector lines = new Vector();
        String[] raw = split(text, '\n');
        for (int i = 0; i < raw.length; i++) {
            String line = raw[i].trim();
            if (line.length() >= 3 && Character.isDigit(line.charAt(0))) {
                lines.addElement(line);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static void preloadScript(String name) {
        String path = scriptFolder + "/" + name + ".ms";
        scripts.put(path, loadScript(path));
    }

    static int getVariable(String name) {
        Integer v = (Integer) variables.get(name);
        return v == null ? 0 : v.intValue();
    }

    static void setVariable(String name, int value) {
        variables.put(name, new Integer(value));
    }

    // 把变量写进地图脚本的存档, 下次进地图时重新设置
    static void saveMapFile(String path) {
        StringBuffer text = new StringBuffer();
        for (java.util.Enumeration e = variables.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            text.append("093,").append(name).append(',').append(getVariable(name)).append('\n');
        }
        try {
            byte[] data = text.toString().getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(path.substring(1), true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            scripts.remove(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void runScript(String path) {
        String[] lines = loadScript(path);
        queueLines(lines, 0, lines.length);
    }

    // 插到队列最前
    private static void queueLines(String[] lines, int from, int to) {
        synchronized (commandQueue) {
            for (int i = to - 1; i >= from; i--) {
                commandQueue.insertElementAt(lines[i], 0);
            }
        }
    }

    // 把脚本里事件 event 的处理排进队列
    private static void queueHandler(String[] lines, int event) {
        int start = findHandler(lines, event);
        if (start >= 0) {
            int end = start;
            while (end < lines.length && commandIndex(lines[end].substring(0, 3)) != 0) {
                end++;
            }
            queueLines(lines, start, end);
        }
    }

    // 排一个脚本文件(区域脚本)
    static void queueScript(String path) {
        scriptQueue.addElement(path);
    }

    static void triggerEvent(int event, int arg) {
        if (mapScript != null) {
            queueHandler(mapScript, event);
        }
    }

    private static void runQueue() {
        if (queueWait > 0) {
            queueWait--;
            return;
        }
        while (commandQueue.size() > 0 && queueWait == 0 && textPanel == null && !forceStay) {
            String line;
            synchronized (commandQueue) { // 取和删连着做: 按键线程会往队首插脚本
                line = (String) commandQueue.elementAt(0);
                commandQueue.removeElementAt(0);
            }
            execute(line, null);
        }
    }

    static void executeCommand(String line) {
        execute(line, null);
    }

    private static int findHandler(String[] lines, int event) {
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (commandIndex(lines[i].substring(0, 3)) == 0 && intArg(lines[i], 1, null) == event) {
                return i + 1;
            }
        }
        return -1;
    }

    // 角色或场景的事件处理, 遇到等待就停下
    static void runHandler(Entity e, int event) {
        int start = findHandler(e.script, event);
        if (start >= 0) {
            e.scriptState = event;
            e.scriptLine = start;
            e.scriptWait = 0;
            continueScript(e);
        }
    }

    private static void continueScript(Entity e) {
        while (e.script != null && e.scriptWait == 0 && e.scriptLine < e.script.length) {
            String line = e.script[e.scriptLine++];
            if (commandIndex(line.substring(0, 3)) == 0) {
                break;
            }
            execute(line, e);
        }
    }

    private static void execute(String line, Entity self) {
        String[] a = split(line, ',');
        Actor actor = self instanceof Actor ? (Actor) self : player;
        int op = commandIndex(line.substring(0, 3));
        switch (op) {
        case 1: // 等待
            if (self == null) {
                queueWait = intArg(line, 1, actor);
            } else {
                self.scriptWait = 1;
                self.scriptTimer = intArg(line, 1, actor);
            }
            break;
        case 2: // 重新执行本事件
            runHandler(self, self.scriptState);
            break;
        case 3: { // 按关卡数据行加角色
            Actor added = new Actor(intArg(line, 1, actor));
            added.posX = added.anchorX = intArg(line, 2, actor);
            added.posY = added.anchorY = intArg(line, 3, actor);
            addActor(added, intArg(line, 4, actor));
            break;
        }
        case 4:
            loadMap(a[1], intArg(line, 2, actor), intArg(line, 3, actor));
            break;
        case 10:
            ConfigLoader.execute(intArg(line, 1, actor), stringArg(line, 2));
            if (intArg(line, 1, actor) == -2) {
                setupPlayer();
            }
            break;
        case 20:
            SpriteList.addSprite(a[1], intArg(line, 2, actor), intArg(line, 3, actor), intArg(line, 4, actor),
                    intArg(line, 5, actor), intArg(line, 6, actor), a[7], intArg(line, 8, actor), intArg(line, 9, actor));
            break;
        case 21:
            SpriteList.updateSprite(intArg(line, 1, actor), intArg(line, 2, actor), intArg(line, 3, actor),
                    intArg(line, 4, actor), intArg(line, 5, actor));
            break;
        case 30:
            EventZone.addZone(new EventZone(intArg(line, 1, actor), intArg(line, 2, actor), intArg(line, 3, actor),
                    intArg(line, 4, actor), intArg(line, 5, actor), a[6]));
            break;
        case 31:
            EventZone.clearZones();
            break;
        case 40: { // 文字列表, 选第i项执行 /脚本 的事件i
            ListPanel list = new ListPanel(0, 0, a[1], split(a[2], '+'), intArg(line, 3, actor));
            list.enable(0, 0);
            listScripts.put(list, loadScript("/" + a[4] + ".ms"));
            ListPanel.addInstance(list);
            break;
        }
        case 41:
            ListPanel.addInstance(new ListPanel(a[1], a[2], intArg(line, 3, actor), intArg(line, 4, actor)));
            ListPanel.showScene();
            break;
        case 42: { // 物品格子: 放进本场景面板的子列表项(类型10), 按键由 /grid.ms 处理
            Attachment item = self.overlay.findSpecialItem(10);
            if (item != null) {
                item.panel = new ListPanel(intArg(line, 1, actor), intArg(line, 2, actor), inventory,
                        intArg(line, 3, actor), intArg(line, 4, actor));
                item.panel.originX = self.overlay.originX + item.rect.left;
                item.panel.originY = self.overlay.originY + item.rect.top;
                item.panel.loadScene("grid");
            }
            break;
        }
        case 43:
            ListPanel.removeAt(intArg(line, 1, actor));
            break;
        case 44:
            ListPanel.applyItemText(intArg(line, 1, actor), a[2], intArg(line, 3, actor), intArg(line, 4, actor),
                    intArg(line, 5, actor) != 0, intArg(line, 6, actor), intArg(line, 7, actor));
            break;
        case 45:
            ListPanel.showScene();
            break;
        case 46: { // 场景面板构造时(还没加入列表栈)不选
            ListPanel panel = ListPanel.current();
            if (panel != null) {
                panel.selectItem(panel.selectedItem + intArg(line, 1, actor));
                setVariable("sel", panel.selectedItem);
            }
            break;
        }
        case 47:
            self.pageIndex = intArg(line, 1, actor);
            break;
        case 48: // 子列表(物品格子)的游标: 0上 1下 2左 3右
            self.overlay.moveCursor(intArg(line, 1, actor));
            break;
        case 50: {
            DialogBox box = new DialogBox(a[1], a[2], -1, -1, 160, 120, 1);
            box.command = a[3].replace(';', ',');
            box.selectMode = intArg(line, 4, actor);
            DialogBox.push(box);
            break;
        }
        case 52:
            showMessage(a[1]);
            break;
        case 57: { // 按精灵和脚本加角色
            Actor added = new Actor();
            added.id = intArg(line, 1, actor);
            added.type = intArg(line, 2, actor);
            added.posX = added.anchorX = intArg(line, 3, actor);
            added.posY = added.anchorY = intArg(line, 4, actor);
            added.load(a[5], 0);
            added.script = loadScript(scriptFolder + "/" + a[6] + ".ms");
            added.preloadResources();
            addActor(added, 0);
            added.runEvent(0);
            break;
        }
        case 60:
            Achievement.claimReward(intArg(line, 1, actor));
            break;
        case 61:
            Achievement.resetAchievements();
            break;
        case 70:
            HotkeySlot.setItem(intArg(line, 1, actor), (Buff) inventory.elementAt(intArg(line, 2, actor)));
            break;
        case 71:
            HotkeySlot.setSkill(intArg(line, 1, actor), new ItemInfo(intArg(line, 2, actor)));
            break;
        case 72:
            HotkeySlot.clearAll();
            break;
        case 80:
            StageTable.loadFromList(a[1]);
            break;
        case 81:
            StageTable.applyItem(player, intArg(line, 1, actor));
            break;
        case 82:
            StageTable.saveItem(player, intArg(line, 1, actor));
            break;
        case 90:
            GameLauncher.configure(a[1], a[2], a[3], a[4], intArg(line, 5, actor), a[6], a[7], a[8], a[9], a[10]);
            break;
        case 91:
            GameLauncher.launch(intArg(line, 1, actor));
            break;
        case 92:
            forceStay = true;
            new MapNameForm().show(a[1]);
            break;
        case 93:
            setVariable(a[1], intArg(line, 2, actor));
            break;
        case 100:
            actor.startAttack(intArg(line, 1, actor), intArg(line, 2, actor), intArg(line, 3, actor),
                    intArg(line, 4, actor) != 0, intArg(line, 5, actor) != 0, intArg(line, 6, actor),
                    intArg(line, 7, actor), intArg(line, 8, actor), intArg(line, 9, actor));
            break;
        case 101:
            actor.clearPath();
            actor.path.addElement(new int[]{player.posX, player.posY});
            break;
        case 117:
            loadImage(a[1], 0);
            textPanel = new TextPanel(a[1], a[2], 0, 0);
            break;
        case 118:
            actor.setBubble(a[1], intArg(line, 2, actor));
            break;
        case 120:
            musicEnabled = intArg(line, 1, actor) != 0;
            if (bgmPlayer != null) {
                if (musicEnabled) {
                    bgmPlayer.start();
                } else {
                    bgmPlayer.stop();
                }
            }
            break;
        default:
            break;
        }
    }

    // tier 1 精英, 2 首领
    private static void addActor(Actor added, int tier) {
        added.setTier(tier);
        if (tier == 2) {
            boss = added;
            bossStage = 0;
        }
        if (added.type == 1) {
            enemiesAlive++;
        }
        actors.addElement(added);
    }

    // 配置生效后: 玩家取关卡数据的当前阶段行(第0组), 带上初始物品和影子
    static void setupPlayer() {
        shadowImage = fetchImage("shadow");
        EventZone.painter = new Actor(); // 区域标记: 特效精灵的动作7(打击特效只用0到6)
        EventZone.painter.load("effect", 1);
        zoneMarkerAction = 7;
        player.loadStats(StageTable.count);
        player.baseSpeed = player.speed;
        StageTable.ensureLoaded();
        inventory.removeAllElements();
        for (int i = 0; Buff.buffTable != null && i < Buff.buffTable.rowCount; i++) {
            inventory.addElement(new Buff(Buff.buffTable.getInt(i, 0), Buff.buffTable.getInt(i, 1),
                    Buff.buffTable.getInt(i, 2)));
        }
        if (bgmPlayer != null) {
            bgmPlayer.start();
        }
    }

    final void onListSelect(ListPanel list, int index) {
        String[] lines = (String[]) listScripts.remove(list);
        ListPanel.removeAt(ListPanel.currentIndex);
        queueHandler(lines, index);
    }

    final void setScene(Actor scene) {
        scene.runEvent(0);
    }
}
