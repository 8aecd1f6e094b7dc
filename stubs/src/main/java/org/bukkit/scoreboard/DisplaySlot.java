// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.scoreboard;

/**
 * スコアボードの表示場所。
 */
public enum DisplaySlot {
    SIDEBAR
}
