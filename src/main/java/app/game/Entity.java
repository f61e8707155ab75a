package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 精灵: /name.png 图片加 /name.act 动作数据(SpriteData)
public class Entity {
    // 0 角色(Actor), 1 特效
    int kind;
    int group;
    int type;
    int tier;
    int id;
    boolean active = true;
    boolean paused;
    int alpha;
    int timer;
    int anchor;
    int depth;

    Image[] image;
    Image[] grayImage;
    SpriteData data;
    Frame[] frames;
    int action = -1;
    int frame;
    int currentFrame;
    int totalFrames;
    int loopFrame;
    int frameDelay;
    byte flip;

    int posX;
    int posY;
    int anchorX;
    int anchorY;
    int x;
    int y;
    int attachX;
    int attachY;
    int attachDepth;
    int attachHeight;

    // 脚本: 每行一条命令, "000,n" 开始事件n的处理
    String[] script;
    int scriptLine;
    int scriptWait;
    int scriptTimer;
    int scriptState;

    // 场景面板(ListPanel)
    String layerName;
    int pageIndex;
    ListPanel overlay;

    public Entity() {
    }

    public Entity(String name, int type) {
        load(name, type);
    }

    final void load(String name, int type) {
        load("/" + name + ".png", "/" + name + ".act", type);
    }

    // type 与 ImageCache 相同: 0 换图时清除, 1 常驻
    final void load(String imagePath, String animPath, int type) {
        data = new SpriteData(GameEngine.readResource(animPath), animPath);
        frames = data.frames;
        if (data.strings != null && data.strings.length > 0) {
            image = new Image[data.strings.length];
            for (int i = 0; i < image.length; i++) {
                image[i] = GameEngine.loadImage(data.strings[i], type);
            }
        } else {
            image = new Image[]{GameEngine.loadImage(imagePath, type)};
        }
        action = -1;
        setAction(0);
    }

    public final void setAction(int action) {
        if (action == this.action || data == null || action < 0 || action >= data.indexLists.length) {
            return;
        }
        this.action = action;
        frame = 0;
        frameDelay = 0;
        totalFrames = data.indexLists[action].values.length;
        currentFrame = totalFrames > 0 ? data.indexLists[action].values[0] : 0;
    }

    public final void setActionFrame(int action, int frame) {
        setAction(action);
        this.frame = frame;
        if (frame >= 0 && frame < totalFrames) {
            currentFrame = data.indexLists[this.action].values[frame];
        }
        frameDelay = 1;
    }

    // 每帧前进一格; frameDelay 为正时停在当前帧
    public final void animate() {
        timer++;
        if (data == null || action < 0) {
            return;
        }
        if (frameDelay > 0) {
            frameDelay--;
            return;
        }
        frame++;
        if (frame >= totalFrames) {
            frame = this.kind == 0 ? totalFrames : 0;
        }
        if (frame < totalFrames) {
            currentFrame = data.indexLists[action].values[frame];
        }
    }

    public final void draw(Graphics g, int x, int y) {
        drawImage(g, x, y, currentFrame, image, 0);
    }

    public final void drawImage(Graphics g, int x, int y, int frameIndex, Image[] images, int transform) {
        if (data == null || images == null || frameIndex < 0 || frameIndex >= frames.length) {
            return;
        }
        short[][] parts = frames[frameIndex].parts;
        for (int i = 0; i < parts.length; i++) {
            Rect r = data.rects[parts[i][2]];
            Image img = images[r.imageIndex < images.length ? r.imageIndex : 0];
            int px = parts[i][0];
            int t = parts[i][3];
            if (transform == 2) {
                px = -px - r.width;
                t = MIRRORED[t & 7];
            }
            GameEngine.drawRegion(g, img, r.left, r.top, r.width, r.height, x + px, y + parts[i][1], t, false);
        }
    }

    private static final int[] MIRRORED = {2, 3, 0, 1, 6, 7, 4, 5};

    public final void drawFrame(Graphics g, int x, int y, int action, int transform) {
        drawFrame(g, x, y, action, transform, 0);
    }

    // 画动作 action 的第 tick 格(循环)
    public final void drawFrame(Graphics g, int x, int y, int action, int transform, int tick) {
        if (data == null || action < 0 || action >= data.indexLists.length) {
            return;
        }
        int[] list = data.indexLists[action].values;
        if (list.length > 0) {
            drawImage(g, x, y, list[GameEngine.abs(tick) % list.length], image, transform);
        }
    }

    // 用帧0到9作数字
    public final void drawNumber(Graphics g, int x, int y, int value, int transform) {
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (d < 0 || d >= frames.length) {
                continue;
            }
            drawImage(g, x, y, d, image, transform);
            x += frames[d].bounds.width;
        }
    }

    public final Rect getBodyBox() {
        return box(frames == null || currentFrame >= frames.length ? null : frames[currentFrame].bounds);
    }

    public final Rect getAttackBox() {
        return box(frames == null || currentFrame >= frames.length ? null : frames[currentFrame].collisionBox);
    }

    // 朝左时镜像
    private Rect box(Rect r) {
        if (r == null || r.width <= 0 || r.height <= 0) {
            return null;
        }
        return flip == 1 ? new Rect(-r.left - r.width, r.top, r.width, r.height) : r;
    }

    public final void runEvent(int event) {
        GameEngine.runHandler(this, event);
    }

    public final void paintLayer(Graphics g, int x, int y, Actor owner, int transform) {
        drawImage(g, x, y, pageIndex, image, transform < 0 ? 0 : transform);
    }

    public final void paintTexts(Graphics g, int x, int y) {
        if (frames[pageIndex].attachments == null) {
            return;
        }
        for (int i = 0; i < frames[pageIndex].attachments.size(); i++) {
            Attachment item = (Attachment) frames[pageIndex].attachments.elementAt(i);
            if (item.shown && item.bubble != null) {
                item.bubble.draw(g, x + item.rect.left, y + item.rect.top);
            }
        }
    }

    // 附属物带的子列表
    public final void paintOverlay(Graphics g, int x, int y, Actor owner) {
        if (frames == null || pageIndex >= frames.length || frames[pageIndex].attachments == null) {
            return;
        }
        for (int i = 0; i < frames[pageIndex].attachments.size(); i++) {
            Attachment item = (Attachment) frames[pageIndex].attachments.elementAt(i);
            if (item.panel != null && item.panel.active) {
                item.panel.paint(g);
            }
        }
    }
}
