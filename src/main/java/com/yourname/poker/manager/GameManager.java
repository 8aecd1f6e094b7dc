/*
 * Runs Texas Hold'em hands on a Bukkit server, one session at a time. Players register into
 * waitingPlayers, and a start command moves them into a new GameSession. startPreFlop then
 * collects blinds through AccountManager, deals hole cards as paper items and hands the acting
 * player the action items. handlePlayerAction applies each STAND, CALL or RAISE and either passes
 * the turn or calls advanceGamePhase, which deals flop, turn and river onto the configured signs
 * and finally reaches showdown. Every exit path funnels into endGame, which strips items,
 * teleports players to the lobby, re-registers those still online, resets the pot and clears
 * currentSession together with the round counters.
 */
package com.yourname.poker.manager;

import com.yourname.poker.PokerPlugin;
import com.yourname.poker.model.Card;
import com.yourname.poker.model.GameSession;
import com.yourname.poker.model.Hand;
import com.yourname.poker.model.PokerPlayer;
import com.yourname.poker.util.CardParser;
import com.yourname.poker.util.HandEvaluator;
import com.yourname.poker.util.ItemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds at most one GameSession in currentSession, and a new one is created only by startGame
 * after the start command has seen isGameActive return false.
 */
public class GameManager {
    
    private final PokerPlugin plugin;
    private final AccountManager accountManager;
    private final ActionItemListener actionListener;
    private final ItemUtil itemUtil;
    private final ScoreboardManager scoreboardManager;
    /**
     * Null between games. A session in WAITING or FINISHED state also counts as no active game for
     * isGameActive.
     */
    private GameSession currentSession = null;
    /**
     * Keyed by UUID, so registering the same player twice keeps the first entry. startGame drains
     * this map into the session and endGame refills it from the session's online players.
     */
    private final Map<UUID, PokerPlayer> waitingPlayers = new HashMap<>();
    /**
     * Slot i holds the location of sign(i+1). All five slots must be filled before a game can
     * start, and the board deals at most five cards onto them.
     */
    private final Location[] signLocations = new Location[5];
    /**
     * Set to 0 at the start of every betting round, forced to 1 by a successful raise, and
     * incremented once after each successful action and when the current player disconnects.
     */
    private int actionsThisRound = 0;     // 現在のベッティングラウンドでのアクション回数（チェック・コールを含む）
    /**
     * Set to the big blind's seat before the flop, to the raiser's seat on a raise, and back to -1
     * by resetBettingRound.
     */
    private int lastRaisePlayerIndex = -1; // 最後にレイズしたプレイヤーのインデックス（レイズがない場合は-1）
    
