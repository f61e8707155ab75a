package app.game;

import javax.microedition.lcdui.Graphics;

// 特效: /effect 精灵的一个动作, 可带一个上飘的数字
public final class Effects extends Entity {
    private static Entity sprite;
    private int value;

    public static void spawn(int action, int x, int y, int value) {
        if (sprite == null) {
            sprite = new Entity("effect", 1);
        }
        Effects effect = new Effects();
        effect.kind = 1;
        effect.data = sprite.data;
        effect.frames = sprite.frames;
        effect.image = sprite.image;
        effect.setAction(action);
        effect.posX = x;
        effect.posY = y;
        effect.value = value;
        GameEngine.actors.addElement(effect);
    }

    final void paint(Graphics g) {
        int x = posX + GameEngine.offsetX;
        int y = posY + GameEngine.offsetY;
        if (action >= 0) {
            draw(g, x, y);
        }
        if (value > 0) {
            GameEngine.drawText(g, String.valueOf(value), x, y - timer * 2, 0xFF4040);
        }
    }
}
