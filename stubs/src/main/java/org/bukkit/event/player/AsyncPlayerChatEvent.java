// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * プレイヤーのチャット。キャンセルされなければ全員に流れる。
 */
public class AsyncPlayerChatEvent extends PlayerEvent {
    /**
     * Fixed here, whereas Bukkit's event lets listeners change the message.
     */
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
