// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.block;

/**
 * {@link Block#getState()} が返すブロックの写し。
 */
public class BlockState { }
