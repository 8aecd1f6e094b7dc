// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.scoreboard;

/**
 * メインのスコアボードと新しいスコアボードを渡す。
 */
public class ScoreboardManager {
    /**
     * Here each manager holds its own main scoreboard, unlike the single server-wide one in
     * Bukkit.
     */
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
