// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.persistence;

/**
 * 永続データの値の型。
 */
public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    /**
     * Bukkit's PersistentDataType has no getType; it offers getPrimitiveType and getComplexType
     * instead.
     */
    public Class<T> getType() {
        return type;
    }
}
