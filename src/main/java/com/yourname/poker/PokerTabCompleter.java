/*
 * Supplies tab-completion candidates for the poker command by filtering fixed word lists, or
 * amounts computed from the plugin, against the argument being typed. The first argument is
 * matched against the main sub-command list. For a second argument the choice depends on the
 * first: setup and debug offer their own word lists, bet and raisemoney offer amounts, and join,
 * leave and start offer online player names. Non-player senders, deeper arguments and empty
 * results all return null, which leaves completion to Bukkit's default.
 */
package com.yourname.poker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * コマンドの入力補完を提供するクラス
 */
public class PokerTabCompleter implements TabCompleter {
    
    /**
     * Used only to read the current bet and the maximum raise when suggesting amounts.
     */
    private final PokerPlugin plugin;

    // /poker のメインコマンドリスト
    private static final List<String> MAIN_COMMANDS = Arrays.asList(
        "setup", "status", "bet", "raisemoney", "getraisemoney", 
        "sign1", "sign2", "sign3", "sign4", "sign5", 
        "join", "leave", "start", "stop", "money", "debug"
    );
    
    // /poker setup のサブコマンドリスト
    private static final List<String> SETUP_COMMANDS = Arrays.asList(
        "lobby", "area", "spawn"
    );

    // /poker debug のサブコマンドリスト
    private static final List<String> DEBUG_COMMANDS = Arrays.asList(
        "hand"
    );

    public PokerTabCompleter(PokerPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // プレイヤーのみが使用
        if (!(sender instanceof Player)) {
            return null; // デフォルトの動作（プレイヤー名補完など）に任せる
        }
        
        List<String> completions = new ArrayList<>();
        // The last element is the word under the cursor, an empty string right after a space. It
        // is lower-cased so matching ignores the case typed, and every list below is filtered by
        // prefix against it, so an empty partial keeps all candidates.
        String partial = args[args.length - 1].toLowerCase();
        
        // ----------------------------------------------------
        // 1. /poker <sub-command>
        // ----------------------------------------------------
        if (args.length == 1) {
            // Only the first word is being typed here; for example, a partial of "s" yields setup,
            // status, sign1 to sign5, start and stop, in list order.
            completions = MAIN_COMMANDS.stream()
                    .filter(s -> s.startsWith(partial))
                    .collect(Collectors.toList());
        } 
        
        // ----------------------------------------------------
        // 2. /poker setup <area|lobby|spawn>
        // ----------------------------------------------------
        else if (args.length == 2) {
            // The sub-command is compared in lower case, so "/poker SETUP l" still completes to
            // lobby.
            String mainCmd = args[0].toLowerCase();
            
            if (mainCmd.equals("setup")) {
                completions = SETUP_COMMANDS.stream()
                        .filter(s -> s.startsWith(partial))
                        .collect(Collectors.toList());
            } 
            
            // ----------------------------------------------------
            // 3. /poker debug <hand>
            // ----------------------------------------------------
            else if (mainCmd.equals("debug")) {
                completions = DEBUG_COMMANDS.stream()
                        .filter(s -> s.startsWith(partial))
                        .collect(Collectors.toList());
            } 
            
            // ----------------------------------------------------
            // 4. /poker bet <amount> - ベット額の提案
            // ----------------------------------------------------
            else if (mainCmd.equals("bet")) {
                // Suggestions are multiples of the plugin's current bet plus two fixed amounts.
                // With a current bet of 40 the list is 40, 80, 200, 100, 1000 before filtering,
                // and a partial of "2" leaves only 200.
                long sb = plugin.getCurrentBetAmount();
                List<String> suggestedAmounts = Arrays.asList(
                        String.valueOf(sb),      // 現在のベット額
                        String.valueOf(sb * 2),  // 2倍
                        String.valueOf(sb * 5),  // 5倍
                        "100", 
                        "1000"
                );
                
                completions = suggestedAmounts.stream()
                        .filter(s -> s.startsWith(partial))
                        .collect(Collectors.toList());
            }
            
            // ----------------------------------------------------
            // 5. /poker raisemoney <max_amount>
            // ----------------------------------------------------
            else if (mainCmd.equals("raisemoney")) {
                // 最大レイズ額を提案
                long max = plugin.getMaxRaiseAmount();
                // Integer division halves the maximum, so a maximum of 999 suggests 999 and 499
                // alongside the fixed 500 and 2000.
                List<String> suggestedAmounts = Arrays.asList(
                        String.valueOf(max),
                        String.valueOf(max / 2),
                        "500",
                        "2000"
                );

                completions = suggestedAmounts.stream()
                        .filter(s -> s.startsWith(partial))
                        .collect(Collectors.toList());
            }
            
            // ----------------------------------------------------
            // 6. /poker join|leave|start <player> - プレイヤー名の補完
            // ----------------------------------------------------
            else if (mainCmd.equals("join") || mainCmd.equals("leave") || mainCmd.equals("start")) {
                // サーバーに接続しているプレイヤーの名前を提案
                 completions = Bukkit.getOnlinePlayers().stream()
                         .map(Player::getName)
                         .filter(name -> name.toLowerCase().startsWith(partial))
                         .collect(Collectors.toList());
            }
            
        }
        
        // 補完候補がない場合はデフォルトの補完（プレイヤー名など）に任せる
        return completions.isEmpty() ? null : completions;
    }
}
