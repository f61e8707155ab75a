/*
 * Manages a stack of on-screen menus of three kinds: a scrolling text list, a script-driven scene
 * panel whose attachments can carry their own sub-lists, and a grid of inventory entries. Panels
 * are pushed onto the static instances vector with addInstance, and currentIndex marks the one
 * that paintAll draws last and dispatchKey sends keys to. Keys either move a text or grid cursor
 * directly or become numbered events run by the panel's Actor script. Focus on an attachment's
 * sub-panel is kept in static fields shared by every panel, and applyItemText fills attachment
 * bubbles, expanding '&'-prefixed codes from game data. The cursor mark eases from its last saved
 * position toward its new one over several frames.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListPanel {
	// 0: 文字列表, 1: 场景面板, 2: 物品格子
	private int kind;
	/**
	 * Stack of open panels shared by all instances; the last one pushed becomes current and is
	 * painted on top.
	 */
	static Vector instances;
	/**
	 * Index into instances of the panel that gets keys and is painted last; addInstance and
	 * removeAt set it to the top, setCurrent to any index in range.
	 */
	static int currentIndex;
	// 本列表在列表栈中的位置
	private int listIndex;

	// 初始化或需要设置内容后可用
	private Actor scene;
	private Bubble titleBubble;
	String title;
	String[] items;

	int originX;
	int originY;
	int width;
	int height;

	// 当前选中项(可见行内)
	private int selectedRow;
	// 当前选中项在整个列表中的位置
	int cursor;
	/**
	 * Copy of a grid panel's cursor, written only while at least one grid cell is drawn.
	 */
	static int paintedCursor;
	static int savedIndex;
	/**
	 * Skill id for the '&S' code; it keeps its previous value when the selected attachment has no
	 * rect.
	 */
	static int skillId;
	static int savedCount;

	/**
	 * Margin added on every side of the frame in paint; enable sets it to 10.
	 */
	private int shakeAmount;
	private int shakeTick;
	byte spacing;
	byte lineHeight;
	byte visibleRows;

	// 滚动偏移量
	private int scrollOffset;

	private boolean showText;
	boolean active;
	private boolean cursorEnabled;
	private boolean visible;
	private boolean framed;

	/**
	 * Passed to Buff.sort both when painting the grid and for the '&A' code, so both use the same
	 * order.
	 */
	static int sortKey;
	static int entryCount;
	private Vector entries;
	private int rows;
	private int columns;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Attachment last focused through focusItem; focusItem(-1) deactivates its sub-panel.
	 */
	private static Attachment focusedItem;

	/**
	 * Frame numbers cycled for the cursor mark; removeAt can set this to null, after which
	 * drawCursor and selectItem do nothing for any panel.
	 */
	public static int[] animFrames = { 6, 7 };

	/**
	 * Corner of the selected attachment's rect, relative to the origin, where a scene panel draws
	 * its cursor; set by selectItem.
	 */
	private int focusX;
	private int focusY;
	private int markWidth;
	private int markHeight;

	/**
	 * Mark position from the latest drawCursor call; saveCursorOrigin copies it to savedMarkX/Y as
	 * the start of the next ease.
	 */
	private static int cursorMarkX;
	private static int cursorMarkY;
	private static int savedMarkX;
	private static int savedMarkY;
	/**
	 * Easing percent: saveCursorOrigin sets 50 and each drawn mark halves it, giving 50, 25, 12,
	 * 6, 3, 1, then 0, so the seventh drawn frame sits on the target.
	 */
	private static int markEase;

	/**
	 * Attachment index chosen by selectItem; the '&P' and '&S' codes read that attachment's text,
	 * and removeAt checks it when deciding whether the top panel has items.
	 */
	public int selectedItem;

	/**
	 * Focused attachment index, -1 for none; together with focusOwner it decides hasFocus.
	 */
	private static int focusIndex;
	private static int focusOwner;

	/**
	 * Bare panel with default flags; kind stays 0 and items null, so paint returns at once until
	 * setItems is called.
	 */
	public ListPanel() {
		GameEngine.stringWidth("宽");
		GameCanvas.font.getHeight();
		showText = true;
		active = true;
		cursorEnabled = true;
		visible = true;
		framed = false;
	}

	static {
		focusIndex = -1;
		instances = new Vector();
		focusOwner = -1;
	}

	/**
	 * @param layerName  场景名称(ms资源)，为空或"-"时使用spriteName
	 * @param spriteName 精灵资源名称(png/act)
	 * @param x          位置x，小于等于0时居中
	 * @param y          位置y，小于等于0时居中
	 */
	public ListPanel(String layerName, String spriteName, int x, int y) {
		GameEngine.stringWidth("宽");
		GameCanvas.font.getHeight();
		showText = true;
		active = true;
		cursorEnabled = true;
		visible = true;
		framed = false;
		// Width and height are still 0 here, so a non-positive coordinate puts the panel's corner
		// at the screen midpoint.
		this.originX = x;
		this.originY = y;
		this.centerIfUnset(x, y);
		this.scene = new Actor();
		this.scene.overlay = this;
		this.scene.depth = 12;
		// A null, empty or "-" layer name falls back to the sprite name, so the script is then
		// looked up under the sprite's name.
		if (layerName == null || layerName.equals("") || layerName.equals("-"))
			layerName = spriteName;

		// Image and animation come from the root path, e.g. spriteName "menu" loads "/menu.png"
		// and "/menu.act".
		this.scene.load(new StringBuffer().append("/").append(spriteName).append(".png").toString(),
				new StringBuffer().append("/").append(spriteName).append(".act").toString(), 0);
		this.scene.spriteName = spriteName;
		this.loadScene(layerName);
		// kind is set only after loadScene, so the scene's event 0 runs while this panel still has
		// kind 0.
		this.kind = 1;
	}

	/**
	 * @param rows       行数
	 * @param cols       列数
	 * @param entries    物品
	 * @param cellWidth  格宽
	 * @param cellHeight 格高
	 */
	public ListPanel(int rows, int cols, Vector entries, int cellWidth, int cellHeight) {
		GameEngine.stringWidth("宽");
		GameCanvas.font.getHeight();
		showText = true;
		active = true;
		cursorEnabled = true;
		visible = true;
		framed = false;
		// The caller's vector is kept, and paint writes each element's index field into it.
		this.entries = entries;
		this.rows = rows;
		this.columns = cols;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		// Grid panels show three rows, and their origin stays at 0 because no centring is done.
		this.visibleRows = 3;
		this.kind = 2;
	}

	/**
	 * 
	 * @param originX     列表的x点
	 * @param originY     列表的y点
	 * @param title       标题
	 * @param elements    列表内容
	 * @param visibleRows 要显示的行数，0表示全部
	 */
	public ListPanel(int originX, int originY, String title, String[] elements, int visibleRows) {
		GameEngine.stringWidth("宽");
		GameCanvas.font.getHeight();
		showText = true;
		active = true;
		cursorEnabled = true;
		visible = true;
		framed = false;
		this.originX = originX;
		this.originY = originY;
		this.title = title;
		if (this.title != null)
			this.titleBubble = new Bubble(this.title);
		if (elements != null) {
			GameEngine.stringWidth(elements[0]);
		}
		this.lineHeight = (byte) GameCanvas.lineHeight;
		this.items = elements;
		this.visibleRows = (byte) visibleRows;
		for (int i = 0; i < this.items.length; i++) {
			// Width is the widest item plus one charWidth of margin per side, e.g. an item 60 wide
			// with charWidth 12 gives 84.
			if (GameEngine.stringWidth(this.items[i]) + (GameCanvas.charWidth << 1) > this.width)
				this.width = GameEngine.stringWidth(this.items[i]) + (GameCanvas.charWidth << 1);
		}
		// A wider title widens the panel but gets no margin.
		if (title != null && GameEngine.stringWidth(title) > this.width) {
			this.width = GameEngine.stringWidth(title);
		}

		int rowCount;
		// 0 means show every element.
		if ((rowCount = this.visibleRows) == 0) {
			rowCount = elements.length;
		}
		// Height covers the shown rows only, e.g. 5 items, 3 rows and lineHeight 20 give 60; with
		// visibleRows 0 it is 100.
		if (rowCount < elements.length) {
			this.height = rowCount * this.lineHeight;
		} else {
			this.height = elements.length * this.lineHeight;
		}
		if (this.visibleRows == 0) {
			this.visibleRows = (byte) rowCount;
		}
		this.scrollOffset = 0;

		// Centring runs last because it needs the computed width and height.
		this.centerIfUnset(originX, originY);
		this.kind = 0;
	}

	/**
	 * Creates the actor on first use, loads the script <resourcePath>/<layerName>.ms and runs its
	 * event 0 at once; calling it again runs event 0 again with the new script.
	 */
	public final void loadScene(String layerName) {
		if (scene == null) {
			scene = new Actor();
			scene.overlay = this;
			scene.depth = 12;
		}
		scene.layerName = layerName;
		scene.script = GameEngine
				.loadScript(new StringBuffer().append(GameEngine.resourcePath).append("/").append(layerName).append(".ms").toString());

		scene.runEvent(0);
	}

	/**
	 * Screen corner of the grid cell under the cursor, e.g. 4 columns, 20-pixel cells, cursor 6
	 * and scrollOffset 1 give originX+40 and originY+0.
	 */
	private Point cursorPosition() {
		int x = this.cursor % this.columns * this.cellWidth + this.originX;
		int y = this.cursor / this.columns * this.cellHeight - this.scrollOffset * this.cellHeight + this.originY;
		return new Point(x, y);
	}

	private void drawCursor(Graphics g, int x, int y) {
		// The mark is drawn only by the panel whose listIndex is current, or by any grid, and only
		// when a cursor sprite exists.
		if (animFrames != null && (listIndex == currentIndex || this.kind == 2) && GameEngine.cursorEntity != null) {
			// Inset from the given point by four fifths of the mark size; text lists never set
			// markWidth/markHeight, so for them it stays at x, y.
			int markX = x + this.markWidth - this.markWidth / 5;
			int markY = y + this.markHeight - this.markHeight / 4;
			cursorMarkX = markX;
			cursorMarkY = markY;

			// Offset is the eased share of the distance from the saved to the new mark position,
			// so the mark starts near the old spot and closes in as markEase halves.
			int dx = cursorMarkX - savedMarkX;
			int dy = cursorMarkY - savedMarkY;
			int offsetX = GameEngine.percent(dx, markEase);
			int offsetY = GameEngine.percent(dy, markEase);
			if (markEase > 0)
				markEase /= 2;
			// 游标从上次位置逐渐移到新位置
			GameEngine.cursorEntity.drawFrame(g, markX - offsetX, markY - offsetY,
					animFrames[GameEngine.frameCounter % animFrames.length], GameEngine.cursorEntity.anchor, 0);
		}
	}

	/**
	 * Uses the current width and height, so it must run after they are computed.
	 */
	private void centerIfUnset(int originX, int originY) {
		if (originX <= 0)
			this.originX = (GameCanvas.screenWidth - this.width) / 2;
		if (originY <= 0)
			this.originY = (GameCanvas.screenHeight - this.height) / 2;
	}

	/**
	 * Only the array is replaced; width, height and visibleRows stay as computed for the old
	 * items, though paint clamps visibleRows to the new length.
	 */
	public final void setItems(String[] items) {
		if (items != null) {
			GameEngine.stringWidth(items[0]);
		}
		this.items = items;
	}

	/**
	 * Turns on the frame drawn by paint, with a 10-pixel margin.
	 */
	public final void enable(int originX, int originY) {
		this.framed = true;
		this.shakeAmount = 10;
		this.shakeTick = 0;
	}

	/**
	 * Returns the first attachment of type 10 on the scene's current page, or null if none.
	 */
	public final Attachment findSpecialItem(int type) {
		for (int i = 0; i < this.scene.frames[this.scene.pageIndex].attachments.size(); i++) {
			Attachment item = (Attachment) this.scene.frames[this.scene.pageIndex].attachments.elementAt(i);
			if (item.type == 10) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Number of attachments on the current page, 0 when that page has none; the scene must already
	 * exist.
	 */
	public final int itemCount() {
		if (this.scene.frames[this.scene.pageIndex].attachments != null)
			return this.scene.frames[this.scene.pageIndex].attachments.size();
		return 0;
	}

	/**
	 * Moves the scene cursor onto attachment index; an index outside the current page's
	 * attachments is ignored.
	 */
	public final void selectItem(int index) {
		if (animFrames == null || scene == null || scene.frames == null)
			return;
		if (Effects.isOutOfRangeVector(index, scene.frames[scene.pageIndex].attachments))
			return;
		Attachment item = (Attachment) scene.frames[scene.pageIndex].attachments.elementAt(index);

		// 类型6和10的附属物带有子列表，转为焦点
		boolean hasSubList = item.type == 6 || item.type == 10;
		// These attachments get focus instead of the cursor moving onto them.
		if (hasSubList) {
			this.focusItem(index);
			return;
		}
		if (item != null && item.rect != null) {
			// Saving the old mark first lets the cursor ease from where it was to the new rect.
			saveCursorOrigin();
			this.focusX = item.rect.left;
			this.focusY = item.rect.top;
			this.markWidth = item.rect.width;
			this.markHeight = item.rect.height;
			this.selectedItem = index;
		}
	}

	/**
	 * 
	 * @param index 附属物索引
	 *              <p>
	 *              -1表示将焦点转移回列表
	 *              </p>
	 */
	public final void focusItem(int index) {

		// 当前列表的索引
		focusOwner = instances.size() - 1;
		// With -1 and nothing focused, only focusOwner changes and focusIndex keeps its value.
		if (index == -1) {
			if (focusedItem != null) {
				focusedItem.panel.active = false;
				/* 将滚动条滚到最顶端 */
				focusedItem.panel.scrollTo(0);
				focusIndex = index;
			}
			return;
		}
		focusIndex = index;
		// 此项不存在
		if (Effects.isOutOfRangeVector(index, this.scene.frames[this.scene.pageIndex].attachments)) {
			return;
		}

		Attachment item = (Attachment) this.scene.frames[this.scene.pageIndex].attachments.elementAt(index);
		focusedItem = item;
		// The sub-panel becomes active and its scene runs event 0 each time focus arrives.
		if (item.panel != null) {
			item.panel.active = true;
			item.panel.scene.runEvent(0);
		}

	}

	public final void paint(Graphics g) {
		/* 如果不显示本列表直接返回 */
		if (!this.visible)
			return;
		switch (this.kind) {
		case 0:
			if (this.items == null)
				return;
			// 如果可绘制的行小于要显示的行的时候,改变显示行数
			if (this.visibleRows > this.items.length) {
				this.visibleRows = (byte) this.items.length;
			}
			// 绘制外框
			if (this.framed) {
				if (this.title != null) {
					// With a title the frame grows one line upward to enclose it.
					GameEngine.drawPanel(g, this.originX - this.shakeAmount,
							this.originY - this.shakeAmount - GameCanvas.lineHeight,
							this.width + (this.shakeAmount << 1),
							this.height + (this.shakeAmount << 1) + GameCanvas.lineHeight);
				} else {
					GameEngine.drawPanel(g, this.originX - this.shakeAmount, this.originY - this.shakeAmount,
							this.width + (this.shakeAmount << 1), this.height + (this.shakeAmount << 1));
				}
			}
			// 绘制列表项
			for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
				int textX = this.originX + (this.width - GameEngine.stringWidth(this.items[row])) / 2;
				int textY;
				if (GameEngine.fontImage == null) {
					textY = this.originY + this.lineHeight * row + (this.lineHeight - GameCanvas.cellWidth) / 2 - 2
							- this.scrollOffset * this.lineHeight;
				} else {
					textY = this.originY + this.lineHeight * row + (this.lineHeight - GameCanvas.cellWidth) / 2 + 2
							- this.scrollOffset * this.lineHeight;
				}
				// 当前游标所在行的底框
				if (cursorEnabled && row == this.cursor && this.active) {
					GameEngine.drawPanel(g, this.originX, this.originY + this.lineHeight * row - this.scrollOffset * this.lineHeight,
							this.width, this.lineHeight);
				}
				// The selected row is then drawn again in the highlight colour over this plain
				// text.
				if (showText)
					GameEngine.drawText(g, this.items[row], textX, textY, 11184519);

				// 要选中的项
				if (row == this.selectedRow + this.scrollOffset && this.active) {
					GameEngine.drawText(g, this.items[row], textX, textY, 4911103);
					// Mark sits near the right and bottom of the selected row, in on-screen row
					// terms.
					this.drawCursor(g, this.originX + this.width - this.width / 4,
							this.originY + this.selectedRow * this.lineHeight + this.lineHeight - this.lineHeight / 5);
				}

			}

			// Title is drawn one line above the list, as a bubble when one was built.
			if (this.title != null) {
				if (this.titleBubble != null) {
					this.titleBubble.draw(g, this.originX + (this.width - this.titleBubble.width) / 2,
							this.originY - GameCanvas.lineHeight);
					return;
				}
				GameEngine.drawText(g, this.title, this.originX + (this.width - GameEngine.stringWidth(this.title)) / 2,
						this.originY - GameCanvas.lineHeight, 0);
				return;
			}
			break;
		case 1:
			if (this.scene != null) {
				if (this.scene.frames != null) {
					this.scene.paintLayer(g, this.originX, this.originY, this.scene, -1);
					/* 绘制列表文字 */
					this.scene.paintTexts(g, this.originX, this.originY);
				}
				this.scene.paintOverlay(g, this.originX, this.originY, this.scene);
				// The scene advances once per paint call.
				this.scene.update();

				// While a sub-list has focus, the cursor belongs to it, so this panel draws none.
				if (!hasFocus())
					/* 绘制游标 */
					this.drawCursor(g, this.originX + this.focusX, this.originY + this.focusY);
				return;
			}
			break;
		case 2:
			if (this.entries != null) {
				g.setColor(8485755);
				// Entries are drawn in the order sortKey gives, and each entry also records its
				// position in the unsorted vector.
				Vector sorted = Buff.sort(sortKey, this.entries);

				// 记录每个物品在原列表中的位置
				for (int i = 0; i < this.entries.size(); i++) {
					((Buff) this.entries.elementAt(i)).index = i;
				}
				entryCount = sorted.size();
				// First drawn cell, e.g. scrollOffset 2 with 4 columns starts at entry 8; empty
				// cells still advance the index.
				int entryIndex = this.scrollOffset * this.columns;
				for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
					for (int col = 0; col < this.columns; col++) {
						int cellX = col * this.cellWidth + this.originX;
						int cellY = row * this.cellHeight - this.scrollOffset * this.cellHeight + this.originY;
						if (!Effects.isOutOfRangeVector(entryIndex, sorted)) {
							Buff buff = (Buff) sorted.elementAt(entryIndex);
							paintedCursor = this.cursor;
							GameEngine.drawIcon(g, 0, buff.icon, cellX, cellY);
							if (buff.count > 1) {
								// 显示持有数量
								GameEngine.drawSmallText(g, String.valueOf(buff.count), cellX, cellY, 2);
							}
						}
						entryIndex++;
					}
				}

				// The grid mark is drawn only with focus, inset by half a cell.
				if (hasFocus()) {
					g.setColor(0xFF0000);
					this.markWidth = this.cellWidth / 2;
					this.markHeight = this.cellHeight / 2;
					this.drawCursor(g, this.cursorPosition().x, this.cursorPosition().y);
				}
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到指定行
	 * 
	 * @param pos 指定行号
	 */
	public final void scrollTo(int pos) {
		// Only text lists scroll here; panels without items are left alone.
		if (this.items == null)
			return;

		// A target one row away takes a single step, which also wraps at either end.
		if (GameEngine.abs(this.selectedRow + this.scrollOffset - pos) == 1) {
			if (pos < this.selectedRow + this.scrollOffset) {
				this.scrollUp(this.items.length - this.visibleRows);
			} else {
				this.scrollDown(this.items.length - this.visibleRows);
			}
			return;

		}
		if (pos < 0)
			return;
		// Otherwise the cursor resets to 0 and steps down pos times, e.g. pos 4 with 5 items and 3
		// rows passes (1,0), (2,0), (2,1), (2,2) as selectedRow and scrollOffset, ending at cursor
		// 4.
		this.selectedRow = (byte) (this.scrollOffset = this.cursor = 0);
		if (pos < this.selectedRow + this.scrollOffset) {
			for (int i = 0; i < pos; i++) {
				this.scrollUp(this.items.length - this.visibleRows);
			}
		} else {
			for (int i = 0; i < pos; i++) {
				this.scrollDown(this.items.length - this.visibleRows);
			}
		}
	}

	/**
	 * Non-current panels are drawn first in stack order so the current one ends up on top.
	 */
	public static void paintAll(Graphics g) {

		if (ListPanel.instances.size() > 0) {
			for (int i = 0; i < instances.size(); i++) {
				if (i != ListPanel.currentIndex) {
					ListPanel panel = (ListPanel) ListPanel.instances.elementAt(i);
					panel.paint(g);
				}
			}
			// 当前列表最后绘制，显示在最上层
			if (ListPanel.currentIndex >= 0 && ListPanel.currentIndex < ListPanel.instances.size()) {
				ListPanel panel = (ListPanel) ListPanel.instances.elementAt(ListPanel.currentIndex);
				panel.paint(g);
			}
		}

	}

	/**
	 * Null on an empty stack.
	 */
	public static ListPanel current() {
		ListPanel panel = null;
		if (ListPanel.instances.size() > 0)
			panel = (ListPanel) ListPanel.instances.elementAt(ListPanel.currentIndex);
		return panel;
	}

	public static void applyItemText(int i, String str, int x, int y, boolean shown, int dataIndex, int mode) {
		// An "&H" text opens the help dialog and leaves the attachment untouched.
		if (str.length() >= 2 && str.charAt(0) == '&' && str.charAt(1) == 'H') {
			String text = GameEngine.readText("/help.ms");
			DialogBox.push(new DialogBox("帮助", text, 160));
			return;
		}
		ListPanel panel;
		// Only a current panel with a loaded script is updated.
		if (instances.size() > 0
				&& (panel = (ListPanel) instances.elementAt(ListPanel.currentIndex)).scene != null
				&& panel.scene.script != null) {
			if (Effects.isOutOfRangeVector(i, panel.scene.frames[panel.scene.pageIndex].attachments))
				return;
			Attachment item = (Attachment) panel.scene.frames[panel.scene.pageIndex].attachments.elementAt(i);
			// Text and visibility are stored before any expansion; a hidden item gets no new
			// bubble.
			item.text = str;
			item.shown = shown;
			if (!shown)
				return;
			if (str.charAt(0) == '&') {
				switch (str.charAt(1)) {
				// Item description from the inventory in sortKey order; an index past the end
				// hides the item.
				case 'A': {
					Vector sorted = Buff.sort(sortKey, GameEngine.inventory);
					if (Effects.isOutOfRangeVector(dataIndex, sorted)) {
						item.shown = false;
						return;
					}
					Buff buff = (Buff) sorted.elementAt(dataIndex);
					str = buff.describe(1);
					break;
				}
				case 'B': {
					if (Effects.isOutOfRangeVector(dataIndex, GameEngine.statusList)) {
						item.shown = false;
						return;
					}
					Buff buff = (Buff) GameEngine.statusList.elementAt(dataIndex);
					// Mode 0 gives the name with its level appended when the level is above 0, any
					// other mode the full description.
					if (mode == 0) {
						str = buff.name;
						if (buff.level > 0)
							str = new StringBuffer().append(str).append(buff.level).append("级").toString();
						break;
					}
					str = buff.describe(0);
					break;
				}
				case 'C':
					// Mode 1 shows the achievement in a dialog instead of a bubble.
					str = Achievement.getAchievementDescription(dataIndex);
					if (mode == 1) {
						DialogBox.push(new DialogBox(Achievement.getAchievementName(dataIndex), str, 160));
						return;
					}
					break;
				case 'M': {
					if (Effects.isOutOfRangeVector(dataIndex, MonsterInfo.table))
						return;
					// Each table entry holds the monster id first; mode 1 opens a dialog, other
					// modes give a summary.
					int[] monsterSet = (int[]) MonsterInfo.table.elementAt(dataIndex);
					MonsterInfo monster = new MonsterInfo(monsterSet[0]);
					if (mode == 1) {
						DialogBox.push(new DialogBox(monster.name, MonsterInfo.describe(monster.id), 160));
						return;
					}
					str = monster.summary();
					break;
				}
				case 'P': {
					if (Effects.isOutOfRangeVector(panel.selectedItem, panel.scene.frames[panel.scene.pageIndex].attachments))
						return;
					Attachment selected = (Attachment) panel.scene.frames[panel.scene.pageIndex].attachments
							.elementAt(panel.selectedItem);
					// The selected attachment's text is parsed as a slot number into the current
					// stage's slots; an empty or out-of-range slot hides the item.
					int slot = -1;
					if (selected != null && selected.rect != null) {
						slot = GameEngine.parseInt(selected.text);
					}
					StageTable table = StageTable.getItem(StageTable.count);
					if (!Effects.isOutOfRangeArray(slot, table.slots) && table.slots[slot] != null) {
						str = table.slots[slot].describe(Buff.detailMode);
						break;
					}
					item.shown = false;
					return;
				}
				case 'S': {
					if (Effects.isOutOfRangeVector(panel.selectedItem, panel.scene.frames[panel.scene.pageIndex].attachments))
						return;
					Attachment selected;
					if ((selected = (Attachment) panel.scene.frames[panel.scene.pageIndex].attachments
							.elementAt(panel.selectedItem)) != null && selected.rect != null) {
						skillId = GameEngine.parseInt(selected.text);
					}
					// Mode 0 gives the skill name, with the required level added when the player
					// is below it; other modes open a dialog.
					ItemInfo skillInfo = new ItemInfo(skillId);
					if (mode == 0) {
						// 等级不足时附上需求等级
						if (GameEngine.player.level < skillInfo.requiredLevel) {
							str = new StringBuffer().append(skillInfo.name).append(skillInfo.requiredLevel).append("级使用")
									.toString();
							break;
						}
						str = skillInfo.name;
						break;
					}
					DialogBox.push(new DialogBox(skillInfo.name, ItemInfo.describeItem(skillId), 160));
					return;
				}
				default:
					break;
				}
				// Bubbles wrap at 70% of the screen width unless x and y are both -1.
				int wrapWidth = GameEngine.percent(GameCanvas.screenWidth, 70);
				// x y 都为-1时按附属物自身宽度排版
				if (x == -1 && y == -1) {
					wrapWidth = item.rect.width - GameCanvas.charWidth;
				}
				item.bubble = new Bubble(str, wrapWidth);
			} else {
				item.bubble = new Bubble(str, GameEngine.percent(GameCanvas.screenWidth, 70));
			}

			// 当x y 不等于-1的时候
			if (x != -1 && y != -1) {
				/* 设置此气泡的大小 */
				item.rect.width = (short) item.bubble.width;
				// With explicit coordinates the rect takes the bubble's size and is then placed.
				item.rect.height = (short) item.bubble.height;
				// While a focused sub-panel is active, the bubble is placed from its grid cursor,
				// shifted back by half the screen and up by its own height.
				if (focusedItem != null && focusedItem.panel != null && focusedItem.panel.active) {
					x = focusedItem.panel.cursorPosition().x - GameCanvas.screenWidth / 2;
					y = focusedItem.panel.cursorPosition().y - GameCanvas.screenHeight / 2 - item.rect.height;
				} else if (x == 0 && y == 0) {
					// 焦点坐标-气泡的宽度/2
					x = panel.focusX - item.rect.width / 2;
					// Centred above the scene cursor with a 5-pixel gap.
					y = panel.focusY - item.rect.height - 5;
				}
				item.rect.left = (short) x;
				item.rect.top = (short) y;
				return;
			}
			// With x and y both -1 the bubble is fitted into the attachment's own rect.
			item.bubble.fit(true, item.rect.width, item.rect.height);
		}
	}

	/**
	 * Gives the canvas the focused attachment's sub-panel scene when focus is held, otherwise the
	 * current panel's scene.
	 */
	public static void showScene() {
		ListPanel panel;
		Attachment item;
		if (ListPanel.instances.size() > 0
				&& (panel = (ListPanel) instances.elementAt(ListPanel.currentIndex)).scene != null
				&& panel.scene.script != null) {
			if (hasFocus()) {
				item = (Attachment) panel.scene.frames[panel.scene.pageIndex].attachments.elementAt(focusIndex);
				if (item.panel != null && item.panel.scene != null) {
					XMidlet.canvas.setScene(item.panel.scene);
				}
				return;
			}
			XMidlet.canvas.setScene(panel.scene);
		}
	}

	/**
	 * The new panel becomes current and remembers its stack slot, which drawCursor compares to
	 * currentIndex.
	 */
	public static void addInstance(ListPanel panel) {
		instances.addElement(panel);
		ListPanel.currentIndex = instances.size() - 1;
		panel.listIndex = ListPanel.currentIndex;
	}

	/**
	 * Out-of-range indexes are ignored.
	 */
	public static void setCurrent(int currentIndex) {
		if (currentIndex >= 0 && currentIndex < instances.size())
			ListPanel.currentIndex = currentIndex;
	}

	/**
	 * currentIndex and focusIndex keep their values.
	 */
	public static void clearAll() {
		// 清除所有元素
		instances.removeAllElements();
		focusedItem = null;
	}

	/**
	 * 删除指定索引的ListPanel
	 * 
	 * @param index 指定索引，-1表示全部删除
	 */
	public static void removeAt(int index) {
		// -1 empties the stack; otherwise the panel at index is removed and the new top becomes
		// current.
		if (index == -1) {
			instances.removeAllElements();
			focusedItem = null;
		} else if (index >= 0 && index < instances.size()) {
			instances.removeElementAt(index);
			ListPanel.currentIndex = instances.size() - 1;
			if (ListPanel.currentIndex >= 0) {
				ListPanel top = (ListPanel) ListPanel.instances.elementAt(ListPanel.currentIndex);
				// A text list counts its items; a scene counts its attachments, or 0 when its
				// selectedItem is outside them.
				int itemCount = top.scene == null ? top.items.length
						: Effects.isOutOfRangeVector(top.selectedItem,
						top.scene.frames[top.scene.pageIndex].attachments) ? 0
								: top.scene.frames[top.scene.pageIndex].attachments.size();
				// An empty top panel nulls animFrames, which hides the cursor mark for every
				// panel.
				if (itemCount == 0) {
					animFrames = null;
				}
			}
		}
		// With no panels left, focus and the status list are cleared.
		if (instances.size() == 0) {
			focusIndex = -1;
			GameEngine.statusList.removeAllElements();
		}
	}

	/**
	 * Moves the text cursor up one row; last is the largest scrollOffset, e.g. 5 items and 3 rows
	 * give 2, and stepping up from row 0 at offset 0 wraps to row 2 at offset 2, cursor 4.
	 */
	private void scrollUp(int last) {
		if (--this.selectedRow < 0) {
			this.selectedRow = 0;
			// 滚到顶后回到末尾
			if (--this.scrollOffset < 0) {
				this.selectedRow = (byte) (this.visibleRows - 1);
				this.scrollOffset = last;
			}
		}
		/* 指向在列表数据中的索引 */
		this.cursor = this.selectedRow + this.scrollOffset;
	}

	/**
	 * Moves down one row; past the last row at offset last it wraps to the top, e.g. row 2 at
	 * offset 2 with 5 items and 3 rows goes to cursor 0.
	 */
	private void scrollDown(int last) {
		if (++this.selectedRow > this.visibleRows - 1) {
			this.selectedRow = this.visibleRows - 1;
			// 滚到底后回到开头
			if (++this.scrollOffset > last) {
				this.selectedRow = 0;
				this.scrollOffset = 0;
			}
		}
		this.cursor = this.selectedRow + this.scrollOffset;
	}

	/**
	 * Called before every move so drawCursor can ease from the previous mark.
	 */
	private static void saveCursorOrigin() {
		/* 记录位置 */
		markEase = 50;
		savedMarkX = cursorMarkX;
		savedMarkY = cursorMarkY;
	}

	/**
	 * Grid movement: 0 up, 1 down, 2 left and 3 right, with cursor kept within 0 to rows*columns-1
	 * and scrollOffset within 0 to rows-visibleRows.
	 */
	public final void moveCursor(int direction) {
		saveCursorOrigin();
		switch (direction) {
		case 0:
			this.selectedRow--;
			if (this.selectedRow < 0) {
				this.selectedRow = 0;
				if (this.scrollOffset > 0)
					this.scrollOffset--;
			}
			// Up moves a full row only if the result stays at or above 0.
			if (this.cursor - this.columns >= 0) {
				this.cursor -= this.columns;
			}
			break;
		case 1:
			this.selectedRow++;
			if (this.selectedRow > this.visibleRows - 1) {
				this.selectedRow = this.visibleRows - 1;
				if (this.scrollOffset < this.rows - this.visibleRows)
					this.scrollOffset++;
			}
			if (this.cursor + this.columns < this.columns * this.rows) {
				this.cursor += this.columns;
			}
			break;
		case 2:
			// Left from the first column also moves up a row, e.g. with 4 columns cursor 4 goes to
			// 3.
			if (this.cursor % this.columns == 0) {
				this.selectedRow--;
				if (this.selectedRow < 0) {
					this.selectedRow = 0;
					if (this.scrollOffset > 0) {
						this.scrollOffset--;
					}
				}
			}
			if (this.cursor > 0) {
				this.cursor--;
			}
			break;
		case 3:
			// Right from the last column moves to the start of the next row.
			if ((this.cursor + 1) % this.columns == 0) {
				this.selectedRow++;
				if (this.selectedRow > this.visibleRows - 1) {
					this.selectedRow = this.visibleRows - 1;
					if (this.scrollOffset < this.rows - this.visibleRows)
						this.scrollOffset++;
				}
			}
			if (this.cursor < (this.columns * this.rows - 1)) {
				this.cursor++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns keys into scene events: up 1, down 2, left 3, right 4, select 5, key 7 event 7, NUM0
	 * event 10; returns false only for key 7, and true without any event when there is no scene.
	 */
	private boolean handleSceneKey(int keyCode) {
		if (this.scene == null)
			return true;
		saveCursorOrigin();
		switch (keyCode) {
		case 1:
		case Canvas.KEY_NUM2:
			this.scene.runEvent(1);
			break;
		case 2:
		case Canvas.KEY_NUM8:
			this.scene.runEvent(2);
			break;
		case 3:
		case Canvas.KEY_NUM4:
			this.scene.runEvent(3);
			break;
		case 4:
		case Canvas.KEY_NUM6:
			this.scene.runEvent(4);
			break;
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			this.scene.runEvent(5);
			break;
		case 7:
			this.scene.runEvent(7);
			return false;
		case Canvas.KEY_NUM0:
			this.scene.runEvent(10);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * True only when an attachment is focused and focus was taken while the current panel was on
	 * top.
	 */
	private static boolean hasFocus() {
		return focusIndex != -1 && focusOwner == ListPanel.currentIndex;
	}

	/**
	 *
	 * @param key 按键
	 * @return 输入被锁定时返回true，按键无效
	 */
	public final boolean handleKey(int key) {

		// Returns true at once while input is locked, without touching the cursor.
		if (GameEngine.inputLocked)
			return true;
		saveCursorOrigin();
		switch (this.kind) {
		case 0:
			// 没有焦点的情况
			if (!hasFocus()) {
				// A text list that has a script hands every key to the scene, whether or not focus
				// is held.
				if (this.scene != null && this.scene.script != null)
					return this.handleSceneKey(key);
			}
			// 有焦点的情况
			else if (this.scene != null && this.scene.script != null)
				return this.handleSceneKey(key);

			// Without a script, up/left keys and down/right keys scroll with wrap-around, select
			// reports the cursor to the canvas, and key 7 returns false.
			switch (key) {
			case 1:
			case 3:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM4:
				this.scrollUp(this.items.length - this.visibleRows);
				return true;
			case 2:
			case 4:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM8:
				this.scrollDown(this.items.length - this.visibleRows);
				return true;

			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				// 选中项
				XMidlet.canvas.onListSelect(this, this.cursor);
				return true;

			case 7:
				return false;
			default:
				return true;
			}
		case 1:
			if (this.scene != null && this.scene.script != null) {
				Attachment att;
				if (hasFocus() && ((att = (Attachment) this.scene.frames[this.scene.pageIndex].attachments
						.elementAt(focusIndex)).panel != null)) {
					// 按键交给焦点附属物的子列表处理
					att.panel.handleKey(key);
					// With focus, the sub-panel handles the key and this returns false.
					return false;
				}
				return this.handleSceneKey(key);
			}
			break;
		case 2:
			// Grid constructors create no scene, so unless loadScene was called this returns true
			// without running an event.
			if (this.entries != null)
				return this.handleSceneKey(key);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Forwards a key to the current panel; the stack must not be empty.
	 */
	public static void dispatchKey(int key) {
		/* 当前列表处理按键 */
		((ListPanel) ListPanel.instances.elementAt(ListPanel.currentIndex)).handleKey(key);
	}
}
