// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit;

/**
 * アイテムとブロックの種類。
 */
public enum Material {
    AIR, OAK_SIGN, PAPER, STICK
}
