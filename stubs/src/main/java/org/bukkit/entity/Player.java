// Stand-in for Bukkit's Player: an online player; what it is sent, shown and hears is printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;
	private int level;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Inventory open;
	public final Inventory inventory = new Inventory(36, "container.crafting");
	public final List<String> messages = new ArrayList<String>();

	public Player(String name) {
		// With no location passed up, getLocation() returns null in this stub, unlike Bukkit,
		// where an online player has a location.
		super(null);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}

	public void playSound(Location loc, Sound sound, float volume, float pitch) {
		System.out.println("[" + name + "] hears " + sound + " at " + loc);
	}

	public void openInventory(Inventory inv) {
		open = inv;
		System.out.println("[" + name + "] opens GUI '" + inv.getTitle() + "'");
		for (int i = 0; i < inv.getSize(); i++) {
			if (inv.getItem(i) != null) {
				System.out.println("  slot " + i + ": " + inv.getItem(i));
			}
		}
	}

	public void closeInventory() {
		if (open != null) {
			System.out.println("[" + name + "] GUI '" + open.getTitle() + "' closed");
		}
		open = null;
	}

	public Inventory getOpenInventory() {
		// Returns a bare Inventory, falling back to the player's own, unlike Bukkit, which returns
		// an InventoryView.
		return open != null ? open : inventory;
	}

	public Inventory getOpenGui() {
		return open;
	}
}
