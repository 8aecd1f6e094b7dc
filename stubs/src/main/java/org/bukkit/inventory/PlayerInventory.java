// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * プレイヤーの 36 枠のインベントリ。
 */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /**
     * それぞれを最初の空き枠に入れる。空きが無ければ入らない。
     */
    public void addItem(ItemStack... items) {
        // Does no stacking and returns nothing, whereas Bukkit merges stacks and returns what did
        // not fit.
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = item;
                    break;
                }
            }
        }
    }

    /**
     * その種類のアイテムをすべて取り除く。
     */
    public void remove(Material material) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == material) {
                slots[i] = null;
            }
        }
    }
}
