// Stand-in of the server API: what a player holds, counted by item.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class PlayerInventory {

	private final Map<Material, Integer> items = new LinkedHashMap<Material, Integer>();

	public boolean contains(int id, int amount) {
		Integer held = items.get(Material.getMaterial(id));
		return (held == null ? 0 : held) >= amount;
	}

	/** Room for 36 stacks of 64; what does not fit is handed back by its index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < stacks.length; i++) {
			int held = items.getOrDefault(stacks[i].getType(), 0), slots = 0;
			for (int count : items.values())
				slots += (count + 63) / 64;
			int fits = Math.min(stacks[i].getAmount(), (36 - slots) * 64 + (64 - held % 64) % 64);
			if (fits > 0)
				items.put(stacks[i].getType(), held + fits);
			if (fits < stacks[i].getAmount())
				left.put(i, new ItemStack(stacks[i].getType(), stacks[i].getAmount() - fits));
		}
		return left;
	}

	/**
	 * Returns nothing here, unlike the server's inventory, whose removeItem hands back what could
	 * not be removed, keyed by argument index.
	 */
	public void removeItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			int left = items.getOrDefault(stack.getType(), 0) - stack.getAmount();
			if (left > 0)
				items.put(stack.getType(), left);
			else
				items.remove(stack.getType());
		}
	}

	@Override
	public String toString() {
		String text = "";
		for (Map.Entry<Material, Integer> item : items.entrySet())
			text += (text.isEmpty() ? "" : ", ") + item.getValue() + " " + item.getKey();
		return text;
	}
}
