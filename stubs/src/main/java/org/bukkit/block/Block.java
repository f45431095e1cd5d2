// Stand-in for Bukkit's Block: a material at one position; a spawner also keeps its mob type.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class Block {
	private final Location location;
	private Material type = Material.AIR;
	EntityType spawnedType = EntityType.PIG;

	public Block(Location location) {
		this.location = location;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public Location getLocation() {
		return location.clone();
	}

	public BlockState getState() {
		return type == Material.MOB_SPAWNER ? new CreatureSpawner(this) : new BlockState(this);
	}
}
