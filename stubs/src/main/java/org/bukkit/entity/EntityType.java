// Stand-in for Bukkit's EntityType: a few mobs; getName() is the lower-case id.
package org.bukkit.entity;

public enum EntityType {
	PIG, ZOMBIE, SKELETON, SPIDER;

	public String getName() {
		return name().toLowerCase();
	}
}
