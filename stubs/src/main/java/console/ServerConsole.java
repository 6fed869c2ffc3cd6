// Stand-in of the server's console: loads a plug-in jar by its plugin.yml, lets players come and go
// and type its commands, and prints what is sent to them; README.md tells the lines it reads.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ServerConsole implements Server {

	private final PrintStream out;
	private final CommandSender console;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Map<String, Object>> commands;
	private final JavaPlugin plugin;

	@SuppressWarnings({ "unchecked", "resource" })
	public ServerConsole(File pluginJar, PrintStream out) throws Exception {
		this.out = out;
		console = message -> out.println("[console] " + message);
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginJar.toURI().toURL() },
				getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		// Each new console replaces the stored server; the real Bukkit throws when a server is set
		// a second time.
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	@Override
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], out);
			for (int i = 2; i + 1 < words.length; i += 2)
				player.getInventory().addItem(
						new ItemStack(Material.matchMaterial(words[i + 1]), Integer.parseInt(words[i])));
			players.put(words[1].toLowerCase(), player);
		} else if (words[0].equals("quit")) {
			players.remove(words[1].toLowerCase());
		} else if (words[0].equals("inventory")) {
			out.println(words[1] + " holds " + getPlayer(words[1]).getInventory());
		} else if (words[0].startsWith("/")) {
			dispatch(console, words);
		} else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
			Player player = getPlayer(words[0].substring(0, words[0].length() - 1));
			if (player == null)
				out.println(words[0] + " is not online");
			else
				dispatch(player, Arrays.copyOfRange(words, 1, words.length));
		} else {
			out.println("Unknown input: " + line);
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		String name = label.toLowerCase();
		if (!commands.containsKey(name)) {
			// The real server answers an unknown command with a different text that points to
			// /help.
			sender.sendMessage("Unknown command");
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(String.valueOf(commands.get(name).get("usage")).replace("<command>", label));
		} catch (Exception e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		ServerConsole server = new ServerConsole(new File(args[0]), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				System.err.println("Cannot read " + line + ": " + e);
			}
		}
		server.plugin.onDisable();
	}
}
