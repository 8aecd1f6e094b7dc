// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * プラグイン名を名前空間とするキー。名前空間とキーが同じなら等しい。
 */
public final class NamespacedKey {
    private final String text;

    public NamespacedKey(Plugin plugin, String key) {
        // Unlike Bukkit, invalid key characters are accepted rather than rejected.
        this.text = (plugin.getName() + ":" + key).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
