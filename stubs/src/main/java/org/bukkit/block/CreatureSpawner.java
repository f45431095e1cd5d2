// Stand-in for Bukkit's CreatureSpawner: the state of a spawner block and its mob type.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
	CreatureSpawner(Block block) {
		super(block);
	}

	public EntityType getSpawnedType() {
		return block.spawnedType;
	}

	public void setSpawnedType(EntityType type) {
		block.spawnedType = type;
	}

	public String getCreatureTypeName() {
		return getSpawnedType().getName();
	}
}
