package app.game;

import pay.sdk.core.ui.view.GameMenuListener;

// 计费菜单的回答: 回到游戏; 没付费时计费点保持暂停
public final class MenuListener implements GameMenuListener {
    public void menuResult(boolean paid) {
        GameLauncher.busy = false;
        GameLauncher.paused = !paid;
        XMidlet.display.setCurrent(XMidlet.canvas);
    }
}
