// Stand-in of the server API: an online player; what is sent to them is printed as "[<name>] <message>".
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	private final String name;
	private final PrintStream out;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public World getWorld() {
		return (location, item) -> out.println(item.getAmount() + " " + item.getType() + " dropped at " + name);
	}

	public Location getLocation() {
		return new Location();
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
