// Stand-in for Bukkit's ChatColor: the colours the plugin uses, each the section-sign code.
package org.bukkit;

public enum ChatColor {
	RED('c'), WHITE('f'), GREEN('a'), GOLD('6'), YELLOW('e'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
