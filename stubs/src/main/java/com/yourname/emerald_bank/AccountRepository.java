// スタンドイン: 作者自身の EmeraldBank プラグインではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package com.yourname.emerald_bank;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * UUID ごとの残高。一度も設定されていない口座は 0。残高は負にもなれる。
 * 設定のたびにファイルへ保存するので、再起動しても残る。
 */
public class AccountRepository {
    private final File file;
    private final FileConfiguration balances;

    public AccountRepository(File file) {
        this.file = file;
        this.balances = YamlConfiguration.loadConfiguration(file);
    }

    public long getBalance(UUID playerId) {
        return balances.getLong(playerId.toString(), 0);
    }

    public void setBalance(UUID playerId, long balance) throws IOException {
        balances.set(playerId.toString(), balance);
        balances.save(file);
    }
}
