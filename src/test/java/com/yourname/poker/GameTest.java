/*
 * Plays whole and cut-short games between alice and bob on the table that setUpTable builds.
 * Players act through stick slots and chat lines, and money is checked through bank balances,
 * which begin at 0 in each test. startGame sends the start command and reads from its output which
 * player posted the 10 small blind and which the 20 big blind, keeping both in fields for later
 * use. turn on the latest output names the next player to act, so each action's output picks who
 * acts next.
 */
package com.yourname.poker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * alice と bob のゲーム: ブラインド、配札、アクションの棒とチャットの RAISE、公開札看板、スコアボード、支払い。
 * 棒は手札 2 枚 (枠 0, 1) の後ろの枠 2 (STAND)、3 (CALL)、4 (RAISE) に入る。
 */
class GameTest extends ConsoleServerTest {

    /**
     * Filled by startGame from the output, because the test does not fix which player gets which
     * blind.
     */
    private String smallBlind;
    private String bigBlind;

    @BeforeEach
    void startServer() throws IOException {
        start();
        setUpTable();
    }

    private String startGame() {
        String out = run("alice /poker start");
        // Matches the small-blind line, then the big-blind line after the next line break; the
        // lazy .*? lets a bracketed name tag come before the second player's name.
        Matcher blinds = Pattern.compile("(\\w+) がスモールブラインド \\(10\\).*\\n.*?(\\w+) がビッグブラインド \\(20\\)").matcher(out);
        assertTrue(blinds.find(), out);
        smallBlind = blinds.group(1);
        bigBlind = blinds.group(2);
        return out;
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a|b|"
        // split on "|" gives 3 pieces, a count of 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void wholeGameDealsBetsFillsTheBoardAndPaysTheWinner() {
        String out = startGame();
        // Blinds leave the bank as soon as the game starts: 10 from the small blind, 20 from the
        // big blind.
        assertEquals(-10, balance(smallBlind));
        assertEquals(-20, balance(bigBlind));
        assertTrue(out.contains("[alice] ゲームエリアに移動しました！"), out);
        assertEquals(2, count(run("alice inv"), "PAPER 手札: "));
        String inventory = run(smallBlind + " inv");
        assertEquals(2, count(inventory, "PAPER 手札: "));
        // The player to act has the CALL / CHECK stick in slot 3.
        assertTrue(inventory.contains("3 STICK 【 CALL / CHECK 】"), inventory);
        // The bet size is locked while a game runs.
        assertTrue(run("alice /poker bet 5").contains("ゲーム進行中はベット額を変更できません。"));

        // With two players the small blind acts first before the flop.
        assertEquals(smallBlind, turn(out));
        // The small blind, at 10, calls 10 more to match the big blind's 20.
        out = run(smallBlind + " use 3");
        assertTrue(out.contains(smallBlind + " は CALL (10) しました。"), out);
        assertEquals(bigBlind, turn(out));
        // Sticks are taken away once the player has acted.
        assertFalse(run(smallBlind + " inv").contains("STICK"));

        // Slot 4 starts a RAISE, after which the next chat line is read as the amount; a
        // non-number is refused and, as the next assertion checks, is not sent out as chat.
        out = run(bigBlind + " use 4", bigBlind + " chat many");
        assertTrue(out.contains("RAISE額は有効な数字でなければなりません。再入力してください。"), out);
        assertFalse(out.contains("<" + bigBlind + ">"), out);
        // 50 is the player's new total bet, not an increment.
        assertTrue(run(bigBlind + " chat 50").contains(bigBlind + " は RAISE し、ベット額を 50 エメラルド にしました。"));
        out = run(smallBlind + " use 3");
        // The small blind, at 20, pays 30 to reach 50; bets are now even, so the flop is dealt.
        assertTrue(out.contains(smallBlind + " は CALL (30) しました。"), out);
        assertTrue(out.contains("--- FLOP ---"), out);
        // 10 blind + 10 call + 30 call = 50 paid by the small blind.
        assertEquals(-50, balance(smallBlind));
        // After the flop, signs 1 to 3 show cards and sign 4 still waits.
        assertTrue(run("show 3 65 0").contains("カード #3|━━━━━━━━"));
        assertTrue(run("show 4 65 0").contains("==========|カード #4|待機中...|=========="));
        String board = run("bob board");
        // The pot is 50 from each player, 100 in all.
        assertTrue(board.startsWith("TEXAS HOLD'EM\n  フェーズ: FLOP\n  ポット額: 100\n"), board);
        assertTrue(run("alice /poker money").contains("現在のポット額: 100 エメラルド"));

        // On each later street both players check with slot 3, the next actor taken from the
        // previous output, and the street's name must then appear.
        for (String street : new String[] {"TURN", "RIVER", "ショーダウン"}) {
            out = run(turn(out) + " use 3");
            out = run(turn(out) + " use 3");
            assertTrue(out.contains(street), out);
        }
        assertTrue(run("show 5 65 0").contains("カード #5|━━━━━━━━"));
        Matcher winner = Pattern.compile("勝者: (\\w+)").matcher(out);
        // The test does not fix the cards, so it accepts either one winner, who nets +50 while the
        // loser nets -50, or a split that returns both to 0.
        if (winner.find()) {
            String loser = winner.group(1).equals("alice") ? "bob" : "alice";
            assertEquals(50, balance(winner.group(1)));
            assertEquals(-50, balance(loser));
        } else {
            assertTrue(out.contains("引き分け！ポットを分配します:"), out);
            assertEquals(0, balance("alice"));
            assertEquals(0, balance("bob"));
        }
        assertTrue(out.contains("[all] ゲームが終了しました。"), out);
        // The sidebars are removed when the game ends.
        assertTrue(run("alice board").contains("alice のサイドバーはありません。"));
        // Expects no item listed at slot 0 in either inventory, where a hand card was held.
        assertFalse(run("alice inv", "bob inv").contains("  0 "));
        // Both players go back to the waiting list after the game.
        assertTrue(run("alice /poker status").contains("待機中プレイヤー: 2人"));
    }

