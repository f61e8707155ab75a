package app.game;

// 帧的附属物(LXA2): 名称、值、类型、框; 场景面板用它放文字和子列表
public final class Attachment {
    String name;
    String value;
    int type;
    Rect rect;
    short[] transform = new short[4];
    int index;
    String text;
    boolean shown;
    Bubble bubble;
    ListPanel panel;
}
