// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * サーバーの次の tick に実行する処理。
 */
public abstract class BukkitRunnable implements Runnable {
    public void runTask(Plugin plugin) {
        plugin.getServer().schedule(plugin, this);
    }
}
