/*
 * Scrolls a tile map through an off-screen ring buffer a little larger than the screen, so each
 * scroll step redraws only one edge column or row. setMap must run first: it stores the tileset,
 * tile indices and transforms, computes the scroll limits and fills the buffer from the map
 * origin. scrollBy clamps a move and passes it to scrollTo. scrollTo tracks the camera in x and y
 * and the buffer's world origin in offsetX and offsetY, drawing newly exposed tiles into the
 * wrapped slots. paintMap copies the wrapped buffer to the screen as four pieces.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private final int bufferWidth;
    private final int bufferHeight;
    private final int bufferColumns;
    private final int bufferRows;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Two tiles of margin; once the camera runs past it, the buffer gets a new edge.
     */
    private final int padding;
    private int tileSize;

    private Image tileImage;
    private byte[][] mapData;
    private byte[][] transforms;
    private Image buffer;
    private Graphics bufferGraphics;

    private int mapRows;
    private int mapCols;
    private int tilesPerRow;

    public int x;
    public int y;
    private int maxX;
    private int maxY;

    public int offsetX;
    public int offsetY;
    boolean autoUpdate = true;

    private static int tileCount = 0;

    public TileMap(int canvasWidth, int canvasHeight, int tileSize) {
        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        this.tileSize = tileSize;
        padding = tileSize << 1;
        // Buffer covers the screen rounded up to whole tiles plus a two-tile margin
        int tempSX = 0;
        while (tempSX < screenWidth) tempSX += tileSize;
        // For a 176 by 208 screen and 16-pixel tiles this gives a 208 by 240 buffer of 13 columns
        // and 15 rows.
        bufferWidth = padding + tempSX;
        int tempSY = 0;
        while (tempSY < screenHeight) tempSY += tileSize;
        bufferHeight = padding + tempSY;
        bufferColumns = bufferWidth / tileSize;
        bufferRows = bufferHeight / tileSize;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public final void setMap(Image tiles, byte[][] mapData, byte[][] transforms) {
        this.tileImage = tiles;
        this.mapData = mapData;
        this.transforms = transforms;
        mapRows = this.mapData.length;
        mapCols = this.mapData[0].length;
        // Largest camera position that keeps the screen inside the map; mapData is indexed
        // [row][col].
        maxX = mapCols * tileSize - screenWidth;
        maxY = mapRows * tileSize - screenHeight;
        tilesPerRow = tiles.getWidth() / tileSize;
        redrawAll();
    }

    private void redrawAll() {
        // Fills the whole buffer from map tile (0, 0), matching offsetX and offsetY of 0.
        for (int i = 0; i < bufferRows; i++) {
            for (int j = 0; j < bufferColumns; j++) {
                int srcX = getSourceX(i, j);
                int srcY = getSourceY(i, j);
                int transform = getTransform(i, j);
                int destX = j * tileSize;
                int destY = i * tileSize;
                GameEngine.drawRegion(bufferGraphics, tileImage, srcX, srcY,
                        tileSize, tileSize, destX, destY, transform, true);
            }
        }
    }

    /** Draws the wrapped ring buffer as four pieces. */
    public final void paintMap(Graphics g, int dx, int dy) {
        // Finds the camera's wrapped position in the buffer. With bufferWidth 208 and x 50, the
        // first piece is buffer columns 50 to 207 at screen x 0, and the second is 18 pixels from
        // buffer x 0 drawn at screen x 158.
        int cropX = x % bufferWidth;
        int cropY = y % bufferHeight;
        int croppedW = bufferWidth - cropX;
        int croppedH = bufferHeight - cropY;

        // Pieces larger than the screen rely on clipping, and dy shifts the whole map down.
        GameEngine.drawRegion(g, buffer, cropX, cropY, croppedW, croppedH, 0, dy, 0, true);
        GameEngine.drawRegion(g, buffer, 0, cropY, screenWidth - croppedW, croppedH, croppedW, dy, 0, true);
        GameEngine.drawRegion(g, buffer, cropX, 0, croppedW, screenHeight - croppedH, 0, dy + croppedH, 0, true);
        GameEngine.drawRegion(g, buffer, 0, 0, screenWidth - croppedW, screenHeight - croppedH, croppedW, dy + croppedH, 0, true);
    }

    public final void scrollBy(int dx, int dy) {
        int newX = dx + x;
        int newY = dy + y;
        // A move that makes either coordinate negative is dropped entirely rather than clamped to
        // 0, while moves past maxX or maxY are clamped.
        if (newX >= 0 && newY >= 0) {
            if (newX > maxX) {
                newX = maxX;
            }
            if (newY > maxY) {
                newY = maxY;
            }
            // With autoUpdate false the camera does not move.
            if (autoUpdate) scrollTo(newX, newY);
        }
    }

    /**
     * Each call shifts the buffer origin by at most one tile per axis, so after a jump larger than
     * a tile, later calls keep shifting it one tile at a time.
     */
    public final void scrollTo(int camX, int camY) {
        x = camX;
        y = camY;

        // Once the camera is more than the margin past the buffer origin, the map column just
        // beyond the buffer's right edge is drawn into the slot of the leftmost column, which then
        // wraps to the right.
        if (camX > offsetX + padding) {
            int newCol = (offsetX + bufferWidth) / tileSize;
            if (newCol < mapCols) {
                drawColumn(newCol, getRow(), remainingRows(), getOffsetX(), getOffsetY());
                offsetX += tileSize;
            }
        }

        // Scrolling left moves the origin back one tile and redraws that column into its slot.
        if (camX < offsetX) {
            offsetX -= tileSize;
            drawColumn(getColumn(), getRow(), remainingRows(), getOffsetX(), getOffsetY());
        }

        // The same rule applies vertically, drawing the map row just below the buffer's bottom
        // edge.
        if (camY > offsetY + padding) {
            int newRow = (offsetY + bufferHeight) / tileSize;
            if (newRow < mapRows) {
                drawRow(getColumn(), newRow, remainingColumns(), getOffsetX(), getOffsetY());
                offsetY += tileSize;
            }
        }

        if (camY < offsetY) {
            offsetY -= tileSize;
            drawRow(getColumn(), getRow(), remainingColumns(), getOffsetX(), getOffsetY());
        }
    }

    /**
     * Cells outside the transform grid, or a missing grid, use transform 0.
     */
    private int getTransform(int row, int col) {
        if (transforms == null || row < 0 || col < 0 ||
                row >= transforms.length || col >= transforms[0].length) {
            return 0;
        }
        return transforms[row][col];
    }

    /**
     * Tile values are 1-based and their sign is ignored: with 8 tiles per tileset row and 16-pixel
     * tiles, value 10 reads from (16, 16). Value 0 gives -1 for both coordinates, and cells
     * outside the map give 0.
     */
    private int getSourceX(int row, int col) {
        if (mapData == null || row < 0 || col < 0 ||
                row >= mapData.length || col >= mapData[0].length) {
            return 0;
        }
        int index = Math.abs(mapData[row][col]);
        return index == 0 ? -1 : (index - 1) % tilesPerRow * tileSize;
    }

    private int getSourceY(int row, int col) {
        if (mapData == null || row < 0 || col < 0 ||
                row >= mapData.length || col >= mapData[0].length) {
            return 0;
        }
        int index = Math.abs(mapData[row][col]);
        return index == 0 ? -1 : (index - 1) / tilesPerRow * tileSize;
    }

    /**
     * rowsAvail rows fit between slot offY and the buffer bottom, and the remaining map rows wrap
     * to the top. With bufferHeight 240, 16-pixel tiles and offsetY 48, 12 rows go at y 48 to 224
     * and 3 rows at y 0 to 32.
     */
    private void drawColumn(int mapCol, int mapRow, int rowsAvail, int offX, int offY) {
        for (int r = 0; r < rowsAvail; r++) {
            int srcX = getSourceX(mapRow + r, mapCol);
            int srcY = getSourceY(mapRow + r, mapCol);
            int transform = getTransform(mapRow + r, mapCol);
            int destY = r * tileSize + offY;
            GameEngine.drawRegion(bufferGraphics, tileImage, srcX, srcY, tileSize, tileSize, offX, destY, transform, true);
        }
        for (int r = rowsAvail; r < bufferRows; r++) {
            int srcX = getSourceX(mapRow + r, mapCol);
            int srcY = getSourceY(mapRow + r, mapCol);
            int transform = getTransform(mapRow + r, mapCol);
            int destY = (r - rowsAvail) * tileSize;
            GameEngine.drawRegion(bufferGraphics, tileImage, srcX, srcY, tileSize, tileSize, offX, destY, transform, true);
        }
    }

    /**
     * Uses the same wrap as drawColumn, but across: map columns fill from offX to the buffer's
     * right edge, then continue from x 0.
     */
    private void drawRow(int mapCol, int mapRow, int colsAvail, int offX, int offY) {
        for (int col = 0; col < colsAvail; col++) {
            int srcX = getSourceX(mapRow, mapCol + col);
            int srcY = getSourceY(mapRow, mapCol + col);
            int transform = getTransform(mapRow, mapCol + col);
            int destX = col * tileSize + offX;
            GameEngine.drawRegion(bufferGraphics, tileImage, srcX, srcY, tileSize, tileSize, destX, offY, transform, true);
        }
        for (int col = colsAvail; col < bufferColumns; col++) {
            int srcX = getSourceX(mapRow, mapCol + col);
            int srcY = getSourceY(mapRow, mapCol + col);
            int transform = getTransform(mapRow, mapCol + col);
            int destX = (col - colsAvail) * tileSize;
            GameEngine.drawRegion(bufferGraphics, tileImage, srcX, srcY, tileSize, tileSize, destX, offY, transform, true);
        }
    }

    /**
     * Map column and row of the buffer origin, followed by where that origin sits inside the
     * wrapped buffer.
     */
    private int getColumn() { return offsetX / tileSize; }
    private int getRow() { return offsetY / tileSize; }
    private int getOffsetX() { return offsetX % bufferWidth; }
    private int getOffsetY() { return offsetY % bufferHeight; }
    /**
     * Count of whole tiles from the origin slot to the buffer's bottom or right edge.
     */
    private int remainingRows() { return (bufferHeight - offsetY % bufferHeight) / tileSize; }
    private int remainingColumns() { return (bufferWidth - offsetX % bufferWidth) / tileSize; }

    /**
     * Returns the camera and buffer origin to the map's top-left and refills the buffer; setMap
     * must have run first.
     */
    public final void reset() {
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;
        redrawAll();
    }
}
