/*
 * Lets the player whose turn it is choose an action by right-clicking an action item and, for a
 * raise, type the amount in chat. A click reads the item's action type through ItemUtil; stand and
 * call go straight to the game manager, while raise records the player's ID in a concurrent map.
 * The next chat message from that player is consumed as the amount. Once it is valid, the entry is
 * cleared and the raise is passed on. Game calls are scheduled with runTask because chat arrives
 * on an async thread, and quitting during a game schedules disconnection handling.
 */
package com.yourname.poker.manager;

import com.yourname.poker.util.ItemUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * マイクラアイテムクリックによるアクション選択と、チャットによるRAISE額の入力を処理します。
 */
public class ActionItemListener implements Listener {
    
    private final GameManager gameManager;
    private final ItemUtil itemUtil;
    
    // プレイヤーがRAISE額を入力待ちかどうかの状態を管理 (非同期のチャットスレッドからも読み書きする)
    private final Map<UUID, Boolean> waitingForRaiseAmount = new ConcurrentHashMap<>();
    
    public ActionItemListener(GameManager gameManager) {
        this.gameManager = gameManager;
        this.itemUtil = new ItemUtil(gameManager.getPlugin());
    }
    
    /**
     * RAISE額の入力待ちを解除します (ターンやゲームが入力なしで終わった時)。
     */
    public void cancelRaiseInput(UUID playerId) {
        // The map is written on the main thread and read from the chat thread. Without this call,
        // a player whose turn ended would keep the entry, and their next chat line would be
        // swallowed as a raise amount.
        waitingForRaiseAmount.remove(playerId);
    }

    /**
     * プレイヤーがアイテムを右クリックした時のイベントを処理します。
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        // ゲームがアクティブで、アイテムを所持しており、かつアクション待ちプレイヤーであるか確認
        if (!gameManager.isGameActive() || item == null || !gameManager.isCurrentPlayer(player)) {
            // Clicks by anyone other than the acting player, or with an empty hand, keep their
            // normal behaviour.
            return;
        }
        
        String actionType = itemUtil.getActionType(item);
        
        // A null type means the item is not an action item, so the event is left uncancelled.
        if (actionType == null) {
            return; 
        }
        
        // アイテムが対象であれば、デフォルト動作をキャンセル
        event.setCancelled(true);
        
        // RAISE入力待ち状態の場合は、アクション選択を中断
        if (waitingForRaiseAmount.containsKey(player.getUniqueId())) {
             player.sendMessage(ChatColor.RED + "先にRAISE金額をチャットに入力してください。");
             return;
        }

        // メインスレッドでアクションを実行
        new BukkitRunnable() {
            // Runs on a later server tick through runTask, using the player and actionType
            // captured from the event.
            @Override
            public void run() {
                if ("STAND".equals(actionType)) {
                    gameManager.handlePlayerAction(player, "STAND", 0); // レイズなしの場合は 0 を渡す
                } else if ("CALL".equals(actionType)) {
                    gameManager.handlePlayerAction(player, "CALL", 0); // レイズなしの場合は 0 を渡す
                } else if ("RAISE".equals(actionType)) {
                    // RAISEが選択された場合、チャットで次の入力を待機
                    waitingForRaiseAmount.put(player.getUniqueId(), true);
                    // The raise is not sent yet; only the chat handler completes it.
                    player.sendMessage(ChatColor.AQUA + "【RAISE】を選択しました。チャットに合計ベット額 (数字) を入力してください。");
                }
            }
        }.runTask(gameManager.getPlugin());
    }

    /**
     * プレイヤーがチャットでRAISE額を入力した時のイベントを処理します。
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // RAISE入力待ち状態でない場合は処理しない
        if (!waitingForRaiseAmount.containsKey(playerId)) {
            // Chat from players who are not waiting for a raise passes through untouched.
            return;
        }
        
        // チャットの内容をRAISE入力として処理
        event.setCancelled(true); // 入力内容をチャットに表示しない
        String message = event.getMessage().trim();
        
        // Assigned exactly once inside the try, and every failure path returns, so it is
        // effectively final and can be used inside the runnable.
        long raiseAmount;
        try {
            // 目標ベット（合計）金額を入力する
            raiseAmount = Long.parseLong(message); 
            
            // For example, "500" passes, while "0" and "-20" fail this check. Input such as "abc",
            // "1.5" or a value beyond the long range throws NumberFormatException instead. In
            // every failure case the player stays in the map, so their next message is tried
            // again.
            if (raiseAmount <= 0) {
                player.sendMessage(ChatColor.RED + "RAISE額は正の整数でなければなりません。再入力してください。");
                // 状態を維持して再入力を促す
                return;
            }

        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "RAISE額は有効な数字でなければなりません。再入力してください。");
            // 状態を維持して再入力を促す
            return;
        }
        
        // 入力完了、状態をクリア
        waitingForRaiseAmount.remove(playerId);
        
        // メインスレッドでアクションを実行（RAISE額を渡す）
        new BukkitRunnable() {
            @Override
            public void run() {
                // Scheduled because this handler runs on the async chat thread and game state is
                // changed on the main thread.
                gameManager.handlePlayerAction(player, "RAISE", raiseAmount);
            }
        }.runTask(gameManager.getPlugin());
    }
    
    /**
     * プレイヤーがゲーム参加中にサーバーから退出した場合の処理
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The game check happens at quit time; handleDisconnection then runs on a later tick with
        // the same Player object.
        Player player = event.getPlayer();
        
        // ゲームがアクティブで、かつゲームに参加しているプレイヤーの場合
        if (gameManager.isGameActive() && gameManager.isPlayerParticipating(player)) {
            // メインスレッドで切断処理を実行
            new BukkitRunnable() {
                @Override
                public void run() {
                    gameManager.handleDisconnection(player);
                }
            }.runTask(gameManager.getPlugin());
        }
    }
}
