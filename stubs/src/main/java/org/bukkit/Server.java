// Stand-in for the Bukkit 1.12 server, the host that runs the plugin: it loads the plugin that plugin.yml
// names, dispatches its events and commands, runs its tasks by tick and reads console lines (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final File base;
	private JavaPlugin plugin;
	private long tick;
	private Economy economy;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}
	};

	public Server(File base) {
		this.base = base;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		if (args.length > 0 && args[0].equals("vault")) {
			server.addVault();
		}
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (System.console() == null) {
				System.out.println("> " + line);
			}
			try {
				server.line(line.trim());
			} catch (RuntimeException e) {
				System.out.println("Could not do '" + line + "': " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		server.stop();
	}

	public void addVault() {
		pluginManager.addPlugin("Vault", new JavaPlugin());
		economy = new Economy();
		servicesManager.register(Economy.class, economy);
	}

	/**
	 * Unlike Bukkit, this never calls the plugin's onLoad before onEnable.
	 */
	public JavaPlugin load() throws ReflectiveOperationException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(base, "plugins/" + description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * An unknown name creates a world here, where Bukkit returns null.
	 */
	public World getWorld(String name) {
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World(name));
		}
		return worlds.get(name);
	}

	/**
	 * Any name gives a player, made on first use, where Bukkit returns null for one who is not
	 * online.
	 */
	public Player getPlayer(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(name));
		}
		return players.get(name);
	}

	public void runTaskLater(Runnable task, long ticks) {
		if (!tasks.containsKey(tick + ticks)) {
			tasks.put(tick + ticks, new ArrayList<Runnable>());
		}
		tasks.get(tick + ticks).add(task);
	}

	public void advance(long ticks) {
		long end = tick + ticks;
		while (!tasks.isEmpty() && tasks.firstKey() <= end) {
			Map.Entry<Long, List<Runnable>> due = tasks.pollFirstEntry();
			tick = due.getKey();
			for (Runnable task : due.getValue()) {
				task.run();
			}
		}
		tick = end;
	}

	public void line(String line) {
		String[] a = line.split(" +");
		if (a.length > 1 && a[1].startsWith("/")) {
			String label = a[1].substring(1);
			if (plugin.getDescription().getCommands().containsKey(label.toLowerCase())) {
				CommandSender sender = a[0].equals("console") ? console : getPlayer(a[0]);
				plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(a, 2, a.length));
			} else {
				System.out.println("Unknown command: " + label);
			}
			return;
		}
		boolean playerLine = Arrays.asList("op", "perm", "xp", "gamemode", "info", "rightclick", "click", "give", "break").contains(a[0]);
		Player p = playerLine ? getPlayer(a[1]) : null;
		if (a[0].equals("op")) {
			p.setOp(true);
		} else if (a[0].equals("perm")) {
			p.addPermission(a[2]);
		} else if (a[0].equals("xp")) {
			p.setLevel(Integer.parseInt(a[2]));
		} else if (a[0].equals("gamemode")) {
			p.setGameMode(GameMode.valueOf(a[2].toUpperCase()));
		} else if (a[0].equals("money") && economy != null) {
			economy.setBalance(a[1], Double.parseDouble(a[2]));
		} else if (a[0].equals("info")) {
			System.out.println(a[1] + ": level " + p.getLevel() + ", balance " + (economy == null ? "-" : economy.getBalance(a[1]))
					+ ", op " + p.isOp() + ", " + p.getGameMode());
		} else if (a[0].equals("spawner")) {
			Block b = block(a, 1);
			b.setType(Material.MOB_SPAWNER);
			((CreatureSpawner) b.getState()).setSpawnedType(EntityType.valueOf(a[5].toUpperCase()));
		} else if (a[0].equals("rightclick")) {
			pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(a, 2)));
		} else if (a[0].equals("click") && p.getOpenGui() != null) {
			InventoryClickEvent click = new InventoryClickEvent(p, p.getOpenGui(), Integer.parseInt(a[2]));
			pluginManager.callEvent(click);
			System.out.println("click " + (click.isCancelled() ? "cancelled" : "not cancelled"));
		} else if (a[0].equals("give")) {
			p.inventory.setItem(Integer.parseInt(a[2]), new ItemStack(Material.getMaterial(Integer.parseInt(a[3]))));
		} else if (a[0].equals("break")) {
			// The block turns to air whatever listeners did with the event, where Bukkit leaves a
			// cancelled break undone.
			Block b = block(a, 2);
			pluginManager.callEvent(new BlockBreakEvent(b, p));
			b.setType(Material.AIR);
		} else if (a[0].equals("explode")) {
			Location centre = block(a, 1).getLocation();
			List<Block> hit = new ArrayList<Block>();
			for (Block b : centre.getWorld().blocks.values()) {
				if (b.getType() != Material.AIR && b.getLocation().distance(centre) <= Double.parseDouble(a[5])) {
					hit.add(b);
				}
			}
			pluginManager.callEvent(new EntityExplodeEvent(hit));
			for (Block b : hit) {
				b.setType(Material.AIR);
			}
			System.out.println(hit.size() + " block(s) blown up");
		} else if (a[0].equals("spawn") && block(a, 1).getType() == Material.MOB_SPAWNER) {
			// The mob spawns before the event is called and stays even if the event is cancelled,
			// where Bukkit fires SpawnerSpawnEvent first and spawns nothing on cancel.
			CreatureSpawner spawner = (CreatureSpawner) block(a, 1).getState();
			spawner.getLocation().getWorld().spawnEntity(spawner.getLocation().add(1, 0, 0), spawner.getSpawnedType());
			pluginManager.callEvent(new SpawnerSpawnEvent(spawner));
		} else if (a[0].equals("wait")) {
			advance(Long.parseLong(a[1]));
		} else {
			System.out.println("Cannot do '" + line + "'");
		}
	}

	private Block block(String[] a, int i) {
		return getWorld(a[i]).getBlockAt(Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]), Integer.parseInt(a[i + 3]));
	}
}
