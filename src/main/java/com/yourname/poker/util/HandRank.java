/*
 * Lists the ten poker hand categories from weakest to strongest. Each has a strength from 0 to 9,
 * which Hand.compareTo subtracts to order hands, and a Japanese name shown in chat.
 */
package com.yourname.poker.util;

public enum HandRank {
    HIGH_CARD(0, "ハイカード"),
    ONE_PAIR(1, "ワンペア"),
    TWO_PAIR(2, "ツーペア"),
    THREE_OF_A_KIND(3, "スリーカード"),
    STRAIGHT(4, "ストレート"),
    FLUSH(5, "フラッシュ"),
    FULL_HOUSE(6, "フルハウス"),
    FOUR_OF_A_KIND(7, "フォーカード"),
    STRAIGHT_FLUSH(8, "ストレートフラッシュ"),
    ROYAL_FLUSH(9, "ロイヤルストレートフラッシュ");

    private final int rankValue;
    private final String displayName;
    HandRank(int rankValue, String displayName) { this.rankValue = rankValue; this.displayName = displayName; }
    public int getRankValue() { return rankValue; }
    public String getDisplayName() { return displayName; }
}
