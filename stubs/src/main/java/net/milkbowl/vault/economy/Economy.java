// Stand-in for Vault's Economy service: balances kept in a map; a withdrawal larger than the balance fails.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String player) {
		Double balance = balances.get(player);
		return balance == null ? 0 : balance;
	}

	public void setBalance(String player, double amount) {
		balances.put(player, amount);
	}

	public EconomyResponse withdrawPlayer(String player, double amount) {
		if (getBalance(player) < amount) {
			return new EconomyResponse(false);
		}
		balances.put(player, getBalance(player) - amount);
		return new EconomyResponse(true);
	}
}
