/*
 * Tracks a table-driven list of goals. loadAchievements reads one row per goal from a DataTable
 * and keeps an Achievement holding that row's type. checkAchievements compares each unmet goal's
 * threshold columns against the static counters or GameEngine totals and marks it met. claimReward
 * then pays that row's reward columns once and marks the goal claimed. The counters are compared
 * here but not incremented, and resetAchievements returns every goal and counter to zero; every
 * method reads the shared table, so loadAchievements must run first.
 */
package app.game;

import java.util.Vector;

public final class Achievement {
    private static DataTable table;
    /**
     * Index i in this list matches table row i, which is how every method finds a goal's
     * thresholds, name and rewards.
     */
    static Vector achievements = new Vector();
    static int enemiesKilled;
    static int elitesKilled;
    static int playerDeaths;
    static int skillsCast;
    static int stagesCleared;
    static int skillsLearned;
    static int spareCount;
    private byte type;
    /**
     * Status is 0 when unmet, 1 when met but not claimed, and 2 when claimed; checkAchievements
     * moves 0 to 1 and claimReward moves 1 to 2.
     */
    byte status = 0;

    private Achievement(int id) {
        // Column 1 of the goal's row selects the check used in checkAchievements; types outside 0
        // to 7 can never be met.
        this.type = (byte) table.getInt(id, 1);
    }

    public static void checkAchievements() {
        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = (Achievement) achievements.elementAt(i);
            boolean success = false;
            // Goals already met or claimed are skipped, so each goal announces completion at most
            // once until reset.
            if (achievement.status != 0) {
                continue;
            }
            switch (achievement.type) {
                case 0: {
                    int stage = table.getInt(i, 2);
                    int team = table.getInt(i, 3);
                    // The stage must match exactly, while team is only a minimum; e.g. stage 3 and
                    // team 2 succeed only while StageTable.count is 3 and the player's team is at
                    // least 2.
                    if (StageTable.count == stage && GameEngine.player.team >= team) {
                        success = true;
                    }
                    break;
                }
                case 1: {
                    int gold = table.getInt(i, 4);
                    if (GameEngine.gold >= gold) {
                        success = true;
                    }
                    break;
                }
                case 2: {
                    int amount = table.getInt(i, 5);
                    // Column 6 picks which counter column 5 is compared with: 0 for deaths, 1 for
                    // enemies killed and 2 for elites killed; any other subtype never succeeds.
                    int subtype = table.getInt(i, 6);
                    switch (subtype) {
                        case 0:
                            if (playerDeaths >= amount) {
                                success = true;
                            }
                            break;
                        case 1:
                            if (enemiesKilled >= amount) {
                                success = true;
                            }
                            break;
                        case 2:
                            if (elitesKilled >= amount) {
                                success = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    int target = table.getInt(i, 7);
                    if (GameEngine.getStat(0) >= target) {
                        success = true;
                    }
                    break;
                }
                case 4: {
                    int casts = table.getInt(i, 9);
                    if (skillsCast >= casts) {
                        success = true;
                    }
                    break;
                }
                case 5: {
                    int stages = table.getInt(i, 10);
                    if (stagesCleared >= stages) {
                        success = true;
                    }
                    break;
                }
                case 6: {
                    int skills = table.getInt(i, 11);
                    if (skillsLearned >= skills) {
                        success = true;
                    }
                    break;
                }
                case 7: {
                    int expNeeded = table.getInt(i, 12);
                    if (GameEngine.exp >= expNeeded) {
                        success = true;
                    }
                    break;
                }
                default:
                    break;
            }
            if (success) {
                achievement.status = 1;
                // The name is read with the row as the second argument of getString, the reverse
                // of the argument order used with getInt.
                String name = table.getString(0, i);
                GameEngine.showMessage("\u5b8c\u6210\u6210\u5c31:{1" + name + "}");
            }
        }
    }

    public static void loadAchievements(String name) {
        // Builds one Achievement per table row, each starting at status 0.
        table = new DataTable(name);
        for (int i = 0; i < table.rowCount; i++) {
            Achievement achievement = new Achievement(i);
            achievements.addElement(achievement);
        }
    }

    public static String getAchievementName(int index) {
        return table.getString(0, index);
    }

    public static String getAchievementDescription(int index) {
        // Joins the description column and the reward text with '|', so a goal without rewards
        // ends in a trailing '|'.
        return table.getString(1, index) + "|" + buildRewardText(index);
    }

    /**
     * Zeroes every status and counter but leaves gold, exp and stage values in GameEngine alone,
     * so goals of types 0, 1, 3 and 7 can complete again on the next check.
     */
    public static void resetAchievements() {
        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = (Achievement) achievements.elementAt(i);
            achievement.status = 0;
        }
        enemiesKilled = 0;
        elitesKilled = 0;
        playerDeaths = 0;
        skillsCast = 0;
        stagesCleared = 0;
        skillsLearned = 0;
        spareCount = 0;
    }

