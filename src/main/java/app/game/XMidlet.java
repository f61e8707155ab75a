package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMidlet extends MIDlet
{
    public static XMidlet instance;
    public static Display display;
    public static GameEngine canvas;

    public XMidlet()
    {
        instance = this;
    }

    public void startApp()
    {
        if(canvas == null)
            canvas = new GameEngine();
        if(display == null)
        {
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
    }

    public void pauseApp()
    {
        GameEngine.pauseGame();
    }

    public void destroyApp(boolean flag)
    {
    }

    public static void openUrl(String s)
    {
        try
        {
            instance.platformRequest(s);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
