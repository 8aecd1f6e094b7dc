// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

/**
 * 接続したプレイヤー。UUID は名前から決まり、同じ名前なら毎回同じ。
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private Scoreboard scoreboard;
    private Block targetBlock;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    /**
     * オンラインの間だけ [名前] としてサーバーに出す。
     */
    @Override
    public void sendMessage(String message) {
        if (isOnline()) {
            server.print("[" + name + "] " + message);
        }
    }

    /**
     * オペレーターは全権限を持つ。ほかは plugin.yml で default: true の権限だけ。
     */
    @Override
    public boolean hasPermission(String permission) {
        return isOp() || server.getPluginManager().isDefaultPermission(permission);
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public PlayerInventory getInventory() { return inventory; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public boolean teleport(Location destination) {
        // Fires no teleport event and always succeeds, unlike Bukkit.
        this.location = destination;
        return true;
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    /**
     * 見ているブロックを変える (コンソールの look 行)。
     */
    public void lookAt(Block block) {
        this.targetBlock = block;
    }

    /**
     * 見ているブロック。何も見ていなければ足元のブロック。
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Both arguments are ignored, whereas Bukkit traces the line of sight up to maxDistance
        // through the transparent materials.
        return targetBlock != null ? targetBlock : location.getBlock();
    }
}
