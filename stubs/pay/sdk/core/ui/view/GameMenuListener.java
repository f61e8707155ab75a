// Stand-in for the billing SDK's pay-menu callback (pay.sdk.core.ui.view.GameMenuListener).
package pay.sdk.core.ui.view;

public interface GameMenuListener {
    /** Called once the user leaves the pay menu; paid is true only if the purchase went through. */
    void menuResult(boolean paid);
}
