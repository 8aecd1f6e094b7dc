/*
 * Checks the /poker subcommands and plugin enabling through console lines. alice is made op and
 * bob is not, so bob's calls show the permission refusals. Other tests cover the checks on
 * arguments, tab completion, the debug hand evaluator and the bank test command. Settings are
 * checked by calling start again and reading the boot log it returns, since the temporary plugin
 * folder is kept within one test. Each output line starts with the receiver in brackets, such as
 * [alice], [console] or [all], and the assertions rely on that prefix.
 */
package com.yourname.poker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.emerald_bank.EmeraldBank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /poker の各サブコマンドと、プラグインの有効化。
 */
class PokerPluginTest extends ConsoleServerTest {

    @BeforeEach
    void startServer() throws IOException {
        start();
        run("join alice", "op alice", "join bob");
    }

    @Test
    void enableLinksEmeraldBankAndRegistersListenersAndTabCompleter() throws IOException {
        // Restarts so this test gets a boot log; the log from the @BeforeEach start is not
        // returned to it.
        String log = start();
        assertTrue(log.contains("[Poker] INFO: Successfully linked with EmeraldBank's AccountRepository."), log);
        assertTrue(log.contains("[Poker] INFO: Poker Plugin v1.4.2 enabled successfully."), log);
        // The restart leaves no players connected, so alice joins again.
        run("join alice");
        // A sign whose first line is [Poker] turns into a join sign, which shows the sign listener
        // is active.
        assertTrue(run("alice sign 1 64 1 [Poker]|||").contains("ポーカー参加看板を設置しました！"));
        assertTrue(run("alice tab poker st").contains("補完: status start stop"));
    }

    @Test
    void withoutEmeraldBankThePluginDisablesItself() throws IOException {
        // Only Poker is loaded, so EmeraldBank is missing, Poker turns itself off and its command
        // becomes unknown.
        String log = start("Poker");
        assertTrue(log.contains("[Poker] SEVERE: EmeraldBank plugin not found"), log);
        run("join alice");
        assertTrue(run("alice /poker").contains("[alice] 不明なコマンドです: /poker"));
    }

    @Test
    void helpAndUnknownSubcommand() {
        assertTrue(run("bob /poker").contains("[bob] ━━━━━ Poker Commands ━━━━━"));
        assertTrue(run("bob /poker dance").contains("[bob] 不明なコマンドです。/poker でヘルプを確認してください。"));
        // The console may not run status.
        assertTrue(run("/poker status").contains("[console] このコマンドはプレイヤーから実行する必要があります。"));
    }

    @Test
    void setupSavesLocationsThatARestartLoads() throws IOException {
        // The lobby at x 3.5 is stored as block 3 because the position is floored; -4 stays -4.
        run("alice tp 3.5 64 -4", "alice /poker setup lobby", "alice tp 7 70 7", "alice /poker setup area");
        // Spawn takes alice's current position, the same one the area was set at.
        assertTrue(run("alice /poker setup spawn").contains("✅ 離脱時スポーン位置を設定しました: (7, 70, 7)"));
        assertTrue(run("alice /poker setup").contains("/poker setup lobby - ロビー位置を設定"));
        assertTrue(run("alice /poker setup roof").contains("不明なセットアップタイプです: roof"));
        // bob lacks the setup permission.
        assertTrue(run("bob /poker setup lobby").contains("権限がありません。(poker.admin.setup)"));

        // The restart must load all three locations from the folder.
        String log = start();
        assertTrue(log.contains("Loaded lobby location: (3, 64, -4)"), log);
        run("join alice");
        String status = run("alice /poker status");
        assertTrue(status.contains("✅ ロビー: (3, 64, -4)"), status);
        assertTrue(status.contains("✅ ゲームエリア: (7, 70, 7)"), status);
        assertTrue(status.contains("✅ 離脱スポーン: (7, 70, 7)"), status);
    }

