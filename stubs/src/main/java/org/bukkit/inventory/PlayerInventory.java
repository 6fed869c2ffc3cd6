// Stand-in of the server API: what a player holds, counted by item.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class PlayerInventory {

	private final Map<Material, Integer> items = new LinkedHashMap<Material, Integer>();

	public boolean contains(int id, int amount) {
		Integer held = items.get(Material.getMaterial(id));
		return (held == null ? 0 : held) >= amount;
	}

	public void addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks)
			items.merge(stack.getType(), stack.getAmount(), Integer::sum);
	}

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
