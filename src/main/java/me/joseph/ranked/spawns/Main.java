/*
 * Lets players upgrade mob spawners through a small hopper-shaped GUI, paying either experience
 * levels or money through Vault's Economy service. Right-clicking a spawner records the block
 * under the player's name in spawners and opens the GUI. Clicks in that GUI are matched by title
 * and raise the level stored under Spawns.<world:x:y:z>.level in the plugin config. Each natural
 * spawn is counted under <type>.Mobs.<location>, and for spawners with a Spawns entry a task 10
 * ticks later spawns level minus one extra mobs nearby. The config file is the only persistent
 * state: every change is written back with saveConfig, and breaking a registered spawner or
 * blowing up any spawner deletes its entries.
 */
package me.joseph.ranked.spawns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Vault economy provider, filled by setupEconomy. It stays null when Vault or an Economy
	 * registration is missing, and the money button checks for that before any balance call. It is
	 * static, so every instance of the class shares it.
	 */
	public static Economy econ = null;

	/**
	 * Upper-cases only the first character and leaves the rest as given, so "pig" becomes "Pig"
	 * and "PIG" stays "PIG". Null and the empty string come back unchanged. Used for the %type%
	 * placeholder.
	 */
	public String capitalizeFirstLetter(String original){
		if(original == null || original.length() == 0){
	        return original;
	    }
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}
	
	
	/**
	 * Looks up the Economy provider registered with the services manager. Returns false, leaving
	 * econ null, when the Vault plugin is not loaded or nothing registered an Economy. onEnable
	 * only logs this, so level upgrades keep working without it.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}
	
	
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		Bukkit.getServer().getConsoleSender()
				.sendMessage(ChatColor.RED + "[RespawnerUpgrader] " + ChatColor.WHITE + 
						"Made by ExampleAuthor!");
		Bukkit.getServer()
				.getConsoleSender()
				.sendMessage(
						ChatColor.RED + "[RespawnerUpgrader] " + ChatColor.WHITE + "Has been enabled!");
		Bukkit.getServer().getConsoleSender()
				.sendMessage(ChatColor.RED + "[RespawnerUpgrader] " + ChatColor.WHITE + "Loading config files...");
		// addDefault only registers fallback values. copyDefaults(true) followed by saveConfig
		// writes any missing keys into the file and keeps values an admin already set.
		getConfig().addDefault("gui-title", "&1Upgrade Spawner");
		getConfig().addDefault("spawn-radius", 4);
		getConfig().addDefault("spawn-limit", 5);
		getConfig().addDefault("upgrade-sound", "ENTITY_PLAYER_LEVELUP");
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("&aType: &e%type%");
		lore.add("&aLevel: &e%level%");
		lore.add("&aMobs spawned: &e%spawned%");
		ArrayList<String> lore1 = new ArrayList<String>();
		lore1.add("&aNext Level: &e%nextlevel%");
		lore1.add("&aLevel required: &e%xp%");
		getConfig().addDefault("SpawnerStates.displayname",
				"&bSpawner Stats");
		getConfig().addDefault("SpawnerStates.lore", lore);
		getConfig().addDefault("SpawnerStates.id", 52);
		getConfig().addDefault("SpawnerStates.subid", 0);
		getConfig().addDefault("UpgradeLevel.displayname", "&bSpawner Upgrade Level");
		getConfig().addDefault("UpgradeLevel.lore", lore1);
		getConfig().addDefault("UpgradeLevel.id", 384);
		getConfig().addDefault("UpgradeLevel.subid", 0);
		
		ArrayList<String> lore11 = new ArrayList<String>();
		lore11.add("&aNext Level: &e%nextlevel%");
		lore11.add("&aMoney required: &e%money%");
		getConfig().addDefault("UpgradeMoney.displayname", "&bSpawner Upgrade Money");
		getConfig().addDefault("UpgradeMoney.lore", lore11);
		getConfig().addDefault("UpgradeMoney.id", 388);
		getConfig().addDefault("UpgradeMoney.subid", 0);
		
		
		// Levels.N holds the price of reaching level N from N-1, so a fresh spawner at level 0
		// needs the Levels.1 values (30 levels or 50 money). Add Levels entries whenever max-level
		// is raised, since a missing key reads as 0.
		getConfig().addDefault("Levels.1.level-required-to-upgrade", 30);
		getConfig().addDefault("Levels.1.money-required-to-upgrade", 50);
		
		getConfig().addDefault("Levels.2.level-required-to-upgrade", 40);
		getConfig().addDefault("Levels.2.money-required-to-upgrade", 60);
		
		getConfig().addDefault("Levels.3.level-required-to-upgrade", 50);
		getConfig().addDefault("Levels.3.money-required-to-upgrade", 70);
		
		getConfig().addDefault("Levels.4.level-required-to-upgrade", 60);
		getConfig().addDefault("Levels.4.money-required-to-upgrade", 80);
		
		getConfig().addDefault("Levels.5.level-required-to-upgrade", 70);
		getConfig().addDefault("Levels.5.money-required-to-upgrade", 90);
		
		getConfig().addDefault("max-level", 5);
		getConfig().addDefault("remove", "&c[RespawnerUpgrader] &6Spawner removed!");
		getConfig().addDefault("permission", "&c[RespawnerUpgrader] &6You don't have permissions to upgrade spawners!");
		getConfig().addDefault("not-installed", "&c[RespawnerUpgrader] &6Vault is not installed!");
		getConfig().addDefault("not-enough-level-message", "&c[RespawnerUpgrader] &6Not enough levels to upgrade!");
		getConfig().addDefault("upgrade-level-message", "&c[RespawnerUpgrader] &6Upgraded respawner to level &e%level% &6for &e%price% &6levels!");
		getConfig().addDefault("not-enough-money-message", "&c[RespawnerUpgrader] &6Not enough money to upgrade!");
		getConfig().addDefault("upgrade-money-message", "&c[RespawnerUpgrader] &6Upgraded respawner to level &e%money% &6for &e%price% &6Dollars!");
		getConfig().addDefault("upgrade-error", "&c[RespawnerUpgrader] &6Max level reached!");
		getConfig().addDefault("upgrade-with-money", true);
		getConfig().addDefault("upgrade-with-level", true);		
		getConfig().options().copyDefaults(true);
		saveConfig();

		Bukkit.getServer()
				.getConsoleSender()
				.sendMessage(
						ChatColor.RED + "[RespawnerUpgrader] " + ChatColor.WHITE
								+ "Config file has loaded!");
		// Runs after the config is saved. A failure only logs, and econ stays null.
		if (!setupEconomy()) {
			getLogger()
					.severe("Diasbled money support, Vault is not installed!");

		}
	}

	/**
	 * Closes the upgrade GUI for anyone who has it open, matching the translated gui-title the
	 * same way onClick does, so none is left open once this plugin's listeners stop handling its
	 * clicks.
	 */
	public void onDisable() {
		for(Player p : Bukkit.getOnlinePlayers()){
			if(p.getOpenInventory().getTitle().equalsIgnoreCase(getConfig().getString("gui-title").replaceAll("&", "§"))){
				p.closeInventory();
			}
		}
	}

	

	
	
	
	/**
	 * Handles only the spawnerupgrader label and returns true in every case, so Bukkit never
	 * prints a usage message. Non-player senders and non-op players get no reply.
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		
		if(label.equalsIgnoreCase("spawnerupgrader")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				if(args.length == 0){
					if(!player.isOp()){
						return true;
					}
					if(player.isOp()){
						// The blank lines push earlier chat out of view before the help text.
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage("");
						player.sendMessage(ChatColor.RED + "[SpawnerUpgrader]: " + ChatColor.GOLD + "Created By ExampleAuthor");
						player.sendMessage("");
						player.sendMessage(ChatColor.YELLOW + "/spawnerupgrader reload "+ChatColor.GRAY+"To reload config.");
					}
				}
				if(args.length == 1){
					if(args[0].equalsIgnoreCase("reload")){
						if(player.isOp()){
							player.sendMessage(ChatColor.GREEN + "[SpawnerUpgrader] Config has been reloaded!");
							// reloadConfig rereads the file from disk. Every config change in this
							// class is followed by saveConfig, so nothing is held only in memory
							// at this point.
							reloadConfig();
						}
					}
				}
			}
		}
		return true;				
	}

	/**
	 * Cleans up only spawners that have a Spawns entry, meaning ones upgraded at least once. For
	 * those it deletes both the spawn count under <type>.Mobs and the level entry. The block state
	 * is read while the event runs, before the block is gone, so the creature type is still
	 * available.
	 */
	@EventHandler
	public void Break(BlockBreakEvent s) {
		if (s.getBlock().getType().equals(Material.MOB_SPAWNER)) {
			if (getConfig().contains(
					"Spawns." + loc2str(s.getBlock().getLocation()))) {
				s.getPlayer()
						.sendMessage(
								getConfig().getString("remove").replaceAll(
										"&", "§"));
				
				CreatureSpawner cs = (CreatureSpawner) s.getBlock().getState();
				getConfig().set(
						cs.getCreatureTypeName() + ".Mobs."
								+ loc2str(s.getBlock().getLocation()), null);
				getConfig().set(
						"Spawns." + loc2str(s.getBlock().getLocation()), null);
				saveConfig();
			}
		}
	}
	
	/**
	 * Every spawner in the blast list loses its count and level entries whether or not it was
	 * upgraded. Saving once per spawner means several saves in a large explosion.
	 */
	@EventHandler
	public void onEntityExplode(EntityExplodeEvent e) {
		for( Block b : e.blockList())  {
					if (b.getType().equals(Material.MOB_SPAWNER)) {
					CreatureSpawner cs = (CreatureSpawner) b.getState();
					getConfig().set(
							cs.getCreatureTypeName() + ".Mobs."
									+ loc2str(b.getLocation()), null);
					getConfig().set(
							"Spawns." + loc2str(b.getLocation()), null);
					saveConfig();
				}
			}
		}

	/**
	 * Counts every spawn, upgraded or not. Only for spawners with a Spawns entry, it then runs
	 * setDelay 10 ticks later on the main thread. cs is final so the runnable can capture it.
	 */
	@EventHandler
	public void onSpawn(final SpawnerSpawnEvent s) {
		final CreatureSpawner cs = (CreatureSpawner) s.getSpawner().getBlock().getState();
		addCurrency(cs.getCreatureTypeName(), loc2str(cs.getLocation()), 1);
		if(getConfig().contains("Spawns."+loc2str(s.getSpawner().getLocation()))){
			new BukkitRunnable() {
				
				@Override
				public void run() {
					setDelay(cs);
				}
			}.runTaskLater(this, 10);

		}

	}

	/**
	 * Reverses loc2str: splits "world:x:y:z" on colons and parses the three numbers, so
	 * "world:10:64:-3" gives x 10, y 64, z -3 at the block corner. A string with fewer than four
	 * parts throws.
	 */
	public Location str2loc(String str) {
		String[] str2loc = str.split("\\:");
		Location loc = new Location(getServer().getWorld(str2loc[0]), 0.0, 0.0,
				0.0);
		loc.setX(Double.parseDouble(str2loc[1]));
		loc.setY(Double.parseDouble(str2loc[2]));
		loc.setZ(Double.parseDouble(str2loc[3]));
		return loc;
	}

	/**
	 * Builds the key used in every config path: world name and whole block coordinates joined by
	 * colons. getBlockX floors, so x 10.7 gives 10 and x -0.5 gives -1, and any point inside one
	 * block maps to the same key.
	 */
	public String loc2str(Location loc) {
		return loc.getWorld().getName() + ":" + loc.getBlockX() + ":"
				+ loc.getBlockY() + ":" + loc.getBlockZ();
	}


	/**
	 * Names of players who clicked in the GUI within the last 10 ticks. A delayed task removes
	 * each entry.
	 */
	ArrayList<String> cooldown = new ArrayList<String>();
	/**
	 * Spawner block each player last right-clicked, keyed by player name. The interact handler
	 * sets it just before the GUI opens, and every GUI click reads it. Entries are overwritten,
	 * never removed.
	 */
	HashMap<String, Block> spawners = new HashMap<String, Block>();
	/**
	 * Identifies the GUI by its translated title and a button by its material, compared with the
	 * material for the configured UpgradeLevel.id or UpgradeMoney.id. Cancelling any click on a
	 * non-empty item keeps the display items from being taken out.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if (e.getInventory().getTitle()
				.equalsIgnoreCase(getConfig().getString("gui-title").replaceAll("&", "§"))) {
			if (e.getCurrentItem() != null
					&& !e.getCurrentItem().getType().equals(Material.AIR)) {
				e.setCancelled(true);
			}
			// spawners holds the spawner block this player last right-clicked. It is filled by the
			// interact handler before the GUI is opened.
			final Player p = (Player) e.getWhoClicked();
			// Short click cooldown per player
			if(cooldown.contains(p.getName())){
				return;
			}
			// The name is added before any upgrade work, so a second click within 10 ticks returns
			// above even if this click does nothing.
			cooldown.add(p.getName());
			new BukkitRunnable() {
				
				@Override
				public void run() {
					if(cooldown.contains(p.getName())){
						cooldown.remove(p.getName());
					}
					
				}
			}.runTaskLater(this, 10);

			
			// A raw slot below the top inventory's size limits buttons to the hopper slots. Clicks
			// in the player's own inventory are still cancelled above but trigger no upgrade.
			if (e.getCurrentItem() != null && e.getRawSlot() < e.getInventory().getSize()
					&& !e.getCurrentItem().getType().equals(Material.AIR)) {
				if(e.getCurrentItem().getType().equals(Material.getMaterial(getConfig().getInt("UpgradeLevel.id")))){
					// Level-based upgrade: at or above max-level it stops before any cost is
					// taken.
					if(getLevel(spawners.get(p.getName()).getLocation()) >= getConfig().getInt("max-level")){
						p.sendMessage(getConfig().getString("upgrade-error").replaceAll("&", "§"));
						return;
					}
					// The price is that of the target level, current level + 1, so a level 2
					// spawner needs Levels.3 (50 by default). Creative players skip both this
					// check and the deduction below.
					if(p.getGameMode() != GameMode.CREATIVE){
						int level = getLevel(spawners.get(p.getName()).getLocation()) + 1;
						
						if(p.getLevel() < (getConfig().getInt("Levels."+ level + ".level-required-to-upgrade"))){
							p.sendMessage(getConfig().getString("not-enough-level-message").replaceAll("&", "§"));
							return;
						}
						
						
					}
					if(p.getGameMode() != GameMode.CREATIVE){
						int level = getLevel(spawners.get(p.getName()).getLocation()) + 1;
						
						// The target level is recomputed from the same stored value, so the amount
						// taken matches the amount checked.
						p.setLevel(p.getLevel() - getConfig().getInt("Levels."+ level + ".level-required-to-upgrade"));	
					}
						
					// A spawner that was never upgraded has no Spawns entry. Creating it at 0
					// first makes the increment below yield 1 and turns on the extra-spawn logic
					// in onSpawn.
					if (!getConfig().contains("Spawns." + loc2str(spawners.get(p.getName()).getLocation()))) {
							
							getConfig().set("Spawns."+ loc2str(spawners.get(p.getName()).getLocation()) + "."
											+ "level", 0);

							saveConfig();

					}
					if(getConfig().contains("Spawns." + loc2str(spawners.get(p.getName()).getLocation()))){
						// upgrade-sound must name a Sound constant, or Sound.valueOf throws
						// IllegalArgumentException.
						p.playSound(spawners.get(p.getName()).getLocation(), Sound.valueOf(getConfig().getString("upgrade-sound")), 1, 1);
						getConfig().set("Spawns."+ loc2str(spawners.get(p.getName()).getLocation()) + ".level", 
								getLevel(spawners.get(p.getName()).getLocation()) + 1);
						
						saveConfig();
						// Read after saving, so this is the new level. %price% then shows
						// Levels.<new level>, the amount just paid, e.g. 30 for reaching level 1.
						int level = getLevel(spawners.get(p.getName()).getLocation());
						p.sendMessage(getConfig().getString("upgrade-level-message").replaceAll("&", "§").replaceAll("%price%", String.valueOf(getConfig().getInt("Levels."+ level + ".level-required-to-upgrade"))).replaceAll("%level%", String.valueOf(getLevel(spawners.get(p.getName()).getLocation()))));
						p.closeInventory();
					}
					
					
					
					
				}
				// Money upgrade: needs econ, runs the same max-level check, then withdraws the
				// target level's price and upgrades only if the transaction succeeds.
				if(e.getCurrentItem().getType().equals(Material.getMaterial(getConfig().getInt("UpgradeMoney.id")))){	
					if(econ == null){
						p.sendMessage(getConfig().getString("not-installed").replaceAll("&", "§"));
						return;
					}
					
					if(getLevel(spawners.get(p.getName()).getLocation()) >= getConfig().getInt("max-level")){
						p.sendMessage(getConfig().getString("upgrade-error").replaceAll("&", "§"));
					return;
					}
				 
					final int level = getLevel(spawners.get(p.getName()).getLocation()) + 1;
					// The balance is checked before withdrawing, so a player without enough money
					// gets the message and is charged nothing.
					if(econ.getBalance(p.getName()) < getConfig().getInt("Levels."+ level + ".money-required-to-upgrade")){
						p.sendMessage(getConfig().getString("not-enough-money-message").replaceAll("&", "§"));
						return;
					}
					
					EconomyResponse r = econ.withdrawPlayer(p.getName(), getConfig().getInt("Levels."+ level + ".money-required-to-upgrade"));
					// On a failed transaction nothing changes and no message is sent.
					if(r.transactionSuccess()) {
						if (!getConfig().contains("Spawns." + loc2str(spawners.get(p.getName()).getLocation()))) {
						
						getConfig().set("Spawns."+ loc2str(spawners.get(p.getName()).getLocation()) + "."
										+ "level", 0);

						saveConfig();

				}
							if(getConfig().contains("Spawns." + loc2str(spawners.get(p.getName()).getLocation()))){
								p.playSound(spawners.get(p.getName()).getLocation(), Sound.valueOf(getConfig().getString("upgrade-sound")), 1, 1);
								getConfig().set("Spawns."+ loc2str(spawners.get(p.getName()).getLocation()) + ".level", 
										getLevel(spawners.get(p.getName()).getLocation()) + 1);
					
								saveConfig();
								int level2 = getLevel(spawners.get(p.getName()).getLocation());
								// In upgrade-money-message the %money% placeholder is filled with
								// the new level, and %price% with the amount just withdrawn.
								p.sendMessage(getConfig().getString("upgrade-money-message").replaceAll("&", "§").replaceAll("%price%", String.valueOf(getConfig().getInt("Levels."+ level2 + ".money-required-to-upgrade"))).replaceAll("%money%", String.valueOf(getLevel(spawners.get(p.getName()).getLocation()))));
								p.closeInventory();
							}
					}
						
	
					return;
				}
			}
		}
	}

	

	

	/**
	 * Reads the stored level, or 0 for a spawner without a Spawns entry. A Spawns entry that lacks
	 * the level key also reads as 0.
	 */
	public int getLevel(Location loc) {
		if (getConfig().contains("Spawns." + loc2str(loc))) {
			return getConfig().getInt(
					"Spawns." + loc2str(loc) + ".level");
		}
		return 0;
	}

	/**
	 * Opens the GUI when a player with spawner.upgrade right-clicks any block whose state is a
	 * CreatureSpawner.
	 */
	@EventHandler
	public void onClick(PlayerInteractEvent e) {
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			Block block = e.getClickedBlock();
			if(!(block.getState() instanceof CreatureSpawner)){
				return;
			}
			if (!e.getPlayer().hasPermission("spawner.upgrade")) {
				e.getPlayer()
						.sendMessage(
								getConfig().getString("permission").replaceAll(
										"&", "§"));
				return;
			}
			Player p = e.getPlayer();
			// Must come before OpenInv, which reads the block back from this map.
			spawners.put(p.getName(), e.getClickedBlock());
			OpenInv(e.getPlayer());
		}
	}

	/**
	 * Builds a fresh hopper GUI on every open: the stats item goes in slot 1, the money button in
	 * slot 2 and the level button in slot 3, and a disabled button leaves its slot empty. Item
	 * materials come from numeric ids and damage values in the config. Lore placeholders are
	 * filled from the current level and spawn count.
	 */
	public void OpenInv(Player p) {
		CreatureSpawner x = (CreatureSpawner) spawners.get(p.getName()).getLocation().getBlock()
				.getState();

		Inventory inv = Bukkit.createInventory(null, InventoryType.HOPPER,
				getConfig().getString("gui-title").replaceAll("&", "§"));

		ItemStack s = new ItemStack(Material.getMaterial(getConfig().getInt("SpawnerStates.id")));
		s.setDurability((short) getConfig().getInt(
				"SpawnerStates.subid"));
		ItemMeta sm = s.getItemMeta();

		sm.setDisplayName(getConfig().getString(
				"SpawnerStates.displayname").replaceAll("&", "§"));
		List<String> lore = getConfig().getStringList(
				"SpawnerStates.lore");
		List<String> coloredLore = new ArrayList<String>();
		for (String sx : lore) {
			coloredLore.add(sx
					.replaceAll("&", "§")
					.replaceAll("%level%",
							String.valueOf(getLevel(x.getLocation())))
					.replaceAll(
							"%spawned%",
							String.valueOf(getCurrency(
									x.getCreatureTypeName(),
									loc2str(x.getLocation()))))
					.replaceAll("%type%",capitalizeFirstLetter(x.getSpawnedType().getName())));

			// setLore runs on each pass with the list built so far, so only the last call counts.
			// An empty lore list leaves the item with no lore.
			sm.setLore(coloredLore);
		}
		ItemStack s1 = new ItemStack(Material.getMaterial(getConfig().getInt("UpgradeLevel.id")));
		s1.setDurability((short) getConfig().getInt(
				"UpgradeLevel.subid"));
		ItemMeta sm1 = s1.getItemMeta();

		sm1.setDisplayName(getConfig().getString(
				"UpgradeLevel.displayname").replaceAll("&", "§"));
		List<String> lore1 = getConfig().getStringList(
				"UpgradeLevel.lore");
		List<String> coloredLore1 = new ArrayList<String>();
		 // Target level shared by both buttons. With the defaults, a level 5 spawner asks for
		 // Levels.6, which is absent, so the price shows 0.
		 int level = getLevel(spawners.get(p.getName()).getLocation()) + 1;
		for (String sx : lore1) {
			coloredLore1.add(sx
					.replaceAll("&", "§")
					.replaceAll(
							"%xp%",
							 String.valueOf(getConfig().getInt("Levels."+ level + ".level-required-to-upgrade")))
					.replaceAll("%nextlevel%", String.valueOf(getLevel(x.getLocation())+1))		
					);
			
			
			sm1.setLore(coloredLore1);
		}
		s.setItemMeta(sm);
		s1.setItemMeta(sm1);
		inv.setItem(1, s);
		// The stats item is always placed. Each upgrade-with-* flag only controls whether its
		// button item is placed.
		if(getConfig().getBoolean("upgrade-with-level")){
			inv.setItem(3, s1);
		}
		
		ItemStack s11 = new ItemStack(Material.getMaterial(getConfig().getInt("UpgradeMoney.id")));
		s11.setDurability((short) getConfig().getInt(
				"UpgradeMoney.subid"));
		ItemMeta sm11 = s11.getItemMeta();

		sm11.setDisplayName(getConfig().getString(
				"UpgradeMoney.displayname").replaceAll("&", "§"));
		List<String> lore11 = getConfig().getStringList(
				"UpgradeMoney.lore");
		List<String> coloredLore11 = new ArrayList<String>();
		for (String sx : lore11) {
			coloredLore11.add(sx
					.replaceAll("&", "§")
					.replaceAll(
							"%money%",
							 String.valueOf(getConfig().getInt("Levels."+ level + ".money-required-to-upgrade")))
					.replaceAll("%nextlevel%", String.valueOf(getLevel(x.getLocation())+1))		
					);
			
			
			sm11.setLore(coloredLore11);
		}
		s11.setItemMeta(sm11);
		if(getConfig().getBoolean("upgrade-with-money")){
			inv.setItem(2, s11);
		}
		
		
		p.openInventory(inv);
	}
	// Spawns extra mobs around an upgraded spawner unless too many entities are already nearby
	public void setDelay(CreatureSpawner s) {
		// Checked again when the delayed task fires, so a spawner broken in the meantime is
		// skipped.
		if(getConfig().contains("Spawns."+loc2str(s.getLocation()))){
			int level = getLevel(s.getLocation());
			EntityType e = s.getSpawnedType();
			Location loc = s.getLocation();
			// With the defaults, more than 5 entities within 4 blocks, not counting anything in
			// the spawner's own block, cancels the whole batch. Exactly 5 still lets it spawn.
			if(getNearbyEntities(loc, getConfig().getInt("spawn-radius")).length > getConfig().getInt("spawn-limit")){
				return;
			}
			
			// Starts at 1, so a spawner makes level - 1 extra mobs per natural spawn: level 1 adds
			// none and level 3 adds two. Each extra mob is added to the spawn count too.
			for(int i = 1; i < level; i++){
				s.getLocation().getWorld().spawnEntity(getRandom(s.getLocation(), getConfig().getInt("spawn-radius")), e);
				addCurrency(s.getCreatureTypeName(), loc2str(s.getLocation()), 1);

			}
			
		}
	}

	

	/**
	 * Scans a square of chunks around l and keeps entities within radius blocks. chunkRadius is 1
	 * below 16 and otherwise radius / 16 rounded down: radius 4 checks 3×3 chunks, and radius 40
	 * gives 2 and checks 5×5. The HashSet drops duplicates, and entities in the block at l are
	 * skipped.
	 */
	public static Entity[] getNearbyEntities(Location l, int radius) {
		  	    int chunkRadius = radius<16?1:(radius-(radius%16))/16;
		  	    HashSet<Entity> radiusEntities = new HashSet<Entity>();
		  	    for (int chX = -chunkRadius; chX <= chunkRadius; chX ++){
		  	        for (int chZ = -chunkRadius; chZ <= chunkRadius; chZ++){
		  	            // The cast truncates toward zero and is used only to pick which chunk's
		  	            // entities to read. Distance is still measured from l itself.
		  	            int x=(int) l.getX(),y=(int) l.getY(),z=(int) l.getZ();
		  	            for (Entity e : new Location(l.getWorld(),x+(chX*16),y,z+(chZ*16)).getChunk().getEntities()){
		  	                if (e.getLocation().distance(l) <= radius && !e.getLocation().getBlock().equals(l.getBlock()))
		  	                    radiusEntities.add(e);
		  	            }  
		  	        }
		  	    }
		        
		  	    return radiusEntities.toArray(new Entity[radiusEntities.size()]);
		  	}
	
	public Location getRandom(Location loc, int radius) {
		Random random = new Random();
		Location output = loc.clone();

		// Each axis gets the difference of two draws in [0, radius), so radius 4 gives an X and Z
		// offset from -3 to 3 while Y stays the same. Below 2 it draws as 2, or no offset is ever made.
		radius = Math.max(radius, 2);
		output.add((random.nextInt(radius) - random.nextInt(radius)), 0.0,
				(random.nextInt(radius) - random.nextInt(radius)));

		// A zero offset lands on the spawner itself, so it draws again. The recursion ends once
		// any horizontal axis gets a nonzero difference.
		if (output.equals(loc)) {
			return getRandom(loc, radius);
		}
		return output;

	}	

	/**
	 * The spawn count path is <type>.Mobs.<location>.<type in lower case>, so type T at
	 * world:1:2:3 is stored at T.Mobs.world:1:2:3.t. An absent key reads as 0.
	 */
	public int getCurrency(String type, String location) {
		return getConfig().getInt(
				type + ".Mobs." + location + "." + type.toLowerCase());
	}

	/**
	 * Overwrites the count and saves immediately.
	 */
	public void setCurrency(String type, String location, int number) {
		getConfig().set(
				type + ".Mobs." + location + "." + type.toLowerCase(), number);
		saveConfig();
	}

	/**
	 * Does a read-modify-write through getCurrency, then a save. onSpawn and setDelay call it once
	 * per mob, so every spawn writes the config file.
	 */
	public void addCurrency(String type, String location, int number) {
		getConfig().set(
				type + ".Mobs." + location + "." + type.toLowerCase(),
				getCurrency(type, location) + number);
		saveConfig();
	}

	/**
	 * Leaves the count alone when it is already 0 or less. Otherwise it subtracts number and
	 * saves.
	 */
	public void removeCurrency(String type, String location, int number) {
		if (getCurrency(type, location) <= 0) {
			return;
		}
		getConfig().set(
				type + ".Mobs." + location + "." + type.toLowerCase(),
				getCurrency(type, location) - number);
		saveConfig();
	}
	


}
