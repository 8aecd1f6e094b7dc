// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.event.block;

import org.bukkit.entity.Player;

/**
 * プレイヤーが看板に文字を書いた。イベント後の 4 行が看板に残る。
 */
public class SignChangeEvent {
    private final Player player;
    private final String[] lines;

    /**
     * Has no block or cancellation, unlike Bukkit's event.
     */
    public SignChangeEvent(Player player, String[] lines) {
        this.player = player;
        this.lines = lines;
    }

    public Player getPlayer() { return player; }
    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line; }
}
