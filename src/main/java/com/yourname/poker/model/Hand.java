/*
 * Pairs a HandRank with the five cards that make it, ordered by significance, and orders hands
 * first by category and then card by card. The card order set by HandEvaluator is what makes the
 * positional tie-break correct: grouped cards come first, then kickers, and the ace goes last in
 * an ace-low straight.
 */
package com.yourname.poker.model;

import com.yourname.poker.util.HandRank;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class Hand implements Comparable<Hand> {
    private final HandRank rank;
    private final List<Card> fiveCards;

    public Hand(HandRank rank, List<Card> fiveCards) {
        this.rank = rank;
        // Wraps the given list in a read-only view rather than copying it.
        this.fiveCards = Collections.unmodifiableList(fiveCards);
    }

    public HandRank getRank() { return rank; }
    public List<Card> getFiveCards() { return fiveCards; }

    @Override
    public int compareTo(Hand other) {
        if (this.rank.getRankValue() != other.rank.getRankValue()) {
            return this.rank.getRankValue() - other.rank.getRankValue();
        }
        // Equal categories are decided at the first position whose rank values differ. For
        // example, K K 5 5 9 beats K K 5 5 7 by 9 - 7 at index 4. Both hands need five cards here,
        // so a card-less HIGH_CARD hand can only be compared with a hand of a different category.
        for (int i = 0; i < 5; i++) {
            Card thisCard = this.fiveCards.get(i);
            Card otherCard = other.fiveCards.get(i);
            if (thisCard.getRank().getValue() != otherCard.getRank().getValue()) {
                return thisCard.getRank().getValue() - otherCard.getRank().getValue();
            }
        }
        return 0;
    }
    
    public String getDisplayString() {
        String cardStrings = fiveCards.stream()
                .map(Card::getDisplayString)
                .collect(Collectors.joining(" "));
        return "" + ChatColor.LIGHT_PURPLE + rank.getDisplayName() + ChatColor.WHITE + " (" + cardStrings + ChatColor.WHITE + ")";
    }
}
