// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表示名と、項目ごとのスコアを持つ目的。
 */
public class Objective {
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private final String displayName;
    private DisplaySlot displaySlot;

    Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return displaySlot; }
    /**
     * Other objectives keep this slot here; in Bukkit a slot holds one objective.
     */
    public void setDisplaySlot(DisplaySlot displaySlot) { this.displaySlot = displaySlot; }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
