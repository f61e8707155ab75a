package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 气泡文字: 按宽度折行, "|" 换行, "{1..}" "{2..}" "{3..}" 给一段文字上色
public final class Bubble {
    static final int[] COLORS = {0xFFFFFF, 0xFFFF00, 0x00FF00, 0x00C0FF};
    String[] lines;
    int[][] colors;
    int width;
    int height;
    private boolean centered;

    public Bubble(String text) {
        this(text, GameCanvas.screenWidth);
    }

    public Bubble(String text, int maxWidth) {
        Vector rows = new Vector();
        Vector rowColors = new Vector();
        layout(text, maxWidth, false, rows, rowColors);
        lines = new String[rows.size()];
        colors = new int[rows.size()][];
        rows.copyInto(lines);
        rowColors.copyInto(colors);
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, GameEngine.stringWidth(lines[i]));
        }
        height = lines.length * GameCanvas.lineHeight;
    }

    // 折行; keepBars 时 "|" 留在行尾
    private static void layout(String text, int maxWidth, boolean keepBars, Vector rows, Vector rowColors) {
        StringBuffer line = new StringBuffer();
        Vector lineColors = new Vector();
        int color = COLORS[0];
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{' && i + 1 < text.length() && text.charAt(i + 1) >= '1' && text.charAt(i + 1) <= '3') {
                color = COLORS[text.charAt(++i) - '0'];
                continue;
            }
            if (c == '}') {
                color = COLORS[0];
                continue;
            }
            int w = GameEngine.charWidth(c);
            if (c == '|' || lineWidth + w > maxWidth && line.length() > 0) {
                if (c == '|' && keepBars) {
                    line.append(c);
                    lineColors.addElement(new Integer(color));
                }
                addLine(line, lineColors, rows, rowColors);
                lineWidth = 0;
                if (c == '|') {
                    continue;
                }
            }
            line.append(c);
            lineColors.addElement(new Integer(color));
            lineWidth += w;
        }
        if (line.length() > 0) {
            addLine(line, lineColors, rows, rowColors);
        }
    }

    private static void addLine(StringBuffer line, Vector lineColors, Vector rows, Vector rowColors) {
        int[] c = new int[lineColors.size()];
        for (int i = 0; i < c.length; i++) {
            c[i] = ((Integer) lineColors.elementAt(i)).intValue();
        }
        rows.addElement(line.toString());
        rowColors.addElement(c);
        line.setLength(0);
        lineColors.removeAllElements();
    }

    public static String[] wrap(String text, int maxWidth) {
        Vector rows = new Vector();
        layout(text, maxWidth, true, rows, new Vector());
        String[] result = new String[rows.size()];
        rows.copyInto(result);
        return result;
    }

    // 去掉颜色码和 "|" 后每个字的宽度
    public static int[] charWidths(String text) {
        String[] rows = wrap(text, Integer.MAX_VALUE);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            all.append(GameEngine.stripChar(rows[i], '|'));
        }
        int[] widths = new int[all.length()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = GameEngine.charWidth(all.charAt(i));
        }
        return widths;
    }

    public final void fit(boolean centered, int maxWidth, int maxHeight) {
        this.centered = centered;
        width = maxWidth;
        height = maxHeight;
    }

    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < lines.length && (i + 1) * GameCanvas.lineHeight <= height; i++) {
            int dx = centered ? (width - GameEngine.stringWidth(lines[i])) / 2 : 0;
            for (int k = 0; k < lines[i].length(); k++) {
                char c = lines[i].charAt(k);
                GameEngine.drawChar(g, c, x + dx, y + i * GameCanvas.lineHeight, colors[i][k]);
                dx += GameEngine.charWidth(c);
            }
        }
    }
}
