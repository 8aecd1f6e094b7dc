/*
 * Models one playing card as an immutable pair of suit and rank. Suit carries the symbol and chat
 * color used for display, Rank carries a strength from 2 to 14 and a short label, and
 * getDisplayString joins color, symbol and label.
 */
package com.yourname.poker.model;

import org.bukkit.ChatColor;

/**
 * トランプ1枚。スートとランクを持つ。
 */
public class Card {

    public enum Suit {
        HEARTS("♥", ChatColor.RED),
        DIAMONDS("♦", ChatColor.RED),
        SPADES("♠", ChatColor.DARK_GRAY),
        CLUBS("♣", ChatColor.DARK_GRAY);

        /**
         * Read directly by getDisplayString in the enclosing class, which Java allows because the
         * enum is nested.
         */
        private final String symbol;
        private final ChatColor color;

        Suit(String symbol, ChatColor color) {
            this.symbol = symbol;
            this.color = color;
        }
    }

    /**
     * 弱い順に並ぶ (ACE が最強)。値は 2〜14。
     */
    public enum Rank {
        TWO(2, "2"), THREE(3, "3"), FOUR(4, "4"), FIVE(5, "5"), SIX(6, "6"), SEVEN(7, "7"), EIGHT(8, "8"),
        /**
         * ACE has value 14, so comparing getValue puts it above KING (13).
         */
        NINE(9, "9"), TEN(10, "10"), JACK(11, "J"), QUEEN(12, "Q"), KING(13, "K"), ACE(14, "A");

        private final int value;
        private final String display;

        Rank(int value, String display) {
            this.value = value;
            this.display = display;
        }

        public int getValue() { return value; }
        public String getDisplay() { return display; }
    }

    private final Suit suit;
    private final Rank rank;

    public Card(Suit suit, Rank rank) {
        this.suit = suit;
        this.rank = rank;
    }

    public Suit getSuit() { return suit; }
    public Rank getRank() { return rank; }

    /**
     * スートの色で「♥A」のように表示する文字列。
     */
    public String getDisplayString() {
        // The color code comes first so it colors the text after it; HEARTS with ACE gives RED's
        // code followed by "♥A".
        return suit.color + suit.symbol + rank.display;
    }
}
