// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * 名前とスポーン地点 (0 64 0) を持ち、ブロックを位置ごとに保持するワールド。
 */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Always 0 64 0, whereas Bukkit returns the world's stored spawn point.
        return new Location(this, 0, 64, 0);
    }

    /**
     * その位置のブロック。まだ何も置かれていなければ空気のブロックを作る。
     */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(new Location(this, x, y, z)));
    }
}
