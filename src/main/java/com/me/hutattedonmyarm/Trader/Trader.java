/*
 * Runs player-to-player item trades through three commands, keeping each pending request as a
 * one-line text file named after the player it is addressed to. /trade parses an offered list and
 * a requested list, checks that both players hold those items, writes the request line and
 * messages the partner; an existing file blocks a second request. /tradeaccept re-parses that
 * line, rechecks both inventories, swaps the items and deletes the file, while /tradedeny only
 * notifies the requester and deletes it. Every inventory check goes through amountListed, so
 * repeated entries of one material are summed.
 */
package com.me.hutattedonmyarm.Trader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Trader extends JavaPlugin {

	@Override
	public void onEnable() {

	}

	@Override
	public void onDisable() {
		
	}

	/**
	 * Branches on the command name rather than the label, so aliases reach the same branch. It
	 * returns false only when /trade's arguments have the wrong shape, which makes Bukkit show the
	 * usage text; otherwise it answers the sender itself and returns true.
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		// Stays null for the console and other non-player senders, and each branch refuses to run
		// in that case.
		Player P = null;
		if (sender instanceof Player) {
			P = (Player) sender;
		}

		if (cmd.getName().equalsIgnoreCase("trade")) {
			if (P != null) {
				// The expected shape is "amount item ... versus amount item ... with player".
				// Pairs plus those three words always give an odd count, so an even count is
				// rejected.
				if (args.length % 2 == 0)
					return false;

				boolean hasVersus = false, hasWith = false;
				// versus may only sit at an even index from 2 on, after at least one amount-item
				// pair.
				for (int i = 2; i < args.length; i += 2) {
					if (args[i].equalsIgnoreCase("versus"))
						hasVersus = true;
				}

				// with is accepted only at odd indexes from 5 on, which leaves room for a pair on
				// each side of versus.
				for (int i = 5; i < args.length; i += 2) {
					if (args[i].equalsIgnoreCase("with"))
						hasWith = true;
				}

				if (!(hasVersus && hasWith))
					return false;

				// The partner is the last argument, looked up among online players.
				Player partner = Bukkit.getServer().getPlayer(
						args[args.length - 1]);

				if (partner == null) {
					sender.sendMessage("Player " + args[args.length - 1]
							+ " could not be found.");
					return true;
				}

				int ctr = 0;

				// ctr ends as the index of the first versus, which is also the length of the first
				// list; "2 diamond versus 5 iron with Bob" gives ctr 2.
				for (int i = 0; i < args.length; i++) {
					if (args[i].equalsIgnoreCase("versus"))
						break;

					ctr++;
				}

				String tradeItems1[] = new String[ctr / 2];
				int tradeAmounts1[] = new int[ctr / 2];

				int j = 0, k = 0;
				// In the first list even indexes hold amounts and odd ones hold item names or
				// numeric IDs; an amount of zero or below ends the command with a message.
				for (int i = 0; i < ctr; i++) {
					if (i % 2 == 0) {
						tradeAmounts1[j] = Integer.parseInt(args[i]);
						if (tradeAmounts1[j] <= 0) {
							sender.sendMessage("Invalid amount " + args[i]);
							return true;
						}
						j++;
					} else {
						tradeItems1[k] = args[i];
						k++;
					}
				}

				int tmpctr = ctr;
				// Drops versus, with and the partner name from the remainder; in the example 7 - 3
				// - 2 leaves 2 arguments, one pair.
				ctr = (args.length - 3) - ctr;

				String tradeItems2[] = new String[ctr / 2];
				int tradeAmounts2[] = new int[ctr / 2];

				j = 0;
				k = 0;

				// The second list starts just after versus, at an odd index, so here odd indexes
				// hold amounts and even ones items: index 3 is 5 and index 4 is iron.
				for (int i = tmpctr + 1; i < ctr + tmpctr + 1; i++) {
					if (i % 2 == 0) {
						tradeItems2[k] = args[i];
						k++;
					} else {
						tradeAmounts2[j] = Integer.parseInt(args[i]);
						if (tradeAmounts2[j] <= 0) {
							sender.sendMessage("Invalid amount " + args[i]);
							return true;
						}
						j++;
					}
				}

				PlayerInventory invPlayer = P.getInventory();
				PlayerInventory invPartner = partner.getInventory();

				for (int i = 0; i < tmpctr / 2; i++) {
					Material mat;
					// A number is looked up as a material ID and replaced by the material name, so
					// amountListed and the stored line see names; a non-number or unknown ID
					// throws and falls back to a name match.
					try {
						mat = Material.getMaterial(Integer
								.parseInt(tradeItems1[i]));
						tradeItems1[i] = mat.toString();
					} catch (Exception e) {
						mat = Material.matchMaterial(tradeItems1[i]);
					}

					if (mat == null) {
						sender.sendMessage("Item " + tradeItems1[i]
								+ " not found");
						return true;
					}

					// Checks the running total of this material over entries 0 to i, so "2 stone 3
					// stone" needs 5 stone by the second entry.
					if (!invPlayer.contains(mat.getId(), amountListed(tradeItems1, tradeAmounts1, i, mat))) {
						sender.sendMessage("You don't have enough "
								+ mat.toString());
						return true;
					}
				}

				for (int i = 0; i < ctr / 2; i++) {
					Material mat;
					try {
						mat = Material.getMaterial(Integer
								.parseInt(tradeItems2[i]));
						tradeItems2[i] = mat.toString();
					} catch (Exception e) {
						mat = Material.matchMaterial(tradeItems2[i]);
					}

					if (mat == null) {
						sender.sendMessage("Item " + tradeItems2[i]
								+ " not found");
						return true;
					}

					// The partner's items are checked up front too, so a request they could not
					// fulfil is never stored.
					if (!invPartner.contains(mat.getId(), amountListed(tradeItems2, tradeAmounts2, i, mat))) {
						sender.sendMessage(partner.getName()
								+ " didn't accept your trade");
						return true;
					}
				}

				String giveText = "";

				for (int i = 0; i < tmpctr / 2; i++) {
					giveText += tradeAmounts1[i] + " " + tradeItems1[i] + " ";
				}

				String haveText = "";

				for (int i = 0; i < ctr / 2; i++) {
					haveText += tradeAmounts2[i] + " " + tradeItems2[i] + " ";
				}

				// Builds "requester amount item ... versus amount item ", the format /tradeaccept
				// splits on spaces.
				String key = P.getName() + " ";

				for (int i = 0; i < tradeAmounts1.length; i++) {
					key += tradeAmounts1[i] + " " + tradeItems1[i] + " ";
				}

				key += "versus ";

				for (int i = 0; i < tradeAmounts2.length; i++) {
					key += tradeAmounts2[i] + " " + tradeItems2[i] + " ";
				}

				try {
					// The file, resolved against the current working directory, is the only record
					// of a pending request, so each player can have one incoming request at a
					// time.
					File f = new File(partner.getName() + ".txt");
					if (!f.exists()) {
						FileWriter outFile = new FileWriter(f);

						PrintWriter out = new PrintWriter(outFile);
						out.println(key);
						out.close();

						partner.sendMessage(P.getName()
								+ " wants to trade with you.");
						partner.sendMessage("They want to trade " + giveText
								+ "versus " + haveText);
						partner.sendMessage("To accept the trade type /tradeaccept otherwise type /tradedeny");
						sender.sendMessage("Your traderequest has been sent to "
								+ partner.getName());
					} else {
						sender.sendMessage(partner.getName()
								+ " already has a pending request");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				return true;
			} else {
				sender.sendMessage("This command can only be run by a player");
			}

		} else if (cmd.getName().equalsIgnoreCase("tradeaccept")) {
			if (P == null) {
				sender.sendMessage("This command can only be run by a player");
				return true;
			}

			// Here P is the accepting player, and the name stored in the file is the requester.
			File f = new File(P.getName() + ".txt");
			if (!f.exists()) {
				sender.sendMessage("No pending requests");
				return true;
			}

			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);
				DataInputStream dis = new DataInputStream(fis);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						dis));
				String text = br.readLine();

				// The trailing space written by /trade adds no empty token, because split drops
				// trailing empty strings.
				String[] tokens = text.split(" ");

				Player partner = Bukkit.getServer().getPlayer(tokens[0]);
				if (partner == null) {
					sender.sendMessage(tokens[0] + " must be online!");
					br.close();
					return true;
				}

				sender.sendMessage("You accepted to trade with " + tokens[0]);
				partner.sendMessage(P.getName() + " accepted your request");

				int ctr1 = 0, ctr2 = 0;

				for (int i = 1; i < tokens.length; i++) {
					if (tokens[i].equalsIgnoreCase("versus"))
						break;
					ctr1++;
				}

				String tradeItems1[] = new String[ctr1 / 2];
				int tradeAmounts1[] = new int[ctr1 / 2];

				int j = 0, k = 0;

				// Shifted by the name at index 0, amounts sit at odd indexes and items at even
				// ones.
				for (int i = 1; i <= ctr1; i++) {
					if (i % 2 != 0) {
						 tradeAmounts1[j] = Integer.parseInt(tokens[i]);
						 j++;
					} else {
						tradeItems1[k] = tokens[i];
						k++;
					}
				}

				// Subtracts the name and versus: "Alice 2 DIAMOND versus 5 IRON_INGOT" has 6
				// tokens and ctr1 2, so ctr2 = 6 - 2 - 2 = 2.
				ctr2 = (tokens.length - ctr1) - 2;

				String tradeItems2[] = new String[ctr2 / 2];
				int tradeAmounts2[] = new int[ctr2 / 2];

				j = 0;
				k = 0;

				// ctr1 is even for lines written by /trade, so amounts fall on even indexes: index
				// 4 is 5 and index 5 is IRON_INGOT.
				for (int i = ctr1 + 2; i < tokens.length; i++) {
					if (i % 2 == 0) {
						tradeAmounts2[j] = Integer.parseInt(tokens[i]); 
						j++;
					} else {
						tradeItems2[k] = tokens[i];
						k++;
					}
				}

				PlayerInventory invPlayer = P.getInventory();
				PlayerInventory invPartner = partner.getInventory();

				// The requester gives the first list of items
				for (int i = 0; i < ctr1 / 2; i++) {
					Material mat;
					try {
						mat = Material.getMaterial(Integer
								.parseInt(tradeItems1[i]));
						tradeItems1[i] = mat.toString();
					} catch (Exception e) {
						mat = Material.matchMaterial(tradeItems1[i]);
					}

					if (mat == null) {
						sender.sendMessage("Item " + tradeItems1[i]
								+ " not found");
						br.close();
						return true;
					}
					
					// Inventories are checked again because they may have changed since the
					// request; returning here leaves the file, so the request stays pending.
					if (tradeAmounts1[i] <= 0
							|| !invPartner.contains(mat.getId(), amountListed(tradeItems1, tradeAmounts1, i, mat))) {
						sender.sendMessage("Your partner took back their offer");
						br.close();
						return true;
					}
				}

				// The accepting player gives the second list of items
				for (int i = 0; i < ctr2 / 2; i++) {
					Material mat;
					try {
						mat = Material.getMaterial(Integer
								.parseInt(tradeItems2[i]));
						tradeItems2[i] = mat.toString();
					} catch (Exception e) {
						mat = Material.matchMaterial(tradeItems2[i]);
					}

					if (mat == null) {
						sender.sendMessage("Item " + tradeItems2[i]
								+ " not found");
						br.close();
						return true;
					}

					if (tradeAmounts2[i] <= 0
							|| !invPlayer.contains(mat.getId(), amountListed(tradeItems2, tradeAmounts2, i, mat))) {
						sender.sendMessage("You don't have enough "
								+ mat.toString());
						br.close();
						return true;
					}
				}

				// Each stack leaves the requester and goes to the accepter, and whatever addItem
				// cannot fit comes back in its map and is dropped at the receiver's location; the
				// second loop does the same in the other direction.
				for (int i = 0; i < tradeAmounts1.length; i++) {
					Material mat = Material.matchMaterial(tradeItems1[i]);
					ItemStack stack = new ItemStack(mat, tradeAmounts1[i]);
					invPartner.removeItem(stack);
					for (ItemStack rest : invPlayer.addItem(stack).values())
						P.getWorld().dropItem(P.getLocation(), rest);
				}

				for (int i = 0; i < tradeAmounts2.length; i++) {
					Material mat = Material.matchMaterial(tradeItems2[i]);
					ItemStack stack = new ItemStack(mat, tradeAmounts2[i]);
					invPlayer.removeItem(stack);
					for (ItemStack rest : invPartner.addItem(stack).values())
						partner.getWorld().dropItem(partner.getLocation(), rest);
				}

				br.close();
				// The file is deleted only after both transfers; an exception is printed and
				// leaves it in place.
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
			
		} else if (cmd.getName().equalsIgnoreCase("tradedeny")) {
			if (P == null) {
				sender.sendMessage("This command can only be run by a player");
				return true;
			}
			
			File f = new File(P.getName() + ".txt");
			if (!f.exists()) {
				sender.sendMessage("No pending requests");
				return true;
			}
			
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);
				DataInputStream dis = new DataInputStream(fis);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						dis));
				String text = br.readLine();

				String[] tokens = text.split(" ");

				Player partner = Bukkit.getServer().getPlayer(tokens[0]);
				if (partner == null) {
					// Denial removes the request even when the requester is offline; only their
					// notice is skipped.
					sender.sendMessage("You denied to trade with " + tokens[0]);
					br.close();
					f.delete();
					return true;
				}

				sender.sendMessage("You denied to trade with " + tokens[0]);
				partner.sendMessage(P.getName() + " denied your request");

				br.close();
				f.delete();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		}
		// Reached for other command names and for /trade sent by a non-player.
		return true;
	}

	// How many of mat the list asks for up to entry i
	private int amountListed(String[] items, int[] amounts, int i, Material mat) {
		// Sums the amounts of entries 0 to i whose text matches mat, so a repeated material is
		// only checked at its full total on its last entry.
		int sum = 0;
		for (int l = 0; l <= i; l++) {
			if (Material.matchMaterial(items[l]) == mat)
				sum += amounts[l];
		}
		return sum;
	}
}
