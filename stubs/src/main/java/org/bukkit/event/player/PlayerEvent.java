// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * プレイヤーが起こしたイベント。
 */
public abstract class PlayerEvent {
    /**
     * Unlike Bukkit's PlayerEvent, this stub does not extend Event.
     */
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
