// Stand-in for Bukkit's Material: the materials the plugin uses, with their numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), MOB_SPAWNER(52), EXP_BOTTLE(384), EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
