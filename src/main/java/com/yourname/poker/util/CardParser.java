/*
 * Turns text tokens such as "SA" or "H10" into Card objects. Each token is cleaned, its first
 * character picks the suit, and the rest must equal a rank's display label.
 */
package com.yourname.poker.util;

import com.yourname.poker.model.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 「SA」「H10」「DT」のような文字列 (スート S/H/D/C + ランク 2〜9, 10 または T, J, Q, K, A) をカードにする。
 */
public class CardParser {

    private static final Map<Character, Card.Suit> SUITS = Map.of(
        'S', Card.Suit.SPADES, 'H', Card.Suit.HEARTS, 'D', Card.Suit.DIAMONDS, 'C', Card.Suit.CLUBS);

    /**
     * カードとして読めない文字列は結果から外す (区切りのカンマは無視する)。
     */
    public static List<Card> parseCards(String[] texts) {
        List<Card> cards = new ArrayList<>();
        for (String text : texts) {
            // Locale.ROOT keeps upper-casing the same under any default locale; " sa," becomes
            // "SA".
            String card = text.trim().replace(",", "").toUpperCase(Locale.ROOT);
            // Tokens shorter than two characters or starting with an unknown suit letter are
            // dropped, so the result can be shorter than the input.
            if (card.length() < 2 || !SUITS.containsKey(card.charAt(0))) {
                continue;
            }
            // Example: "DT" gives rank text "10", which matches TEN; "D1" matches no label and
            // adds nothing.
            String rank = card.substring(1).equals("T") ? "10" : card.substring(1);
            // All display labels differ, so at most one rank matches each token.
            for (Card.Rank r : Card.Rank.values()) {
                if (r.getDisplay().equals(rank)) {
                    cards.add(new Card(SUITS.get(card.charAt(0)), r));
                }
            }
        }
        return cards;
    }
}
