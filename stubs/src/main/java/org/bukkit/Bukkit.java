// Stand-in for Bukkit's static access to the server: hands on to the running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	public static Inventory createInventory(Object owner, InventoryType type, String title) {
		return new Inventory(type.getDefaultSize(), title);
	}
}
