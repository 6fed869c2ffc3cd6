// Stand-in of the server API: a handful of items with their numeric ids.
package org.bukkit;

public enum Material {
	STONE(1), DIRT(3), DIAMOND(264);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material mat : values()) {
			if (mat.id == id)
				return mat;
		}
		return null;
	}

	public static Material matchMaterial(String name) {
		for (Material mat : values()) {
			if (mat.name().equalsIgnoreCase(name))
				return mat;
		}
		return null;
	}
}
