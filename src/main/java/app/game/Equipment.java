package app.game;

// 装备的命中附加状态, 由 Buff.apply 设置
public final class Equipment {
    static int effectChance;
    static int effectType;
}
