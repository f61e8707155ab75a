package app.game;

import javax.microedition.lcdui.Graphics;

public final class HotkeySlot {

    static HotkeySlot[] slots = new HotkeySlot[12];
    private static int slotCount = 12;
    static int page;
    private int kind; //0 skill, 1 item
    private Buff skill;
    private ItemInfo unit;

    public HotkeySlot() {
    }

    public static void clearSlot(int index) {
        if (Effects.isOutOfRangeArray(index, slots)) {
            return;
        }
        slots[index] = null;
    }

    public static void clearAll() {
        int i1 = 0;
        for (int i = slots.length; i1 < i; i1++) {
            if (slots[i1] != null) {
                if (slots[i1].kind == 0) {
                    (slots[i1].skill).hotkeySlot = -1;
                } else {
                    (slots[i1].unit).status = -1;
                    ItemInfo.counts5[(slots[i1].unit).id] = -1;
                }
            }
            slots[i1] = null;
        }
    }

    public static void setSkill(int i, Buff buff) {
        if (Effects.isOutOfRangeArray(i, slots)) {
            return;
        }
        if (slots[i] != null) {
            if (slots[i].kind == 0) {
                if (slots[i].skill.hotkeySlot == i && slots[i].skill.id == buff.id) {
                    slots[i].skill.hotkeySlot = -1;
                    slots[i] = null;
                    return;
                }
                slots[i].skill.hotkeySlot = -1;
            } else {
                slots[i].unit.status = -1;
                ItemInfo.counts5[slots[i].unit.id] = -1;
            }
        }
        slots[i] = new HotkeySlot();
        slots[i].kind = 0;
        slots[i].skill = buff;
        slots[i].skill.hotkeySlot = (byte) i;
        for (int j = 0; j < slots.length; j++) {
            if (slots[j] != null && slots[j].kind == 0) {
                if (slots[j].skill.hotkeySlot != j) {
                    slots[j] = null;
                }
            }
        }
    }

    public static void setUnit(int i, ItemInfo item) {
        if (Effects.isOutOfRangeArray(i, slots)) {
            return;
        }
        if (slots[i] != null) {
            if (slots[i].kind == 0) {
                slots[i].skill.hotkeySlot = -1;
            } else {
                if (slots[i].unit.status == i && slots[i].unit.id == item.id) {
                    slots[i].unit.status = -1;
                    ItemInfo.counts5[slots[i].unit.id] = -1;
                    slots[i] = null;
                    return;
                }
                slots[i].unit.status = -1;
                ItemInfo.counts5[slots[i].unit.id] = -1;
            }
        }
        slots[i] = new HotkeySlot();
        slots[i].kind = 1;
        slots[i].unit = item;
        if (slots[i].unit != null) {
            (slots[i].unit).status = (byte) i;
            ItemInfo.counts5[(slots[i].unit).id] = i;
        }
        for (int j = 0; j < slots.length; j++) {
            if (j != i && slots[j] != null && slots[j].kind == 1 && slots[j].unit != null && (slots[j].unit).id == (slots[i].unit).id) {
                slots[j].unit.status = -1;
                ItemInfo.counts5[slots[j].unit.id] = -1;
                slots[j] = null;
            }
        }
    }

