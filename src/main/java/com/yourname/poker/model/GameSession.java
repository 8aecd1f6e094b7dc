/*
 * Holds the mutable state of one poker table: a shuffled 52-card deck, up to five board cards, the
 * seated players, the current street, and the dealer, turn and betting indices. Cards leave the
 * deck from the front through drawCard and reach the board through addBoardCard. Blind and
 * first-to-act seats are computed from dealerIndex by modular offset, while nextTurn walks
 * currentPlayerIndex forward to the next ACTIVE player. The betting fields are only stored here,
 * and callers set and read them to run each round.
 */
package com.yourname.poker.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

public class GameSession {

    public enum GameState {
        WAITING, PRE_FLOP, FLOP, TURN, RIVER, SHOWDOWN, FINISHED
    }

    private GameState state = GameState.WAITING;
    /**
     * Shuffled once at construction and never refilled; drawCard consumes it from index 0.
     */
    private final List<Card> deck;
    private final List<Card> boardCards;
    private final List<PokerPlayer> players;

    private int dealerIndex = 0;
    private int currentPlayerIndex = 0;

    private long currentMaxBet = 0;
    private int lastActionIndex = -1;
    private int bettingRoundStartPlayerIndex = -1;

    private final Location[] signLocations = new Location[5]; // インデックス0を1st, 4を5thとして管理
    
    public GameSession(List<PokerPlayer> initialPlayers) {
        // Keeps the caller's list itself rather than a copy, so seat changes made through it or
        // through getAllPlayers affect every index calculation here.
        this.players = initialPlayers;
        this.deck = createNewDeck();
        this.boardCards = new ArrayList<>(5);
    }

    private List<Card> createNewDeck() {
        // Adds one card per suit and rank pair, then shuffles with the default randomness of
        // Collections.shuffle.
        List<Card> newDeck = new ArrayList<>(52);
        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.Rank rank : Card.Rank.values()) {
                newDeck.add(new Card(suit, rank));
            }
        }
        Collections.shuffle(newDeck);
        return newDeck;
    }

    public Card drawCard() {
        if (deck.isEmpty()) {
            // An exhausted deck yields null instead of throwing, so callers must check the result
            // before dealing it.
            return null;
        }
        return deck.remove(0);
    }

    public void addBoardCard(Card card) {
        // A sixth or later card is silently dropped, which caps the board at five.
        if (boardCards.size() < 5) {
            boardCards.add(card);
        }
    }

    /**
     * Includes ALL_IN players as well as ACTIVE ones, whereas nextTurn stops only on ACTIVE; each
     * call builds a new list.
     */
    public List<PokerPlayer> getActivePlayers() {
        List<PokerPlayer> active = new ArrayList<>();
        for (PokerPlayer p : players) {
            if (p.getState() == PokerPlayer.PlayerState.ACTIVE || p.getState() == PokerPlayer.PlayerState.ALL_IN) {
                active.add(p);
            }
        }
        return active;
    }
    
    /**
     * Scans the seats in order and returns null when no seated player has the UUID.
     */
    public PokerPlayer getPlayerByUuid(UUID uuid) {
        return players.stream()
                .filter(p -> p.getUuid().equals(uuid))
                .findFirst()
                .orElse(null);
    }

    public List<PokerPlayer> getAllPlayers() {
        return players; 
    }

    public PokerPlayer getCurrentPlayer() {
        if (currentPlayerIndex < 0 || currentPlayerIndex >= players.size()) return null;
        return players.get(currentPlayerIndex);
    }

    /**
     * Checks the seats after the current one in order, wrapping around, and checks the current
     * seat last. With 3 seats and current 2 it tests 0, 1, then 2, so a lone ACTIVE current player
     * is returned again. If no player is ACTIVE it returns null with currentPlayerIndex back at
     * its start. An empty player list makes the modulo throw ArithmeticException.
     */
    public PokerPlayer nextTurn() {
        int startingIndex = currentPlayerIndex;
        do {
            currentPlayerIndex = (currentPlayerIndex + 1) % players.size();
            PokerPlayer nextPlayer = players.get(currentPlayerIndex);
            if (nextPlayer.getState() == PokerPlayer.PlayerState.ACTIVE) {
                return nextPlayer;
            }
        } while(currentPlayerIndex != startingIndex);
        return null; 
    }
    
    public PokerPlayer getPlayerAtOffset(int offset) {
        // Wraps around the table. With 3 players and dealer 2, offset 3 gives (2+3)%3 = 2, which
        // is the dealer; with 2 players the big blind at offset 2 is also the dealer.
        int index = (dealerIndex + offset) % players.size();
        return players.get(index);
    }
    
    public PokerPlayer getSmallBlind() { return getPlayerAtOffset(1); }
    public PokerPlayer getBigBlind() { return getPlayerAtOffset(2); }
    /**
     * Pre-flop, action starts at offset 3, the seat after the big blind; on later streets it
     * starts at the small-blind seat. Either seat is returned whether or not that player is still
     * ACTIVE.
     */
    public PokerPlayer getFirstToAct() { 
        if (state == GameState.PRE_FLOP) {
            return getPlayerAtOffset(3); 
        }
        return getSmallBlind(); 
    }

    // --- Getter / Setter ---
    public GameState getState() { return state; }
    public void setState(GameState state) { this.state = state; }
    public long getCurrentMaxBet() { return currentMaxBet; }
    public void setCurrentMaxBet(long currentMaxBet) { this.currentMaxBet = currentMaxBet; }
    public int getLastActionIndex() { return lastActionIndex; }
    public void setLastActionIndex(int lastActionIndex) { this.lastActionIndex = lastActionIndex; }
    public int getBettingRoundStartPlayerIndex() { return bettingRoundStartPlayerIndex; }
    public void setBettingRoundStartPlayerIndex(int bettingRoundStartPlayerIndex) { this.bettingRoundStartPlayerIndex = bettingRoundStartPlayerIndex; }
    public List<Card> getBoardCards() { return boardCards; }
    public Location getSignLocation(int index) { 
        // Positions are 1-based, from 1 to 5; any other index reads as null, and setSignLocation
        // ignores it.
        if (index >= 1 && index <= 5) return signLocations[index - 1]; 
        return null;
    }
    public void setSignLocation(int index, Location location) { 
        if (index >= 1 && index <= 5) signLocations[index - 1] = location;
    }
    public int getDealerIndex() {
        return dealerIndex;
    }

    public void setDealerIndex(int dealerIndex) {
        this.dealerIndex = dealerIndex;
    }

    public int advanceDealer() {
        // Moves the dealer one seat forward and wraps to 0 after the last seat.
        this.dealerIndex = (this.dealerIndex + 1) % players.size();
        return this.dealerIndex;
    }

    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    public void setCurrentPlayerIndex(int currentPlayerIndex) {
        this.currentPlayerIndex = currentPlayerIndex;
    }
}
