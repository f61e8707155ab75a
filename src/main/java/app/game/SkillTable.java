package app.game;

// 技能出招表, 见 Actor.castSkill
public final class SkillTable {
    static DataTable table;

    public static void loadSkills(String path) {
        table = new DataTable(path);
    }
}
