/*
 * Keeps a stack of modal text boxes in the static dialogs vector. Callers push a box, paintTop
 * draws only the newest one each frame, and handleKey sends every key to that same box. Text is
 * wrapped by Bubble once, when the box is built. Each paint works out the page size, clamps the
 * scroll offset and can zoom the box in before the scroll bar appears. A box with a command runs
 * it on confirm and is removed only by back, while a box without a command is removed by either
 * key.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//提示框
public final class DialogBox
{
    /**
     * Used as a stack: only the last element is painted or given keys, and handleKey always
     * removes from the end.
     */
    static Vector         dialogs            = new Vector();
    private boolean       showBorder         = true;

    //------------------render param-------------
    private int           scrollTop;
    private int           x;
    private int           y;
    private int           width;
    private int           height;
    /**
     * Final size that the zoom grows toward; width and height hold the size drawn in the current
     * frame.
     */
    private int           targetWidth;
    private int           targetHeight;
    byte                  type;
    private String[]      lines;
    private int[][]       lineColors;
    private String        title;
    private boolean       animating;
    /**
     * Divisor applied to the target size, lowered by one on each paint. Starting at 4, the box is
     * drawn at a quarter size, then a third, then full size on the third frame.
     */
    private int           zoomStep           = 4;
    private ScrollBar     scrollBar;
    /** 执行命令 */
    String                command;
    /** 确定键的可用方式 0随时可用，1翻到末页才可用 */
    int                   selectMode;
    /** 一页能显示的最大行数 */
    private int           visibleLines;

    /** 确定按钮的标签 */
    String                okLabel            = "确定";

    /** 返回按钮的标签 */
    String                backLabel          = "返回";

    //--------------creating----------------
    public DialogBox(String pTitle, String s, int selMode)
    {
        // The height is derived from the fixed 160-pixel width through GameEngine.percent with
        // 120, and the box is centred on both axes.
        int w = 160;
        int h = GameEngine.percent(w, 120);
        int x = (GameCanvas.screenWidth - w) / 2;
        int y = (GameCanvas.screenHeight - h) / 2;
        init(pTitle, s, x, y, w, h, 0);

    }

    public DialogBox(String pTitle, String s, int x, int y, int width, int height, int animation)
    {
        init(pTitle, s, x, y, width, height, animation);
    }

    /**
     * Wraps the text to the width minus two character widths. An x or y of -1 centres the box on
     * that axis using the given size. An animation value of 1 starts the zoom-in; any other value
     * shows the box at full size at once.
     */
    private void init(String pTitle, String s, int x, int y, int width, int height, int animation)
    {
        title = pTitle;
        targetWidth = width;
        targetHeight = height;
        if(animation == 1)
        {
            animating = true;
        }
        Bubble bubble = new Bubble(s, width - (GameCanvas.charWidth << 1));
        lines = bubble.lines;
        lineColors = bubble.colors;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        if(this.x == -1)
        {
            this.x = (GameCanvas.screenWidth - this.width) / 2;
        }
        if(this.y == -1)
        {
            this.y = (GameCanvas.screenHeight - this.height) / 2;
        }
    }

    public static void push(DialogBox dialog)
    {
        dialogs.addElement(dialog);
    }

    /**
     * Key codes 6 and 7 are confirm and back. Without a command, onKey returns false only for
     * those two keys, so only they fall through to the pop at the end. With a command, scroll keys
     * still move the text, confirm never closes the box, and only back reaches the pop.
     */
    public static void handleKey(int key)
    {
        if(dialogs.size() > 0)
        {
            DialogBox dialog = (DialogBox)dialogs.elementAt(dialogs.size() - 1);

            if(dialog.command == null)
            {
                if(dialog.onKey(key))
                    return;

            }
            else
            {
                dialog.onKey(key);
                switch(key)
                {
                    case 6: // 确定
                    {
                        // The command runs only if it is non-empty, the engine queue is idle, and
                        // confirm is enabled. visibleLines comes from the latest paint, so before
                        // the first paint it is 0.
                        if(dialog.command.length() > 0 && GameEngine.commandQueue.size() == 0
                                && (dialog.atLastPage(dialog.visibleLines) || dialog.selectMode == 0))
                        {
                            GameEngine.executeCommand(dialog.command);
                            return;
                        }
                        return;
                    }
                    case 7: // 返回
                        break;
                    default:
                        return;
                }
            }
            dialogs.removeElementAt(dialogs.size() - 1);
        }
    }

    public static void paintTop(Graphics g)
    {
        if(dialogs.size() > 0)
        {
            DialogBox dialog = (DialogBox)dialogs.elementAt(dialogs.size() - 1);
            dialog.paint(g);
        }
    }

    //--------------rendering-----------------

    public final void paint(Graphics g)
    {
        if(animating)
        {
            width = targetWidth / zoomStep;
            height = targetHeight / zoomStep;
            zoomStep--;
            if(zoomStep <= 1)
            {
                zoomStep = 1;
                width = targetWidth;
                height = targetHeight;
                animating = false;
            }
            // The size changes on every animated frame, so the box is re-centred each time and the
            // x and y given at construction are replaced.
            x = (GameCanvas.screenWidth - width) / 2;
            y = (GameCanvas.screenHeight - height) / 2;
        }
        int tx = x, ty = y;
        if(title != null)
        {
            tx = x + GameCanvas.charWidth / 2;
            ty = y + GameCanvas.lineHeight;
        }
        else
        {
            tx = x + GameCanvas.charWidth / 2;
            ty = y;
        }
        if(showBorder)
        {
            GameEngine.drawPanel(g, x, y, width, height);
        }

        g.setClip(x + 3, y, width - 6, height);
        if(title != null)
        {
            g.setColor(0x29AAFF);
            GameEngine.drawText(g, title, x + (width - GameEngine.stringWidth(title)) / 2, y + 2, 0);
        }
        int n = 0;
        // Counts whole line steps while leaving three line heights out. For example, height 192
        // and lineHeight 16 leave 144 pixels, so h runs 0..128 and n = 9; a height of three line
        // heights or less gives 0.
        for(int h = 0; h < height - (GameCanvas.lineHeight * 3); h += GameCanvas.lineHeight)
        {
            n++;
        }

        visibleLines = n; //一页能看到多少行

        // The upper bound is applied first. If the text is shorter than a page, that bound is
        // negative and the next check pulls scrollTop back to 0. Both checks together also undo
        // any over-scroll left by onKey.
        if(scrollTop >= lines.length - n)
        {
            scrollTop = lines.length - n;
        }
        if(scrollTop <= 0)
        {
            scrollTop = 0;
        }

        for(int i = scrollTop; i < scrollTop + n; i++)
        {
            if(i < lines.length)
            {
                g.setColor(0);
                if(i < lines.length)
                {
                    int dx = 0;
                    for(int k = 0; k < lines[i].length(); k++)
                    {
                        char c = lines[i].charAt(k);
                        if(null != lineColors)
                        {
                            g.setColor(lineColors[i][k]);
                        }
                        // Row i is drawn (i - scrollTop) lines below ty, so the first visible row
                        // sits on the top text line. Without lineColors every character stays
                        // black.
                        GameEngine.drawChar(g, c, tx + dx, ty + (i * GameCanvas.lineHeight) - (scrollTop * GameCanvas.lineHeight),
                                0);
                        dx += GameEngine.charWidth(c);
                    }

                }
            }
        }
        GameEngine.resetClip(g);
        g.setColor(0x29AAFF);

        // On small screens back is drawn at the left and confirm at the right; otherwise the sides
        // are swapped. The confirm label uses the same page condition that handleKey checks.
        if(GameCanvas.smallScreen)
        {//小屏幕时
            if(backLabel != null)
            {
                GameEngine.drawText(g, backLabel, x + 2, y + height - GameCanvas.cellWidth - 3, 0);
            }
            if(okLabel != null && (atLastPage(n) || selectMode == 0))
            {
                GameEngine.drawText(g, okLabel, x + width - GameEngine.stringWidth(okLabel) - 2, y + height
                        - GameCanvas.cellWidth - 3, 0);
            }
        }
        else
        {
            if(okLabel != null && (atLastPage(n) || selectMode == 0))
            {
                GameEngine.drawText(g, okLabel, x + 2, y + height - GameCanvas.cellWidth - 3, 0);
            }
            if(backLabel != null)
            {
                GameEngine.drawText(g, backLabel, x + width - GameEngine.stringWidth(backLabel) - 2, y + height
                        - GameCanvas.cellWidth - 3, 0);
            }
        }

        // The scroll bar is skipped during the zoom, so it is built lazily from the full-size
        // geometry and then reused.
        if(animating)
        {
            return;
        }
        // --- draw scrollbar ---
        if(lines.length > n)
        {
            if(scrollBar == null)
            {
                scrollBar = new ScrollBar(x + width - 5, y + 16, n * GameCanvas.lineHeight, lines.length - n);
            }
            if(scrollBar != null)
            {
                // 滚动条轨道
                g.setColor(0x084D8C);
                g.drawLine(scrollBar.x, scrollBar.y, scrollBar.x, scrollBar.y + scrollBar.length);
                // 滑块位置按滚动百分比计算
                int ratio = scrollTop * 100 / scrollBar.range;
                int offset = GameEngine.percent(scrollBar.length - scrollBar.thumbLength, ratio);
                g.setColor(0x29AAFF);
                g.drawLine(scrollBar.x, scrollBar.y + offset, scrollBar.x, scrollBar.y + offset + scrollBar.thumbLength);
            }
        }
    }

    /**
     * 判断是否已经到达末页
     * @return true or false
     */
    private boolean atLastPage(int pageRow)
    {
        // Only selectMode 1 can report the last page; callers test selectMode == 0 separately. For
        // example, 12 lines with 9 rows per page need a scrollTop of 3.
        if(this.selectMode == 1)
        {
            if(null != lines && scrollTop >= lines.length - pageRow)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Scroll keys move scrollTop without bounds, and paint clamps it. Returns false only for
     * confirm and back; every other key counts as consumed.
     */
    public final boolean onKey(int key)
    {
        switch(key)
        {
            case 1: // 上
            case Canvas.KEY_NUM2:
                scrollTop--;
                break;
            case 2: // 下
            case Canvas.KEY_NUM8:
                scrollTop++;
                break;
            case 6: // 确定
            case 7: // 返回
            {
                return false;
            }
        }
        return true;
    }
}
