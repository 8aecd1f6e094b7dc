// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.command;

import org.bukkit.Server;

/**
 * コマンドブロック。すべての権限を持ち、受けたメッセージは [block] としてサーバーに出す。
 */
public class BlockCommandSender implements CommandSender {
    private final Server server;

    /**
     * Bukkit's BlockCommandSender is an interface; this stub is a class constructed directly from
     * a server.
     */
    public BlockCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[block] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "@";
    }
}