    public static int claimReward(int index) {
        // an index outside the list counts as not yet achieved
        byte status = 0;
        // A linear scan fetches the status; the loop stops at the matching index.
        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = (Achievement) achievements.elementAt(i);
            if (i == index) {
                status = achievement.status;
                break;
            }
        }
        switch (status) {
            case 0:
                GameEngine.showMessage("\u6210\u5c31\u8fd8\u672a\u8fbe\u6210!");
                return -1;
            case 1:
                ((Achievement) achievements.elementAt(index)).status = 2;
                break;
            case 2:
                GameEngine.showMessage("\u5df2\u9886\u53d6\u8fc7\u4e86!");
                return -1;
            default:
                break;
        }
        // Reward columns 14 to 17 hold gold, shared exp, skill points and achievement points;
        // amounts of zero or less are skipped.
        int gold = table.getInt(index, 14);
        int exp = table.getInt(index, 15);
        int skillPoints = table.getInt(index, 16);
        int achievementPoints = table.getInt(index, 17);
        if (gold > 0) {
            GameEngine.gold += gold;
            FloatingText.addMessage("\u83b7\u5f97\u91d1\u94b1 " + gold, 16776960);
        }
        if (exp > 0) {
            GameEngine.exp += exp;
            FloatingText.addMessage("\u83b7\u5f97\u516c\u5171\u7ecf\u9a8c " + exp, 16773120);
        }
        if (skillPoints > 0) {
            ItemInfo.skillPoints += skillPoints;
            FloatingText.addMessage("\u83b7\u5f97\u6280\u80fd\u70b9 " + skillPoints, 4095);
        }
        // FloatingText keeps only its three newest lines, so when all four rewards are positive
        // the gold line is dropped from the floating list; the dialog below still lists every
        // reward.
        if (achievementPoints > 0) {
            GameEngine.achievementPoints += achievementPoints;
            FloatingText.addMessage("\u83b7\u5f97\u6210\u5c31\u70b9 " + achievementPoints, 4095);
        }
        DialogHelper.showDialog(buildRewardText(index), "\u5f97\u5230\u6210\u5c31\u5956\u52b1!");
        // 0 means the reward was paid; -1 means the goal was unmet or already claimed.
        return 0;
    }

    /**
     * The label for reward column c comes from table.getExtra(c + 2). For example, 50 gold appends
     * the column-16 extra, then 50, then '|'. A goal with no positive reward yields an empty
     * string.
     */
    private static String buildRewardText(int index) {
        StringBuffer text = new StringBuffer();
        int gold = table.getInt(index, 14);
        int exp = table.getInt(index, 15);
        int skillPoints = table.getInt(index, 16);
        int achievementPoints = table.getInt(index, 17);
        if (gold > 0) {
            text.append(table.getExtra(16) + gold + "|");
        }
        if (exp > 0) {
            text.append(table.getExtra(17) + exp + "|");
        }
        if (skillPoints > 0) {
            text.append(table.getExtra(18) + skillPoints + "|");
        }
        if (achievementPoints > 0) {
            text.append(table.getExtra(19) + achievementPoints + "|");
        }
        return text.toString();
    }

    /**
     * Each label is the goal name plus a suffix for status 0, 1 or 2; any other status leaves the
     * bare name.
     */
    public static String[] getAchievementLabels() {
        String[] labels = new String[achievements.size()];
        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = (Achievement) achievements.elementAt(i);
            labels[i] = table.getString(0, i);
            switch (achievement.status) {
                case 0:
                    labels[i] = labels[i] + "\u672a\u5b8c\u6210";
                    break;
                case 1:
                    labels[i] = labels[i] + "\u5df2\u5b8c\u6210";
                    break;
                case 2:
                    labels[i] = labels[i] + "\u5df2\u9886\u53d6";
                    break;
                default:
                    break;
            }
        }
        return labels;
    }
}