    /**
     * Passes this manager to the ActionItemListener, so the listener can route item clicks back
     * into handlePlayerAction.
     */
    public GameManager(PokerPlugin plugin, AccountManager accountManager) {
        this.plugin = plugin;
        this.accountManager = accountManager;
        this.actionListener = new ActionItemListener(this);
        this.itemUtil = new ItemUtil(plugin);
        this.scoreboardManager = new ScoreboardManager(plugin, accountManager);
    }
    // ゲッター
    public PokerPlugin getPlugin() {
        return plugin;
    }
    public ActionItemListener getActionListener() {
        return actionListener;
    }
    // ゲーム中かどうかの判定用ゲッター
    public boolean isGameActive() {
        // A session that exists but is still WAITING or already FINISHED reports false here, so
        // handleStartCommand will let a new game replace it.
        return currentSession != null && 
               currentSession.getState() != GameSession.GameState.WAITING &&
               currentSession.getState() != GameSession.GameState.FINISHED;
    }
    // 現在のプレイヤーかどうかの判定
    public boolean isCurrentPlayer(Player player) {
        // Compares UUIDs rather than Player objects, so a player who rejoined with a new Player
        // instance is still recognised as the one to act.
        return isGameActive() && 
               currentSession.getCurrentPlayer() != null &&
               currentSession.getCurrentPlayer().getUuid().equals(player.getUniqueId());
    }
    /**
     * 看板位置を設定ファイルから読み込む
     */
    public void loadSignLocationsFromConfig(FileConfiguration config) {
        // Reads the keys signs.sign1 through signs.sign5, the same keys handleSignCommand writes.
        // An entry without a world key is skipped silently.
        for (int i = 1; i <= 5; i++) {
            String path = "signs.sign" + i;
            if (config.contains(path + ".world")) {
                String worldName = config.getString(path + ".world");
                int x = config.getInt(path + ".x");
                int y = config.getInt(path + ".y");
                int z = config.getInt(path + ".z");
                
                // If the named world is not loaded, a warning is logged and that slot keeps
                // whatever value it already had, which may be null.
                World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    signLocations[i - 1] = new Location(world, x, y, z);
                    plugin.getLogger().info("Loaded sign" + i + " at (" + x + ", " + y + ", " + z + ")");
                } else {
                    plugin.getLogger().warning("World '" + worldName + "' not found when loading sign" + i);
                }
            }
        }
    }
    /**
     * プレイヤーが現在ゲームに参加しているかどうかを確認
     */
    public boolean isPlayerParticipating(Player player) {
        // Unlike isPlayerInCurrentGame, this returns false whenever the game is not active, even
        // if a session object still exists.
        if (!isGameActive() || currentSession == null) {
            return false;
        }
        // UUIDでPokerPlayerを検索
        PokerPlayer pokerPlayer = currentSession.getPlayerByUuid(player.getUniqueId());
        return pokerPlayer != null;
    }
    /**
     * プレイヤーを参加待機リストに追加する（取引は行わない）
     */
    public void addPlayerToWaitingList(Player player) {
        // Registration only records the player and makes no payment. A duplicate registration
        // returns silently, with no second message.
        UUID uuid = player.getUniqueId();
        // すでに参加登録済みかチェック
        if (waitingPlayers.containsKey(uuid)) {
            // 既に参加登録済みなら何もしない（メッセージも表示しない）
            return;
        }
        // 参加登録リストに追加するだけ
        waitingPlayers.put(uuid, new PokerPlayer(player));
        player.sendMessage(ChatColor.GREEN + "ポーカーに参加登録しました！");
    }
    /**
     * プレイヤーが参加待機中かチェック
     */
    public boolean isPlayerWaiting(Player player) {
        return waitingPlayers.containsKey(player.getUniqueId());
    }
    /**
     * プレイヤーを次のゲームの参加登録から外す（未登録時は警告）
     */
    public void removePlayer(Player player) {
        // Tells the player either way whether they were registered. removePlayerFromWaitingList
        // does the same removal without any message.
        UUID uuid = player.getUniqueId();
            
        // waitingPlayersから削除を試みる
        if (waitingPlayers.remove(uuid) != null) {
            // 削除に成功（リストにいた）
            player.sendMessage(ChatColor.GRAY + "ゲーム参加を解除しました。");
        } else {
            // リストにいなかった（元からいない、または既に削除された）
            player.sendMessage(ChatColor.YELLOW + "あなたは参加登録していません。");
        }
    }
    /**
     * プレイヤーが「現在開催中」のゲームに参加しているかをチェック
     * @param player チェック対象のプレイヤー
     * @return ゲーム中であればtrue
     */
    public boolean isPlayerInCurrentGame(Player player) {
        // Only checks that a session exists, not its state, and it matches folded players too,
        // because it scans getAllPlayers.
        if (currentSession == null) {
            return false;
        }
        UUID uuid = player.getUniqueId();
        
        for (PokerPlayer pPlayer : currentSession.getAllPlayers()) {
            if (pPlayer.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }
    /**
     * プレイヤー離脱処理
     */
    public void handlePlayerLeaveGame(Player player) {
        // Folds a player who quits in the middle of a hand. The chips they have already bet stay
        // in the pot and are not refunded here.
        if (currentSession == null) return;

        UUID uuid = player.getUniqueId();
        
        PokerPlayer pPlayer = null;
        for (PokerPlayer p : currentSession.getAllPlayers()) {
            if (p.getUuid().equals(uuid)) {
                pPlayer = p;
                break;
            }
        }
        if (pPlayer == null) return;

        // Captured before the fold, because whether the turn must be passed on afterwards depends
        // on whether the leaver was the one acting.
        boolean wasCurrentPlayer = (currentSession.getCurrentPlayer() == pPlayer);

        // The player keeps their seat in getAllPlayers with FOLDED state, so seat indexes used by
        // the session stay stable.
        pPlayer.setState(PokerPlayer.PlayerState.FOLDED);
        
        removeCardsFromPlayer(player);
        removeActionItems(player);
        teleportToSpawn(player);

        player.sendMessage(ChatColor.YELLOW + "ゲームを途中離脱しました。");
        Bukkit.broadcastMessage(ChatColor.GRAY + player.getName() + " がゲームを離脱しました。");

        // Counts both ACTIVE and ALL_IN players as still in the hand when deciding whether the
        // game can continue.
        List<PokerPlayer> activePlayers = currentSession.getAllPlayers().stream()
            .filter(p -> p.getState() == PokerPlayer.PlayerState.ACTIVE || p.getState() == PokerPlayer.PlayerState.ALL_IN)
            .collect(Collectors.toList());

        // For example, with three seated players of whom one already folded, the second leaving
        // leaves a single contender, who collects the pot before endGame tears the session down.
        if (activePlayers.size() <= 1) {
            Bukkit.broadcastMessage(ChatColor.RED + "アクティブなプレイヤーが1人以下になりました。ゲームを終了します。");
            if (activePlayers.size() == 1) {
                PokerPlayer winner = activePlayers.get(0);
                Bukkit.broadcastMessage(ChatColor.GOLD + winner.getName() + " が勝利しました！（全員離脱）");
                accountManager.payoutPot(winner);
            }
            endGame();
        } else if (wasCurrentPlayer) {
            // Only when the leaver held the turn does play move on, and the next player then
            // receives fresh action items.
            PokerPlayer nextPlayer = currentSession.nextTurn();
            if (nextPlayer != null) giveActionItems(nextPlayer);
        }
    }

    /**
     * プレイヤーを参加待機リストから削除する
     */
    public void removePlayerFromWaitingList(Player player) {
        // Silent counterpart of removePlayer. Removing an unregistered UUID does nothing.
        UUID uuid = player.getUniqueId();
        waitingPlayers.remove(uuid);
    }
    /**
     * 参加待機プレイヤー数を取得
     */
    public int getWaitingPlayerCount() {
        return waitingPlayers.size();
    }
    /**
     * プレイヤーをスポーン地点へテレポート
     */
    private void teleportToSpawn(Player player) {
        // Offline players are skipped. Without a plugin spawn the player's current world spawn is
        // used instead.
        if (player == null || !player.isOnline()) return;

        // スポーン地点を取得
        Location spawnLoc = plugin.getSpawnLocation();
        
        if (spawnLoc != null) {
            player.teleport(spawnLoc);
            player.sendMessage(ChatColor.AQUA + "スポーン地点に移動しました。");
        } else {
            // スポーンが設定されていない場合は、現在のワールドのデフォルトスポーンへ
            Location worldSpawn = player.getWorld().getSpawnLocation();
            player.teleport(worldSpawn);
            player.sendMessage(ChatColor.AQUA + "ワールドスポーンに移動しました。");
        }
    }
    /**
     * プレイヤーからトランプカードを剥奪
     */
    private void removeCardsFromPlayer(Player player) {
        // Removes every PAPER stack from the inventory, not only the dealt cards.
        if (player == null || !player.isOnline()) return;
        // 紙アイテムを削除
        player.getInventory().remove(Material.PAPER);
    }
    
    // --- コマンド処理 ---
    public boolean handleSignCommand(Player player, String signCommand) {
        // Looks up to 5 blocks ahead; passing null makes only air see-through. The sign must be
        // the block the player is facing.
        Block targetBlock = player.getTargetBlock(null, 5);
        if (!(targetBlock.getState() instanceof Sign)) {
            player.sendMessage(ChatColor.RED + "看板を見ながらこのコマンドを実行してください。");
            return true;
        }
        // Expects the subcommand as sign followed by a digit: for sign3, substring(4) gives 3,
        // which is stored in slot 2.
        int signIndex = Integer.parseInt(signCommand.substring(4));
        Location signLoc = targetBlock.getLocation();
        signLocations[signIndex - 1] = signLoc;
        // Saves whole block coordinates under the same keys loadSignLocationsFromConfig reads, so
        // the sign survives a restart.
        FileConfiguration config = plugin.getSignConfig();
        String path = "signs.sign" + signIndex;
        config.set(path + ".world", signLoc.getWorld().getName());
        config.set(path + ".x", signLoc.getBlockX());
        config.set(path + ".y", signLoc.getBlockY());
        config.set(path + ".z", signLoc.getBlockZ());
        plugin.saveSignConfig();
        player.sendMessage(ChatColor.GREEN + "看板" + signIndex + "を設定しました: " + 
                          formatLocation(signLoc));
        return true;
    }
    private String formatLocation(Location loc) {
        return String.format("(%d, %d, %d)", 
            loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
    /**
     * Checks run in a fixed order: no running game, at least two registrations, then all five
     * signs set. Only after all three pass does startGame run.
     */
    public boolean handleStartCommand(CommandSender sender) {
        if (isGameActive()) {
            sender.sendMessage(ChatColor.RED + "既にゲームが進行中です。");
            return true;
        }
        if (waitingPlayers.size() < 2) {
            sender.sendMessage(ChatColor.RED + "ゲームを開始するには最低2名のプレイヤーが必要です。現在の登録人数: " + waitingPlayers.size());
            return true;
        }
        for (int i = 0; i < 5; i++) {
            if (signLocations[i] == null) {
                sender.sendMessage(ChatColor.RED + "全ての公開札看板 (sign1〜sign5) が設定されていません。");
                return true;
            }
        }
        startGame();
        sender.sendMessage(ChatColor.AQUA + "ポーカーゲームを開始しました！");
        return true;
    }
    /**
     * A forced stop cancels the hand instead of settling it. Each player gets back their
     * whole-game bet and endGame then resets the pot.
     */
    public boolean handleStopCommand(CommandSender sender) {
        if (!isGameActive()) {
            sender.sendMessage(ChatColor.YELLOW + "現在、進行中のゲームはありません。");
            return true;
        }
        sender.sendMessage(ChatColor.DARK_RED + "ゲームを強制終了します。");
        // 強制終了ではこのゲームのベットを全員に払い戻す
        for (PokerPlayer p : currentSession.getAllPlayers()) {
            // Uses getTotalGameBet, so blinds and bets from every street are returned, not just
            // the current round.
            accountManager.addToPlayer(p.getUuid(), p.getTotalGameBet());
        }
        endGame();
        Bukkit.broadcastMessage(ChatColor.RED + sender.getName() + " によりポーカーゲームが強制終了されました。");
        return true;
    }
    /**
     * Lets an operator test hand evaluation without a running game. It reads seven cards and
     * touches no session state.
     */
    public boolean handleDebugHandCommand(Player player, String[] args) {
        if (!player.isOp()) {
            player.sendMessage(ChatColor.RED + "このコマンドは管理者のみ実行可能です。");
            return true;
        }
        // args[0] and args[1] are the debug and hand words from the usage text, so seven cards
        // need at least 9 arguments. Extra arguments are ignored.
        if (args.length < 9) {
            player.sendMessage(ChatColor.RED + "使用法: /poker debug hand <カード7枚>");
            player.sendMessage(ChatColor.GRAY + "例: /poker debug hand SA SK SQ SJ ST H2 D3");
            return true;
        }
        String[] cardStrings = new String[7];
        // Copies args[2] through args[8] into the seven card strings.
        System.arraycopy(args, 2, cardStrings, 0, 7);
        List<Card> allCards = CardParser.parseCards(cardStrings);
        // A failed parse shows up as a list size other than 7, and the command stops there.
        if (allCards.size() != 7) {
            player.sendMessage(ChatColor.RED + "カードの解析に失敗しました。正しい形式か確認してください (例: SA, DK, C10)。");
            return true;
        }
        // The first two cards act as hole cards and the last five as the board. Both are subList
        // views of the parsed list.
        List<Card> holeCards = allCards.subList(0, 2);
        List<Card> boardCards = allCards.subList(2, 7);
        Hand bestHand = HandEvaluator.evaluate(holeCards, boardCards);
        player.sendMessage(ChatColor.GOLD + "--- ポーカー役判定デバッグ ---");
        player.sendMessage(ChatColor.YELLOW + "手札: " + holeCards.get(0).getDisplayString() + " " + holeCards.get(1).getDisplayString());
        player.sendMessage(ChatColor.YELLOW + "ボード: " + boardCards.stream().map(Card::getDisplayString).collect(Collectors.joining(" ")));
        player.sendMessage(ChatColor.GREEN + "結果: " + bestHand.getDisplayString());
        // Prints the rank values of the best five cards in the order the Hand returns them.
        player.sendMessage(ChatColor.GRAY + "カード値 (強さ順): " + bestHand.getFiveCards().stream().map(c -> String.valueOf(c.getRank().getValue())).collect(Collectors.joining(", ")));
        return true;
    }
    
    // --- ゲーム処理 ---
    private void startGame() {
        // The values are copied before clearing the map, so the session keeps these PokerPlayer
        // objects while the waiting list starts empty for the next game.
        List<PokerPlayer> players = new ArrayList<>(waitingPlayers.values());
        // 参加者はセッションへ移す（endGameでオンラインの参加者だけを再登録する）
        waitingPlayers.clear();
        // 状態や手札リストはゲーム開始時にリセット
        for (PokerPlayer player : players) {
            player.setState(PokerPlayer.PlayerState.ACTIVE);
            player.getHoleCards().clear();
            player.resetRoundBet();
            player.resetTotalGameBet();
        }
        clearAllBoardSigns();
        // A new session replaces any previous one, including a WAITING or FINISHED one left
        // behind.
        currentSession = new GameSession(players);
        // The dealer seat is picked at random from the seated players, and GameSession derives the
        // blinds and first actor from it.
        currentSession.setDealerIndex(new Random().nextInt(players.size()));
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        Bukkit.broadcastMessage(ChatColor.GOLD + "    テキサスホールデム ポーカー");
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "参加プレイヤー: " + players.size() + "人");
        // The configured amount is the small blind and the big blind is double: with 10, SB pays
        // 10 and BB pays 20.
        long betAmount = plugin.getCurrentBetAmount();
        Bukkit.broadcastMessage(ChatColor.YELLOW + "ベット額 - SB: " + betAmount + 
                              ", BB: " + (betAmount * 2));
        Bukkit.broadcastMessage("");
        // プリフロップから開始
        startPreFlop(betAmount);
        teleportAllToGameArea();
    }
    /**
     * 全プレイヤーをゲームエリアにテレポート
     */
    private void teleportAllToGameArea() {
        Location gameArea = plugin.getGameAreaLocation();
        if (gameArea == null) {
            plugin.getLogger().warning("ゲームエリアが設定されていません。テレポートをスキップします。");
            return;
        }
        for (PokerPlayer pPlayer : currentSession.getAllPlayers()) {
            Player bukkitPlayer = pPlayer.getBukkitPlayer();
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                bukkitPlayer.teleport(gameArea);
                bukkitPlayer.sendMessage(ChatColor.GREEN + "ゲームエリアに移動しました！");
            }
        }
    }
    // プリフロップ開始
    private void startPreFlop(long betAmount) {
        // The state must become PRE_FLOP here, because advanceGamePhase chooses the next street
        // from this value.
        currentSession.setState(GameSession.GameState.PRE_FLOP);
        
        // ブラインドベットをGameSessionから取得して徴収
        PokerPlayer sb = currentSession.getSmallBlind();
        PokerPlayer bb = currentSession.getBigBlind();
        
        // 直接チップを減らす（AccountManagerを使用）
        // 徴収できたブラインドだけをベットに加える
        if (accountManager.deductFromPlayer(sb.getUuid(), betAmount)) sb.addBet(betAmount);
        if (accountManager.deductFromPlayer(bb.getUuid(), betAmount * 2)) bb.addBet(betAmount * 2);
        currentSession.setCurrentMaxBet(betAmount * 2);
        
        Bukkit.broadcastMessage(ChatColor.AQUA + sb.getName() + " がスモールブラインド (" + betAmount + ") を支払いました。");
        Bukkit.broadcastMessage(ChatColor.AQUA + bb.getName() + " がビッグブラインド (" + (betAmount * 2) + ") を支払いました。");
        Bukkit.broadcastMessage("");
        
        dealHoleCards();
        
        // 最初のアクタを設定
        PokerPlayer firstToAct = currentSession.getFirstToAct();
        // The turn pointer is a seat index into getAllPlayers, the same ordering that nextTurn and
        // lastRaisePlayerIndex use.
        int firstIndex = currentSession.getAllPlayers().indexOf(firstToAct);
        currentSession.setCurrentPlayerIndex(firstIndex);
        
        // ラウンド開始時の状態リセット
        actionsThisRound = 0; 
        // プリフロップでのAggressor（レイズ者）は初期値でBB
        lastRaisePlayerIndex = currentSession.getAllPlayers().indexOf(bb);

        scoreboardManager.updateScoreboards(currentSession);
        giveActionItems(firstToAct);
    }
    // 手札配布
    private void dealHoleCards() {
        // Deals two consecutive cards to each seat in turn. Offline players still receive cards in
        // their PokerPlayer, so they can be evaluated later, but no items or messages.
        for (PokerPlayer player : currentSession.getAllPlayers()) {
            Card card1 = currentSession.drawCard();
            Card card2 = currentSession.drawCard();
            
            player.addCard(card1);
            player.addCard(card2);
            
            // 対象プレイヤーにのみ表示
            Player bukkitPlayer = player.getBukkitPlayer();
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                bukkitPlayer.sendMessage(ChatColor.GREEN + "あなたの手札:");
                
                // 紙アイテムを2枚配布
                ItemStack cardItem1 = itemUtil.createCardItem(card1);
                ItemStack cardItem2 = itemUtil.createCardItem(card2);
                // The card items and the chat text are only a display. Showdown evaluates the
                // holeCards list, not the inventory.
                bukkitPlayer.getInventory().addItem(cardItem1, cardItem2);

                // テキストでも表示
                bukkitPlayer.sendMessage(card1.getDisplayString() + " " + card2.getDisplayString());
            }
        }
    }
    /**
     * ゲーム終了処理を集約
     */
    private void endGame() {
        // Single teardown for every way a game ends. Calling it with no session does nothing, so a
        // repeat call is harmless.
        if (currentSession == null) return;

        // 1. 現在のゲームの全プレイヤーを対象に処理を行う
        removeAllCardsAndItems();   // 全員のアイテムを削除
        teleportAllToLobby();       // 全員をロビーへ逃がす

        // 2. セッション終了後、全員を「次の参加者」として再登録する
        for (PokerPlayer pPlayer : currentSession.getAllPlayers()) {
            Player bukkitPlayer = pPlayer.getBukkitPlayer();
            
            // オフラインになっていないかチェック
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                UUID uuid = bukkitPlayer.getUniqueId();
                
                // 重複チェック（すでに登録されていたら上書きしない）
                if (!waitingPlayers.containsKey(uuid)) {
                    // 新しいオブジェクトを作成してリストに戻す
                    waitingPlayers.put(uuid, new PokerPlayer(bukkitPlayer));
                }
            }
        }

        // Scoreboards are removed before the pot is reset and the session is nulled, because both
        // steps need the session's player list.
        scoreboardManager.removeAllScoreboards(currentSession);
        accountManager.resetPot();
        
        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage(ChatColor.GOLD + "ゲームが終了しました。");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "ロビーに戻りました。続けてプレイする場合はそのままお待ちください。");
        
        // セッションを破棄（waitingPlayersの中身は引き継ぐ）
        currentSession = null;
        // Both counters return to their no-round values so a later startPreFlop begins from a
        // clean state.
        actionsThisRound = 0;
        lastRaisePlayerIndex = -1;
    }
    
    /**
     * 全プレイヤーをロビーにテレポート
     */
    private void teleportAllToLobby() {
        // With no lobby configured nobody is moved, but endGame still re-registers players and
        // clears the session.
        Location lobby = plugin.getLobbyLocation();
        if (lobby == null) {
            plugin.getLogger().warning("ロビーが設定されていません。テレポートをスキップします。");
            return;
        }
        
        if (currentSession == null) return;

        for (PokerPlayer pPlayer : currentSession.getAllPlayers()) {
            Player bukkitPlayer = pPlayer.getBukkitPlayer();
            
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                bukkitPlayer.teleport(lobby);
                bukkitPlayer.sendMessage(ChatColor.AQUA + "ポーカーロビーに戻りました。");
            }
        }
    }

    /**
     * プレイヤーのアクション処理
     * @param raiseAmount RAISEの際に指定されたトータルベット額。CALLやFOLDの場合は無視される。
     */
    public void handlePlayerAction(Player player, String actionType, long raiseAmount) {
        // ゲームが開始されていて、かつ現在のプレイヤーであることを確認
        if (!isGameActive() || !isCurrentPlayer(player)) {
            // Clicks from anyone other than the acting player are rejected here, so the shared
            // counters only change for the player whose turn it is.
            player.sendMessage(ChatColor.RED + "あなたのターンではありません、またはゲームが進行していません。");
            return;
        }
        // Items are removed before the action is evaluated. A failed action hands them back
        // through giveActionItems, so the player is never left without a way to act.
        PokerPlayer pPlayer = currentSession.getCurrentPlayer();
        removeActionItems(player);
        long currentMaxBet = currentSession.getCurrentMaxBet();
        // Amount needed to match the table: with a max bet of 20 and 10 already in this round,
        // CALL costs 10. A result of 0 means CHECK.
        long requiredBet = currentMaxBet - pPlayer.getCurrentRoundBet(); // CHECK/CALL額
        
        boolean success = false;
        
        // An action string other than the three cases leaves success false and is treated like an
        // invalid action.
        switch (actionType) {
            case "STAND":
                success = handleStand(pPlayer);
                break;
            case "CALL":
                // CALL/CHECK処理: requiredBetを使って計算
                success = handleCall(pPlayer, requiredBet);
                break;
            case "RAISE":
                // RAISE処理: 引数で渡されたraiseAmount（トータルベット額）を使用
                success = handleRaise(pPlayer, raiseAmount, currentMaxBet);
                break;
        }
        
        // Only a successful action counts towards actionsThisRound. A rejected one leaves the turn
        // with the same player.
        if (success) {
            // フォールドでゲームが終了した場合はここで終わる
            if (currentSession == null) return;
            // After a raise this takes the counter from 1 to 2. With three players, raise 1→2,
            // first caller 3 (third player still short, not complete), second caller 4 with all
            // bets matched, so the round completes.
            actionsThisRound++;
            scoreboardManager.updateScoreboards(currentSession);
            
            // Either the street ends and advanceGamePhase deals the next cards, or the turn passes
            // to the next player via nextTurn.
            if (isBettingRoundComplete()) {
                advanceGamePhase();
            } else {
                startNextTurn();
            }
        } else {
            player.sendMessage(ChatColor.RED + "アクションが無効です。再度選択してください。");
            giveActionItems(pPlayer);
        }
    }
    
    /**
     * STANDアクション処理（FOLD）
     */
    private boolean handleStand(PokerPlayer pPlayer) {
        // FOLD always succeeds. If it leaves one player, the pot is paid and the game ends inside
        // this call, which the caller detects through a null session.
        pPlayer.setState(PokerPlayer.PlayerState.FOLDED);
        Bukkit.broadcastMessage(ChatColor.GRAY + pPlayer.getName() + " は " + 
                              ChatColor.RED + "FOLD" + ChatColor.GRAY + " しました。");
        
        // With at most one player left in getActivePlayers the hand is over. With none left,
        // endGame runs without paying anyone.
        List<PokerPlayer> activePlayers = currentSession.getActivePlayers();
        if (activePlayers.size() <= 1) {
            if (activePlayers.size() == 1) {
                PokerPlayer winner = activePlayers.get(0);
                Bukkit.broadcastMessage(ChatColor.GOLD + winner.getName() + " が勝利しました！（全員フォールド）");
                
                // AccountManagerを使用
                accountManager.payoutPot(winner);
            }
            endGame();
            return true;
        }
        return true;
    }
    
    /**
     * CALLアクション処理（CHECK/CALL）
     */
    private boolean handleCall(PokerPlayer pPlayer, long requiredBet) {
        // A CALL with nothing owed is announced as CHECK and moves no chips.
        String actionName;
        
        if (requiredBet > 0) {
            actionName = "CALL (" + requiredBet + ")";
        } else {
            actionName = "CHECK";
        }
        
        // When the deduction fails, nothing is added to the round bet and false is returned, so
        // handlePlayerAction gives the items back and the player must choose again.
        if (requiredBet > 0) {
            // 直接チップを減らす
            if (!accountManager.deductFromPlayer(pPlayer.getUuid(), requiredBet)) {
                pPlayer.getBukkitPlayer().sendMessage(ChatColor.RED + "残高が不足しています。FOLDしてください。");
                return false;
            }
            pPlayer.addBet(requiredBet);
        }
        
        Bukkit.broadcastMessage(ChatColor.YELLOW + pPlayer.getName() + " は " + 
                              ChatColor.GREEN + actionName + ChatColor.YELLOW + " しました。");
        return true;
    }
    
    /**
     * RAISEアクション処理
     */
    private boolean handleRaise(PokerPlayer pPlayer, long raiseAmount, long currentMaxBet) {
        // raiseAmount is the player's new total for this round, not the increment. A cap of zero
        // or less means no upper limit.
        long maxTotalBet = plugin.getMaxRaiseAmount();
        
        // A raise must exceed the current table bet: at a max bet of 20, a total of 20 is rejected
        // and 21 is the smallest accepted.
        if (raiseAmount <= currentMaxBet) {
            pPlayer.getBukkitPlayer().sendMessage(ChatColor.RED + "RAISE額 (" + raiseAmount + ") は現在の最高ベット額 (" + currentMaxBet + ") よりも大きくなくてはなりません。");
            return false;
        }
        
        if (maxTotalBet > 0 && raiseAmount > maxTotalBet) {
             pPlayer.getBukkitPlayer().sendMessage(ChatColor.RED + "RAISE額 (" + raiseAmount + ") は設定された上限額 (" + maxTotalBet + ") を超えています。");
             return false;
        }
        
        // Only the difference is charged: with 10 already in and a raise to 50, 40 is deducted and
        // the round bet becomes 50.
        long amountToDeduct = raiseAmount - pPlayer.getCurrentRoundBet();
        
        if (amountToDeduct <= 0) {
             pPlayer.getBukkitPlayer().sendMessage(ChatColor.RED + "計算エラー: ベット額に誤りがあります。");
             return false;
        }
        
        // 直接チップを減らす
        if (accountManager.deductFromPlayer(pPlayer.getUuid(), amountToDeduct)) {
            pPlayer.addBet(amountToDeduct);
            // The raised total becomes the amount every other player must match, so
            // isBettingRoundComplete stays false until they call it.
            currentSession.setCurrentMaxBet(raiseAmount);
            
            // レイズしたプレイヤーのインデックスを保存
            lastRaisePlayerIndex = currentSession.getCurrentPlayerIndex();
            
            // ベット額が変更されたため、ラウンドを仕切り直す（他プレイヤーのアクションを期待する）
            actionsThisRound = 1; 
            
            // The broadcast shows the new total bet, not the amount added.
            Bukkit.broadcastMessage(ChatColor.YELLOW + pPlayer.getName() + " は " + 
                                  ChatColor.BLUE + "RAISE" + ChatColor.YELLOW + " し、ベット額を " + 
                                  ChatColor.GOLD + raiseAmount + " エメラルド" + ChatColor.YELLOW + " にしました。");
            return true;
        } else {
            pPlayer.getBukkitPlayer().sendMessage(ChatColor.RED + "残高が不足しています。FOLDしてください。");
            return false;
        }
    }
    
    // ベッティングラウンドが完了したかを判定
    private boolean isBettingRoundComplete() {
        // Completion needs two things: every remaining player's round bet equals currentMaxBet,
        // and enough actions were counted. Preflop, with three players who call, call and check,
        // the count reaches 3 with all at 20.
        List<PokerPlayer> activePlayers = currentSession.getActivePlayers();
        if (activePlayers.size() <= 1) return true; // 1人以下ならラウンド終了
        
        long currentMaxBet = currentSession.getCurrentMaxBet();
        
        // 全員がマッチングしているかチェック
        for (PokerPlayer p : activePlayers) {
             // A single short player keeps the round open, whatever the action count.
             if (p.getCurrentRoundBet() != currentMaxBet) {
                 return false; // ベット額が一致していなければラウンドは未完了
             }
        }

        // Both branches apply the same test of actionsThisRound against the number of remaining
        // players.
        if (lastRaisePlayerIndex != -1) {
            // レイズがあった場合: アクション数が参加プレイヤー数に達したらラウンド完了
            return actionsThisRound >= activePlayers.size();
        } else {
            // レイズがなかった場合: アクション数が参加プレイヤー数と一致したらラウンド完了
            return actionsThisRound >= activePlayers.size();
        }
    }
    
    /**
     * Updates scoreboards after the turn change, even when the street advances instead.
     */
    private void startNextTurn() {
        // A null result means nobody can act, so the street is closed instead of waiting for
        // input.
        PokerPlayer nextPlayer = currentSession.nextTurn();
        if (nextPlayer != null) {
            giveActionItems(nextPlayer);
        } else {
            // 次にアクションできるプレイヤーがいなければ次のフェーズへ
            advanceGamePhase();
        }
        scoreboardManager.updateScoreboards(currentSession);
    }
    
    private void advanceGamePhase() {
        // Round bets, the max bet and both counters are cleared before the next street, so each
        // street starts from zero.
        resetBettingRound();
        
        switch (currentSession.getState()) {
            case PRE_FLOP:
                currentSession.setState(GameSession.GameState.FLOP);
                dealBoardCards(3); // フロップ
                Bukkit.broadcastMessage(ChatColor.AQUA + "--- FLOP ---");
                startBettingRound(currentSession.getFirstToAct());
                break;
                
            case FLOP:
                currentSession.setState(GameSession.GameState.TURN);
                dealBoardCards(1); // ターン
                Bukkit.broadcastMessage(ChatColor.AQUA + "--- TURN ---");
                startBettingRound(currentSession.getFirstToAct());
                break;
                
            case TURN:
                currentSession.setState(GameSession.GameState.RIVER);
                dealBoardCards(1); // リバー
                Bukkit.broadcastMessage(ChatColor.AQUA + "--- RIVER ---");
                startBettingRound(currentSession.getFirstToAct());
                break;
                
            // Showdown pays out and calls endGame, so no further street follows the river.
            case RIVER:
                // リバーの後のベッティングラウンド終了でショーダウン
                handleShowdown();
                break;
                
            default:
                break;
        }
        // Runs after every branch, including showdown, so the scoreboard reflects the street just
        // dealt.
        scoreboardManager.updateScoreboards(currentSession);
    }
    
    private void resetBettingRound() {
        for (PokerPlayer p : currentSession.getAllPlayers()) {
            p.resetRoundBet();
        }
        currentSession.setCurrentMaxBet(0);
        actionsThisRound = 0;
        lastRaisePlayerIndex = -1;
    }
    
    /**
     * 指定されたプレイヤーからベッティングラウンドを開始する (最初のアクションプレイヤー設定用)
     */
    private void startBettingRound(PokerPlayer firstPlayer) {
        // Scans seats in a circle from firstPlayer for the first ACTIVE one. ALL_IN and FOLDED
        // seats are skipped because they cannot act.
        List<PokerPlayer> allPlayers = currentSession.getAllPlayers();
        int firstIndex = allPlayers.indexOf(firstPlayer);
        
        // 最初のACTIVEプレイヤーを見つける
        for (int i = 0; i < allPlayers.size(); i++) {
            // The modulo wraps the scan: with 4 seats and firstPlayer at seat 2, seats 2, 3, 0, 1
            // are tried in that order.
            int index = (firstIndex + i) % allPlayers.size();
            PokerPlayer p = allPlayers.get(index);
            if (p.getState() == PokerPlayer.PlayerState.ACTIVE) {
                currentSession.setCurrentPlayerIndex(index);
                giveActionItems(p);
                return;
            }
        }
        // アクション可能なプレイヤーがいなければスキップ
        advanceGamePhase();
    }
    
    /**
     * 公開カード配布
     */
    private void dealBoardCards(int count) {
        // Board cards fill signs in order, based on how many are already on the board: the flop
        // lands on signs 1–3, the turn on 4 and the river on 5.
        int startIndex = currentSession.getBoardCards().size();
        
        for (int i = 0; i < count; i++) {
            Card newCard = currentSession.drawCard();
            if (newCard != null) {
                currentSession.addBoardCard(newCard);
                // A null draw is skipped, so that sign keeps its waiting text.
                updateBoardSign(startIndex + i + 1, newCard);
            }
        }
        
        displayBoardCards();
    }
    /**
     * 看板を更新
     */
    private void updateBoardSign(int signIndex, Card card) {
        // Quietly does nothing for an index outside 1–5, an unset slot, or a block that is no
        // longer a sign.
        if (signIndex < 1 || signIndex > 5) return;
        Location signLoc = signLocations[signIndex - 1];
        if (signLoc == null) return;
        Block block = signLoc.getBlock();
        if (!(block.getState() instanceof Sign)) return;
        // Bukkit's block state is a snapshot, and the new lines only appear in the world when
        // update() is called below.
        Sign sign = (Sign) block.getState();
        ChatColor decorColor = ChatColor.YELLOW;
        sign.setLine(0, decorColor + "" + ChatColor.BOLD + "━━━━━━━━");
        sign.setLine(1, card.getDisplayString());
        sign.setLine(2, ChatColor.GRAY + "カード #" + signIndex);
        sign.setLine(3, decorColor + "" + ChatColor.BOLD + "━━━━━━━━");
        sign.update();
    }
    /**
     * 全ての公開札看板をクリア
     */
    private void clearAllBoardSigns() {
        // Resets every configured sign to its numbered waiting text. startGame calls it so the
        // previous game's board is cleared.
        for (int i = 1; i <= 5; i++) {
            Location signLoc = signLocations[i - 1];
            if (signLoc == null) continue;
            Block block = signLoc.getBlock();
            if (!(block.getState() instanceof Sign)) continue;
            
            Sign sign = (Sign) block.getState();
            sign.setLine(0, ChatColor.BOLD + "==========");
            sign.setLine(1, ChatColor.GRAY + "カード #" + i);
            sign.setLine(2, ChatColor.GRAY + "待機中...");
            sign.setLine(3, ChatColor.BOLD + "==========");
            sign.update();
        }
    }
    /**
     * 公開カードをチャットに表示
     */
    private void displayBoardCards() {
        // Shows the whole board so far, not just the newly dealt cards.
        List<Card> boardCards = currentSession.getBoardCards();
        String cardsDisplay = boardCards.stream()
            .map(Card::getDisplayString)
            .collect(Collectors.joining(" "));
        Bukkit.broadcastMessage(ChatColor.AQUA + "公開カード: " + cardsDisplay);
    }
    /**
     * ショーダウン処理
     */
    private void handleShowdown() {
        // Only players from getActivePlayers are evaluated. Everyone else has already lost their
        // claim on the pot.
        currentSession.setState(GameSession.GameState.SHOWDOWN);
        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        Bukkit.broadcastMessage(ChatColor.GOLD + "           ショーダウン");
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        
        List<PokerPlayer> activePlayers = currentSession.getActivePlayers();
        List<Card> boardCards = currentSession.getBoardCards();
        
        Map<PokerPlayer, Hand> playerHands = new HashMap<>();
        
        // Each player's hand is shown only to that player, while the winner and the winning hand
        // are broadcast to everyone.
        for (PokerPlayer p : activePlayers) {
            // 手札を判定する
            Hand bestHand = HandEvaluator.evaluate(p.getHoleCards(), boardCards);
            playerHands.put(p, bestHand);
            
            // 公開
            Player bukkitPlayer = p.getBukkitPlayer();
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                bukkitPlayer.sendMessage("");
                bukkitPlayer.sendMessage(ChatColor.AQUA + p.getName() + " の手札: " + 
                    p.getHoleCards().get(0).getDisplayString() + " " + 
                    p.getHoleCards().get(1).getDisplayString());
                bukkitPlayer.sendMessage(ChatColor.AQUA + "最強の役: " + bestHand.getDisplayString());
            }
        }
        
        // 勝者判定ロジック
        List<PokerPlayer> winners = determineWinners(playerHands);

        Bukkit.broadcastMessage("");
        // A single winner is paid through payoutPot. Two or more tied winners split the pot below.
        if (winners.size() == 1) {
            PokerPlayer winner = winners.get(0);
            Hand winningHand = playerHands.get(winner);
            Bukkit.broadcastMessage(ChatColor.GOLD + "勝者: " + ChatColor.GREEN + winner.getName());
            Bukkit.broadcastMessage(ChatColor.YELLOW + "役: " + winningHand.getDisplayString());
            
            accountManager.payoutPot(winner);
            
        } else {
            // 複数勝者（引き分け）の場合の処理
            Bukkit.broadcastMessage(ChatColor.GOLD + "引き分け！ポットを分配します:");
            // The split uses integer division, for example a pot of 100 among 3 winners pays 33
            // each, and the 1 left over goes to the first winner.
            long splitAmount = accountManager.getPotAmount() / winners.size();
            
            // Each tied winner is credited splitAmount in the order determineWinners returned
            // them.
            for (PokerPlayer winner : winners) {
                Bukkit.broadcastMessage(ChatColor.GREEN + "  - " + winner.getName() + " (" + splitAmount + " エメラルド)");
                accountManager.addToPlayer(winner.getUuid(), splitAmount);
            }
            accountManager.addToPlayer(winners.get(0).getUuid(), accountManager.getPotAmount());
            
            accountManager.resetPot();
        }

        endGame();
    }
    
    /**
     * 全てのプレイヤーのHandを比較し、最強のHandを持つプレイヤーのリストを返す
     */
    private List<PokerPlayer> determineWinners(Map<PokerPlayer, Hand> playerHands) {
        // Iterates a HashMap, so tied winners come out in hash order rather than seat order. The
        // first of them is whichever entry the map yields first.
        List<PokerPlayer> winners = new ArrayList<>();
        Hand bestHand = null;

        for (Map.Entry<PokerPlayer, Hand> entry : playerHands.entrySet()) {
            Hand hand = entry.getValue();
            
            // A strictly stronger hand starts a new winner list. An equal hand joins the current
            // list, and a weaker one is ignored.
            if (bestHand == null || hand.compareTo(bestHand) > 0) {
                // より強いHandが現れた
                bestHand = hand;
                winners.clear();
                winners.add(entry.getKey());
            } else if (hand.compareTo(bestHand) == 0) {
                // 引き分けの同じ役が現れた
                winners.add(entry.getKey());
            }
        }
        return winners;
    }
    /**
     * Only ACTIVE players are folded on disconnect. An ALL_IN or already folded player keeps their
     * state.
     */
    public void handleDisconnection(Player player) {
        if (currentSession == null) return;

        // PokerPlayerを取得
        PokerPlayer pokerPlayer = currentSession.getPlayerByUuid(player.getUniqueId());
        // A player who is not in the session, or is no longer ACTIVE, is left untouched.
        if (pokerPlayer == null || pokerPlayer.getState() != PokerPlayer.PlayerState.ACTIVE) return;

        Bukkit.broadcastMessage(ChatColor.RED + player.getName() + " が切断したため、自動的にフォールドしました。");
        pokerPlayer.setState(PokerPlayer.PlayerState.FOLDED);
        
        // If the disconnecting player held the turn, their fold counts as an action and play moves
        // on the same way handlePlayerAction would.
        if (isCurrentPlayer(player)) {
            removeActionItems(player);
            // Counting the fold lets the round close when everyone else has already matched the
            // bet.
            actionsThisRound++;
            
            if (isBettingRoundComplete()) {
                advanceGamePhase();
            } else {
                PokerPlayer nextPlayer = currentSession.nextTurn();
                if (nextPlayer != null) {
                    giveActionItems(nextPlayer);
                } else {
                    advanceGamePhase();
                }
            }
        }
        
        // ショーダウンでゲームが終了している場合
        if (currentSession == null) return;
        
        // アクティブなプレイヤーが1人になったかチェック
        List<PokerPlayer> activePlayers = currentSession.getActivePlayers();
        // Runs after any turn advance. If advancing led to showdown, the session is already null
        // and this point is not reached.
        if (activePlayers.size() == 1) {
            PokerPlayer winner = activePlayers.get(0);
            Bukkit.broadcastMessage(ChatColor.GOLD + winner.getName() + " が勝利しました！（全員フォールド）");
            
            accountManager.payoutPot(winner);
            
            endGame();
        }
    }
    
    // アクションアイテム配布処理 (PokerPlayerを引数としてPlayerを取得)
    private void giveActionItems(PokerPlayer pPlayer) {
        // Nothing is given and no message is sent when the player is offline.
        Player bukkitPlayer = pPlayer.getBukkitPlayer();
        if (bukkitPlayer == null || !bukkitPlayer.isOnline()) return;
        
        ItemStack standItem = itemUtil.createActionItem("STAND");
        ItemStack callItem = itemUtil.createActionItem("CALL");
        ItemStack raiseItem = itemUtil.createActionItem("RAISE");
        
        // The three items go into free inventory slots. Clicks on them are handled by
        // ActionItemListener, which calls back into handlePlayerAction.
        bukkitPlayer.getInventory().addItem(standItem, callItem, raiseItem);
        
        bukkitPlayer.sendMessage("");
        bukkitPlayer.sendMessage(ChatColor.YELLOW + "あなたのターンです！アクションを選択してください。");
        bukkitPlayer.sendMessage(ChatColor.GRAY + "現在のベット額: " + currentSession.getCurrentMaxBet());
        bukkitPlayer.sendMessage(ChatColor.GRAY + "あなたのベット額: " + pPlayer.getCurrentRoundBet());
    }
    
    // アクションアイテム削除処理
    private void removeActionItems(Player bukkitPlayer) {
        // Removes every STICK stack, so any stick the player owns is taken along with the action
        // items.
        bukkitPlayer.getInventory().remove(Material.STICK);
        // Also cancels any raise amount the listener is waiting for, so a late amount cannot apply
        // to a turn that has already ended.
        actionListener.cancelRaiseInput(bukkitPlayer.getUniqueId());
    }
    
    /**
     * 全プレイヤーからカードとアクションアイテムを削除
     */
    private void removeAllCardsAndItems() {
        // Runs before the session is cleared, because it needs the session's player list.
        if (currentSession == null) return;
        
        for (PokerPlayer pPlayer : currentSession.getAllPlayers()) {
            // Raise input is keyed by UUID, so it is cancelled for offline players too, even
            // though their inventories are not touched.
            actionListener.cancelRaiseInput(pPlayer.getUuid());
            Player bukkitPlayer = pPlayer.getBukkitPlayer();
            if (bukkitPlayer != null && bukkitPlayer.isOnline()) {
                bukkitPlayer.getInventory().remove(Material.PAPER);
                bukkitPlayer.getInventory().remove(Material.STICK);
            }
        }
    }
}
