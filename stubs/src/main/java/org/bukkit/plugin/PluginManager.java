// スタンドイン: 本物の Bukkit API ではなく、このプロジェクトが呼ぶメンバーだけを持つ代用品。
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * クラスパス上の plugin.yml からプラグインを読み込み、コマンド・権限・イベントを受け持つ。
 * 無効になったプラグインにはコマンドもイベントも届かない。
 */
public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method) { }

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * クラスパス上の plugin.yml をすべて (名前を渡せばその名前のものだけ) 読み込み、
     * depend する相手の後に、コマンドを登録して onEnable を呼ぶ。
     */
    public void loadPlugins(String... names) throws IOException {
        Map<String, Map<String, Object>> descriptions = new LinkedHashMap<>();
        Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("plugin.yml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                String name = (String) description.get("name");
                if (names.length == 0 || Arrays.asList(names).contains(name)) {
                    descriptions.put(name, description);
                }
            }
        }
        for (String name : new ArrayList<>(descriptions.keySet())) {
            enable(name, descriptions);
        }
    }

    private void enable(String name, Map<String, Map<String, Object>> descriptions) {
        Map<String, Object> description = descriptions.remove(name);
        // A dependency not on the classpath is skipped and its dependent still enables, whereas
        // Bukkit refuses to load a plugin whose depend entry is missing.
        if (description == null) {
            return;
        }
        if (description.get("depend") instanceof List<?> dependencies) {
            dependencies.forEach(dependency -> enable(String.valueOf(dependency), descriptions));
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"), true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("プラグイン " + name + " を読み込めません", e);
        }
        plugin.init(server, name);
        plugins.put(name, plugin);
        for (String command : section(description, "commands").keySet()) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin));
        }
        section(description, "permissions").forEach((permission, settings) -> {
            if (settings instanceof Map<?, ?> map && "true".equals(String.valueOf(map.get("default")))) {
                defaultPermissions.add(permission);
            }
        });
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> description, String key) {
        return description.get(key) instanceof Map ? (Map<String, Object>) description.get(key) : Map.of();
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * 名前のコマンド。持ち主が無効なら null。
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin().isEnabled() ? command : null;
    }

    /**
     * plugin.yml で default: true とされた権限か。
     */
    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            ((JavaPlugin) plugin).onDisable();
        }
    }

    /**
     * 読み込んだ順の逆にすべてを無効にする。
     */
    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(this::disablePlugin);
    }

    /**
     * リスナーの {@link EventHandler} メソッドを、引数の型に合うイベントの受け手として登録する。
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Scans only public methods, whereas Bukkit also registers non-public @EventHandler
        // methods declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /**
     * 有効なプラグインの受け手のうち、引数の型に合うものすべてにイベントを渡す。
     */
    public void callEvent(Object event) {
        // Handlers run in registration order, whereas Bukkit orders them by EventPriority.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    // A handler that throws stops delivery and the exception reaches the caller,
                    // whereas Bukkit logs it and goes on to the next handler.
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }
}
