// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.event.block;

/**
 * プレイヤーのクリックの種類。
 */
public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
