package app.game;

import javax.microedition.lcdui.Graphics;

public final class HotkeySlot {

    static HotkeySlot[] slots = new HotkeySlot[12];
    private static int slotCount = 12;
    static int page;
    private int kind; //0 item, 1 skill
    private Buff item;
    private ItemInfo skill;

    public HotkeySlot() {
    }

    public static void clearSlot(int index) {
        if (Effects.isOutOfRangeArray(index, slots)) {
            return;
        }
        slots[index] = null;
    }

    public static void clearAll() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                if (slots[i].kind == 0) {
                    slots[i].item.hotkeySlot = -1;
                } else {
                    slots[i].skill.hotkeySlot = -1;
                    ItemInfo.hotkeySlots[slots[i].skill.id] = -1;
                }
            }
            slots[i] = null;
        }
    }

    public static void setItem(int i, Buff buff) {
        if (Effects.isOutOfRangeArray(i, slots)) {
            return;
        }
        if (slots[i] != null) {
            if (slots[i].kind == 0) {
                if (slots[i].item.hotkeySlot == i && slots[i].item.id == buff.id) {
                    slots[i].item.hotkeySlot = -1;
                    slots[i] = null;
                    return;
                }
                slots[i].item.hotkeySlot = -1;
            } else {
                slots[i].skill.hotkeySlot = -1;
                ItemInfo.hotkeySlots[slots[i].skill.id] = -1;
            }
        }
        slots[i] = new HotkeySlot();
        slots[i].kind = 0;
        slots[i].item = buff;
        slots[i].item.hotkeySlot = (byte) i;
        for (int j = 0; j < slots.length; j++) {
            if (slots[j] != null && slots[j].kind == 0) {
                if (slots[j].item.hotkeySlot != j) {
                    slots[j] = null;
                }
            }
        }
    }

    public static void setSkill(int i, ItemInfo skill) {
        if (Effects.isOutOfRangeArray(i, slots)) {
            return;
        }
        if (slots[i] != null) {
            if (slots[i].kind == 0) {
                slots[i].item.hotkeySlot = -1;
            } else {
                if (slots[i].skill.hotkeySlot == i && slots[i].skill.id == skill.id) {
                    slots[i].skill.hotkeySlot = -1;
                    ItemInfo.hotkeySlots[slots[i].skill.id] = -1;
                    slots[i] = null;
                    return;
                }
                slots[i].skill.hotkeySlot = -1;
                ItemInfo.hotkeySlots[slots[i].skill.id] = -1;
            }
        }
        slots[i] = new HotkeySlot();
        slots[i].kind = 1;
        slots[i].skill = skill;
        if (slots[i].skill != null) {
            slots[i].skill.hotkeySlot = (byte) i;
            ItemInfo.hotkeySlots[slots[i].skill.id] = i;
        }
        for (int j = 0; j < slots.length; j++) {
            if (j != i && slots[j] != null && slots[j].kind == 1 && slots[j].skill != null && slots[j].skill.id == slots[i].skill.id) {
                slots[j].skill.hotkeySlot = -1;
                ItemInfo.hotkeySlots[slots[j].skill.id] = -1;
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
            icon = HotkeySlot.slots[slotIndex].skill.icon;
            if (Effects.isOutOfRangeIntArray(HotkeySlot.slots[slotIndex].skill.id, ItemInfo.itemCounts)) {
                return;
            }
            count = ItemInfo.itemCounts[HotkeySlot.slots[slotIndex].skill.id];
        } else {
            icon = HotkeySlot.slots[slotIndex].item.icon;
            count = HotkeySlot.slots[slotIndex].item.count;
        }
        GameEngine.drawIcon(g, HotkeySlot.slots[slotIndex].kind, icon, x, y);
        if (HotkeySlot.slots[slotIndex].kind == 0) {
            GameEngine.drawSmallText(g, String.valueOf(count), x, y, 0);
            if (count <= 0) {
                HotkeySlot.slots[slotIndex] = null;
                return;
            }
        }
        if (HotkeySlot.slots[slotIndex].kind == 1) {
            int skillId = HotkeySlot.slots[slotIndex].skill.id;
            if (Effects.isOutOfRangeIntArray(skillId, ItemInfo.cooldowns)) {
                return;
            }
            // cooldown indicator: remaining time drawn as a shrinking arc
            if (ItemInfo.cooldowns[skillId] > 0) {
                int angle = GameEngine.scale(ItemInfo.cooldowns[skillId], ItemInfo.cooldownLengths[skillId], 360);
                if (ItemInfo.cooldowns[skillId] == 1) {
                    g.setColor(16711935);
                    g.fillArc(x + 4, y + 4, 8, 8, 0, 360);
                    return;
                }
                if (ItemInfo.cooldowns[skillId] == 2) {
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
        int itemIndex = -1;
        switch (slots[i].kind) {
            case 0:
                itemIndex = Buff.findBySlot(i);
                if (itemIndex != -1) {
                    if (GameEngine.player.level < slots[i].item.requiredLevel) {
                        FloatingText.addMessage("等级不足");
                        return;
                    }
                    Buff.apply(GameEngine.player, slots[i].item);
                    Buff.consume(itemIndex);
                    for (int k = 0; k < slots.length; k++) {
                        if (slots[k] != null && slots[k].item != null) {
                            if (slots[k].item.count == 0) {
                                slots[k].item.hotkeySlot = -1;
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
                itemIndex = slots[i].skill.id;
                int n = slots[i].skill.effect;
                if (GameEngine.player.state != 1 && GameEngine.player.isAlive() && GameEngine.canAct()) {
                    if (GameEngine.actionLocked || GameEngine.actionLockTimer > 0) {
                        return;
                    }
                    if (!Effects.isOutOfRangeIntArray(itemIndex, ItemInfo.cooldowns)) {
                        if (ItemInfo.cooldowns[itemIndex] > 0) {
                            GameEngine.player.actionState = 4;
                            return;
                        }
                        // costs shrink with the owned count, down to a minimum of 10
                        ItemInfo skill = new ItemInfo(itemIndex);
                        skill.manaCost -= ItemInfo.itemCounts[skill.id] * skill.manaCostStep;
                        if (skill.manaCost < 10) {
                            skill.manaCost = 10;
                        }
                        skill.cooldown -= ItemInfo.itemCounts[skill.id] * skill.cooldownStep;
                        if (skill.cooldown < 10) {
                            skill.cooldown = 10;
                        }
                        if (GameEngine.player.mana < skill.manaCost) {
                            FloatingText.addMessage("MP不足!", 16711680);
                            GameEngine.player.actionState = 4;
                            GameEngine.showHint(1);
                            return;
                        } else if (skill.rageCost > 0 && GameEngine.rage < skill.rageCost) {
                            FloatingText.addMessage("怒气不足!", 16711680);
                            GameEngine.player.actionState = 4;
                            return;
                        }
                        GameEngine.rage -= skill.rageCost;
                        GameEngine.player.castTimer = 10;
                        GameEngine.player.mana -= skill.manaCost;
                        ItemInfo.cooldownLengths[itemIndex] = skill.cooldown;
                        ItemInfo.cooldowns[itemIndex] = skill.cooldown;
                        GameEngine.player.castSkill(n);
                        Achievement.skillsCast++;
                    }
                }
                break;
        }
    }
}
