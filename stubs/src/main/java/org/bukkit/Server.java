// Stand-in of the Bukkit server API: a server with no world that loads one plug-in and lets its console
// join players and type as them. Run: java -jar <stubs jar> <plug-in jar>, then type console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class here, where Bukkit's Server is an interface. A typed command is never dispatched to a
 * command executor: it reaches the plug-in only through PlayerCommandPreprocessEvent, and
 * otherwise the player gets "Unknown command.".
 */
public class Server {
	private final File folder;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Command> commands = new LinkedHashMap<>();
	private final List<String> defaultPermissions = new ArrayList<>();
	private JavaPlugin plugin;

	/** A server whose plug-ins keep their data in folder/plugins/NAME. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	public Player getPlayer(String name) {
		// Only an exact name, ignoring case, is found; Bukkit's getPlayer(String) also falls back
		// to an online player whose name starts with the given text.
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	public Player getPlayer(UUID id) {
		return players.values().stream().filter((p) -> p.getUniqueId().equals(id)).findFirst().orElse(null);
	}

	/** Reads plugin.yml through the loader, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
				.forEach((name) -> commands.put(name.toLowerCase(Locale.ROOT), new Command(name)));
		((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
			if (Boolean.TRUE.equals(permission.get("default"))) {
				defaultPermissions.add(name);
			}
		});
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public Player join(String name) {
		Player player = new Player(name);
		defaultPermissions.forEach((permission) -> player.setPermission(permission, true));
		players.put(name.toLowerCase(Locale.ROOT), player);
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName().toLowerCase(Locale.ROOT));
	}

	/** The player types a line: a command when it starts with '/', public chat otherwise. */
	public void type(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				player.sendMessage("Unknown command.");
			}
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(players.values()));
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			// Always written as "<name> text" with the account name; Bukkit formats chat through
			// the event's format and the display name.
			event.getRecipients().forEach((recipient) -> recipient.sendMessage("<" + player.getName() + "> " + text));
		}
	}

	/** The completions that the plug-in offers for a partial command line, or null. */
	public List<String> tabComplete(Player player, String text) {
		String[] words = text.replaceFirst("^/", "").split(" ", -1);
		Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
		return command == null ? null : plugin.onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void tick() {
		scheduler.tick();
	}

	/** One console line: join NAME, quit NAME, perm NAME PERMISSION true|false, NAME: TEXT or tab NAME: TEXT. */
	private void console(String line) {
		String[] words = line.split(" ");
		if (words[0].equals("join") && words.length == 2) {
			join(words[1]);
			return;
		}
		boolean tab = line.startsWith("tab ");
		int colon = line.indexOf(": ");
		Player player = getPlayer(colon >= 0 ? line.substring(tab ? 4 : 0, colon) : words.length > 1 ? words[1] : "");
		if (player == null) {
			System.out.println("No such player online: " + line);
		} else if (colon >= 0 && tab) {
			System.out.println("Completions: " + tabComplete(player, line.substring(colon + 2)));
		} else if (colon >= 0) {
			type(player, line.substring(colon + 2));
		} else if (words[0].equals("quit") && words.length == 2) {
			quit(player);
		} else if (words[0].equals("perm") && words.length == 4) {
			player.setPermission(words[2], Boolean.parseBoolean(words[3]));
		} else {
			System.out.println("Unknown line: " + line);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
			synchronized (server) {
				server.tick();
			}
		}, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			synchronized (server) {
				try {
					server.console(line);
				} catch (RuntimeException e) {
					System.out.println("Error: " + e + (e.getCause() == null ? "" : " caused by " + e.getCause()));
				}
			}
		}
		synchronized (server) {
			server.plugin.onDisable();
		}
		System.exit(0);
	}
}
