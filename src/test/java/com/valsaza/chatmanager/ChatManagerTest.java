package com.valsaza.chatmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in as players do, on a stand-in server that loads it from the test class path.
 */
class ChatManagerTest {
	@TempDir
	File folder;
	
	Server server;
	
	@BeforeEach
	void start() throws Exception {
		ChatParty.parties.clear();
		server = new Server(folder);
		server.load(getClass().getClassLoader());
	}
	
	@Test
	void startWritesTheConfigAndAnswersTheCommand() {
		assertTrue(new File(folder, "plugins/ChatManager/config.yml").isFile());
		Player alice = server.join("Alice");
		
		server.type(alice, "/chat");
		
		assertFalse(Assets.HELP.isEmpty());
		assertEquals(Assets.HELP, alice.getMessages());
	}
}
