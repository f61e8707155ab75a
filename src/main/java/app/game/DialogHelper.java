/*
 * Centres a dialog box of at most 176 by 204 pixels, shrunk to fit the screen, and pushes it; a
 * 240 by 320 screen places it at (32, 58).
 */
package app.game;

public final class DialogHelper {
    public static void showDialog(String title, String message) {
        int dialogWidth = 176;
        int dialogHeight = 204;
        if (dialogWidth > GameCanvas.screenWidth) {
            dialogWidth = GameCanvas.screenWidth;
        }
        if (dialogHeight > GameCanvas.screenHeight) {
            dialogHeight = GameCanvas.screenHeight;
        }
        int offsetX = (GameCanvas.screenWidth - dialogWidth) / 2;
        int offsetY = (GameCanvas.screenHeight - dialogHeight) / 2;
        DialogBox.push(new DialogBox(message, title, offsetX, offsetY, dialogWidth, dialogHeight, 1));
    }
}
