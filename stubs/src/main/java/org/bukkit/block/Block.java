// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * ワールドの 1 ブロック。看板なら 4 行の文字を持つ。
 */
public class Block {
    private final Location location;
    private final String[] lines = {"", "", "", ""};
    private Material type = Material.AIR;

    /**
     * Bukkit's Block is an interface obtained from a world; this stub is constructed directly and
     * starts as AIR.
     */
    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * 種類を変える。文字は消える。
     */
    public void setType(Material type) {
        this.type = type;
        java.util.Arrays.fill(lines, "");
    }

    /**
     * 今の状態の写し。看板なら {@link Sign} で、その update() まではブロックに書き戻されない。
     */
    public BlockState getState() {
        return type == Material.OAK_SIGN ? new Sign(this, lines.clone()) : new BlockState();
    }

    boolean writeLines(String[] newLines) {
        if (type != Material.OAK_SIGN) {
            return false;
        }
        System.arraycopy(newLines, 0, lines, 0, lines.length);
        return true;
    }
}
