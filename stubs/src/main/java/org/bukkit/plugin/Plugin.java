// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.plugin;

import org.bukkit.Server;

/**
 * 読み込まれたプラグイン。
 */
public interface Plugin {
    String getName();

    Server getServer();

    boolean isEnabled();
}
