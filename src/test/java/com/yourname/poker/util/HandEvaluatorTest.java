/*
 * Checks hand evaluation on fixed seven-card inputs. best parses a hole string and a board string
 * with CardParser and hands both lists to HandEvaluator.evaluate. values lists the rank numbers of
 * the chosen five cards in their order. The tests cover each hand rank and compare hands with
 * compareTo, where a positive result means the first hand is stronger. They also check the card
 * order for the wheel and for full houses.
 */
package com.yourname.poker.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.poker.model.Card;
import com.yourname.poker.model.Hand;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 7 枚 (手札 2 枚 + ボード 5 枚) からの役判定と、役どうしの比較。
 */
class HandEvaluatorTest {

    private static Hand best(String hole, String board) {
        // Strings are split on single spaces; a token CardParser cannot read would silently leave
        // fewer than seven cards.
        List<Card> holeCards = CardParser.parseCards(hole.split(" "));
        List<Card> boardCards = CardParser.parseCards(board.split(" "));
        return HandEvaluator.evaluate(holeCards, boardCards);
    }

    private static String values(Hand hand) {
        // Rank values run from 2 to 14 and are joined with commas.
        return hand.getFiveCards().stream().map(c -> String.valueOf(c.getRank().getValue())).collect(Collectors.joining(","));
    }

    @Test
    void ranksEachKindOfHand() {
        assertEquals(HandRank.ROYAL_FLUSH, best("HA HK", "HQ HJ HT C2 D3").getRank());
        assertEquals(HandRank.STRAIGHT_FLUSH, best("H9 HK", "HQ HJ HT C2 D3").getRank());
        assertEquals(HandRank.FOUR_OF_A_KIND, best("SA HA", "DA CA S2 H3 D5").getRank());
        assertEquals(HandRank.FULL_HOUSE, best("D5 S5", "HK DK H5 H9 S2").getRank());
        // Five hearts make a flush, which ranks above the pair of kings in the same cards.
        assertEquals(HandRank.FLUSH, best("H2 H3", "HK DK H5 H9 S2").getRank());
        assertEquals(HandRank.STRAIGHT, best("C6 D7", "H8 S9 HT C2 D2").getRank());
        assertEquals(HandRank.THREE_OF_A_KIND, best("C6 D6", "H6 S9 HT C2 DK").getRank());
        assertEquals(HandRank.TWO_PAIR, best("C6 D6", "H9 S9 HT C2 DK").getRank());
        assertEquals(HandRank.ONE_PAIR, best("C6 D6", "H3 S9 HT C2 DK").getRank());
        assertEquals(HandRank.HIGH_CARD, best("C6 D4", "H3 S9 HT C2 DK").getRank());
    }

    @Test
    void fullHouseBeatsFlush() {
        // Fives full of kings beats an ace-high heart flush on the same board.
        assertTrue(best("D5 S5", "HK DK H5 H9 S2").compareTo(best("HA HQ", "HK DK H5 H9 S2")) > 0);
    }

    @Test
    void wheelIsFiveHighAndLosesToASixHighStraight() {
        Hand wheel = best("SA D2", "H3 C4 S5 H9 DK");
        assertEquals(HandRank.STRAIGHT, wheel.getRank());
        // The ace counts low here and is listed last after 5, 4, 3, 2.
        assertEquals("5,4,3,2,14", values(wheel));
        // A six-high straight beats the wheel.
        assertTrue(wheel.compareTo(best("S6 D2", "H3 C4 S5 H9 DK")) < 0);
        // A to 5 in one suit is a straight flush.
        assertEquals(HandRank.STRAIGHT_FLUSH, best("SA S2", "S3 S4 S5 H9 DK").getRank());
    }

    @Test
    void fullHouseListsTheTripsBeforeThePair() {
        Hand tripsOfTwos = best("H2 D2", "S2 HA DA C9 S7");
        // The three 2s come before the pair of aces even though aces are higher.
        assertEquals("2,2,2,14,14", values(tripsOfTwos));
        // The trips are compared first, so threes full of fours beats twos full of aces.
        assertTrue(best("H3 D3", "S3 H4 D4 C9 S7").compareTo(tripsOfTwos) > 0);
    }

    @Test
    void kickersBreakTiesAndEqualHandsSplit() {
        String board = "SA D7 C4 H2 S9";
        assertTrue(best("HA DK", board).compareTo(best("CA DQ", board)) > 0);
        // Board A 7 4 2 9 with A K gives A A K 9 7, which beats A A Q 9 7 on the king kicker.
        assertEquals("14,14,13,9,7", values(best("HA DK", board)));
        // Both players play the board's royal flush, so the result is 0.
        assertEquals(0, best("H2 D3", "SA SK SQ SJ ST").compareTo(best("C4 D5", "SA SK SQ SJ ST")));
    }
}
