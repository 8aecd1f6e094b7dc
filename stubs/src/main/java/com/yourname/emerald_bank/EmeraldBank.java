// スタンドイン: 作者自身の EmeraldBank プラグインではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package com.yourname.emerald_bank;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * プレイヤーの残高を持つ銀行プラグイン。残高はデータフォルダーの balances.yml に保存する。
 */
public class EmeraldBank extends JavaPlugin {
    private AccountRepository accountRepository;

    @Override
    public void onEnable() {
        accountRepository = new AccountRepository(new File(getDataFolder(), "balances.yml"));
    }

    public AccountRepository getAccountRepository() {
        return accountRepository;
    }
}
