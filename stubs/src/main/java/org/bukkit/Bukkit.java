// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * 動いているサーバーへの静的な入口。
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    /**
     * Replaces any earlier server, whereas Bukkit's setServer throws once one is set.
     */
    static void setServer(Server current) {
        server = current;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }
}
