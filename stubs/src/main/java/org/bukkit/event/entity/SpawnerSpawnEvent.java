// Stand-in for Bukkit's SpawnerSpawnEvent: a spawner has spawned a mob.
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;

public class SpawnerSpawnEvent {
	private final CreatureSpawner spawner;

	public SpawnerSpawnEvent(CreatureSpawner spawner) {
		this.spawner = spawner;
	}

	public CreatureSpawner getSpawner() {
		return spawner;
	}
}
