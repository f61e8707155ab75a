package app.game;

// 怪物图鉴: 按角色组一行, 整数列 0 ObjectData 行; 文字列 0说明
public final class MonsterTable {
    static DataTable table;
}
