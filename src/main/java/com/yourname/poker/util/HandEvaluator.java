/*
 * Finds a player's best poker hand by ranking every five-card subset of the hole and board cards
 * and keeping the highest. evaluate builds the subsets with generateCombinations, and findBestRank
 * classifies each one from the strongest category down. The helper methods reorder the cards so
 * that Hand.compareTo can break ties position by position. All methods are static and keep no
 * state.
 */
package com.yourname.poker.util;

import com.yourname.poker.model.Card;
import com.yourname.poker.model.Hand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class HandEvaluator {

    // --- Public Evaluation Method ---
    public static Hand evaluate(List<Card> holeCards, List<Card> boardCards) {
        List<Card> allCards = new ArrayList<>();
        allCards.addAll(holeCards);
        allCards.addAll(boardCards);

        // With fewer than five cards no hand can be formed, so a card-less HIGH_CARD hand is
        // returned.
        if (allCards.size() < 5) return new Hand(HandRank.HIGH_CARD, Collections.emptyList());

        // Two hole cards and five board cards give C(7,5) = 21 subsets.
        List<List<Card>> combinations = generateCombinations(allCards, 5);
        Hand bestHand = null;

        for (List<Card> hand5 : combinations) {
            Hand currentHand = findBestRank(hand5);
            // Only a strictly greater hand replaces the current best, so among equal hands the
            // first subset found is kept.
            if (bestHand == null || currentHand.compareTo(bestHand) > 0) {
                bestHand = currentHand;
            }
        }
        return bestHand;
    }

    /**
     * Each subset either skips the first card or includes it, appended at the end. k = 0 yields
     * one empty list, and an empty source with k > 0 yields none. Every returned subset is a fresh
     * ArrayList, which matters because findBestRank sorts it in place.
     */
    private static List<List<Card>> generateCombinations(List<Card> source, int k) {
        List<List<Card>> combinations = new ArrayList<>();
        if (k == 0) {
            combinations.add(new ArrayList<>());
            return combinations;
        }
        if (source.isEmpty()) {
            return combinations;
        }

        Card first = source.get(0);
        // A subList view avoids copying; it is only read here.
        List<Card> rest = source.subList(1, source.size());

        combinations.addAll(generateCombinations(rest, k));
        
        for (List<Card> combo : generateCombinations(rest, k - 1)) {
            List<Card> newCombo = new ArrayList<>(combo);
            newCombo.add(first);
            combinations.add(newCombo);
        }
        return combinations;
    }

    // --- Main Ranking Logic ---
    private static Hand findBestRank(List<Card> hand5) {
        // Sorts in place, highest first by Rank's natural order; the royal and ace-low checks
        // below read positions 0 and 1 of this order.
        hand5.sort(Comparator.comparing(Card::getRank).reversed());
        
        boolean isFlush = isFlush(hand5);
        boolean isStraight = isStraight(hand5);

        if (isStraight && isFlush) {
            // Ace followed by king can only be A K Q J 10 in a straight. Ace followed by five is
            // the ace-low straight, whose cards are reordered so the five leads.
            if (hand5.get(0).getRank() == Card.Rank.ACE && hand5.get(1).getRank() == Card.Rank.KING) {
                return new Hand(HandRank.ROYAL_FLUSH, hand5);
            } else if (hand5.get(0).getRank() == Card.Rank.ACE && hand5.get(1).getRank() == Card.Rank.FIVE) {
                return new Hand(HandRank.STRAIGHT_FLUSH, reorderAceLowStraight(hand5));
            } else {
                return new Hand(HandRank.STRAIGHT_FLUSH, hand5);
            }
        }

        // Counts the cards of each rank; for example, K K 5 5 9 gives {K=2, 5=2, 9=1}.
        Map<Card.Rank, Long> rankCounts = hand5.stream().collect(Collectors.groupingBy(Card::getRank, Collectors.counting()));
        Optional<Card.Rank> fourOfAKindRank = rankCounts.entrySet().stream().filter(e -> e.getValue() == 4).map(Map.Entry::getKey).findFirst();

        if (fourOfAKindRank.isPresent()) {
            return createNOfAKindHand(hand5, fourOfAKindRank.get(), 4, HandRank.FOUR_OF_A_KIND);
        }

        // フルハウスの判定はフラッシュやストレートより優先する
        Optional<Card.Rank> threeOfAKindRank = rankCounts.entrySet().stream().filter(e -> e.getValue() == 3).map(Map.Entry::getKey).findFirst();
        Optional<Card.Rank> pairRank = rankCounts.entrySet().stream().filter(e -> e.getValue() == 2).map(Map.Entry::getKey).findFirst();

        // The output lists the three matching cards and then the two paired ones, so ties compare
        // the three of a kind first.
        if (threeOfAKindRank.isPresent() && pairRank.isPresent()) {
            List<Card> result = new ArrayList<>();
            hand5.stream().filter(c -> c.getRank() == threeOfAKindRank.get()).forEach(result::add);
            hand5.stream().filter(c -> c.getRank() == pairRank.get()).forEach(result::add);
            return new Hand(HandRank.FULL_HOUSE, result);
        }
        
        if (isFlush) {
            return new Hand(HandRank.FLUSH, hand5);
        }

        if (isStraight) {
            if (hand5.get(0).getRank() == Card.Rank.ACE && hand5.get(1).getRank() == Card.Rank.FIVE) {
                return new Hand(HandRank.STRAIGHT, reorderAceLowStraight(hand5));
            } else {
                return new Hand(HandRank.STRAIGHT, hand5);
            }
        }
        
        if (threeOfAKindRank.isPresent()) {
            return createNOfAKindHand(hand5, threeOfAKindRank.get(), 3, HandRank.THREE_OF_A_KIND);
        }
        
        // Sorts the pair ranks highest first, so the bigger pair leads the result and the single
        // kicker comes last.
        List<Card.Rank> pairRanks = rankCounts.entrySet().stream().filter(e -> e.getValue() == 2).map(Map.Entry::getKey).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        if (pairRanks.size() >= 2) {
            Card.Rank highPair = pairRanks.get(0);
            Card.Rank lowPair = pairRanks.get(1);
            List<Card> result = new ArrayList<>();
            hand5.stream().filter(c -> c.getRank() == highPair).forEach(result::add);
            hand5.stream().filter(c -> c.getRank() == lowPair).forEach(result::add);
            hand5.stream().filter(c -> c.getRank() != highPair && c.getRank() != lowPair).max(Comparator.comparing(Card::getRank)).ifPresent(result::add);
            return new Hand(HandRank.TWO_PAIR, result);
        }
        
        if (!pairRanks.isEmpty()) {
            return createNOfAKindHand(hand5, pairRanks.get(0), 2, HandRank.ONE_PAIR);
        }

        return new Hand(HandRank.HIGH_CARD, hand5);
    }

    // --- Helper methods ---
    private static Hand createNOfAKindHand(List<Card> hand5, Card.Rank nOfAKindRank, int nCount, HandRank rank) {
        // Collects the matching cards first and then the rest, highest first. For example, K 7 4 4
        // 2 with rank 4 becomes 4 4 K 7 2.
        List<Card> result = new ArrayList<>();
        hand5.stream().filter(c -> c.getRank() == nOfAKindRank).forEach(result::add);
        hand5.stream().filter(c -> c.getRank() != nOfAKindRank).sorted(Comparator.comparing(Card::getRank).reversed()).forEach(result::add);
        while(result.size() > 5) result.remove(result.size() - 1);
        return new Hand(rank, result);
    }

    // A-5ストレートではエースを最下位として末尾に置く (5,4,3,2,A)
    private static List<Card> reorderAceLowStraight(List<Card> hand5) {
        // Keeps the cards valued two to five in their incoming order and appends the ace, turning
        // A 5 4 3 2 into 5 4 3 2 A so the hand compares as five-high.
        List<Card> aceLowStraight = new ArrayList<>();
        hand5.stream().filter(c -> c.getRank().getValue() >= 2 && c.getRank().getValue() <= 5).forEach(aceLowStraight::add);
        hand5.stream().filter(c -> c.getRank() == Card.Rank.ACE).forEach(aceLowStraight::add);
        return aceLowStraight;
    }

    private static boolean isFlush(List<Card> hand5) {
        if (hand5.isEmpty()) return false;
        final Card.Suit firstSuit = hand5.get(0).getSuit();
        // Every card's suit must equal the first card's suit.
        return hand5.stream().allMatch(card -> card.getSuit() == firstSuit);
    }

    private static boolean isStraight(List<Card> hand5) {
        if (hand5.size() < 5) return false;
        
        // ペアがある場合、そのハンドはストレートではない
        Set<Card.Rank> uniqueRanks = hand5.stream().map(Card::getRank).collect(Collectors.toSet());
        // A straight needs five distinct ranks before the values are checked for a run.
        if (uniqueRanks.size() < 5) return false;

        List<Card> sorted = new ArrayList<>(hand5);
        // Sorts ascending by numeric value, so the ace-low straight shows up as 2 3 4 5 A only
        // when the ace's value is above five's.
        sorted.sort(Comparator.comparing(c -> c.getRank().getValue()));
        
        // A-5ストレートの特別チェック
        if (sorted.get(0).getRank() == Card.Rank.TWO && sorted.get(1).getRank() == Card.Rank.THREE &&
            sorted.get(2).getRank() == Card.Rank.FOUR && sorted.get(3).getRank() == Card.Rank.FIVE &&
            sorted.get(4).getRank() == Card.Rank.ACE) {
            return true;
        }

        for (int i = 0; i < 4; i++) {
            // Each value must be exactly one higher than the one before; for example, 9 10 J Q K
            // passes only if those ranks carry consecutive values.
            if (sorted.get(i + 1).getRank().getValue() != sorted.get(i).getRank().getValue() + 1) {
                return false;
            }
        }
        return true;
    }
}
