/*
 * Draws a per-player sidebar showing the game phase, the pot, and every seat with its blind
 * markers, bet and status. updateScoreboards reuses a player's board if it already carries the
 * poker_hud objective, and otherwise gives the player a fresh one. It then clears and rebuilds
 * every line from the session and from the pot held by AccountManager. removeAllScoreboards
 * switches each online player back to the server's main scoreboard, which hides the sidebar.
 */
package com.yourname.poker.manager;

import com.yourname.poker.PokerPlugin;
import com.yourname.poker.model.GameSession;
import com.yourname.poker.model.PokerPlayer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * ポーカーゲームの進行状況を表示するスコアボードを管理します。
 */
public class ScoreboardManager {

    private final PokerPlugin plugin;
    private final AccountManager accountManager; // ポット額を取得するために使用

    public ScoreboardManager(PokerPlugin plugin, AccountManager accountManager) {
        this.plugin = plugin;
        this.accountManager = accountManager;
    }
    
    /**
     * 表示を更新します。
     * @param session 現在のゲームセッション
     */
    public void updateScoreboards(GameSession session) {
        if (session == null) return;
        
        List<PokerPlayer> allPlayers = session.getAllPlayers();
        long potAmount = accountManager.getPotAmount();
        // Computed once for all players; an enum constant such as A_B is shown as "A B".
        String phase = session.getState().name().replace("_", " ");
        
        for (PokerPlayer pPlayer : allPlayers) {
            Player player = pPlayer.getBukkitPlayer();
            // Missing or offline players are skipped and keep whatever board they had.
            if (player == null || !player.isOnline()) continue;
            
            // 1. スコアボードの取得/作成
            Scoreboard board = player.getScoreboard();
            Objective objective = board.getObjective("poker_hud");
            
            // A missing objective means the player is on some other board, such as the main one,
            // so a new board is made rather than adding lines to a shared board. Later calls find
            // the objective and reuse that board.
            if (objective == null) {
                // スコアボードが存在しない場合は新規作成
                board = Bukkit.getScoreboardManager().getNewScoreboard();
                objective = board.registerNewObjective("poker_hud", "dummy", ChatColor.GOLD.toString() + ChatColor.BOLD + "TEXAS HOLD'EM");
                objective.setDisplaySlot(DisplaySlot.SIDEBAR);
                player.setScoreboard(board); // プレイヤーにボードを設定
            }
            
            // 2. スコアボードのクリア (既存の行を全て削除)
            for (String entry : board.getEntries()) {
                // Every entry is removed so names and bets from the last update do not linger;
                // resetScores clears the entry on all objectives of the board, not just poker_hud.
                board.resetScores(entry);
            }

            // 3. 情報の構築とセット
            int line = 15; // スコアは上から降順に設定
            
            // フェーズ、ポット額
            objective.getScore(ChatColor.YELLOW + "フェーズ: " + ChatColor.WHITE + phase).setScore(line--);
            // Lines are ordered by descending score: phase 15, pot 14, blank 13, header 12, then
            // players from 11 down.
            objective.getScore(ChatColor.YELLOW + "ポット額: " + ChatColor.GREEN + potAmount).setScore(line--);
            // Sidebar entries are keyed by their text, so this blank and the DARK_GRAY blank below
            // must differ, or one would replace the other.
            objective.getScore("").setScore(line--); // 空行
            
            // プレイヤーリスト
            objective.getScore(ChatColor.AQUA + "" + ChatColor.BOLD + "プレイヤーリスト:").setScore(line--);
            
            // The markers come from the same session for every viewer, so all boards show the same
            // seats, and one player can carry more than one marker.
            PokerPlayer dealer = session.getPlayerAtOffset(0);
            PokerPlayer sb = session.getSmallBlind();
            PokerPlayer bb = session.getBigBlind();
            
            for (PokerPlayer p : allPlayers) {
                String name = p.getName();
                String prefix = "";
                
                // ボタン表示
                if (p.equals(dealer)) prefix += ChatColor.WHITE + " [D]";
                if (p.equals(sb)) prefix += ChatColor.YELLOW + " [SB]";
                if (p.equals(bb)) prefix += ChatColor.RED + " [BB]";
                
                ChatColor nameColor = ChatColor.GRAY;
                // By default the suffix shows the current-round bet; folded players get (Fold)
                // instead.
                String suffix = " (" + p.getCurrentRoundBet() + " Bet)";
                
                // ステータス表示
                if (p.getState() == PokerPlayer.PlayerState.ACTIVE) {
                    nameColor = ChatColor.WHITE;
                } else if (p.getState() == PokerPlayer.PlayerState.FOLDED) {
                    nameColor = ChatColor.DARK_GRAY;
                    suffix = " (Fold)";
                }
                
                // 現在のプレイヤーを強調
                if (p.equals(session.getCurrentPlayer())) {
                    // Later assignments win: the viewer's own name is green even on their turn,
                    // and otherwise the acting player shows light purple over any status colour.
                    nameColor = ChatColor.LIGHT_PURPLE; // アクション中
                }
                // 自分自身を強調
                 if (p.equals(pPlayer)) {
                    nameColor = ChatColor.GREEN;
                }
                
                // With six players, the names take scores 11 to 6 and the closing blank takes 5.
                objective.getScore(nameColor + name + prefix + suffix).setScore(line--);
            }
            objective.getScore(ChatColor.DARK_GRAY + "").setScore(line--); // 空行

        }
    }
    
    /**
     * 全プレイヤーのスコアボードをゲーム終了時(デフォルト)に戻します。
     */
    public void removeAllScoreboards(GameSession session) {
        if (session == null) return;

        for (PokerPlayer pPlayer : session.getAllPlayers()) {
            Player player = pPlayer.getBukkitPlayer();
            // Only online players are switched back; their per-player boards are simply no longer
            // shown.
            if (player != null && player.isOnline()) {
                // メインスコアボードに戻すことで、HUDを消す
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }
    }
}
