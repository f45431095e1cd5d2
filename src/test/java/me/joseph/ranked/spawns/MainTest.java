/*
 * Runs the plugin Main end to end on the stub Server. Each test makes a server in a fresh
 * temporary folder, may write config.yml first and add Vault, then feeds console lines that
 * Server.line turns into commands, block and inventory events, spawns and tick waits. Results are
 * read from player messages, the open GUI, the world's entities and config.yml reread from disk.
 * Ticks move only on wait lines, so ten ticks are put between clicks that must both take effect.
 */
package me.joseph.ranked.spawns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	/**
	 * A block position in the "world x y z" form that Server.line reads; most tests put their pig
	 * spawner here.
	 */
	private static final String AT = "world 10 64 -5";
	/**
	 * Config path of the level saved for the spawner at AT, in loc2str's world:x:y:z form.
	 */
	private static final String SPAWN = "Spawns.world:10:64:-5.level";
	/**
	 * Config path counting the mobs spawned by the pig spawner at AT.
	 */
	private static final String COUNT = "pig.Mobs.world:10:64:-5.pig";
	private static final String PREFIX = "§c[RespawnerUpgrader] §6";
	/**
	 * Makes alice an op, places a pig spawner at AT and has her right-click it, which opens the
	 * upgrade GUI.
	 */
	private static final String[] GUI = {"op alice", "spawner " + AT + " pig", "rightclick alice " + AT};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private Main plugin;
	private Player alice;

	/**
	 * Main.econ is static and stays set after a Vault test, so it is cleared to keep the next test
	 * from seeing that economy.
	 */
	@After
	public void resetEconomy() {
		Main.econ = null;
	}

	/** Starts the server, config.yml first holding yaml when it is not null, then runs the console lines. */
	private void start(boolean vault, String yaml, String... lines) throws Exception {
		if (yaml != null) {
			configFile().getParentFile().mkdirs();
			Files.write(configFile().toPath(), yaml.getBytes("UTF-8"));
		}
		// A Server makes itself Bukkit.server, so the first test's second start replaces the
		// server while config.yml stays in the same folder.
		server = new Server(folder.getRoot());
		if (vault) {
			server.addVault();
		}
		plugin = (Main) server.load();
		alice = server.getPlayer("alice");
		run(lines);
	}

	private void run(String... lines) {
		for (String line : lines) {
			server.line(line);
		}
	}

	private File configFile() {
		return new File(folder.getRoot(), "plugins/RespawnerUpgrader/config.yml");
	}

	/**
	 * Reads config.yml afresh, so a check passes only once the plugin has saved the value to disk.
	 */
	private FileConfiguration disk() {
		FileConfiguration config = new FileConfiguration();
		config.load(configFile());
		return config;
	}

	private void editTitle() throws Exception {
		String yaml = new String(Files.readAllBytes(configFile().toPath()), "UTF-8");
		Files.write(configFile().toPath(), yaml.replace("&1Upgrade Spawner", "&2Edited").getBytes("UTF-8"));
	}

	private List<String> lore(int slot) {
		return alice.getOpenGui().getItem(slot).getItemMeta().getLore();
	}

	private String last() {
		return alice.messages.get(alice.messages.size() - 1);
	}

	@Test
	public void enableWritesEveryDefaultKeepsFileValuesAndLogsMissingVault() throws Exception {
		// Every record reaching the filter is appended and dropped, so the final equality shows
		// the SEVERE line was the only one that reached the filter.
		final StringBuilder logged = new StringBuilder();
		Logger.getLogger("RespawnerUpgrader").setFilter(new Filter() {
			public boolean isLoggable(LogRecord record) {
				logged.append(record.getLevel() + " " + record.getMessage());
				return false;
			}
		});
		start(false, "max-level: 7\n");
		FileConfiguration disk = disk();
		assertEquals("&1Upgrade Spawner", disk.getString("gui-title"));
		assertEquals(4 + 5, disk.getInt("spawn-radius") + disk.getInt("spawn-limit"));
		assertEquals(Arrays.asList("&aNext Level: &e%nextlevel%", "&aMoney required: &e%money%"), disk.getStringList("UpgradeMoney.lore"));
		assertEquals(30, disk.getInt("Levels.1.level-required-to-upgrade"));
		assertEquals(90, disk.getInt("Levels.5.money-required-to-upgrade"));
		assertEquals(7, disk.getInt("max-level"));
		assertEquals("&c[RespawnerUpgrader] &6Max level reached!", disk.getString("upgrade-error"));
		assertTrue(disk.getBoolean("upgrade-with-money") && disk.getBoolean("upgrade-with-level"));
		assertEquals("SEVERE Diasbled money support, Vault is not installed!", logged.toString());
		start(true, null);
		assertEquals(7, disk().getInt("max-level"));
		assertNotNull(Main.econ);
	}

	@Test
	public void helpCommandShowsHelpToOps() throws Exception {
		start(false, null, "op alice", "alice /spawnerupgrader", "console /spawnerupgrader");
		assertEquals("§e/spawnerupgrader reload §7To reload config.", last());
	}

	@Test
	public void reloadCommandRereadsConfigFromDiskForOpsOnly() throws Exception {
		start(false, null, "perm bob spawner.upgrade", "spawner " + AT + " pig");
		editTitle();
		// bob is no op, so his reload and help get no reply and his GUI keeps the old title;
		// alice's reload as op makes her GUI show the edited one.
		run("bob /spawnerupgrader reload", "bob /spawnerupgrader", "rightclick bob " + AT, "op alice", "alice /spawnerupgrader reload",
				"rightclick alice " + AT);
		assertTrue(server.getPlayer("bob").messages.isEmpty());
		assertEquals("§1Upgrade Spawner", server.getPlayer("bob").getOpenGui().getTitle());
		assertEquals("§a[SpawnerUpgrader] Config has been reloaded!", alice.messages.get(0));
		assertEquals("§2Edited", alice.getOpenGui().getTitle());
	}

	@Test
	public void rightClickOpensTheGuiForPermittedPlayersOnSpawnersOnly() throws Exception {
		start(false, null, GUI);
		Inventory gui = alice.getOpenGui();
		assertEquals("§1Upgrade Spawner", gui.getTitle());
		assertEquals("§bSpawner Stats", gui.getItem(1).getItemMeta().getDisplayName());
		// Slot 1 holds the stats, slot 2 the money cost and slot 3 the level cost: going from
		// level 0 to 1 costs 50 money or 30 levels.
		assertEquals(Arrays.asList("§aType: §ePig", "§aLevel: §e0", "§aMobs spawned: §e0"), lore(1));
		assertEquals(Arrays.asList("§aNext Level: §e1", "§aMoney required: §e50"), lore(2));
		assertEquals(Arrays.asList("§aNext Level: §e1", "§aLevel required: §e30"), lore(3));
		// carol is an op, but world 0 64 0 holds no spawner, so no GUI opens for her.
		run("rightclick bob " + AT, "op carol", "rightclick carol world 0 64 0");
		Player bob = server.getPlayer("bob");
		assertEquals(Arrays.asList(PREFIX + "You don't have permissions to upgrade spawners!"), bob.messages);
		assertNull(bob.getOpenGui());
		assertNull(server.getPlayer("carol").getOpenGui());
	}

	@Test
	public void upgradeButtonsFollowTheirToggles() throws Exception {
		start(false, "upgrade-with-money: false\nupgrade-with-level: false\n", GUI);
		assertNotNull(alice.getOpenGui().getItem(1));
		assertNull(alice.getOpenGui().getItem(2));
		assertNull(alice.getOpenGui().getItem(3));
	}

	@Test
	public void xpUpgradeTakesLevelsRaisesTheSpawnerAndClosesTheGui() throws Exception {
		start(false, null, GUI);
		// An exp bottle goes in alice's slot 0 and GUI slot 5 is clicked; her 35 levels stay.
		run("xp alice 35", "give alice 0 384", "click alice 5");
		assertEquals(35, alice.getLevel());
		// Ten ticks on, slot 3 buys level 1 for 30 of her 35 levels, leaving 5.
		run("wait 10", "click alice 3");
		assertEquals(5, alice.getLevel());
		assertEquals(1, disk().getInt(SPAWN));
		assertEquals(PREFIX + "Upgraded respawner to level §e1 §6for §e30 §6levels!", last());
		assertNull(alice.getOpenGui());
	}

	@Test
	public void costsAreKeyedByTheLevelReachedAndStopAtMaxLevel() throws Exception {
		start(true, "Spawns:\n  world:10:64:-5:\n    level: 2\n  world:20:64:0:\n    level: 5\n", GUI);
		// The cost is keyed by the level to be reached, 3, which asks 50 levels rather than level
		// 1's 30.
		assertEquals(Arrays.asList("§aNext Level: §e3", "§aLevel required: §e50"), lore(3));
		// alice pays 50 of her 100 levels; the level 5 spawner then refuses the level button at
		// tick 10, the tick its GUI opened, and the money button at tick 20.
		run("xp alice 100", "click alice 3", "money alice 500", "spawner world 20 64 0 zombie", "wait 10",
				"rightclick alice world 20 64 0", "click alice 3", "wait 10", "click alice 2");
		assertEquals(50, alice.getLevel());
		assertEquals(3, disk().getInt(SPAWN));
		assertEquals(5, disk().getInt("Spawns.world:20:64:0.level"));
		assertEquals(PREFIX + "Max level reached!", alice.messages.get(1));
		assertEquals(PREFIX + "Max level reached!", last());
		assertEquals(500, Main.econ.getBalance("alice"), 0);
	}

	@Test
	public void creativePlayersUpgradeWithoutLevels() throws Exception {
		start(false, null, GUI);
		run("gamemode alice creative", "click alice 3");
		assertEquals(0, alice.getLevel());
		assertEquals(1, disk().getInt(SPAWN));
	}

	@Test
	public void clicksWithinTenTicksAreIgnoredAndFilledSlotsCancelled() throws Exception {
		start(false, null, GUI);
		// Events made directly so their cancel flag can be read: GUI slot 0 is empty, slot 1 holds
		// the stats item.
		InventoryClickEvent empty = new InventoryClickEvent(alice, alice.getOpenGui(), 0);
		InventoryClickEvent filled = new InventoryClickEvent(alice, alice.getOpenGui(), 1);
		server.getPluginManager().callEvent(empty);
		server.getPluginManager().callEvent(filled);
		assertFalse(empty.isCancelled());
		assertTrue(filled.isCancelled());
		// The tick 9 click is ignored and nothing is saved; the tick 10 click counts, and exactly
		// 30 levels buy level 1.
		run("xp alice 30", "wait 9", "click alice 3");
		assertFalse(disk().contains(SPAWN));
		run("wait 1", "click alice 3");
		assertEquals(1, disk().getInt(SPAWN));
	}

	@Test
	public void tooFewLevelsChangeNothingAndMoneyNeedsVault() throws Exception {
		start(false, null, GUI);
		run("xp alice 29", "click alice 3");
		assertEquals(PREFIX + "Not enough levels to upgrade!", last());
		assertEquals(29, alice.getLevel());
		run("wait 10", "click alice 2");
		assertEquals(PREFIX + "Vault is not installed!", last());
		assertFalse(disk().contains(SPAWN));
	}

	@Test
	public void moneyUpgradeWithdrawsThroughVaultWhenTheBalanceSuffices() throws Exception {
		start(true, null, GUI);
		// 49 is one short of the 50 price; after setting 50 and waiting ten ticks, the withdrawal
		// leaves 0.
		run("money alice 49", "click alice 2");
		assertEquals(PREFIX + "Not enough money to upgrade!", last());
		assertFalse(disk().contains(SPAWN));
		run("money alice 50", "wait 10", "click alice 2");
		assertEquals(0, Main.econ.getBalance("alice"), 0);
		assertEquals(1, disk().getInt(SPAWN));
		assertEquals(PREFIX + "Upgraded respawner to level §e1 §6for §e50 §6Dollars!", last());
		assertNull(alice.getOpenGui());
	}

	@Test
	public void breakingAnUpgradedSpawnerForgetsItOthersAreLeftAlone() throws Exception {
		// Only AT has a saved level, and with no wait no extra mobs come; breaking world 0 64 0
		// keeps its count of 1 and sends no message, while breaking AT drops its level and count.
		start(false, "Spawns:\n  world:10:64:-5:\n    level: 2\n", "spawner " + AT + " pig", "spawner world 0 64 0 pig",
				"spawn world 0 64 0", "spawn " + AT, "break alice world 0 64 0");
		assertTrue(alice.messages.isEmpty());
		assertEquals(1, disk().getInt("pig.Mobs.world:0:64:0.pig"));
		run("break alice " + AT);
		assertEquals(PREFIX + "Spawner removed!", last());
		assertFalse(disk().contains(SPAWN) || disk().contains(COUNT));
	}

	@Test
	public void explosionsForgetEverySpawnerTheyDestroy() throws Exception {
		// The blast at world 11 64 -5 with radius 2 reaches both spawners, each one block away,
		// and both are forgotten.
		start(false, "Spawns:\n  world:10:64:-5:\n    level: 2\n  world:12:64:-5:\n    level: 3\n", "spawner " + AT + " pig",
				"spawner world 12 64 -5 zombie", "spawn " + AT, "explode world 11 64 -5 2");
		assertFalse(disk().contains(SPAWN) || disk().contains(COUNT));
		assertFalse(disk().contains("Spawns.world:12:64:-5"));
	}

	@Test
	public void upgradedSpawnersAddLevelLessOneMobsWithinRadius() throws Exception {
		// AT is level 3 and the other spawner has no level; at tick 10 AT adds 3 - 1 = 2 mobs to
		// the two natural ones, and its count goes from 1 to 3.
		start(false, "Spawns:\n  world:10:64:-5:\n    level: 3\n", "spawner " + AT + " pig", "spawner world 40 64 40 pig",
				"spawn " + AT, "spawn world 40 64 40", "wait 9");
		// World.getEntities returns its live list, so mobs grows with the later tick.
		List<Entity> mobs = server.getWorld("world").getEntities();
		assertEquals(1, disk().getInt(COUNT));
		assertEquals(2, mobs.size());
		run("wait 1");
		assertEquals(4, mobs.size());
		assertEquals(3, disk().getInt(COUNT));
		assertEquals(1, disk().getInt("pig.Mobs.world:40:64:40.pig"));
		// Both extras stand at y 64 within 3 blocks of the spawner on x and z, but not at its own
		// x and z.
		for (Entity mob : mobs.subList(2, 4)) {
			Location at = mob.getLocation();
			assertTrue(at.getY() == 64 && Math.abs(at.getX() - 10) <= 3 && Math.abs(at.getZ() + 5) <= 3);
			assertFalse(at.getX() == 10 && at.getZ() == -5);
		}
	}

	@Test
	public void noExtraMobsOnceMoreThanSpawnLimitAreNear() throws Exception {
		// With limit 1 and level 2, one mob near earns one extra; after the second spawn two are
		// near, so none comes, yet the count still reaches 3.
		start(false, "spawn-limit: 1\nSpawns:\n  world:10:64:-5:\n    level: 2\n", "spawner " + AT + " pig", "spawn " + AT, "wait 10");
		assertEquals(2, server.getWorld("world").getEntities().size());
		run("spawn " + AT, "wait 10");
		assertEquals(3, server.getWorld("world").getEntities().size());
		assertEquals(3, disk().getInt(COUNT));
	}

	@Test
	public void disableClosesOnlyTheUpgradeGui() throws Exception {
		start(false, null, GUI);
		Inventory chest = new Inventory(5, "Chest");
		server.getPlayer("bob").openInventory(chest);
		server.stop();
		assertNull(alice.getOpenGui());
		assertEquals(chest, server.getPlayer("bob").getOpenGui());
	}

	@Test
	public void callsForOtherPlugins() throws Exception {
		start(false, "Spawns:\n  world:10:64:-5:\n    level: 4\n");
		World world = server.getWorld("world");
		Location spawner = new Location(world, 10, 64, -5);
		// Coordinates are floored: 10.7, 64.2 and -4.5 give 10, 64 and -5.
		assertEquals("world:10:64:-5", plugin.loc2str(new Location(world, 10.7, 64.2, -4.5)));
		assertEquals(spawner, plugin.str2loc("world:10:64:-5"));
		assertEquals(4, plugin.getLevel(spawner));
		// The first argument heads the path; 5 + 2 - 3 leaves 4, and the unknown location still
		// reads 0 after a removal.
		plugin.setCurrency("Pig", "world:1:2:3", 5);
		plugin.addCurrency("Pig", "world:1:2:3", 2);
		plugin.removeCurrency("Pig", "world:1:2:3", 3);
		plugin.removeCurrency("Pig", "world:9:9:9", 1);
		assertEquals(4, disk().getInt("Pig.Mobs.world:1:2:3.pig"));
		assertEquals(0, plugin.getCurrency("Pig", "world:9:9:9"));
		// Within radius 4 only the pig two blocks away is returned; the one exactly on the
		// spawner's position is left out.
		Entity near = world.spawnEntity(new Location(world, 12, 64, -5), EntityType.PIG);
		world.spawnEntity(spawner, EntityType.PIG);
		assertEquals(Arrays.asList(near), Arrays.asList(Main.getNearbyEntities(spawner, 4)));
	}
}
