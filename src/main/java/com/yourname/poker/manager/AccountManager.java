/*
 * Tracks a single in-memory pot and moves money between it and player balances kept in an external
 * account repository. Each balance change reads the balance, computes the new value with
 * overflow-checked arithmetic, then writes it back with setBalance. deductFromPlayer adds to the
 * pot, payoutPot empties it into one winner, and addToPlayer lowers it. Any exception is logged,
 * and the boolean methods report it as false.
 */
package com.yourname.poker.manager;

import com.yourname.emerald_bank.AccountRepository;
import com.yourname.poker.PokerPlugin;
import com.yourname.poker.model.PokerPlayer;

import java.util.UUID;

import org.bukkit.ChatColor;

/**
 * emerald_bank.jarのAccountRepositoryをラップして、ポーカー固有のロジックを処理します。
 */
public class AccountManager {

    private final AccountRepository repository;
    private final PokerPlugin plugin;
    /**
     * Held only in memory, not in the repository, and changed only through the methods of this
     * class.
     */
    private long potAmount = 0;

    public AccountManager(AccountRepository repository, PokerPlugin plugin) {
        this.repository = repository;
        this.plugin = plugin;
        this.potAmount = 0;
    }

    /**
     * プレイヤーから指定額を徴収し、ポットに追加します。
     * @param playerId プレイヤーのUUID
     * @param amount 徴収額 (0以下なら何もしない)
     * @return 徴収成功時に true
     */
    public boolean deductFromPlayer(UUID playerId, long amount) {
        // Zero or negative amounts count as success and change nothing.
        if (amount <= 0) return true;
        try {
            // 現在の残高を取得
            long currentBalance = repository.getBalance(playerId);
            
            // 残高が不足していても強制的に徴収
            long newBalance = Math.subtractExact(currentBalance, amount);
            // Both results are computed before anything is written, so an overflow
            // (ArithmeticException) lands in the catch with the balance and pot untouched. The
            // balance may go below zero: a balance of 30 minus 50 is stored as -20, and the pot
            // grows by 50.
            long newPot = Math.addExact(potAmount, amount);

            // アカウントから差し引き
            repository.setBalance(playerId, newBalance); 
            
            // The pot grows only after setBalance has returned without throwing.
            potAmount = newPot;
            plugin.getLogger().info(playerId + "から" + amount + "を徴収し、残高が" + newBalance + "になりました。");
            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("残高徴収エラー for " + playerId + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * ポットの総額を勝者に支払います。
     * @param winner 勝者
     */
    public void payoutPot(PokerPlayer winner) {
        if (potAmount <= 0) {
            plugin.getLogger().warning("ポットが0以下のため払い戻しを行いませんでした。");
            return;
        }
        
        UUID winnerId = winner.getUuid();
        try {
            // 1. 現在の残高を取得
            long currentBalance = repository.getBalance(winnerId);
            
            // 2. 新しい残高を計算し、直接書き込む
            long newBalance = Math.addExact(currentBalance, potAmount);
            repository.setBalance(winnerId, newBalance); 
            
            // 3. 勝者にメッセージを送信
            winner.getBukkitPlayer().sendMessage(
                ChatColor.GOLD + "おめでとうございます！ポットの" + 
                ChatColor.GREEN + potAmount + " エメラルド" + ChatColor.GOLD + "を獲得しました！"
            );

            plugin.getLogger().info("Winner " + winner.getName() + " paid " + potAmount + ".");
            // The reset comes last, so if setBalance or the message throws, the pot keeps its
            // amount for a later attempt.
            potAmount = 0; // ポットをリセット
        } catch (Exception e) {
            plugin.getLogger().severe("ポット払い戻しエラー for " + winnerId + ": " + e.getMessage());
        }
    }
    
    /**
     * プレイヤーへの支払い/払い戻し。
     */
    public boolean addToPlayer(UUID playerId, long amount) {
        if (amount <= 0) return true;
        try {
            // 1. 現在の残高を取得
            long currentBalance = repository.getBalance(playerId);
            
            // 2. 新しい残高を計算し、直接書き込む
            long newBalance = Math.addExact(currentBalance, amount);
            repository.setBalance(playerId, newBalance);
            
            // 払い戻し/追加はポットから差し引く
            potAmount -= amount; 
            // Because of the clamp, paying more than the pot holds still succeeds: a pot of 100
            // and an amount of 150 leave the pot at 0, not -50.
            if (potAmount < 0) potAmount = 0; // ポットが負にならないようにする
            
            plugin.getLogger().info(playerId + "に" + amount + "を払い戻し、残高が" + newBalance + "になりました。");
            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("残高追加エラー for " + playerId + ": " + e.getMessage());
            return false;
        }
    }
    
    public long getPotAmount() { return potAmount; }
    public void resetPot() { 
        this.potAmount = 0; 
    }
    
    /**
     * Unlike the other methods, this one lets repository errors propagate to the caller.
     */
    public long getPlayerBalance(UUID playerId) throws Exception {
        return repository.getBalance(playerId);
    }
    
}
