// Stand-in for Bukkit's World: one Block object per position (air until set) and the mobs in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {
	private final String name;
	final Map<String, Block> blocks = new LinkedHashMap<String, Block>();
	final List<Entity> entities = new ArrayList<Entity>();

	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + ":" + y + ":" + z;
		Block b = blocks.get(key);
		if (b == null) {
			b = new Block(new Location(this, x, y, z));
			blocks.put(key, b);
		}
		return b;
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		Entity e = new Entity(loc.clone());
		entities.add(e);
		System.out.println("A " + type.getName() + " spawns at " + loc);
		return e;
	}

	/**
	 * Returns the live list, which later spawns grow, where Bukkit returns a fresh copy.
	 */
	public List<Entity> getEntities() {
		return entities;
	}
}
