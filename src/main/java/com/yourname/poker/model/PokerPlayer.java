/*
 * Holds one participant's state for a game. It keeps the Bukkit player with its UUID and name, the
 * hole cards, a fold or all-in state, and two bet totals. addBet raises both totals together,
 * while resetRoundBet and resetTotalGameBet clear each one separately.
 */
package com.yourname.poker.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * ゲームに参加するプレイヤー。手札、状態、このラウンドとゲーム全体のベット額を持つ。
 */
public class PokerPlayer {

    public enum PlayerState {
        ACTIVE, FOLDED, ALL_IN
    }

    private final Player bukkitPlayer;
    private final UUID uuid;
    private final String name;
    /**
     * The 2 is only an initial capacity; addCard puts no cap on the count.
     */
    private final List<Card> holeCards = new ArrayList<>(2);
    private PlayerState state = PlayerState.ACTIVE;
    private long currentRoundBet = 0;
    private long totalGameBet = 0;

    public PokerPlayer(Player bukkitPlayer) {
        this.bukkitPlayer = bukkitPlayer;
        // UUID and name are read once here and kept, so they stay as they were when the object was
        // built.
        this.uuid = bukkitPlayer.getUniqueId();
        this.name = bukkitPlayer.getName();
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public Player getBukkitPlayer() { return bukkitPlayer; }
    public PlayerState getState() { return state; }
    public void setState(PlayerState state) { this.state = state; }
    /**
     * Returns the list itself, so a caller's changes alter this player's hand.
     */
    public List<Card> getHoleCards() { return holeCards; }
    public long getCurrentRoundBet() { return currentRoundBet; }
    public long getTotalGameBet() { return totalGameBet; }

    public void addCard(Card card) {
        holeCards.add(card);
    }

    /**
     * このラウンドのベット額とゲーム全体のベット額の両方に加える。
     */
    public void addBet(long amount) {
        // Example: bets of 10 and 20 in one street leave currentRoundBet 30; after resetRoundBet
        // and a bet of 40, currentRoundBet is 40 and totalGameBet is 70.
        currentRoundBet += amount;
        totalGameBet += amount;
    }

    public void resetRoundBet() {
        currentRoundBet = 0;
    }

    public void resetTotalGameBet() {
        totalGameBet = 0;
    }
}
