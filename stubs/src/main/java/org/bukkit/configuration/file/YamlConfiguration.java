// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML ファイルの設定。読み書きは SnakeYAML が行う。
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * ファイルを読む。無いファイルや読めないファイルは空の設定になる。
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // A non-empty document whose top level is not a map silently gives an empty
            // configuration, whereas Bukkit reports it as invalid.
            if (new Yaml().load(reader) instanceof Map<?, ?> data) {
                data.forEach((key, value) -> config.root.put(String.valueOf(key), value));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println(file + " を読み込めません: " + e);
        }
        return config;
    }

    @Override
    protected String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(root);
    }
}
