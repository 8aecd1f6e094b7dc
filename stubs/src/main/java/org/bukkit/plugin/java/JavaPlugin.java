// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/**
 * plugin.yml の main に書かれるプラグインの基底クラス。データフォルダーは plugins/<名前>。
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private Logger logger;
    private boolean enabled;

    /**
     * 読み込み時にサーバーが呼ぶ。ログは [名前] レベル: 本文 としてサーバーに出る。
     */
    public final void init(Server owner, String pluginName) {
        this.server = owner;
        this.name = pluginName;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                owner.print("[" + pluginName + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public String getName() { return name; }
    @Override
    public Server getServer() { return server; }
    @Override
    public boolean isEnabled() { return enabled; }
    /**
     * Only sets the flag; Bukkit's setEnabled also calls onEnable or onDisable when the state
     * changes.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Logger getLogger() { return logger; }

    public File getDataFolder() {
        return new File(server.getPluginFolder(), name);
    }

    /**
     * plugin.yml で宣言した、このプラグインのコマンド。
     */
    public PluginCommand getCommand(String commandName) {
        // Unlike Bukkit, the name is not lowercased and no plugin-prefixed name is tried.
        PluginCommand command = server.getPluginManager().getCommand(commandName);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
