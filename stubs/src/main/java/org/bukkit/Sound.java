// Stand-in for Bukkit's Sound: the plugin's default upgrade sound.
package org.bukkit;

public enum Sound {
	ENTITY_PLAYER_LEVELUP
}
