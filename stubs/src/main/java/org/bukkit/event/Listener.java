// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.event;

/**
 * {@link EventHandler} の付いたメソッドでイベントを受け取るクラスの印。
 */
public interface Listener { }
