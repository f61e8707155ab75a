package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

    /**
     * Draws horizontal lines whose colour steps from clr towards (2, 57, 254).
     * @param graphics
     * @param x
     * @param y
     * @param width
     * @param len number of lines
     * @param clr
     * @param aux
     */
    public static void fillGradientLines(final Graphics graphics, final int x, final int y, final int width, final int len, final int clr, final int aux)
    {
    	int r0 = (clr >> 16) & 0xFF;
        int g0 = (clr >> 8) & 0xFF;
        int b0 = (clr >> 0) & 0xFF;
        int clr_dec_r = Math.abs(r0 - 2) / len;
        int clr_dec_g = Math.abs(g0 - 57) / len;
        int clr_dec_b = Math.abs(b0 - 254) / len;
        if(clr_dec_r <= 0)
            clr_dec_r = 1;
        if(clr_dec_g <= 0)
            clr_dec_g = 1;
        if(clr_dec_b <= 0)
            clr_dec_b = 1;
        for(int j = 0; j < len; j++)
        {
            if(r0 > 2)
                r0 -= clr_dec_r;
            else
                r0 += clr_dec_r;
            if(g0 > 57)
                g0 -= clr_dec_g;
            else
                g0 += clr_dec_g;
            if(b0 > 254)
                b0 -= clr_dec_b;
            else
                b0 += clr_dec_b;
            if(r0 < 0)
                r0 = 0;
            if(r0 > 255)
                r0 = 255;
            if(g0 < 0)
                g0 = 0;
            if(g0 > 255)
                g0 = 255;
            if(b0 < 0)
                b0 = 0;
            if(b0 > 255)
                b0 = 255;
            
            graphics.setColor(r0, g0, b0);
            graphics.drawLine(0, j + 0, (0 + width) - 1, j + 0);
        }

    }
    private static int ringFrame = 0;

    /**
     * Draws concentric filled ellipses fading from (194, 243, 253) towards bg_clr,
     * with short arcs in clr that rotate on every call.
     * @param graphics
     * @param x
     * @param y
     * @param width
     * @param height
     * @param clr
     * @param bg_clr
     */
    public static void drawSpinningRing(final Graphics graphics, final int x, final int y, final int width, final int height, final int clr, final int bg_clr)
    {
       ringFrame++;
       int r0 = 194;
       int g0 = 243;
       int b0 = 253;
       int r1 = (bg_clr >> 16) & 0xFF;
       int g1 = (bg_clr >> 8) & 0xFF;
       int b1 = (bg_clr >> 0) & 0xFF;
       int clr_dec_r = Math.abs(r0 - r1) / (height/15);
       int clr_dec_g = Math.abs(g0 - g1) / (height/15);
       int clr_dec_b = Math.abs(b0 - b1)/ (height/15);
        if(clr_dec_r <= 0)
            clr_dec_r = 1;
        if(clr_dec_g <= 0)
            clr_dec_g = 1;
        if(clr_dec_b <= 0)
            clr_dec_b = 1;
        
        for(int j = 0; j < (height/15); j++)
        {
            if(r0 > r1)
                r0 -= clr_dec_r;
            else
                r0 += clr_dec_r;
            if(g0 > g1)
                g0 -= clr_dec_g;
            else
                g0 += clr_dec_g;
            if(b0 > b1)
                b0 -= clr_dec_b;
            else
                b0 += clr_dec_b;
            if(r0 < 0)
                r0 = 0;
            if(r0 > 255)
                r0 = 255;
            if(g0 < 0)
                g0 = 0;
            if(g0 > 255)
                g0 = 255;
            if(b0 < 0)
                b0 = 0;
            if(b0 > 255)
                b0 = 255;
            
            graphics.setColor(r0, g0, b0);
            graphics.fillArc(0 - width + width / 2 + j * 15, 0 - height + height / 2 + j * 15, (width << 1) - (j * 15 << 1), (height << 1) - (j * 15 << 1), 0, 360);
        }
        
        for(int k = 0; k < 10; k++)
        {
        	graphics.setColor(clr);
        	int start = (k) * (360/10) + (2 + (ringFrame % 10))*(360/10);
        	int end = 1 +(k%3);
        	graphics.fillArc(0 - width + width / 2, 0 - height + height / 2, width << 1, height << 1, start + (ringFrame << 2), end);
        }

    }

    /**
     * Draws thin arcs on shrinking ellipses, fading from (194, 243, 253) towards bg_clr.
     * @param graphics
     * @param x
     * @param y
     * @param width
     * @param height
     * @param clr
     * @param bg_clr
     */
    public static void drawSpiralArcs(final Graphics graphics, final int x, final int y, final int width, final int height, final int clr, final int bg_clr)
    {

        int r0 = 194;
        int g0 = 243;
        int b0 = 253;
        int r1 = (bg_clr >> 16) & 0xFF;
        int g1 = (bg_clr >> 8) & 0xFF;
        int b1 = (bg_clr >> 0) & 0xFF;
        int clr_dec_r = Math.abs(r0 - r1) / (height/15);
        int clr_dec_g = Math.abs(g0 - g1) / (height/15);
        int clr_dec_b = Math.abs(b0 - b1)/ (height/15);
         if(clr_dec_r <= 0)
             clr_dec_r = 1;
         if(clr_dec_g <= 0)
             clr_dec_g = 1;
         if(clr_dec_b <= 0)
             clr_dec_b = 1;
         
         for(int j = 0; j < (height/15); j++)
         {
             if(r0 > r1)
                 r0 -= clr_dec_r;
             else
                 r0 += clr_dec_r;
             if(g0 > g1)
                 g0 -= clr_dec_g;
             else
                 g0 += clr_dec_g;
             if(b0 > b1)
                 b0 -= clr_dec_b;
             else
                 b0 += clr_dec_b;
             if(r0 < 0)
                 r0 = 0;
             if(r0 > 255)
                 r0 = 255;
             if(g0 < 0)
                 g0 = 0;
             if(g0 > 255)
                 g0 = 255;
             if(b0 < 0)
                 b0 = 0;
             if(b0 > 255)
                 b0 = 255;
             
             graphics.setColor(r0, g0, b0);
             graphics.fillArc(0 - width + width / 2 + j * 15, 0 - height + height / 2 + j * 15, (width << 1) - (j * 15 << 1), (height << 1) - (j * 15 << 1), j * height, 1);
         }

    }

    /**
     * Returns translucent copies of the images with a grey level in red and green
     * and full blue; black, white and near-white pixels become transparent.
     * @param image
     * @return the new images, or null if image is null
     */
    public static Image[] toGrayscale(final Image[] image)
    {
        if(image == null)
        {
            return null;
        }
        Image new_image[] = new Image[image.length];
        for(int i = 0; i < new_image.length; i++)
        {
            int rgb_data[] = new int[image[i].getWidth() * image[i].getHeight()];
            image[i].getRGB(rgb_data, 0, image[i].getWidth(), 0, 0, image[i].getWidth(), image[i].getHeight());
            for(int j = 0; j < rgb_data.length; j++)
            {
                if(rgb_data[j] == 0xFF000000 || rgb_data[j] == 0xFFFFFFFF || rgb_data[j] == 0x00FFFFFF || rgb_data[j] == 0x00FCFCFC)
                {
                    rgb_data[j] = 0;
                }
                if(rgb_data[j] != 0)
                {
                    final int clr = (((rgb_data[j] >> 16) & 0xFF) * 30
                            + ((rgb_data[j] >> 8) & 0xFF) * 59
                            + (rgb_data[j] & 0xFF) * 11)
                            / 100;

                    rgb_data[j] = (150 << 24
                            | ((clr & 0xFF) << 16)
                            | ((clr & 0xFF) << 8)
                            | 0xFF);
                }
            }
            new_image[i] = Image.createRGBImage(rgb_data, image[i].getWidth(), image[i].getHeight(), true);
        }
        return new_image;
    }

    /**
     * Tests whether segment a-b crosses segment c-d.
     * @param a
     * @param b
     * @param c
     * @param d
     * @return 0 if a segment is degenerate or they are parallel, 1 if they intersect, -1 otherwise
     */
    public static int segmentIntersection(final Point a, final Point b, final Point c, final Point d)
    {
        Point point = new Point(0, 0);

        if ((Math.abs(b.y - a.y) + Math.abs(b.x - a.x) + Math.abs(d.y - c.y) + Math.abs(d.x - c.x)) == 0)
        {
            return 0;
        }

        if ((Math.abs(b.y - a.y) + Math.abs(b.x - a.x)) == 0)
        {
            return 0;
        }

        if ((Math.abs(d.y - c.y) + Math.abs(d.x - c.x)) == 0)
        {
            return 0;
        }

        if ((b.y - a.y) * (c.x - d.x) - (b.x - a.x) * (c.y - d.y) == 0)
        {
            return 0;
        }
        point.x = ((b.x - a.x) * (c.x - d.x) * (c.y - a.y) - c.x * (b.x - a.x) * (c.y - d.y)
                + a.x * (b.y - a.y) * (c.x - d.x))
                / ((b.y - a.y) * (c.x - d.x) - (b.x - a.x) * (c.y - d.y));

        point.y = ((b.y - a.y) * (c.y - d.y) * (c.x - a.x) - c.y * (b.y - a.y) * (c.x - d.x)
                + a.y * (b.x - a.x) * (c.y - d.y))
                / ((b.x - a.x) * (c.y - d.y) - (b.y - a.y) * (c.x - d.x));

        if ((point.x - a.x) * (point.x - b.x) <= 0 && (point.x - c.x) * (point.x - d.x) <= 0
                && (point.y - a.y) * (point.y - b.y) <= 0 && (point.y - c.y) * (point.y - d.y) <= 0)
        {
            return 1;
        }
        return -1;
    }

    public static boolean isOutOfRangeVector(final int i, final Vector vector)
    {
        return vector == null || i < 0 || i >= vector.size();
    }

    public static boolean isOutOfRangeArray(final int i, final Object[] obj)
    {
        return obj == null || i < 0 || i >= obj.length;
    }

    public static boolean isOutOfRangeIntArray(final int i, final int[] obj)
    {
        return obj == null || i < 0 || i >= obj.length;
    }

    public static boolean overlapsBox(final int x, final int y, final int width, final int height, final int otherX, final int otherY, final int otherWidth, final int otherHeight)
    {
        // the other box is always treated as 30 x 30
        if (otherY + 30 > y && otherY < (y+height) && otherX + 30 > x && otherX < (x+width)){
            return true;
        }
        return false;
    }
}
