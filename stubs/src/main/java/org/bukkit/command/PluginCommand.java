// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * plugin.yml で宣言されたコマンド。実行はそのプラグインの onCommand に渡す。
 */
public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Calls onCommand directly with no permission check and no usage message on false, unlike
        // Bukkit.
        return plugin.onCommand(sender, this, label, args);
    }

    /**
     * @return 補完候補。補完機能が無いか、それが null を返せば null
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
