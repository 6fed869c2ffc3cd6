// Stand-in of the server API: the server as a plug-in sees it.
package org.bukkit;

import org.bukkit.entity.Player;

public interface Server {

	/** The online player of that name, case ignored, or null. */
	Player getPlayer(String name);
}
