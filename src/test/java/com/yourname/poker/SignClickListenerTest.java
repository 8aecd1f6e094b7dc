/*
 * Tests the join and leave signs. A sign placed with a first line of [Poker参加], [PokerJoin] or
 * [PokerLeave] is rewritten into a clickable sign. Clicking a join sign registers the player and
 * sends them to the lobby, and clicking a leave sign removes them and sends them to spawn. The
 * join sign shows the registered count out of 6 and refuses a full table or a running game.
 */
package com.yourname.poker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 参加看板と離脱看板。
 */
class SignClickListenerTest extends ConsoleServerTest {

    @BeforeEach
    void startServer() throws IOException {
        start();
    }

    /**
     * Used to check where a teleport landed, by block x.
     */
    private int blockX(String name) {
        return server.getPlayer(name).getLocation().getBlockX();
    }

    @Test
    void joinSignJoinsAndTeleportsToLobbyAndLeaveSignLeavesToSpawn() {
        run("join alice", "op alice", "join bob", "alice tp 1 64 1", "alice /poker setup lobby",
            "alice tp 9 64 9", "alice /poker setup spawn");
        assertTrue(run("alice sign 5 64 5 [Poker参加]|||").contains("[alice] ポーカー参加看板を設置しました！"));
        // show prints the sign's lines joined by "|": the join sign reads lobby and counts
        // registered players out of 6.
        assertTrue(run("show 5 64 5").contains("[Poker]|lobby|クリックで参加|0/6人"));
        assertTrue(run("alice sign 6 64 5 [PokerLeave]|x|y|z").contains("[alice] ポーカー離脱看板を設置しました！"));
        // The leave sign's x, y and z lines are replaced, and its fourth line is empty.
        assertTrue(run("show 6 64 5").contains("[Poker]|leave|クリックで離脱|\n"));

        String out = run("bob click 5 64 5");
        assertTrue(out.contains("[bob] ポーカーに参加登録しました！"), out);
        assertTrue(out.contains("[bob] ポーカーロビーに移動しました！"), out);
        // bob lands at the lobby set at x 1.
        assertEquals(1, blockX("bob"));
        // The count on the sign rises to 1 after the join.
        assertTrue(run("show 5 64 5").contains("[Poker]|lobby|クリックで参加|1/6人"));
        // A second click does not register bob twice.
        assertTrue(run("bob click 5 64 5").contains("[bob] あなたは既に参加登録済みです。"));

        out = run("bob click 6 64 5");
        assertTrue(out.contains("[bob] ゲーム参加を解除しました。"), out);
        assertTrue(out.contains("[bob] スポーン地点に移動しました。"), out);
        // bob lands at the spawn set at x 9.
        assertEquals(9, blockX("bob"));
        assertTrue(run("bob click 6 64 5").contains("[bob] あなたは参加登録していません。"));
    }

    @Test
    void joinSignRefusesAFullTableAndARunningGame() {
        // [PokerJoin] is accepted as a join sign too.
        run("join alice", "alice sign 5 64 5 [PokerJoin]|||");
        for (int i = 1; i <= 6; i++) {
            // Six players fill the table.
            run("join p" + i, "p" + i + " click 5 64 5");
        }
        assertTrue(run("show 5 64 5").contains("6/6人"));
        assertTrue(run("alice click 5 64 5").contains("[alice] 参加人数が上限（6人）に達しています。"));

        // p1 is made op so it can register the board signs.
        run("op p1");
        for (int i = 1; i <= 5; i++) {
            run("p1 sign " + i + " 65 0 |||", "p1 look " + i + " 65 0", "p1 /poker sign" + i);
        }
        run("/poker start");
        // Join sign clicks are refused while the game runs.
        assertTrue(run("alice click 5 64 5").contains("[alice] 現在ゲーム進行中です。次のゲームをお待ちください。"));
    }
}
