/*
 * Drives the trade plug-in through ServerConsole, loaded from the classes folder, by typing
 * console lines as players would, and checks the exact text sent to each player. Each test starts
 * with Alice holding 10 stone and 2 diamond and Bob holding 5 dirt. A pending request is seen only
 * through the file Bob.txt: the tests check whether it exists and what it holds. The run helper
 * feeds lines and returns only what those lines printed, so every assertion compares one step's
 * output.
 */
package com.me.hutattedonmyarm.Trader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import console.ServerConsole;

/** Drives the plug-in through the stand-in console, loaded by its plugin.yml, as a user would. */
class TraderTest {

	/**
	 * Alice offers 4 stone and 1 diamond for 3 of Bob's dirt; the "Alice:" prefix makes the
	 * console dispatch it as typed by her.
	 */
	private static final String OFFER = "Alice: /trade 4 stone 1 diamond versus 3 dirt with Bob";
	private static final String USAGE = "/trade <amount> <item> ... versus <amount> <item> ... with <player>";

	/**
	 * Request file named after the asked player, resolved against the working directory; tests
	 * expect it to hold the requester's name and then the offer words as typed.
	 */
	private final File request = new File("Bob.txt");
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ServerConsole console;

	@BeforeEach
	void start() throws Exception {
		// Deleted first so a file left by an earlier or failed run is not read as a pending
		// request.
		request.delete();
		// The directory is used as the plug-in's class path, so it must hold plugin.yml and the
		// compiled classes; autoflush keeps printed up to date after each println.
		console = new ServerConsole(new File("classes"), new PrintStream(printed, true));
		run("join Alice 10 stone 2 diamond", "join Bob 5 dirt");
	}

	@AfterEach
	void removeRequest() {
		request.delete();
	}

	/**
	 * Clearing first makes the result hold only what these lines printed, and line separators
	 * become "\n" so the expected strings match on any platform.
	 */
	private String run(String... lines) {
		printed.reset();
		for (String line : lines)
			console.handle(line);
		return printed.toString().replace(System.lineSeparator(), "\n");
	}

	private String requestText() throws Exception {
		// Trim drops the line end a writer may add after the request.
		return new String(Files.readAllBytes(request.toPath())).trim();
	}

	private String inventories() {
		return run("inventory Alice", "inventory Bob");
	}

	@Test
	void tradeSendsRequest() throws Exception {
		// The space after "3 dirt" is part of the expected text.
		assertEquals("[Bob] Alice wants to trade with you.\n"
				+ "[Bob] They want to trade 4 stone 1 diamond versus 3 dirt \n"
				+ "[Bob] To accept the trade type /tradeaccept otherwise type /tradedeny\n"
				+ "[Alice] Your traderequest has been sent to Bob\n", run(OFFER));
		assertEquals("Alice 4 stone 1 diamond versus 3 dirt", requestText());
	}

	@Test
	void tradeacceptSwapsItems() {
		run(OFFER);
		assertEquals("[Bob] You accepted to trade with Alice\n[Alice] Bob accepted your request\n",
				run("Bob: /tradeaccept"));
		assertFalse(request.exists());
		// Worked swap: Alice keeps 10-4=6 stone and 2-1=1 diamond and gains 3 dirt, Bob keeps
		// 5-3=2 dirt and gains 4 stone and 1 diamond; the order follows when each item first
		// entered the inventory.
		assertEquals("Alice holds 6 STONE, 1 DIAMOND, 3 DIRT\nBob holds 2 DIRT, 4 STONE, 1 DIAMOND\n", inventories());
		// 2304 dirt is 36 stacks of 64, so even after Bob gives 3 he still needs (2301+63)/64 = 36
		// slots, addItem fits 0 stone and 0 diamond, and the test expects both dropped at Bob.
		run("quit Bob", "join Bob 2304 dirt", OFFER);
		assertTrue(run("Bob: /tradeaccept").endsWith("4 STONE dropped at Bob\n1 DIAMOND dropped at Bob\n"));
	}

	@Test
	void tradedenyKeepsItems() {
		String before = inventories();
		run(OFFER);
		assertEquals("[Bob] You denied to trade with Alice\n[Alice] Bob denied your request\n",
				run("Bob: /tradedeny"));
		assertFalse(request.exists());
		assertEquals(before, inventories());
	}

	@Test
	void tradeAtConsoleIsRefused() {
		// A line starting with "/" is sent by the console rather than by a player.
		assertEquals("[console] This command can only be run by a player\n", run("/trade 1 stone versus 1 dirt with Bob"));
	}

