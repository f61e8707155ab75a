/*
 * Parses a binary table resource whose rows hold fixed-width integer fields, followed by a UTF-8
 * text section of ';'-separated cells and optional '^'-prefixed extras. The constructor reads the
 * header and records each integer field's byte width. It then splits the text into per-column
 * string arrays and finally computes the byte offsets that getInt needs. Integer fields are read
 * straight from rawData on demand, while strings are decoded once and held in cells, laid out as
 * [column][row].
 */
package app.game;

public final class DataTable {
    int rowCount;
    private int columnCount;
    private int keyCount;
    private byte[] rawData;
    private byte[] keyWidths;
    private int[] columnOffsets;
    private int fieldTotal;
    private int rowStride;
    private int dataOffset;
    public String[][] cells;
    private String[] extras;

    public DataTable(String resourcePath) {
        String fullPath = GameEngine.resourceDir + resourcePath;
        rawData = GameEngine.readResource(fullPath);
        // The header holds two big-endian bytes of total field count, two of row count, one of
        // integer field count, then one width byte per integer field; the high bytes are
        // sign-extended.
        fieldTotal = rawData[0] << 8 | rawData[1] & 255;
        rowCount = rawData[2] << 8 | rawData[3] & 255;
        keyCount = rawData[4];
        keyWidths = new byte[keyCount];
        dataOffset = 5 + keyCount;

        for (int i = 0; i < keyWidths.length; i++) {
            keyWidths[i] = rawData[i + 5];
            // rowStride is the byte length of one binary row, the sum of all field widths; widths
            // {1, 2, 4} give 7.
            rowStride += keyWidths[i];
        }

        // Text columns are the fields that are not integer fields.
        columnCount = fieldTotal - keyCount;
        // Text section follows the binary rows and a two-byte gap
        int offset = 5 + keyCount + rowCount * rowStride + 2;
        if (rawData.length - offset > 0) {
            try {
                String content = new String(rawData, offset, rawData.length - offset, "UTF-8");
                int separatorIndex = content.indexOf("^");
                String cellData = null;
                String extraData = null;
                // A '^' at index 0 counts as no separator, so it stays in the cell text and no
                // extras are parsed.
                if (separatorIndex > 0) {
                    cellData = content.substring(0, separatorIndex);
                } else {
                    cellData = content.substring(0, content.length());
                }
                if (separatorIndex > 0) {
                    extraData = content.substring(separatorIndex + 1, content.length());
                }

                if (extraData != null) {
                    extras = GameEngine.split(extraData, ';');
                }

                cells = new String[columnCount][rowCount];
                // Only one to four text columns are filled; any other count leaves every cell
                // null.
                switch (columnCount) {
                    case 1:
                        GameEngine.fillColumns(cellData, cells[0], null, null, null, ';');
                        break;
                    case 2:
                        GameEngine.fillColumns(cellData, cells[0], cells[1], null, null, ';');
                        break;
                    case 3:
                        GameEngine.fillColumns(cellData, cells[0], cells[1], cells[2], null, ';');
                        break;
                    case 4:
                        GameEngine.fillColumns(cellData, cells[0], cells[1], cells[2], cells[3], ';');
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        computeOffsets();
    }

    /**
     * Scans column by column and returns the row index of the first cell equal to value, or -1.
     */
    public final int findCell(String value) {
        if (cells == null) return -1;
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                if (cells[row][col].equals(value)) {
                    return col;
                }
            }
        }
        return -1;
    }

    /**
     * The first argument selects the text column and the second the row, matching the
     * [column][row] layout of cells; out-of-range indices give null.
     */
    public final String getString(int row, int col) {
        if (cells == null) return null;
        if (row < 0 || col < 0 || row >= cells.length || col >= cells[row].length) return null;
        return cells[row][col];
    }

    public final int getInt(int row, int col) {
        // With widths {1, 2, 4}, dataOffset is 8 and column 2 starts at byte 3, so row 2 column 2
        // reads from 2 * 7 + 3 + 8 = 25. When Effects.isOutOfRangeIntArray reports col out of
        // range, the column offset is taken as 0.
        int dataPos = (row * rowStride) +
                (Effects.isOutOfRangeIntArray(col, columnOffsets) ? 0 : columnOffsets[col]) + dataOffset;
        int value = 0;
        // One-byte and two-byte fields come out signed, four-byte fields are big-endian, and any
        // other width returns 0.
        switch (keyWidths[col]) {
            case 1:
                value = rawData[dataPos];
                break;
            case 2:
                value = rawData[dataPos] << 8 | rawData[dataPos + 1] & 255;
                break;
            case 4:
                value = (rawData[dataPos] & 255) << 24 | (rawData[dataPos + 1] & 255) << 16 |
                        (rawData[dataPos + 2] & 255) << 8 | rawData[dataPos + 3] & 255;
        }
        return value;
    }

    public final String getExtra(int index) {
        if (extras == null) return null;
        if (index < 0 || index >= extras.length) return null;
        return extras[index];
    }

    /**
     * Each offset is the sum of the widths of the fields before it, so widths {1, 2, 4} give
     * offsets {0, 1, 3}.
     */
    private void computeOffsets() {
        columnOffsets = new int[keyWidths.length];
        for (int i = 0; i < keyWidths.length; i++) {
            int col = i;
            int row = i;
            int offset = 0;
            for (int j = 0; j < keyWidths.length; j++) {
                if (j == row) {
                    break;
                }
                offset += keyWidths[j];
            }
            columnOffsets[col] = offset;
        }
    }
}
