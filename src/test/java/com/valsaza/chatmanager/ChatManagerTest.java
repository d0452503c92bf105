/*
 * Runs the chat plug-in end to end on the stub server. Each test joins Alice, Bob and Carol, types
 * command and chat lines as them through server.type, and then checks two things: the messages
 * each player has collected, and the static ChatParty.parties registry. Expected texts are built
 * from the plug-in's own loaded config through msg, so the tests follow the configured wording
 * rather than fixed strings. The registry is static and outlives a test, so start empties it
 * before a fresh server loads the plug-in again. Invite expiry is checked by stepping the
 * scheduler one tick at a time, with no real waiting.
 */
package com.valsaza.chatmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in as players do, on a stand-in server that loads it from the test class path.
 */
class ChatManagerTest {
	/**
	 * JUnit gives each test a new empty folder, so config.yml is written afresh for every test.
	 */
	@TempDir
	File folder;
	
	Server server;
	Player alice;
	Player bob;
	Player carol;
	
	@BeforeEach
	void start() throws Exception {
		// Without this, parties created by an earlier test would stay in the static list and break
		// the findByName and isEmpty checks.
		ChatParty.parties.clear();
		// The constructor also installs this server as Bukkit's static server, so the plug-in's
		// static Bukkit calls reach this instance.
		server = new Server(folder);
		// Reads plugin.yml from the test class path and enables the plug-in; the first test checks
		// that this writes plugins/ChatManager/config.yml under the folder.
		server.load(getClass().getClassLoader());
		// Joining grants every permission that plugin.yml marks default true, so all three players
		// may use /chat until a test revokes it.
		alice = server.join("Alice");
		bob = server.join("Bob");
		carol = server.join("Carol");
	}
	
