/*
 * Holds the settings passed to an external GameMenu screen and opens that screen for a level code.
 * configure replaces the built-in defaults. launch resets the engine, builds the menu from the
 * current values, attaches a MenuListener and makes the menu current on XMidlet's display. Other
 * code reads the busy and paused flags to follow that state.
 */
package app.game;

import pay.sdk.core.ui.view.GameMenu;

public final class GameLauncher {
    public static String getEmptyString() {
        return "";
    }

    private static String appId = "001";
    private static String appVersion = "001";
    private static String vendorCode = "01";
    private static String channel = "101";
    private static int serviceId = 2;
    private static String itemName = "【道具名称或产品名称】";
    private static String itemDescription = "由cp来填写道具或者激活说明";
    private static String supportPhone = "010-12345678";

    public static String getPlatformName() {
        return "QQ游戏中心";
    }

    static boolean busy;
    private static int lastLaunchCode = -1;
    static boolean paused;

    public static boolean isPaused() {
        return paused;
    }

    /** Overrides the defaults with every non-empty value given. */
    public static void configure(String appIdVal, String appVersionVal,
                                 String vendorCodeVal, String channelVal,
                                 int serviceIdVal, String itemNameVal,
                                 String itemDescVal, String supportPhoneVal,
                                 String extraParam1, String extraParam2) {
        if (appIdVal != null && appIdVal.length() > 0) appId = appIdVal;
        if (appVersionVal != null && appVersionVal.length() > 0) appVersion = appVersionVal;
        if (vendorCodeVal != null && vendorCodeVal.length() > 0) vendorCode = vendorCodeVal;
        if (channelVal != null && channelVal.length() > 0) channel = channelVal;
        // serviceId changes only for positive values.
        if (serviceIdVal > 0) serviceId = serviceIdVal;
        if (itemNameVal != null && itemNameVal.length() > 0) itemName = itemNameVal;
        if (itemDescVal != null && itemDescVal.length() > 0) itemDescription = itemDescVal;
        if (supportPhoneVal != null && supportPhoneVal.length() > 0) supportPhone = supportPhoneVal;
        if (extraParam1 != null) {
            extraParam1.length();
        }
        if (extraParam2 != null) {
            extraParam2.length();
        }
        // This runs on every call, so the description is normalised with '+' even when it was not
        // replaced.
        itemDescription = GameEngine.normalizeSeparator(itemDescription, '+');
    }

    public static void launch(int levelCode) {
        // Repeating the previous code opens no menu; it only sets paused and clears busy.
        // lastLaunchCode starts at -1, so the first call with any other code goes ahead.
        if (levelCode == lastLaunchCode) {
            paused = true;
            busy = false;
            return;
        }
        // The code is recorded before the try, so after a failure below, a retry with the same
        // code still takes the paused path.
        lastLaunchCode = levelCode;
        try {
            GameEngine.reset();
            busy = true;
            GameMenu menu = new GameMenu(XMidlet.instance,
                    XMidlet.canvas, appId, appVersion,
                    vendorCode, channel, serviceId,
                    itemName, itemDescription, supportPhone);
            menu.setListener(new MenuListener());
            XMidlet.display.setCurrent(menu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