    @Test
    void boardSignIsStoredOnlyWhileLookingAtASign() throws IOException {
        // With no sign in view the command is refused.
        assertTrue(run("alice /poker sign1").contains("看板を見ながらこのコマンドを実行してください。"));
        run("alice sign 2 65 0 |||", "alice look 2 65 0");
        // The slot number comes from the command, so the sign at x 2 is stored as sign3.
        assertTrue(run("alice /poker sign3").contains("看板3を設定しました: (2, 65, 0)"));
        // The stored sign is loaded again on restart.
        assertTrue(start().contains("[Poker] INFO: Loaded sign3 at (2, 65, 0)"));
    }

    @Test
    void betAndRaiseLimitAreSetAndChecked() throws IOException {
        // The new bet size is broadcast to all.
        assertTrue(run("alice /poker bet 25").contains("[all] aliceがゲームのSBベット額を 25 エメラルド に設定しました。"));
        assertTrue(run("alice /poker bet ten").contains("ベット額は有効な数字でなければなりません。"));
        // 0 is refused: the bet must be a positive whole number.
        assertTrue(run("alice /poker bet 0").contains("ベット額は正の整数でなければなりません。"));
        assertTrue(run("alice /poker raisemoney 500").contains("レイズ上限を 500 エメラルド に設定しました。"));
        // A negative limit is refused just like a non-number below.
        assertTrue(run("alice /poker raisemoney -1").contains("上限額は正の整数でなければなりません。"));
        assertTrue(run("alice /poker raisemoney x").contains("上限額は有効な数字でなければなりません。"));
        assertTrue(run("alice /poker status").contains("💰 SBベット額: 25"));

        // The raise limit survives a restart and can then be read by bob, who is not op.
        assertTrue(start().contains("Loaded Max Raise Amount: 500"));
        run("join bob");
        assertTrue(run("bob /poker getraisemoney").contains("[bob] 現在のレイズ上限: 500 エメラルド"));
    }

    @Test
    void statusAndMoney() {
        run("bob /poker join");
        String status = run("bob /poker status");
        // The lobby is not set in this test, so it shows the ❌ mark with the setup hint.
        assertTrue(status.contains("❌ ロビー: 未設定 (/poker setup lobby)"), status);
        assertTrue(status.contains("👥 待機中プレイヤー: 1人"), status);
        assertTrue(status.contains("🎮 ゲーム状態: 待機中"), status);
        // With no game running the pot is 0.
        assertTrue(run("bob /poker money").contains("[bob] 現在のポット額: 0 エメラルド"));
    }

    @Test
    void joinAndLeaveForOneselfAndForANamedPlayer() {
        // Naming another player needs poker.admin.control.
        assertTrue(run("bob /poker join alice").contains("[bob] このコマンドを使用する権限がありません。 (poker.admin.control)"));
        assertTrue(run("bob /poker join").contains("[bob] ポーカーに参加登録しました！"));
        // The console can act for a named player; both the player and the console get a message.
        String out = run("/poker join alice");
        assertTrue(out.contains("[alice] ポーカーに参加登録しました！"), out);
        assertTrue(out.contains("[console] alice の参加状態を更新しました。"), out);
        assertTrue(run("bob /poker status").contains("待機中プレイヤー: 2人"));

        assertTrue(run("bob /poker leave").contains("[bob] ゲーム参加を解除しました。"));
        // bob has already left, so leaving him again reports that he is not registered.
        assertTrue(run("/poker leave bob").contains("[bob] あなたは参加登録していません。"));
        assertTrue(run("bob /poker status").contains("待機中プレイヤー: 1人"));
        // carol is not connected.
        assertTrue(run("/poker join carol").contains("[console] プレイヤー 'carol' が見つかりません。"));
        // The console must name a player.
        assertTrue(run("/poker join").contains("[console] /poker join <プレイヤー名> の形式で実行してください。"));
    }

