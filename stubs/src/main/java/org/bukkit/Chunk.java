// Stand-in for Bukkit's Chunk: a 16x16 column of a world, holding the mobs within it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
	private final World world;
	private final int x, z;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public Entity[] getEntities() {
		List<Entity> in = new ArrayList<Entity>();
		for (Entity e : world.entities) {
			if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) {
				in.add(e);
			}
		}
		return in.toArray(new Entity[in.size()]);
	}
}
