/*
 * Base class for the plugin tests. start builds a fresh Server that writes into an in-memory
 * buffer and loads plugins from a temporary folder. run feeds that server command lines and
 * returns only the output those lines added. balance, turn and setUpTable build on these two
 * methods. start must run before run, because run reads the buffer that start creates, and an
 * after-each hook sends stop and fails the test if any output since the last start holds an error
 * marker.
 */
package com.yourname.poker;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.yourname.emerald_bank.EmeraldBank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * コンソールサーバーのスタンドインにプラグインを読み込ませ、その行でプラグインを動かすテストの土台。
 */
abstract class ConsoleServerTest {

    /**
     * JUnit gives each test method a new empty directory, so files written here survive a second
     * start call within one test but do not carry into the next test.
     */
    @TempDir
    Path pluginFolder;

    Server server;
    private ByteArrayOutputStream output;

    /**
     * サーバーを (再) 起動する。名前を渡せばその plugin.yml だけを読み込む。
     */
    String start(String... plugins) throws IOException {
        // Stops the earlier server before building a new one on the same folder; restart tests use
        // this to check what was saved.
        if (server != null) {
            server.stop();
        }
        // Each start gets a new buffer, so the returned string is only this boot's log, and later
        // run offsets count from here.
        output = new ByteArrayOutputStream();
        server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8), pluginFolder.toFile());
        server.getPluginManager().loadPlugins(plugins);
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * 行を順に処理し、その間の出力を返す。
     */
    String run(String... lines) {
        // Records the buffer length first so the result covers only these lines; the offset counts
        // bytes, so the slice is decoded from the byte array rather than cut from a string.
        int from = output.size();
        for (String line : lines) {
            server.handle(line);
        }
        byte[] bytes = output.toByteArray();
        return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
    }

    long balance(String name) {
        EmeraldBank bank = (EmeraldBank) server.getPluginManager().getPlugin("EmeraldBank");
        // Accounts are keyed by UUID.nameUUIDFromBytes of the UTF-8 name, and an account never set
        // reads as 0; a result of -10 means the player is down 10.
        return bank.getAccountRepository().getBalance(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 出力の中で最後にターンが回ってきたプレイヤー。
     */
    static String turn(String out) {
        // Keeps the last match, so after several announcements the player now to act is returned;
        // with no announcement the result is null.
        Matcher m = Pattern.compile("\\[(\\w+)] あなたのターンです").matcher(out);
        String name = null;
        while (m.find()) {
            name = m.group(1);
        }
        return name;
    }

    /**
     * 管理者 alice と bob が接続し、エリア・ロビー・スポーンと 5 枚の公開札看板 (1〜5 65 0) を設定する。
     */
    void setUpTable() {
        // Order matters: each setup command records alice's position at that moment, so every tp
        // comes before its setup.
        run("join alice", "op alice", "join bob", "alice tp 10 64 10", "alice /poker setup area",
            "alice tp 0 64 0", "alice /poker setup lobby", "alice tp 20 64 20", "alice /poker setup spawn");
        for (int i = 1; i <= 5; i++) {
            // Places a sign, looks at it, then registers it as board slot i, since the sign
            // command needs a sign in view.
            run("alice sign " + i + " 65 0 |||", "alice look " + i + " 65 0", "alice /poker sign" + i);
        }
        // Both players join, which start needs, because it refuses fewer than two.
        run("alice /poker join", "bob /poker join");
    }

    @AfterEach
    void stopServer() {
        // Stop goes through the same input path, then the whole log since the last start is
        // checked for the error prefix and used as the failure message.
        run("stop");
        String all = output.toString(StandardCharsets.UTF_8);
        assertFalse(all.contains("エラー:"), all);
    }
}
