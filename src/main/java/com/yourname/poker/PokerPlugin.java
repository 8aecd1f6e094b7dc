/*
 * Runs the poker plugin's lifecycle and the /poker command. On enable it loads signs.yml and
 * caches the raise cap and three teleport locations from it. It then links to the EmeraldBank
 * plugin's AccountRepository, and only after that builds AccountManager and GameManager and
 * registers listeners and tab completion. signs.yml is one shared store: this class reads and
 * writes settings.maxRaiseAmount and locations.* through signConfig, and GameManager reads sign
 * positions from it. onCommand routes start, stop, join and leave before the player-only check,
 * then gates the remaining subcommands by permission and sends them to local handlers or to
 * GameManager.
 */
package com.yourname.poker;

import com.yourname.emerald_bank.AccountRepository;
import com.yourname.emerald_bank.EmeraldBank;
import com.yourname.poker.listener.SignClickListener;
import com.yourname.poker.manager.AccountManager;
import com.yourname.poker.manager.GameManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Pokerプラグインのメインクラス。プラグインの初期化、
 * EmeraldBank API連携、設定ファイルの管理、コマンド処理を担う。
 */
public class PokerPlugin extends JavaPlugin {

    // --- 定数 ---
    private static final long DEFAULT_MAX_RAISE = 1000;
    /**
     * Starting SB bet; currentBetAmount is never written to signs.yml, so every enable starts
     * again from this value.
     */
    private static final long DEFAULT_BET_AMOUNT = 10;

    // --- 主要マネージャー ---
    private AccountRepository accountRepository;
    /**
     * The managers are created only after the bank link succeeds; if it fails, the plugin disables
     * itself and these stay null.
     */
    private AccountManager accountManager;
    private GameManager gameManager;

    // --- ゲーム設定（キャッシュ） ---
    private long currentBetAmount = DEFAULT_BET_AMOUNT;
    /**
     * Seeded with DEFAULT_MAX_RAISE, and that seed is the fallback loadMaxRaiseAmount uses when
     * settings.maxRaiseAmount is missing from signs.yml.
     */
    private long maxRaiseAmount = DEFAULT_MAX_RAISE;

    // --- 設定ファイル ---
    private File signConfigFile;
    /**
     * The in-memory signs.yml; every setter below changes this object first and reaches disk only
     * through saveSignConfig.
     */
    private FileConfiguration signConfig;

    // --- 位置情報キャッシュ ---
    private Location lobbyLocation;
    private Location gameAreaLocation;
    /**
     * Each location is null until it is set, either from signs.yml at enable or by /poker setup,
     * so callers of the getters must handle null.
     */
    private Location spawnLocation;