    @Test
    void startAndStopNeedPermissionPlayersAndAllFiveSigns() {
        // bob cannot start a game.
        assertTrue(run("bob /poker start").contains("権限がありません。 (poker.admin.control)"));
        run("alice /poker join");
        // One registered player is too few.
        assertTrue(run("alice /poker start").contains("最低2名のプレイヤーが必要です。現在の登録人数: 1"));
        run("bob /poker join");
        // Only four of the five board signs are registered here.
        for (int i = 1; i <= 4; i++) {
            run("alice sign " + i + " 65 0 |||", "alice look " + i + " 65 0", "alice /poker sign" + i);
        }
        // Start is refused until all five board signs are set.
        assertTrue(run("block /poker start").contains("[block] 全ての公開札看板 (sign1〜sign5) が設定されていません。"));
        run("alice sign 5 65 0 |||", "alice look 5 65 0", "alice /poker sign5");

        assertTrue(run("block /poker start").contains("[block] ポーカーゲームを開始しました！"));
        // A second start is refused while a game runs.
        assertTrue(run("alice /poker start").contains("既にゲームが進行中です。"));
        assertTrue(run("bob /poker stop").contains("権限がありません。 (poker.admin.control)"));
        // The sender named block appears as "@" in the stop broadcast.
        assertTrue(run("block /poker stop").contains("[all] @ によりポーカーゲームが強制終了されました。"));
        assertTrue(run("alice /poker stop").contains("現在、進行中のゲームはありません。"));
        // A game can start again after a stop.
        assertTrue(run("alice /poker start").contains("[alice] ポーカーゲームを開始しました！"));
        assertTrue(run("alice /poker stop").contains("[all] alice によりポーカーゲームが強制終了されました。"));
    }

    @Test
    void debugHandEvaluatesSevenCards() {
        // ST is read as ♠10 through the T alias; with ♠A ♠K ♠Q ♠J it makes a royal flush.
        String out = run("alice /poker debug hand SA SK SQ SJ ST H2 D3");
        assertTrue(out.contains("結果: ロイヤルストレートフラッシュ (♠A ♠K ♠Q ♠J ♠10)"), out);
        // Card values are listed strongest first.
        assertTrue(out.contains("カード値 (強さ順): 14, 13, 12, 11, 10"), out);
        // SX has no readable rank, so only six cards are parsed and the command reports failure.
        assertTrue(run("alice /poker debug hand SA SK SQ SJ SX H2 D3").contains("カードの解析に失敗しました。"));
        // Two cards give the usage line instead.
        assertTrue(run("alice /poker debug hand SA SK").contains("使用法: /poker debug hand <カード7枚>"));
        // The debug command needs poker.admin.debug.
        assertTrue(run("bob /poker debug hand SA SK SQ SJ ST H2 D3").contains("権限がありません。(poker.admin.debug)"));
    }

    @Test
    void tabCompletesSubcommandsAndAmounts() {
        // The line break after setup checks that no other completion follows.
        assertTrue(run("alice tab poker se").contains("補完: setup\n"));
        assertTrue(run("alice tab poker setup ").contains("補完: lobby area spawn"));
        // Fixed amount suggestions are offered for bet.
        assertTrue(run("alice tab poker bet ").contains("補完: 10 20 50 100 1000"));
        assertTrue(run("alice tab poker raisemoney 5").contains("補完: 500 500"));
        // Player names are completed from online players by prefix.
        assertTrue(run("alice tab poker join b").contains("補完: bob"));
    }

    @Test
    void testBankAccessTakes100FromTheEmeraldBankBalance() throws IOException {
        // Same UUID scheme that balance uses.
        UUID bob = UUID.nameUUIDFromBytes("bob".getBytes(StandardCharsets.UTF_8));
        EmeraldBank bank = (EmeraldBank) server.getPluginManager().getPlugin("EmeraldBank");
        // bob starts with 250.
        bank.getAccountRepository().setBalance(bob, 250);
        PokerPlugin poker = (PokerPlugin) server.getPluginManager().getPlugin("Poker");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // StreamHandler buffers, so it is flushed before the log is read.
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        poker.getLogger().addHandler(handler);

        poker.testBankAccess(bob);
        handler.flush();
        // 250 - 100 = 150.
        assertEquals(150, balance("bob"));
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("Player " + bob + " new balance: 150"), log.toString());
    }
}
