// Stand-in of the server API: a place in the world.
package org.bukkit;

public class Location {
}