	@Test
	void wrongSyntaxShowsUsage() {
		// The three lines lack the second half, use "and" instead of "versus", and use "for"
		// instead of "with".
		assertEquals("[Alice] " + USAGE + "\n", run("Alice: /trade 4 stone"));
		assertEquals("[Alice] " + USAGE + "\n", run("Alice: /trade 4 stone and 3 dirt with Bob"));
		assertEquals("[Alice] " + USAGE + "\n", run("Alice: /trade 4 stone versus 3 dirt for Bob"));
		assertFalse(request.exists());
	}

	@Test
	void refusedRequestsWriteNoFile() {
		assertEquals("[Alice] Player Carol could not be found.\n",
				run("Alice: /trade 4 stone versus 3 dirt with Carol"));
		// A zero on either side, an unknown item on either side, 11 stone against Alice's 10 and 6
		// dirt against Bob's 5 are all refused with no file written.
		assertEquals("[Alice] Invalid amount 0\n", run("Alice: /trade 0 stone versus 3 dirt with Bob"));
		assertEquals("[Alice] Invalid amount 0\n", run("Alice: /trade 4 stone versus 0 dirt with Bob"));
		assertEquals("[Alice] Item emerald not found\n", run("Alice: /trade 4 emerald versus 3 dirt with Bob"));
		assertEquals("[Alice] Item emerald not found\n", run("Alice: /trade 4 stone versus 3 emerald with Bob"));
		assertEquals("[Alice] You don't have enough STONE\n", run("Alice: /trade 11 stone versus 3 dirt with Bob"));
		assertEquals("[Alice] Bob didn't accept your trade\n", run("Alice: /trade 4 stone versus 6 dirt with Bob"));
		assertFalse(request.exists());
	}

	@Test
	void itemByNumericIdIsStoredByName() throws Exception {
		// Ids 1, 3 and 264 are the stub's STONE, DIRT and DIAMOND, and the file keeps the
		// upper-case name instead of the number.
		run("Alice: /trade 1 264 versus 3 3 with Bob");
		assertEquals("Alice 1 DIAMOND versus 3 DIRT", requestText());
	}

	@Test
	void secondRequestWaitsForTheFirst() throws Exception {
		run(OFFER);
		// The first request stays in the file unchanged.
		assertEquals("[Alice] Bob already has a pending request\n",
				run("Alice: /trade 1 stone versus 1 dirt with Bob"));
		assertEquals("Alice 4 stone 1 diamond versus 3 dirt", requestText());
	}

	@Test
	void answersNeedAPendingRequestAndTheRequester() {
		assertEquals("[Bob] No pending requests\n[Bob] No pending requests\n",
				run("Bob: /tradeaccept", "Bob: /tradedeny"));
		// With Alice gone, accepting needs her online, while denying still works and removes the
		// file.
		run(OFFER, "quit Alice");
		assertEquals("[Bob] Alice must be online!\n[Bob] You denied to trade with Alice\n",
				run("Bob: /tradeaccept", "Bob: /tradedeny"));
		assertFalse(request.exists());
	}

	@Test
	void tradeacceptChecksBothInventoriesAgain() throws Exception {
		// Alice comes back with 3 stone, fewer than the 4 she offered, so the acceptance is
		// announced and then refused.
		run(OFFER, "quit Alice", "join Alice 3 stone 2 diamond");
		assertEquals("[Bob] You accepted to trade with Alice\n[Alice] Bob accepted your request\n"
				+ "[Bob] Your partner took back their offer\n", run("Bob: /tradeaccept"));
		// Now Bob holds 2 dirt, one short of the 3 asked.
		run("quit Alice", "join Alice 10 stone 2 diamond", "quit Bob", "join Bob 2 dirt");
		assertEquals("[Bob] You accepted to trade with Alice\n[Alice] Bob accepted your request\n"
				+ "[Bob] You don't have enough DIRT\n", run("Bob: /tradeaccept"));
		// After failed acceptances the request stays and neither inventory changes.
		assertTrue(request.exists());
		assertEquals("Alice holds 10 STONE, 2 DIAMOND\nBob holds 2 DIRT\n", inventories());
		// Each diamond entry alone fits Alice's 2, but together they ask 3, and the test expects
		// the offer to count as taken back.
		Files.write(request.toPath(), "Alice 2 diamond 1 diamond versus 1 dirt".getBytes());
		assertTrue(run("Bob: /tradeaccept").endsWith("[Bob] Your partner took back their offer\n"));
	}
}
