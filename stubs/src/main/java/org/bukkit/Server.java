// スタンドイン: 本物の Minecraft サーバーではなく、プラグインを読み込んで標準入力の行で遊べる小さなコンソールサーバー。
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * ワールド world (スポーン 0 64 0) を 1 つ持ち、1 行に 1 つの操作を行い、その後に予約されたタスクを
 * 実行する (1 tick)。出力は色コードを除いて書く: プレイヤー宛ては [名前]、コンソール宛ては [console]、
 * コマンドブロック宛ては [block]、全体放送は [all]、プラグインのログは [プラグイン] レベル: 本文。
 * 行の一覧は README にある。
 */
public class Server {
    private final PrintStream out;
    private final File pluginFolder;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Map.Entry<Plugin, Runnable>> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(PrintStream out, File pluginFolder) {
        this.out = out;
        this.pluginFolder = pluginFolder;
        Bukkit.setServer(this);
    }

    /**
     * 作業ディレクトリの plugins/ をデータに使い、クラスパス上のプラグインをすべて読み込んで、
     * 標準入力が尽きるか stop まで行を処理する。
     */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8), new File("plugins"));
        server.getPluginManager().loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // 1 行ずつ処理する
        }
        server.stop();
    }

    /**
     * 1 行を処理し、1 tick 進める。失敗は 1 行のエラーとして出し、サーバーは続く。
     *
     * @return stop の行なら false
     */
    public boolean handle(String line) {
        String[] word = line.split(" ", 2);
        String rest = word.length > 1 ? word[1] : "";
        try {
            switch (word[0]) {
                case "" -> { }
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> join(rest.trim());
                case "op" -> operators.add(rest.trim().toLowerCase(Locale.ROOT));
                case "quit" -> quit(player(rest.trim()));
                case "show" -> show(block(rest.trim().split(" +")));
                case "block" -> dispatch(new BlockCommandSender(this), rest);
                default -> {
                    if (line.startsWith("/")) {
                        dispatch(console, line);
                    } else {
                        act(player(word[0]), rest);
                    }
                }
            }
            tick();
        } catch (RuntimeException e) {
            print("エラー: " + e);
        }
        return true;
    }

    private void act(Player player, String line) {
        if (line.startsWith("/")) {
            dispatch(player, line);
            return;
        }
        String[] word = line.split(" ", 2);
        String rest = word.length > 1 ? word[1] : "";
        String[] numbers = rest.trim().split(" +", 4);
        switch (word[0]) {
            case "chat" -> chat(player, rest);
            case "tp" -> player.teleport(new Location(world, Double.parseDouble(numbers[0]),
                    Double.parseDouble(numbers[1]), Double.parseDouble(numbers[2])));
            case "look" -> player.lookAt(block(numbers));
            case "sign" -> placeSign(player, block(numbers), numbers.length > 3 ? numbers[3] : "");
            case "click" -> pluginManager.callEvent(
                    new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block(numbers)));
            case "use" -> pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                    player.getInventory().getItem(Integer.parseInt(rest.trim())), null));
            case "inv" -> printInventory(player);
            case "board" -> printSidebar(player);
            case "tab" -> printCompletions(player, rest);
            default -> throw new IllegalArgumentException("不明な行です: " + line);
        }
    }

    private void join(String name) {
        if (getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " は既に接続しています");
        }
        players.put(name.toLowerCase(Locale.ROOT), new Player(this, name, world.getSpawnLocation()));
        broadcastMessage(name + " がサーバーに参加しました。");
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        broadcastMessage(player.getName() + " がサーバーから退出しました。");
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            broadcastMessage("<" + player.getName() + "> " + message);
        }
    }

    /**
     * 看板を置き、書いた 4 行 (| 区切り) で SignChangeEvent を出し、イベント後の行を看板に残す。
     */
    private void placeSign(Player player, Block block, String text) {
        String[] lines = {"", "", "", ""};
        String[] written = text.split("\\|", -1);
        System.arraycopy(written, 0, lines, 0, Math.min(lines.length, written.length));
        block.setType(Material.OAK_SIGN);
        SignChangeEvent event = new SignChangeEvent(player, lines);
        pluginManager.callEvent(event);
        Sign sign = (Sign) block.getState();
        for (int i = 0; i < lines.length; i++) {
            sign.setLine(i, event.getLine(i));
        }
        sign.update();
    }

    private void dispatch(CommandSender sender, String text) {
        if (!text.startsWith("/")) {
            throw new IllegalArgumentException("コマンドは / で始めてください: " + text);
        }
        String[] word = text.substring(1).split(" ");
        PluginCommand command = pluginManager.getCommand(word[0]);
        if (command == null) {
            sender.sendMessage("不明なコマンドです: /" + word[0]);
            return;
        }
        command.execute(sender, word[0], Arrays.copyOfRange(word, 1, word.length));
    }

    private void printCompletions(Player player, String text) {
        String[] word = text.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(word[0]);
        if (command == null) {
            throw new IllegalArgumentException("不明なコマンドです: /" + word[0]);
        }
        String[] args = word.length > 1 ? Arrays.copyOfRange(word, 1, word.length) : new String[] {""};
        List<String> completions = command.tabComplete(player, word[0], args);
        if (completions == null) {
            String partial = args[args.length - 1].toLowerCase(Locale.ROOT);
            completions = getOnlinePlayers().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(partial)).toList();
        }
        print("補完: " + String.join(" ", completions));
    }

    private void show(Block block) {
        BlockState state = block.getState();
        if (!(state instanceof Sign sign)) {
            throw new IllegalArgumentException("そこに看板はありません");
        }
        print(sign.getLine(0) + "|" + sign.getLine(1) + "|" + sign.getLine(2) + "|" + sign.getLine(3));
    }

    private void printInventory(Player player) {
        print(player.getName() + " のインベントリ:");
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) {
                print("  " + slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName());
            }
        }
    }

    private void printSidebar(Player player) {
        Scoreboard board = player.getScoreboard();
        Objective objective = board.getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            print(player.getName() + " のサイドバーはありません。");
            return;
        }
        print(objective.getDisplayName());
        board.getEntries().stream()
                .sorted(Comparator.comparingInt((String entry) -> objective.getScore(entry).getScore()).reversed())
                .forEach(entry -> print("  " + entry));
    }

    private Block block(String[] xyz) {
        return world.getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " は接続していません");
        }
        return player;
    }

    /**
     * Runs once after each handled input line, not every 50 ms as on a real server, so a scheduled
     * task waits for the next line.
     */
    private void tick() {
        List<Map.Entry<Plugin, Runnable>> due = new ArrayList<>(tasks);
        tasks.clear();
        due.stream().filter(task -> task.getKey().isEnabled()).forEach(task -> task.getValue().run());
    }

    /**
     * プラグインをすべて無効にする。
     */
    public void stop() {
        pluginManager.disablePlugins();
    }

    /**
     * 次の tick に実行する。
     */
    public void schedule(Plugin plugin, Runnable task) {
        tasks.add(Map.entry(plugin, task));
    }

    /**
     * 色コードを除いて 1 行出す。
     */
    public void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    /**
     * Prints a single [all] line and returns nothing, whereas Bukkit sends to each player and
     * returns the number of recipients.
     */
    public void broadcastMessage(String message) {
        print("[all] " + message);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /**
     * Matches only the exact name, ignoring case, whereas CraftBukkit also accepts a unique name
     * prefix here.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public boolean isOp(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    public File getPluginFolder() { return pluginFolder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
}
