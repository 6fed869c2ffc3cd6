// Stand-in of the server API: the world that players stand in.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

	void dropItem(Location location, ItemStack item);
}
