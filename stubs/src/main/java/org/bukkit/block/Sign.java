// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.block;

/**
 * 看板の写し。setLine の変更は update() で元のブロックに書き戻される。
 */
public class Sign extends BlockState {
    private final Block block;
    private final String[] lines;

    Sign(Block block, String[] lines) {
        this.block = block;
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    /**
     * @return ブロックがまだ看板で、書き戻せた場合は true
     */
    public boolean update() {
        return block.writeLines(lines);
    }
}
