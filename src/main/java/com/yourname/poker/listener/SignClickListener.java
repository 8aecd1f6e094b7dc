package com.yourname.poker.listener;

import com.yourname.poker.PokerPlugin;
import com.yourname.poker.manager.GameManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * 看板クリックとテキスト変更を処理するリスナー
 */
public class SignClickListener implements Listener {
    
    private final PokerPlugin plugin;
    private final GameManager gameManager;
    
    // 参加看板の識別用タグ
    private static final String POKER_TAG = "[Poker]"; 
    private static final String LEAVE_TAG = "[PokerLeave]"; 
    
    // 最大人数定義
    private static final int MAX_PLAYERS = 6; 

    public SignClickListener(PokerPlugin plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }
    
    /**
     * 看板テキスト変更時の処理
     * プレイヤーが参加看板や離脱看板を設置した際に呼ばれる
     */
    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        // 1行目のテキストから看板の種類を判定し、ラベルを自動設定する
        String firstLine = ChatColor.stripColor(event.getLine(0));
        
        // All three spellings are matched after colour codes are stripped and without regard to
        // case, so typing "[pokerjoin]" also produces a join sign.
        if (firstLine.equalsIgnoreCase(POKER_TAG) || firstLine.equalsIgnoreCase("[Poker参加]") || firstLine.equalsIgnoreCase("[PokerJoin]")) {
            event.setLine(0, ChatColor.DARK_GRAY + POKER_TAG);
            event.setLine(1, ChatColor.DARK_BLUE + "lobby"); 
            event.setLine(2, ChatColor.DARK_GREEN + "クリックで参加");
            // Starts at 0 whatever the waiting count is; the count on this line is rewritten only
            // when someone joins through this sign.
            event.setLine(3, ChatColor.GOLD + "0/" + MAX_PLAYERS + "人"); // 初期表示
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "ポーカー参加看板を設置しました！");
            return;
        }
        
        if (firstLine.equalsIgnoreCase(LEAVE_TAG) || firstLine.equalsIgnoreCase("[Poker離脱]")) {
            event.setLine(0, ChatColor.DARK_GRAY + POKER_TAG);
            event.setLine(1, ChatColor.DARK_RED + "leave"); 
            event.setLine(2, ChatColor.RED + "クリックで離脱");
            event.setLine(3, "");
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "ポーカー離脱看板を設置しました！");
            return;
        }
    }
    
    /**
     * 看板クリック時の処理
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // 右クリックのみを対象とする
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            // Only right clicks on a block are handled, and left clicks are never cancelled, so a
            // sign can still be broken normally.
            return;
        }
        
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        
        // 1. 看板ブロックであることを確認
        if (!(block.getState() instanceof Sign)) {
            return;
        }
        
        // getState returns a snapshot, and edits to it reach the world only when update() is
        // called, as updateSignPlayerCount does.
        Sign sign = (Sign) block.getState();
        // 2. 看板の1行目と2行目のテキストを装飾なしで取得
        String firstLine = ChatColor.stripColor(sign.getLine(0));
        String secondLine = ChatColor.stripColor(sign.getLine(1));
        Player player = event.getPlayer();

        // 看板の判定ロジック (テキストの識別)
        if (firstLine.equalsIgnoreCase(POKER_TAG)) {
            event.setCancelled(true);
            
            if (secondLine.equalsIgnoreCase("lobby")) {
                handleJoinSign(player, sign);
            } else if (secondLine.equalsIgnoreCase("leave")) {
                handleLeaveSign(player);
            }
            return;
        }
        
        // 看板の識別ロジック (別表記のタグもチェック)
        if (firstLine.equalsIgnoreCase("[PokerJoin]") || firstLine.equalsIgnoreCase("[Poker参加]")) {
            event.setCancelled(true);
            handleJoinSign(player, sign);
            return;
        }
        
        if (firstLine.equalsIgnoreCase(LEAVE_TAG) || firstLine.equalsIgnoreCase("[Poker離脱]")) {
            event.setCancelled(true);
            handleLeaveSign(player);
            return;
        }
    }
    
    /**
     * 参加看板クリック時の処理
     */
    private void handleJoinSign(Player player, Sign sign) {
        // ゲームがアクティブな場合は参加不可
        if (gameManager.isGameActive()) {
            player.sendMessage(ChatColor.RED + "現在ゲーム進行中です。次のゲームをお待ちください。");
            return;
        }
        
        // Checks run in a fixed order: an active game rejects first, then a full list (6 or more
        // waiting), then a duplicate. A player already waiting who clicks while the list is full
        // therefore gets the full-list message.
        int currentCount = gameManager.getWaitingPlayerCount();
        
        // 最大人数チェック
        if (currentCount >= MAX_PLAYERS) {
             player.sendMessage(ChatColor.RED + "参加人数が上限（" + MAX_PLAYERS + "人）に達しています。");
             return;
        }

        // 既に参加リストにいる場合はメッセージだけ送って処理終了
        if (gameManager.isPlayerWaiting(player)) {
            player.sendMessage(ChatColor.YELLOW + "あなたは既に参加登録済みです。");
            return;
        }
        
        // 参加処理
        gameManager.addPlayerToWaitingList(player);
        
        // ロビーへテレポート
        Location lobby = plugin.getLobbyLocation();
        // If no lobby location is set, the player is still added to the list but is not moved.
        if (lobby != null) {
            player.teleport(lobby);
            player.sendMessage(ChatColor.AQUA + "ポーカーロビーに移動しました！");
        }
        
        // 看板の人数表示を更新
        updateSignPlayerCount(sign);
    }
    
    /**
     * 離脱看板クリック時の処理
     */
    private void handleLeaveSign(Player player) {
        // ゲームがアクティブな場合、ゲームの途中離脱処理を実行
        if (gameManager.isGameActive() && gameManager.isPlayerInCurrentGame(player)) {
            // A player in the running game goes through the game manager's leave logic, and no
            // teleport happens here.
            gameManager.handlePlayerLeaveGame(player);
        } 
        // 待機リストにいる場合は待機リストから離脱
        else if (gameManager.isPlayerWaiting(player)) {
             // Also reached while a game is active, when the player is only on the waiting list
             // and not in the current game.
             gameManager.removePlayer(player);
             
             // スポーン地点へテレポート
             Location spawnLoc = plugin.getSpawnLocation();
             if (spawnLoc != null) {
                 player.teleport(spawnLoc);
                 player.sendMessage(ChatColor.AQUA + "スポーン地点に移動しました。");
             }
        } else {
            player.sendMessage(ChatColor.YELLOW + "あなたは参加登録していません。");
        }
    }

    /**
     * 参加看板のプレイヤー数表示を更新する
     */
    private void updateSignPlayerCount(Sign sign) {
        int count = gameManager.getWaitingPlayerCount();
        
        // 看板の4行目を更新
        sign.setLine(3, ChatColor.GOLD + "" + count + "/" + MAX_PLAYERS + "人");
        sign.update();
    }
}
