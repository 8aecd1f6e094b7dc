// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit;

/**
 * 色と書式の § コード。
 */
public enum ChatColor {
    /**
     * Only some of Bukkit's constants; BLACK, DARK_PURPLE, RESET and others are absent.
     */
    DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'),
    BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final String code;

    ChatColor(char code) {
        this.code = "§" + code;
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * 色と書式のコードをすべて取り除く。
     */
    public static String stripColor(String input) {
        // Strips lower-case codes only, unlike Bukkit, which also strips upper-case ones.
        return input == null ? null : input.replaceAll("§[0-9a-fk-or]", "");
    }
}
