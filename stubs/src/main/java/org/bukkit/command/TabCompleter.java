// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.command;

import java.util.List;

/**
 * コマンド引数の補完候補を返す。null ならサーバーの既定 (オンラインのプレイヤー名)。
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
