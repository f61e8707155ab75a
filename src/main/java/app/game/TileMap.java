package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private final int scrollX;
    private final int scrollY;
    private final int scrollX2;
    private final int scrollY2;
    private final int screenWidth;
    private final int screenHeight;
    private final int padding;
    private int tileSize;

    private Image tileImage;
    private byte[][] mapData;
    private byte[][] tileXs;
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
        scrollX = padding + tempSX;
        int tempSY = 0;
        while (tempSY < screenHeight) tempSY += tileSize;
        scrollY = padding + tempSY;
        scrollX2 = scrollX / tileSize;
        scrollY2 = scrollY / tileSize;
        buffer = Image.createImage(scrollX, scrollY);
        bufferGraphics = buffer.getGraphics();
    }

    public final void setMap(Image tiles, byte[][] mapData, byte[][] pattern) {
        this.tileImage = tiles;
        this.mapData = mapData;
        this.tileXs = pattern;
        mapRows = this.mapData.length;
        mapCols = this.mapData[0].length;
        maxX = mapCols * tileSize - screenWidth;
        maxY = mapRows * tileSize - screenHeight;
        tilesPerRow = tiles.getWidth() / tileSize;
        redrawAll();
    }

    private void redrawAll() {
        int tileIndex = 0;
        for (int i = 0; i < scrollY2; i++) {
            for (int j = 0; j < scrollX2; j++) {
                tileIndex = getTileX(i, j);
                int col = getTileY(i, j);
                int imgY = getImgY(i, j);
                int imgX = j * tileSize;
                int imgYOff = i * tileSize;
                GameEngine.drawRegion(bufferGraphics, tileImage, tileIndex, col,
                        tileSize, tileSize, imgX, imgYOff, imgY, true);
            }
        }
    }

    /** Draws the wrapped ring buffer as four pieces. */
    public final void paintMap(Graphics g, int dx, int dy) {
        int cropX = x % scrollX;
        int cropY = y % scrollY;
        int croppedW = scrollX - cropX;
        int croppedH = scrollY - cropY;

        GameEngine.drawRegion(g, buffer, cropX, cropY, croppedW, croppedH, 0, dy, 0, true);
        GameEngine.drawRegion(g, buffer, 0, cropY, screenWidth - croppedW, croppedH, croppedW, dy, 0, true);
        GameEngine.drawRegion(g, buffer, cropX, 0, croppedW, screenHeight - croppedH, 0, dy + croppedH, 0, true);
        GameEngine.drawRegion(g, buffer, 0, 0, screenWidth - croppedW, screenHeight - croppedH, croppedW, dy + croppedH, 0, true);
    }

    public final void scrollBy(int dx, int dy) {
        int newX = dx + x;
        int newY = dy + y;
        if (newX >= 0 && newY >= 0) {
            if (newX > maxX) {
                newX = maxX;
            }
            if (newY > maxY) {
                newY = maxY;
            }
            if (autoUpdate) scrollTo(newX, newY);
        }
    }

    public final void scrollTo(int camX, int camY) {
        x = camX;
        y = camY;

        if (camX > offsetX + padding) {
            int newCol = (offsetX + scrollX) / tileSize;
            if (newCol < mapCols) {
                drawColumn(newCol, getRow(), remainingRows(), getOffsetX(), getOffsetY());
                offsetX += tileSize;
            }
        }

        if (camX < offsetX) {
            offsetX -= tileSize;
            drawColumn(getColumn(), getRow(), remainingRows(), getOffsetX(), getOffsetY());
        }

        if (camY > offsetY + padding) {
            int newRow = (offsetY + scrollY) / tileSize;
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

    private int getImgY(int row, int col) {
        if (tileXs == null || row < 0 || col < 0 ||
                row >= tileXs.length || col >= tileXs[0].length) {
            return 0;
        }
        return tileXs[row][col];
    }

    private int getTileX(int row, int col) {
        if (mapData == null || row < 0 || col < 0 ||
                row >= mapData.length || col >= mapData[0].length) {
            return 0;
        }
        int index = Math.abs(mapData[row][col]);
        return index == 0 ? -1 : (index - 1) % tilesPerRow * tileSize;
    }

    private int getTileY(int row, int col) {
        if (mapData == null || row < 0 || col < 0 ||
                row >= mapData.length || col >= mapData[0].length) {
            return 0;
        }
        int index = Math.abs(mapData[row][col]);
        return index == 0 ? -1 : (index - 1) / tilesPerRow * tileSize;
    }

    private void drawColumn(int screenCol, int mapRow, int rowsAvail, int offX, int offY) {
        int progress = 0;
        int srcX = 0;
        for (int r = 0; r < rowsAvail; r++) {
            progress = getTileX(mapRow + r, screenCol);
            srcX = getTileY(mapRow + r, screenCol);
            int flag = getImgY(mapRow + r, screenCol);
            int destY = r * tileSize + offY;
            GameEngine.drawRegion(bufferGraphics, tileImage, progress, srcX, tileSize, tileSize, offX, destY, flag, true);
        }
        for (int r = rowsAvail; r < scrollY2; r++) {
            progress = getTileX(mapRow + r, screenCol);
            srcX = getTileY(mapRow + r, screenCol);
            int flag = getImgY(mapRow + r, screenCol);
            int destY = (r - rowsAvail) * tileSize;
            GameEngine.drawRegion(bufferGraphics, tileImage, progress, srcX, tileSize, tileSize, offX, destY, flag, true);
        }
    }

    private void drawRow(int screenCol, int mapRow, int colsAvail, int offX, int offY) {
        int progress = 0;
        int srcX = 0;
        for (int col = 0; col < colsAvail; col++) {
            progress = getTileX(mapRow, screenCol + col);
            srcX = getTileY(mapRow, screenCol + col);
            int flag = getImgY(mapRow, screenCol + col);
            int destX = col * tileSize + offX;
            GameEngine.drawRegion(bufferGraphics, tileImage, progress, srcX, tileSize, tileSize, destX, offY, flag, true);
        }
        for (int col = colsAvail; col < scrollX2; col++) {
            progress = getTileX(mapRow, screenCol + col);
            srcX = getTileY(mapRow, screenCol + col);
            int flag = getImgY(mapRow, screenCol + col);
            int destX = (col - colsAvail) * tileSize;
            GameEngine.drawRegion(bufferGraphics, tileImage, progress, srcX, tileSize, tileSize, destX, offY, flag, true);
        }
    }

    private int getColumn() { return offsetX / tileSize; }
    private int getRow() { return offsetY / tileSize; }
    private int getOffsetX() { return offsetX % scrollX; }
    private int getOffsetY() { return offsetY % scrollY; }
    private int remainingRows() { return (scrollY - offsetY % scrollY) / tileSize; }
    private int remainingColumns() { return (scrollX - offsetX % scrollX) / tileSize; }

    public final void reset() {
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;
        redrawAll();
    }
}
