// Stand-in for the billing SDK's pay menu (pay.sdk.core.ui.view.GameMenu), a billing service.
// It charges nothing: it shows the item and answers unpaid on OK (确定) or BACK (返回).
package pay.sdk.core.ui.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class GameMenu extends Form implements CommandListener {
    private final Command ok = new Command("确定", Command.OK, 1);
    private final Command back = new Command("返回", Command.BACK, 1);
    private GameMenuListener listener;

    public GameMenu(MIDlet midlet, Displayable back, String appId, String appVersion,
                    String vendorCode, String channel, int serviceId,
                    String itemName, String itemDescription, String supportPhone) {
        super(itemName);
        append(new StringItem(null, itemDescription));
        append(new StringItem(null, supportPhone));
        addCommand(ok);
        addCommand(this.back);
        setCommandListener(this);
    }

    public void setListener(GameMenuListener l) {
        listener = l;
    }

    public void commandAction(Command c, Displayable d) {
        if (listener != null) {
            listener.menuResult(false);
        }
    }
}