    @Test
    void raiseMustBeAboveTheCurrentBetAndWithinTheLimit() {
        // The raise limit is set to 100 before the game starts.
        run("alice /poker raisemoney 100");
        // The first player to act is the small blind.
        String player = turn(startGame());
        String out = run(player + " use 4", player + " chat 20");
        // A raise to 20 equals the current top bet of 20 (the big blind), so it is refused; the
        // amount must be strictly greater.
        assertTrue(out.contains("RAISE額 (20) は現在の最高ベット額 (20) よりも大きくなくてはなりません。"), out);
        assertTrue(out.contains("アクションが無効です。再度選択してください。"), out);
        // 150 is over the limit of 100.
        assertTrue(run(player + " use 4", player + " chat 150").contains("RAISE額 (150) は設定された上限額 (100) を超えています。"));
        assertTrue(run(player + " use 4", player + " chat 0").contains("RAISE額は正の整数でなければなりません。"));
        // While a raise amount is still awaited, other actions are refused.
        assertTrue(run(player + " use 3").contains("先にRAISE金額をチャットに入力してください。"));
        // Refused raises cost nothing; only the 10 blind has been paid.
        assertEquals(-10, balance(player));
        assertTrue(run(player + " chat 100").contains("RAISE し、ベット額を 100 エメラルド にしました。"));
        // A raise to 100 takes 90 more, for 100 in total.
        assertEquals(-100, balance(player));
        out = run(bigBlind + " use 3");
        // The big blind, at 20, calls 80 to reach 100, which ends the betting round.
        assertTrue(out.contains(bigBlind + " は CALL (80) しました。"), out);
        assertTrue(out.contains("--- FLOP ---"), out);
    }

    @Test
    void forcedStopRefundsEveryBetAndEndsAPendingRaise() {
        startGame();
        // The small blind calls, the big blind raises to 50, then the small blind opens a raise
        // and leaves its amount pending.
        run(smallBlind + " use 3", bigBlind + " use 4", bigBlind + " chat 50", smallBlind + " use 4");
        assertEquals(-50, balance(bigBlind));
        // Console stop during the open raise prompt.
        assertTrue(run("/poker stop").contains("[all] ゲームが終了しました。"));
        // Every bet, blinds included, is paid back.
        assertEquals(0, balance("alice"));
        assertEquals(0, balance("bob"));
        // After the stop, the pending raise no longer captures this player's chat, which goes out
        // as normal chat.
        assertTrue(run(smallBlind + " chat hello").contains("[all] <" + smallBlind + "> hello"));
    }

    @Test
    void playerWhoQuitsWhileARaiseIsAskedChatsFreelyAfterRejoining() {
        // With carol there are three players, so one quit leaves two.
        run("join carol", "carol /poker join");
        String player = turn(startGame());
        // The player quits while the raise prompt is open and then rejoins.
        run(player + " use 4", "quit " + player, "join " + player);
        assertTrue(run(player + " chat hello").contains("[all] <" + player + "> hello"));
    }

    @Test
    void foldLeavingOnePlayerPaysThemThePot() {
        // Slot 2 folds.
        String out = run(turn(startGame()) + " use 2");
        assertTrue(out.contains(smallBlind + " は FOLD しました。"), out);
        assertTrue(out.contains(bigBlind + " が勝利しました！（全員フォールド）"), out);
        assertEquals(-10, balance(smallBlind));
        // The big blind takes the 30 pot: -20 posted + 30 = +10; the small blind loses its 10.
        assertEquals(10, balance(bigBlind));
        // The table returns to the waiting state.
        assertTrue(run("alice /poker status").contains("ゲーム状態: 待機中"));
    }

    @Test
    void playerWhoQuitsMidGameIsFolded() {
        startGame();
        String out = run("quit bob");
        assertTrue(out.contains("bob が切断したため、自動的にフォールドしました。"), out);
        assertTrue(out.contains("alice が勝利しました！（全員フォールド）"), out);
        // alice takes the 30 pot: +10 net if she posted the big blind (-20 + 30), +20 if she
        // posted the small blind (-10 + 30).
        assertEquals(bigBlind.equals("alice") ? 10 : 20, balance("alice"));
        // bob is removed from the waiting list when he quits, leaving 1.
        assertTrue(run("alice /poker status").contains("待機中プレイヤー: 1人"));
    }

    @Test
    void playerWhoLeavesMidGameIsFoldedAndSentToSpawn() {
        startGame();
        // The console makes bob leave in the middle of the game.
        String out = run("/poker leave bob");
        assertTrue(out.contains("[bob] ゲームを途中離脱しました。"), out);
        assertTrue(out.contains("[bob] スポーン地点に移動しました。"), out);
        assertTrue(out.contains("alice が勝利しました！（全員離脱）"), out);
        // bob's hand cards are taken away when he leaves.
        assertFalse(run("bob inv").contains("PAPER"));
    }
}