	/** The config's message with its prefix, as a player receives it. */
	static String msg(String key) {
		// Prefix, one space, then the message, with '&' codes turned into '§'; for example a
		// prefix "&7[CM]" and a message "&aok" come out as "§7[CM] §aok".
		return ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(key));
	}
	
	static String last(Player player) {
		List<String> messages = player.getMessages();
		// Null when nothing was received, so a comparison fails as an assertion instead of
		// throwing on an empty list.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
	
	/** Alice owns the party foo, and Bob joined it on her invite. */
	ChatParty party() {
		// The order matters: join is refused without a pending invite, so the invite must come
		// between create and join.
		server.type(alice, "/chat party create foo");
		server.type(alice, "/chat party invite Bob");
		server.type(bob, "/chat party join foo");
		return ChatParty.findByName("foo");
	}
	
	@Test
	void startWritesTheConfigAndAnswersTheCommand() {
		assertTrue(new File(folder, "plugins/ChatManager/config.yml").isFile());
		
		server.type(alice, "/chat");
		
		// Guards the next check, which would pass trivially against an empty message list if HELP
		// were empty.
		assertFalse(Assets.HELP.isEmpty());
		assertEquals(Assets.HELP, alice.getMessages());
	}
	
	@Test
	void unknownArgumentOrMissingNameShowsHelp() {
		server.type(alice, "/chat nonsense");
		server.type(bob, "/chat party create");
		// "/chatroom" is not the plug-in's command, so no handler cancels it and the stub server
		// answers "Unknown command.".
		server.type(carol, "/chatroom");
		
		assertEquals(Assets.HELP, alice.getMessages());
		assertEquals(Assets.HELP, bob.getMessages());
		assertEquals(List.of("Unknown command."), carol.getMessages());
		assertTrue(ChatParty.parties.isEmpty());
	}
	
	@Test
	void withoutPermissionNothingRuns() {
		// Revokes the default permission granted on join.
		alice.setPermission("chatmanager.use", false);
		
		server.type(alice, "/chat party create foo");
		
		assertEquals(List.of(msg("no-permission-message")), alice.getMessages());
		assertTrue(ChatParty.parties.isEmpty());
	}
	
	@Test
	void closedChatIsNeitherSeenNorTyped() {
		// Each toggle is typed twice to reach the "already closed" and "already open" replies;
		// while closed, Alice neither sees Bob's "hi" nor can send "hello", which reaches nobody.
		server.type(alice, "/chat close");
		server.type(alice, "/chat close");
		server.type(bob, "hi");
		server.type(alice, "hello");
		server.type(alice, "/chat open");
		server.type(alice, "/chat open");
		server.type(bob, "back");
		
		assertEquals(List.of(msg("chat-closed-message"), msg("chat-already-close-message"), msg("cannot-type-while-chat-closed-message"),
				msg("chat-opened-message"), msg("chat-already-open-message"), "<Bob> back"), alice.getMessages());
		assertEquals(List.of("<Bob> hi", "<Bob> back"), bob.getMessages());
	}
	
	@Test
	void createIsRefusedInAPartyAndForATakenName() {
		server.type(alice, "/chat party create foo");
		assertEquals(msg("party-created-message"), last(alice));
		assertTrue(ChatParty.findByName("foo").isOwner(alice));
		
		server.type(alice, "/chat party create bar");
		assertEquals(msg("cant-do-while-in-party-message"), last(alice));
		server.type(bob, "/chat party create foo");
		assertEquals(msg("a-party-with-that-name-exists-message"), last(bob));
		assertEquals(1, ChatParty.parties.size());
	}
	
	@Test
	void inviteIsClickableRefusedAndExpires() {
		// Alice has no party yet, so the invite is refused.
		server.type(alice, "/chat party invite Bob");
		assertEquals(msg("you-dont-have-a-party-message"), last(alice));
		
		server.type(alice, "/chat party create foo");
		server.type(alice, "/chat party invite Bob");
		assertEquals(msg("invited-message-to-owner"), last(alice));
		// The invite arrives as one JSON chat component whose click runs the join command for
		// party foo.
		assertTrue(last(bob).contains("\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/chat party join foo\"}"));
		
		// Each row pairs a name with the expected reply: Bob is already invited, Nobody is not
		// online, and Alice is in the party herself.
		for (String[] refused : new String[][] { { "Bob", "already-invited-message" }, { "Nobody", "player-not-found-message" },
				{ "Alice", "already-in-party-message" } }) {
			server.type(alice, "/chat party invite " + refused[0]);
			assertEquals(msg(refused[1]), last(alice));
		}
		
		// After 599 ticks the invite is still pending; the 600th tick fires the expiry.
		for (int i = 0; i < 599; i++) {
			server.tick();
		}
		assertTrue(ChatParty.findByName("foo").getInvited().contains(bob));
		server.tick();
		assertEquals(msg("invitation-expired-message-to-player"), last(bob));
		assertEquals(msg("invitation-expired-message-to-owner").replace("%player%", "Bob"), last(alice));
		
		// The expiry removed Bob's invite, so joining is refused.
		server.type(bob, "/chat party join foo");
		assertEquals(msg("cant-join-without-invite-message"), last(bob));
	}
	
	@Test
	void onlyTheOwnerInvites() {
		party();
		
		server.type(bob, "/chat party invite Carol");
		
		assertEquals(msg("you-are-not-owner-message"), last(bob));
		// Carol receives nothing, which shows that no invite was sent.
		assertTrue(carol.getMessages().isEmpty());
	}
	
	@Test
	void joinNeedsAnInviteAndCancelsItsExpiry() {
		server.type(alice, "/chat party create foo");
		// An unknown party name is reported before any invite check.
		server.type(bob, "/chat party join bar");
		assertEquals(msg("party-not-found-message"), last(bob));
		server.type(bob, "/chat party join foo");
		assertEquals(msg("cant-join-without-invite-message"), last(bob));
		
		server.type(alice, "/chat party invite Bob");
		server.type(bob, "/chat party join foo");
		ChatParty foo = ChatParty.findByName("foo");
		assertTrue(foo.getMembers().contains(bob.getUniqueId()));
		assertEquals(msg("joined-party-message").replace("%player%", "Bob"), last(alice));
		// Joining uses up the invite.
		assertTrue(foo.getInvited().isEmpty());
		
		server.type(bob, "/chat party join foo");
		assertEquals(msg("cant-do-while-in-party-message"), last(bob));
		int received = bob.getMessages().size();
		// 1200 ticks is twice the expiry delay; Bob receiving no new message shows that joining
		// cancelled the expiry task.
		for (int i = 0; i < 1200; i++) {
			server.tick();
		}
		assertEquals(received, bob.getMessages().size());
	}
	
	@Test
	void partyChatReachesOnlyTheMembers() {
		party();
		// Baseline count, so that only messages arriving after it are compared.
		int outsider = carol.getMessages().size();
		
		server.type(bob, "hi");
		
		// Placeholders are filled in by hand and '&' is swapped for '§' directly; Alice and Bob
		// get this line instead of the public "<Bob> hi", and Carol's unchanged count shows the
		// public line went to no one.
		String expected = Assets.PARTY_MESSAGE_FORMAT.replace("&", "§").replace("%party%", "foo").replace("%player%", "Bob").replace("%message%", "hi");
		assertEquals(expected, last(alice));
		assertEquals(expected, last(bob));
		assertEquals(outsider, carol.getMessages().size());
	}
	
	@Test
	void makeOwnerAndKickAreTheOwnersOnly() {
		ChatParty foo = party();
		// Carol is online but not a member.
		server.type(alice, "/chat party owner Carol");
		assertEquals(msg("player-not-in-party-message"), last(alice));
		server.type(alice, "/chat party kick Nobody");
		assertEquals(msg("player-not-found-message"), last(alice));
		
		// After the transfer Alice is an ordinary member, so her kick is refused.
		server.type(alice, "/chat party owner Bob");
		assertTrue(foo.isOwner(bob));
		assertEquals(msg("made-owner-message-to-new"), last(bob));
		assertEquals(msg("made-owner-message-to-prev"), last(alice));
		server.type(alice, "/chat party kick Bob");
		assertEquals(msg("you-are-not-owner-message"), last(alice));
		
		server.type(bob, "/chat party kick Alice");
		// The kick notice is not the last message Alice receives, so the one before the last is
		// checked.
		assertEquals(msg("kicked-message-to-player"), alice.getMessages().get(alice.getMessages().size() - 2));
		assertEquals(List.of(bob.getUniqueId()), foo.getMembers());
		assertNull(ChatParty.findPartyOf(alice));
	}
	
	@Test
	void disbandTellsEveryMemberAndFreesTheName() {
		party();
		// A member other than the owner cannot disband.
		server.type(bob, "/chat party disband");
		assertEquals(msg("you-are-not-owner-message"), last(bob));
		
		server.type(alice, "/chat party disband");
		
		assertEquals(msg("party-disbanded-message"), last(alice));
		assertEquals(msg("party-disbanded-message"), last(bob));
		assertTrue(ChatParty.parties.isEmpty());
		// The name foo can be taken again once the party is gone.
		server.type(bob, "/chat party create foo");
		assertEquals(msg("party-created-message"), last(bob));
	}
	
	@Test
	void leavingOwnerHandsOnAndLastLeaveEndsTheParty() {
		ChatParty foo = party();
		
		// The leaving owner hands ownership to the remaining member.
		server.type(alice, "/chat party leave");
		assertTrue(foo.isOwner(bob));
		assertEquals(List.of(bob.getUniqueId()), foo.getMembers());
		
		// The last member leaving removes the party; the third leave finds no party.
		server.type(bob, "/chat party leave");
		assertTrue(ChatParty.parties.isEmpty());
		server.type(bob, "/chat party leave");
		assertEquals(msg("you-dont-have-a-party-message"), last(bob));
	}
	
	@Test
	void quittingMemberLeavesTheParty() {
		ChatParty foo = party();
		
		// The quit event is handled while Alice is still online, and the party treats it as
		// leaving, so Bob is told.
		server.quit(alice);
		assertTrue(foo.isOwner(bob));
		assertEquals(List.of(bob.getUniqueId()), foo.getMembers());
		assertEquals(msg("player-left-party-message").replace("%player%", "Alice"), last(bob));
		
		server.quit(bob);
		assertTrue(ChatParty.parties.isEmpty());
	}
	
	@Test
	void tabCompletesArgumentsPlayersAndParties() {
		// Carol owns foo, so Alice, who is in no party, can be offered it.
		server.type(carol, "/chat party create foo");
		
		// Of the first arguments, only close starts with c.
		assertEquals(List.of("close"), server.tabComplete(alice, "/chat c"));
		assertEquals(List.of("Bob"), server.tabComplete(alice, "/chat party invite B"));
		// The trailing space leaves an empty last word, so every party name matches.
		assertEquals(List.of("foo"), server.tabComplete(alice, "/chat party join "));
	}
}
