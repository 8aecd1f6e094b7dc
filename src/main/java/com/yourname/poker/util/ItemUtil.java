/*
 * Builds and reads the in-game items for a poker table: paper items that show a player's hole
 * card, and stick items that stand for a betting action. Action sticks carry their action name in
 * the item's persistent data, under a key namespaced to the plugin. getActionType reads that name
 * back, so both methods must use the same plugin instance. renameItem changes a given item's
 * display name in place.
 */
package com.yourname.poker.util;

import com.yourname.poker.model.Card;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemUtil {

    private static final String ACTION_KEY = "poker_action";
    /**
     * Supplies the namespace for the action key; a different plugin instance would produce a
     * different key.
     */
    private final JavaPlugin plugin;

    public ItemUtil(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public ItemStack createCardItem(Card card) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        // If the item has no metadata, the plain paper item is returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName("" + ChatColor.YELLOW + ChatColor.BOLD + "手札: " + card.getDisplayString());
            String suitName;
            ChatColor suitColor;
            // Hearts and diamonds are shown in light purple and spades and clubs in dark aqua; any
            // other suit falls back to gray.
            switch (card.getSuit()) {
                case HEARTS: suitName = "ハート"; suitColor = ChatColor.LIGHT_PURPLE; break;
                case DIAMONDS: suitName = "ダイヤ"; suitColor = ChatColor.LIGHT_PURPLE; break;
                case SPADES: suitName = "スペード"; suitColor = ChatColor.DARK_AQUA; break;
                case CLUBS: suitName = "クラブ"; suitColor = ChatColor.DARK_AQUA; break;
                default: suitName = "不明"; suitColor = ChatColor.GRAY; break;
            }
            String rankName;
            // The ace and the face cards get spelled-out names; other ranks use the rank's own
            // display text.
            switch (card.getRank()) {
                case ACE: rankName = "エース"; break;
                case KING: rankName = "キング"; break;
                case QUEEN: rankName = "クイーン"; break;
                case JACK: rankName = "ジャック"; break;
                default: rankName = card.getRank().getDisplay(); break;
            }
            List<String> lore = Arrays.asList(
                    ChatColor.GOLD + "━━━━━━━━━━━━━━━━",
                    suitColor + "" + ChatColor.BOLD + "🎴 " + suitName + " の " + rankName,
                    ChatColor.GOLD + "━━━━━━━━━━━━━━━━",
                    ChatColor.GRAY + "あなたの秘密の手札",
                    ChatColor.GRAY + "他のプレイヤーには見えません"
            );
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    public ItemStack createActionItem(String actionType) {
        ItemStack item = new ItemStack(Material.STICK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            ChatColor color;
            String displayName;
            List<String> lore;
            // Matching ignores case, and the tag is stored in uppercase, so "call" and "CALL"
            // produce identical items.
            switch (actionType.toUpperCase()) {
                case "STAND":
                    color = ChatColor.RED;
                    displayName = ChatColor.BOLD + "【 FOLD / STAND 】";
                    lore = Arrays.asList(ChatColor.GRAY + "ゲームから離脱します。", ChatColor.GRAY + "賭け金はポットに残ります。");
                    break;
                case "CALL":
                    color = ChatColor.GREEN;
                    displayName = ChatColor.BOLD + "【 CALL / CHECK 】";
                    lore = Arrays.asList(ChatColor.GRAY + "現在の最高ベット額に合わせるか、", ChatColor.GRAY + "追加ベットせずにターンを回します。");
                    break;
                case "RAISE":
                    color = ChatColor.BLUE;
                    displayName = ChatColor.BOLD + "【 RAISE 】";
                    lore = Arrays.asList(ChatColor.GRAY + "賭け金を増額します。", ChatColor.GRAY + "使用後、コメント欄に増額したい", ChatColor.GRAY + "合計ベット額を記入してください。");
                    break;
                // An unknown action returns null only when metadata exists; without metadata, any
                // action returns an untagged stick.
                default: return null;
            }
            // The color comes before the bold code already inside displayName, so the text is both
            // colored and bold.
            meta.setDisplayName(color + displayName);
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, ACTION_KEY), PersistentDataType.STRING, actionType.toUpperCase());
            item.setItemMeta(meta);
        }
        return item;
    }

    public String getActionType(ItemStack item) {
        // Only a stick with metadata can carry the tag; anything else, including null, yields
        // null.
        if (item == null || item.getType() != Material.STICK || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(plugin, ACTION_KEY);
        if (meta != null && meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
            // Returns the stored value as written, which is uppercase for sticks made by
            // createActionItem.
            return meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        }
        return null;
    }
    
    public ItemStack renameItem(ItemStack item, String newName) {
        // Changes and returns the same item. Null passes through as null, and an item without
        // metadata comes back unchanged.
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(newName);
            item.setItemMeta(meta);
        }
        return item;
    }
}