    public static void draw(Graphics g, int slotIndex, int x, int y) {
        if (Effects.isOutOfRangeArray(slotIndex, HotkeySlot.slots)) {
            return;
        }
        if (HotkeySlot.slots[slotIndex] == null) {
            return;
        }
        int icon = 0;
        int count = 0;
        if (HotkeySlot.slots[slotIndex].kind == 1) {
            icon = HotkeySlot.slots[slotIndex].unit.bonus11;
            if (Effects.isOutOfRangeIntArray(HotkeySlot.slots[slotIndex].unit.id, ItemInfo.itemCounts)) {
                return;
            }
            count = ItemInfo.itemCounts[HotkeySlot.slots[slotIndex].unit.id];
        } else {
            icon = HotkeySlot.slots[slotIndex].skill.icon;
            count = HotkeySlot.slots[slotIndex].skill.count;
        }
        GameEngine.drawIcon(g, HotkeySlot.slots[slotIndex].kind, icon, x, y);
        if (HotkeySlot.slots[slotIndex].kind == 0) {
            StringBuffer b = new StringBuffer();
            b.append(count);
            GameEngine.drawSmallText(g, b.toString(), x, y, 0);
            if (count <= 0) {
                HotkeySlot.slots[slotIndex] = null;
                return;
            }
        }
        if (HotkeySlot.slots[slotIndex].kind == 1) {
            int itemId = HotkeySlot.slots[slotIndex].unit.id;
            if (Effects.isOutOfRangeIntArray(itemId, ItemInfo.counts1)) {
                return;
            }
            // cooldown indicator: remaining time drawn as a shrinking arc
            if (ItemInfo.counts1[itemId] > 0) {
                int angle = GameEngine.scale(ItemInfo.counts1[itemId], ItemInfo.counts2[itemId], 360);
                if (ItemInfo.counts1[itemId] == 1) {
                    g.setColor(16711935);
                    g.fillArc(x + 4, y + 4, 8, 8, 0, 360);
                    return;
                }
                if (ItemInfo.counts1[itemId] == 2) {
                    g.setColor(16711935);
                    g.fillArc(x, y, 16, 16, 0, 360);
                    return;
                }
                g.setColor(5789784);
                g.fillArc(x - 2, y - 2, 20, 20, 90, 360 - angle);
            }
        }
    }

    public static void activate(int index) {
        int i = page * (slotCount / 2) + index;
        if (Effects.isOutOfRangeArray(i, slots)) {
            return;
        }
        if (slots[i] == null) {
            return;
        }
        int z = -1;
        switch (slots[i].kind) {
            case 0:
                z = Buff.findBySlot(i);
                if (z != -1) {
                    if (GameEngine.player.level < slots[i].skill.requiredLevel) {
                        FloatingText.addMessage("等级不足");
                        return;
                    }
                    Buff.apply(GameEngine.player, slots[i].skill);
                    Buff.consume(z);
                    for (int k = 0; k < slots.length; k++) {
                        if (slots[k] != null && slots[k].skill != null) {
                            if (slots[k].skill.count == 0) {
                                slots[k].skill.hotkeySlot = -1;
                                slots[k] = null;
                            }
                        }
                    }
                    return;
                }
                break;
            case 1:
                if (!GameEngine.canAct()) {
                    return;
                }
                z = slots[i].unit.id;
                int n = slots[i].unit.bonus7;
                if (GameEngine.player.state != 1 && GameEngine.player.isAlive() && GameEngine.canAct()) {
                    int r = 1;
                    if (GameEngine.actionLocked || GameEngine.actionLockTimer > 0) {
                        return;
                    }
                    if (!Effects.isOutOfRangeIntArray(z, ItemInfo.counts1)) {
                        if (ItemInfo.counts1[z] > 0) {
                            GameEngine.player.actionState = 4;
                            return;
                        }
                        // costs shrink with the owned count, down to a minimum of 10
                        ItemInfo u = new ItemInfo(z);
                        (u).baseValue -= ItemInfo.itemCounts[u.id] * u.bonus8;
                        if ((u).baseValue < 10) {
                            (u).baseValue = 10;
                        }
                        (u).price -= ItemInfo.itemCounts[u.id] * u.bonus9;
                        if ((u).price < 10) {
                            (u).price = 10;
                        }
                        if (GameEngine.player.mana < (u).baseValue) {
                            FloatingText.addMessage("MP不足!", 16711680);
                            GameEngine.player.actionState = 4;
                            GameEngine.showHint(1);
                            return;
                        } else if (u.bonus6 > 0 && GameEngine.rage < (u).bonus6) {
                            FloatingText.addMessage("怒气不足!", 16711680);
                            GameEngine.player.actionState = 4;
                            return;
                        }
                        GameEngine.rage -= u.bonus6 * r;
                        GameEngine.player.castTimer = 10;
                        GameEngine.player.mana -= (u).baseValue * r;
                        ItemInfo.counts2[z] = (u).price;
                        ItemInfo.counts1[z] = (u).price;
                        GameEngine.player.castSkill(n);
                        Achievement.enemiesDefeated++;
                    }
                }
                break;
        }
    }
}
