// Stand-in for Bukkit's Entity: a mob at a location.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
	private final Location location;

	public Entity(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
