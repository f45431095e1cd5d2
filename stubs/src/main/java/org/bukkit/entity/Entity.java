// Stand-in for Bukkit's Entity: a mob of a type at a location.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
	private final EntityType type;
	private final Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