    /**
     * プラグイン起動時に呼ばれる。各コンポーネントの初期化とAPI連携を行う。
     */
    @Override
    public void onEnable() {
        getLogger().info("Poker Plugin is enabling...");

        // 設定ロードと保存系の初期化
        setupSignConfig();
        // Must run after setupSignConfig, because both this and loadLocations read signConfig,
        // which is null before that call.
        loadMaxRaiseAmount();  // 起動時に上限額ロード
        loadLocations();

        // EmeraldBank API連携とマネージャー/コンポーネントの初期化
        if (!setupEmeraldBankApi()) {
            // Returning here leaves both managers null and skips sign loading, listener
            // registration and the tab completer.
            getLogger().severe("EmeraldBank plugin not found or API setup failed. Disabling Poker Plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // AccountManager wraps the bank repository, so it cannot be built before
        // setupEmeraldBankApi assigns accountRepository.
        accountManager = new AccountManager(accountRepository, this);
        // GameManager is given the AccountManager, so it is built second; sign positions are then
        // read from the same signConfig already loaded above.
        gameManager = new GameManager(this, accountManager);

        // 看板の位置を設定ファイルからロード
        gameManager.loadSignLocationsFromConfig(signConfig);

        // リスナー登録
        getServer().getPluginManager().registerEvents(gameManager.getActionListener(), this);
        // Both listeners depend on GameManager, one taken from it and one given it, so
        // registration has to follow its creation.
        getServer().getPluginManager().registerEvents(new SignClickListener(this, gameManager), this);

        // コマンドのTab補完機能を登録
        getCommand("poker").setTabCompleter(new PokerTabCompleter(this));

        getLogger().info("Poker Plugin v1.4.2 enabled successfully.");
    }

    // --- 初期化補助メソッド ---

    /**
     * EmeraldBank APIのセットアップを行う。
     *
     * @return API連携に成功した場合は true
     */
    private boolean setupEmeraldBankApi() {
        // Looks the dependency up by plugin name; if no such plugin is installed, the
        // PluginManager returns null, which is handled next.
        EmeraldBank emeraldBank = (EmeraldBank) getServer().getPluginManager().getPlugin("EmeraldBank");

        if (emeraldBank == null) {
            return false;
        }

        // NoClassDefFoundError is caught alongside Exception because an Error is not an Exception;
        // either one returns false, which makes onEnable disable the plugin.
        try {
            accountRepository = emeraldBank.getAccountRepository();
            getLogger().info("Successfully linked with EmeraldBank's AccountRepository.");
            return true;
        } catch (NoClassDefFoundError | Exception e) {
            getLogger().severe("Failed to retrieve AccountRepository from EmeraldBank: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * signs.ymlの初期化と読み込みを行う。
     */
    private void setupSignConfig() {
        // On first run, mkdirs creates the data folder before createNewFile, which would fail
        // while the parent directory is absent.
        signConfigFile = new File(getDataFolder(), "signs.yml");
        if (!signConfigFile.exists()) {
            try {
                getDataFolder().mkdirs();
                signConfigFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create signs.yml: " + e.getMessage());
            }
        }
        // Runs even if creation failed, so signConfig is always assigned; a missing or unreadable
        // file gives an empty configuration, and later reads fall back to their defaults.
        signConfig = YamlConfiguration.loadConfiguration(signConfigFile);
    }

    /**
     * signs.ymlのFileConfigurationを取得する。
     */
    public FileConfiguration getSignConfig() {
        // Returns the live object, so changes made through it reach disk only when saveSignConfig
        // is called.
        return signConfig;
    }

    /**
     * signs.ymlを保存する。
     */
    public void saveSignConfig() {
        try {
            // Writes the whole configuration, so any sign, location and settings changes since the
            // last save reach disk together; a failure is only logged, and the in-memory values
            // stay changed.
            signConfig.save(signConfigFile);
        } catch (IOException e) {
            getLogger().severe("Could not save signs.yml: " + e.getMessage());
        }
    }

    /**
     * 最大レイズ上限額を設定ファイルからロードする。
     */
    private void loadMaxRaiseAmount() {
        // Passing the current field as the default keeps 1000 when the key is missing; for
        // example, a freshly created empty signs.yml loads 1000.
        this.maxRaiseAmount = signConfig.getLong("settings.maxRaiseAmount", maxRaiseAmount);
        getLogger().info("Loaded Max Raise Amount: " + this.maxRaiseAmount);
    }

    /**
     * 現在の最大レイズ上限額を設定ファイルに保存する。
     */
    private void saveMaxRaiseAmount() {
        // Only called after handleMaxRaiseCommand has validated the value, so anything written
        // from here is positive.
        signConfig.set("settings.maxRaiseAmount", maxRaiseAmount);
        saveSignConfig();
        getLogger().info("Saved Max Raise Amount: " + maxRaiseAmount);
    }

    // --- 位置設定機能 ---

    /**
     * 位置情報を設定ファイルから読み込む。
     */
    private void loadLocations() {
        // The keys mirror those written by handleSetupCommand; the area location is stored under
        // "gamearea", not "area".
        this.lobbyLocation = loadLocation("locations.lobby");
        this.gameAreaLocation = loadLocation("locations.gamearea");
        this.spawnLocation = loadLocation("locations.spawn");

        if (lobbyLocation != null) {
            getLogger().info("Loaded lobby location: " + formatLocation(lobbyLocation));
        }
        if (gameAreaLocation != null) {
            getLogger().info("Loaded game area location: " + formatLocation(gameAreaLocation));
        }
        if (spawnLocation != null) {
            getLogger().info("Loaded spawn location: " + formatLocation(spawnLocation));
        }
    }

    /**
     * 指定パスから位置情報を読み込む。
     *
     * @param path 位置情報を保存したパス
     * @return 読み込まれたLocation、または読み込み失敗時はnull
     */
    private Location loadLocation(String path) {
        // The .world key marks a saved location; without it the location is treated as unset, even
        // if coordinates exist.
        if (!signConfig.contains(path + ".world")) {
            return null;
        }

        String worldName = signConfig.getString(path + ".world");
        // A world that is not loaded when this runs makes the whole location null, even though its
        // coordinates are in the file.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = signConfig.getDouble(path + ".x");
        double y = signConfig.getDouble(path + ".y");
        double z = signConfig.getDouble(path + ".z");
        // Yaw and pitch default to 0 when absent, while x, y and z fall back to 0.0 through
        // getDouble's own default.
        float yaw = (float) signConfig.getDouble(path + ".yaw", 0.0);
        float pitch = (float) signConfig.getDouble(path + ".pitch", 0.0);

        return new Location(world, x, y, z, yaw, pitch);
    }

    /**
     * 位置情報を設定ファイルに保存する。
     *
     * @param path 保存先パス
     * @param loc 保存するLocation
     */
    private void saveLocation(String path, Location loc) {
        // Stores the world by name so loadLocation can resolve it with Bukkit.getWorld; yaw and
        // pitch keep the facing direction, and each call saves the whole file.
        signConfig.set(path + ".world", loc.getWorld().getName());
        signConfig.set(path + ".x", loc.getX());
        signConfig.set(path + ".y", loc.getY());
        signConfig.set(path + ".z", loc.getZ());
        signConfig.set(path + ".yaw", loc.getYaw());
        signConfig.set(path + ".pitch", loc.getPitch());
        saveSignConfig();
    }

    /**
     * ロビー位置を取得する。未設定時はnullを返す。
     */
    public Location getLobbyLocation() {
        return lobbyLocation;
    }

    /**
     * ゲームエリア位置を取得する。未設定時はnullを返す。
     */
    public Location getGameAreaLocation() {
        return gameAreaLocation;
    }

    /**
     * 離脱時スポーン位置を取得する。未設定時はnullを返す。
     */
    public Location getSpawnLocation() {
        return spawnLocation;
    }

    /**
     * Locationをフォーマットして文字列にする。
     */
    private String formatLocation(Location loc) {
        // Block coordinates are floored, so a position at x = -0.5, y = 64.9, z = 12.3 prints as
        // (-1, 64, 12).
        return String.format("(%d, %d, %d)",
            loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    // --- コマンド処理 ---

    /**
     * コマンドを処理する。サブコマンド（setup, bet, start, stop など）をルーティングする。
     *
     * @param sender コマンド送信者
     * @param command コマンドオブジェクト
     * @param label コマンドエイリアス
     * @param args コマンド引数
     * @return 処理成功時 true
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // start and stop are handled before the player-only check, so the console and command
        // blocks can run them too.
        if (args.length > 0 && (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("stop"))) {
            String subCommand = args[0].toLowerCase();

            // Command blocks skip the poker.admin.control check entirely; every other sender, the
            // console included, is checked against it.
            boolean isCommandBlock = sender instanceof BlockCommandSender;

            if (!isCommandBlock) {
                if (subCommand.equals("start") && !sender.hasPermission("poker.admin.control")) {
                    sender.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。 (poker.admin.control)");
                    return true;
                }
                if (subCommand.equals("stop") && !sender.hasPermission("poker.admin.control")) {
                    sender.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。 (poker.admin.control)");
                    return true;
                }
            }

            // Exactly one branch runs, because the outer condition admits only start or stop, so
            // control never falls through to the join/leave block.
            if (subCommand.equals("start")) {
                return gameManager.handleStartCommand(sender);
            } else if (subCommand.equals("stop")) {
                return gameManager.handleStopCommand(sender);
            }
        }

        // "join" と "leave" を処理（<player> 引数は任意）
        if (args.length > 0 && (args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("leave"))) {
            String subCommand = args[0].toLowerCase();
            Player targetPlayer = null;

            // With a name argument the target is looked up among online players; an unknown name
            // stops here with an error.
            if (args.length >= 2) {
                targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null) {
                    sender.sendMessage(ChatColor.RED + "プレイヤー '" + args[1] + "' が見つかりません。");
                    return true;
                }
                // 他のプレイヤーの参加・離脱は poker.admin.control を持つ者とコマンドブロックだけが行える
                if (targetPlayer != sender && !(sender instanceof BlockCommandSender) && !sender.hasPermission("poker.admin.control")) {
                    sender.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。 (poker.admin.control)");
                    return true;
                }
            } else {
                // Without a name the sender must be a player itself, so the console and command
                // blocks always have to pass a name.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "/poker " + subCommand + " <プレイヤー名> の形式で実行してください。");
                    return true;
                }
                targetPlayer = (Player) sender;
            }

            // targetPlayer is non-null on every path that reaches here, since each null case
            // returned above.
            if (targetPlayer != null) {
                if (subCommand.equals("join")) {
                    gameManager.addPlayerToWaitingList(targetPlayer);
                } else {
                    // A player seated in a running game goes through handlePlayerLeaveGame; anyone
                    // else, such as a player only on the waiting list, goes through removePlayer.
                    if (gameManager.isGameActive() && gameManager.isPlayerInCurrentGame(targetPlayer)) {
                        gameManager.handlePlayerLeaveGame(targetPlayer);
                    } else {
                        gameManager.removePlayer(targetPlayer);
                    }
                }

                // A reference comparison, so the confirmation goes only to a different sender,
                // such as an admin or a command block acting on someone else.
                if (sender != targetPlayer) {
                    sender.sendMessage(ChatColor.AQUA + targetPlayer.getName() + " の参加状態を更新しました。");
                }
                return true;
            }
        }

        // The pattern binding supplies the player variable used by all later branches; every
        // remaining subcommand needs an in-game sender.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "このコマンドはプレイヤーから実行する必要があります。");
            return true;
        }

        // サブコマンドの権限チェック
        if (args.length > 0) {
            String cmd = args[0].toLowerCase();
            // startsWith("sign") gates sign1 to sign5, and also any other word starting with sign,
            // which for a permitted player ends at the unknown-command message; getraisemoney and
            // status have no check here.
            if (cmd.equals("bet") || cmd.equals("raisemoney") || cmd.startsWith("sign") || cmd.equals("setup")) {
                if (!player.hasPermission("poker.admin.setup")) {
                    player.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。(poker.admin.setup)");
                    return true;
                }
            } else if (cmd.equals("debug")) {
                if (!player.hasPermission("poker.admin.debug")) {
                    player.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。(poker.admin.debug)");
                    return true;
                }
            } else if (cmd.equals("money")) {
                if (!player.hasPermission("poker.player.info")) {
                    player.sendMessage(ChatColor.RED + "このコマンドを使用する権限がありません。(poker.player.info)");
                    return true;
                }
            }
        }

        // Checked after the permission block, which is skipped when there are no arguments, so
        // /poker alone always shows help.
        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        String subCommand = args[0].toLowerCase();

        // start, stop, join and leave never reach this switch, because their branches above always
        // return.
        switch (subCommand) {
            case "setup":
                return handleSetupCommand(player, args);
            case "bet":
                return handleBetCommand(player, args);
            case "raisemoney":
                return handleMaxRaiseCommand(player, args);
            case "getraisemoney":
                player.sendMessage(ChatColor.YELLOW + "現在のレイズ上限: " + ChatColor.GREEN + maxRaiseAmount + " エメラルド");
                return true;
            case "sign1", "sign2", "sign3", "sign4", "sign5":
                return gameManager.handleSignCommand(player, subCommand);
            case "money":
                player.sendMessage(ChatColor.YELLOW + "現在のポット額: " + ChatColor.GREEN + accountManager.getPotAmount() + " エメラルド");
                return true;
            case "status":
                return handleStatusCommand(player);
            case "debug":
                // Only "debug hand" is forwarded, with the full args array; any other debug
                // argument prints the usage line.
                if (args.length > 1 && args[1].equalsIgnoreCase("hand")) {
                    return gameManager.handleDebugHandCommand(player, args);
                }
                player.sendMessage(ChatColor.GOLD + "--- Poker Debug Commands ---");
                player.sendMessage("/poker debug hand <カード7枚> - 役判定をテスト");
                return true;
            default:
                player.sendMessage(ChatColor.RED + "不明なコマンドです。/poker でヘルプを確認してください。");
                return true;
        }
    }

    /**
     * メインヘルプを表示する。
     *
     * @param player ヘルプを表示するプレイヤー
     */
    private void showHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "━━━━━ Poker Commands ━━━━━");
        player.sendMessage(ChatColor.YELLOW + "【セットアップ】" + ChatColor.GRAY + "(管理者)");
        player.sendMessage("/poker setup lobby - ロビー位置を設定");
        player.sendMessage("/poker setup area - ゲームエリア位置を設定");
        player.sendMessage("/poker setup spawn - 離脱時スポーン位置を設定");
        player.sendMessage("/poker sign<1-5> - カード表示看板を設定");
        player.sendMessage(ChatColor.YELLOW + "【ゲーム設定】" + ChatColor.GRAY + "(管理者)");
        player.sendMessage("/poker bet <額> - SBベット額を設定");
        player.sendMessage("/poker raisemoney <額> - レイズ上限を設定");
        player.sendMessage(ChatColor.YELLOW + "【ゲームコマンド】");
        player.sendMessage("/poker start - ゲームを開始");
        player.sendMessage("/poker stop - ゲームを強制終了");
        player.sendMessage(ChatColor.YELLOW + "【情報】");
        player.sendMessage("/poker status - 設定状況を確認");
        player.sendMessage("/poker money - ポット額を確認");
        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━");
    }

    /**
     * セットアップコマンドを処理する。
     *
     * @param player 実行プレイヤー
     * @param args コマンド引数
     * @return 処理成功時 true
     */
    private boolean handleSetupCommand(Player player, String[] args) {
        // A bare /poker setup only lists the three types and changes nothing.
        if (args.length < 2) {
            player.sendMessage(ChatColor.GOLD + "━━━━━ Poker Setup ━━━━━");
            player.sendMessage(ChatColor.YELLOW + "/poker setup lobby" + ChatColor.WHITE + " - ロビー位置を設定");
            player.sendMessage(ChatColor.YELLOW + "/poker setup area" + ChatColor.WHITE + " - ゲームエリア位置を設定");
            player.sendMessage(ChatColor.YELLOW + "/poker setup spawn" + ChatColor.WHITE + " - 離脱時スポーン位置を設定");
            player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━");
            return true;
        }

        String setupType = args[1].toLowerCase();
        // The player's current position, facing included, becomes the chosen location; the cached
        // field and signs.yml are updated together, so the change applies without a reload.
        Location playerLoc = player.getLocation();

        switch (setupType) {
            case "lobby":
                this.lobbyLocation = playerLoc;
                saveLocation("locations.lobby", lobbyLocation);
                player.sendMessage(ChatColor.GREEN + "✅ ロビー位置を設定しました: " + formatLocation(lobbyLocation));
                break;

            case "area":
                this.gameAreaLocation = playerLoc;
                saveLocation("locations.gamearea", gameAreaLocation);
                player.sendMessage(ChatColor.GREEN + "✅ ゲームエリア位置を設定しました: " + formatLocation(gameAreaLocation));
                break;

            case "spawn":
                this.spawnLocation = playerLoc;
                saveLocation("locations.spawn", spawnLocation);
                player.sendMessage(ChatColor.GREEN + "✅ 離脱時スポーン位置を設定しました: " + formatLocation(spawnLocation));
                break;

            default:
                // An unknown type leaves all three locations unchanged.
                player.sendMessage(ChatColor.RED + "不明なセットアップタイプです: " + setupType);
                player.sendMessage(ChatColor.YELLOW + "使用可能: lobby, area, spawn");
                return true;
        }

        return true;
    }

    /**
     * 現在の設定状況を表示する。
     *
     * @param player 実行プレイヤー
     * @return 処理成功時 true
     */
    private boolean handleStatusCommand(Player player) {
        player.sendMessage(ChatColor.GOLD + "━━━━━ Poker 設定状況 ━━━━━");

        if (lobbyLocation != null) {
            player.sendMessage(ChatColor.GREEN + "✅ ロビー: " + formatLocation(lobbyLocation));
        } else {
            player.sendMessage(ChatColor.RED + "❌ ロビー: 未設定 " + ChatColor.GRAY + "(/poker setup lobby)");
        }

        if (gameAreaLocation != null) {
            player.sendMessage(ChatColor.GREEN + "✅ ゲームエリア: " + formatLocation(gameAreaLocation));
        } else {
            player.sendMessage(ChatColor.RED + "❌ ゲームエリア: 未設定 " + ChatColor.GRAY + "(/poker setup area)");
        }

        if (spawnLocation != null) {
            player.sendMessage(ChatColor.GREEN + "✅ 離脱スポーン: " + formatLocation(spawnLocation));
        } else {
            player.sendMessage(ChatColor.RED + "❌ 離脱スポーン: 未設定 " + ChatColor.GRAY + "(/poker setup spawn)");
        }

        player.sendMessage(ChatColor.GRAY + "──────────────────");
        player.sendMessage(ChatColor.YELLOW + "💰 SBベット額: " + currentBetAmount);
        player.sendMessage(ChatColor.YELLOW + "💰 レイズ上限: " + maxRaiseAmount);

        // The waiting count and game state come from GameManager at call time, while the lines
        // above read this class's cached fields.
        int waitingCount = gameManager.getWaitingPlayerCount();
        player.sendMessage(ChatColor.AQUA + "👥 待機中プレイヤー: " + waitingCount + "人");

        if (gameManager.isGameActive()) {
            player.sendMessage(ChatColor.LIGHT_PURPLE + "🎮 ゲーム状態: 進行中");
        } else {
            player.sendMessage(ChatColor.GRAY + "🎮 ゲーム状態: 待機中");
        }

        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━");
        return true;
    }

    /**
     * レイズ上限を設定する。
     *
     * @param player 実行プレイヤー
     * @param args コマンド引数
     * @return 処理成功時 true
     */
    private boolean handleMaxRaiseCommand(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "使用法: /poker raisemoney <上限額>");
            player.sendMessage(ChatColor.YELLOW + "現在のレイズ上限: " + maxRaiseAmount);
            return true;
        }

        try {
            // Non-numeric text and values beyond the long range both throw NumberFormatException
            // and end in the catch, for example "5k" or "99999999999999999999".
            long newMax = Long.parseLong(args[1]);
            // Zero and negative values are rejected, and the cap stays as it was.
            if (newMax <= 0) {
                player.sendMessage(ChatColor.RED + "上限額は正の整数でなければなりません。");
                return true;
            }

            // The field is updated before persisting, so a failed save still leaves the new cap in
            // effect until the next restart.
            this.maxRaiseAmount = newMax;
            saveMaxRaiseAmount(); // 設定を永続化

            Bukkit.broadcastMessage(ChatColor.AQUA + player.getName() + "がレイズ上限を " + ChatColor.YELLOW + newMax + " エメラルド" + ChatColor.AQUA + " に設定しました。");
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "上限額は有効な数字でなければなりません。");
        }
        return true;
    }

    /**
     * SBベット額を設定する。
     *
     * @param player 実行プレイヤー
     * @param args コマンド引数
     * @return 処理成功時 true
     */
    private boolean handleBetCommand(Player player, String[] args) {
        // The bet cannot change while a game runs, whereas the raise cap above can change at any
        // time.
        if (gameManager.isGameActive()) {
            player.sendMessage(ChatColor.RED + "ゲーム進行中はベット額を変更できません。");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "使用法: /poker bet <額>");
            return true;
        }

        try {
            long newBet = Long.parseLong(args[1]);
            if (newBet <= 0) {
                player.sendMessage(ChatColor.RED + "ベット額は正の整数でなければなりません。");
                return true;
            }
            // Kept in memory only, unlike the raise cap, so a restart returns it to
            // DEFAULT_BET_AMOUNT.
            this.currentBetAmount = newBet;
            Bukkit.broadcastMessage(ChatColor.AQUA + player.getName() + "がゲームのSBベット額を " + ChatColor.YELLOW + newBet + " エメラルド" + ChatColor.AQUA + " に設定しました。");
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "ベット額は有効な数字でなければなりません。");
        }
        return true;
    }

    // --- ゲッターとテストメソッド ---

    /**
     * 現在のベット額（SB ベット額）を取得する。
     */
    public long getCurrentBetAmount() {
        return currentBetAmount;
    }

    /**
     * 現在のレイズ上限を取得する。
     */
    public long getMaxRaiseAmount() {
        return maxRaiseAmount;
    }

    /**
     * テスト用: 指定プレイヤーの残高をログ出力し、100減らして新しい残高もログ出力する。
     *
     * @param playerId テスト対象プレイヤーのUUID
     */
    public void testBankAccess(UUID playerId) {
        // Does nothing when the bank link was never made; repository exceptions are logged rather
        // than thrown.
        if (accountRepository != null) {
            try {
                long balance = accountRepository.getBalance(playerId);
                getLogger().info("Player " + playerId + " current balance: " + balance);

                // There is no lower bound, so a balance of 50 becomes -50 and is written as it is.
                long newBalance = balance - 100;
                accountRepository.setBalance(playerId, newBalance);
                getLogger().info("Player " + playerId + " new balance: " + newBalance);
            } catch (Exception e) {
                getLogger().severe("Bank access error: " + e.getMessage());
            }
        }
    }
}
