/*
 * Listens to chat, command and quit events and turns the main command into chat toggles and party
 * operations on ChatParty. Public chat drops recipients who closed their chat, and a party
 * member's chat is cancelled and resent only to their party. Each subcommand branch checks its
 * preconditions in order, replies with a config message for the first one that fails, and only
 * then changes state. tab builds the same suggestions as Core.onTabComplete into a chat
 * tab-complete event.
 */
package com.valsaza.chatmanager.events;

import com.valsaza.chatmanager.Assets;
import com.valsaza.chatmanager.ChatParty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles chat, the main command and quits. chatoff is static and holds the UUIDs of those who
 * closed their chat.
 */
public class ChatEvent implements Listener {
	
	/**
	 * The list is copy-on-write so the chat handler, which Bukkit may fire off the main thread,
	 * can read it while commands add and remove entries.
	 */
	private static List<UUID> chatoff = new CopyOnWriteArrayList<>();
	
	@EventHandler
    public void chat(AsyncPlayerChatEvent e) {
		// A player with closed chat cannot send public chat. The removeIf below also keeps them
		// from receiving it.
		if (chatoff.contains(e.getPlayer().getUniqueId())) {
			Assets.sendMessageFromConfig(e.getPlayer(), "cannot-type-while-chat-closed-message");
			e.setCancelled(true);
			return;
		}
		
		e.getRecipients().removeIf((p) -> chatoff.contains(p.getUniqueId()));
		
		// Party members' chat never reaches public chat: the event is cancelled and the message
		// goes only to the party through ChatParty.message.
		ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
		if (cp != null) {
			e.setCancelled(true);
			cp.message(e.getPlayer(), e.getMessage());
		}
	}
	
	public void tab(PlayerChatTabCompleteEvent e) {
		if (e.getChatMessage().equalsIgnoreCase("/" + Assets.MAIN_COMMAND)) {
			// Strips the command and its trailing space, then splits on spaces into the words
			// typed so far.
			String[] args = e.getChatMessage().replace("/" + Assets.MAIN_COMMAND + " ", "").split(" ");
			
			List<String> arglist = Arrays.asList(
					Assets.CLOSE_CHAT_ARGUMENT,
					Assets.OPEN_CHAT_ARGUMENT,
					Assets.PARTY_LEAVE_ARGUMENT,
					Assets.PARTY_CREATE_ARGUMENT,
					Assets.PARTY_JOIN_ARGUMENT,
					Assets.PARTY_INVITE_ARGUMENT,
					Assets.PARTY_MAKE_OWNER_ARGUMENT,
					Assets.PARTY_KICK_PLAYER_ARGUMENT,
					Assets.PARTY_DISBAND_ARGUMENT
			);
			
			List<String> playerlist = new ArrayList<>();
			Bukkit.getOnlinePlayers().forEach((p) -> { playerlist.add(p.getDisplayName()); });
			
			List<String> partylist = new ArrayList<>();
			ChatParty.parties.forEach((party) -> { partylist.add(party.getName()); });
			
	        if (args.length >= 1) {
	            StringBuilder sb = new StringBuilder();
	            for (int i = 0; i < args.length; i++) {
	                if(i != 0) sb.append(" ");
	                sb.append(args[i]);
	            }
	            
	            // Uses the same selection as Core.onTabComplete: player names after the
	            // make-owner, invite or kick words, party names after the join word, and
	            // subcommand words otherwise.
	            boolean makeOwner = args.length > Assets.PARTY_MAKE_OWNER_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_MAKE_OWNER_ARGUMENT);
	            boolean invite = args.length > Assets.PARTY_INVITE_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_INVITE_ARGUMENT);
    			boolean kick = args.length > Assets.PARTY_KICK_PLAYER_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_KICK_PLAYER_ARGUMENT);
	            
	            boolean join = args.length > Assets.PARTY_JOIN_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_JOIN_ARGUMENT);
	            
	            List<String> ourlist;
	            if (makeOwner || invite || kick) {
	                ourlist = playerlist;
	            } else if (join) {
	                ourlist = partylist;
	            } else {
	                ourlist = arglist;
	            }

	            // Suggestions are added to the event's own completion list instead of being
	            // returned.
	            e.getTabCompletions().addAll(ourlist.stream().filter((str) -> str.startsWith(args[(args.length-1)])).collect(Collectors.toList()));
	        }
		}
    }
	
	@EventHandler
	@SuppressWarnings("deprecation")
	public void command(PlayerCommandPreprocessEvent e) {
		// A space is appended to both sides so the bare command also matches, while a longer
		// command that merely starts with the same letters does not.
		if ((e.getMessage().toLowerCase(Locale.ENGLISH) + " ").startsWith("/" + Assets.MAIN_COMMAND + " ")) {
			// The event is cancelled before any checks, so the server never handles the command
			// itself, even when permission is missing.
			e.setCancelled(true);
			
			if (!e.getPlayer().hasPermission(Assets.MAIN_PERM)) {
				Assets.sendMessageFromConfig(e.getPlayer(), "no-permission-message");
				return;
			}
			
			// Removes the command and its trailing space regardless of case. For a bare command
			// there is no trailing space to remove, so left keeps the whole message.
			String left = e.getMessage().replaceAll("(?i)" + Pattern.quote("/" + Assets.MAIN_COMMAND + " "), "");
			
			// Branches are tried in this order, and the first whose word is a prefix of left wins,
			// so a subcommand word that is a prefix of a later one hides it.
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.CLOSE_CHAT_ARGUMENT)) {
				if (chatoff.contains(e.getPlayer().getUniqueId())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "chat-already-close-message");
					return;
				}
				
				chatoff.add(e.getPlayer().getUniqueId());
				Assets.sendMessageFromConfig(e.getPlayer(), "chat-closed-message");
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.OPEN_CHAT_ARGUMENT)) {
				if (!chatoff.contains(e.getPlayer().getUniqueId())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "chat-already-open-message");
					return;
				}
				
				chatoff.remove(e.getPlayer().getUniqueId());
				Assets.sendMessageFromConfig(e.getPlayer(), "chat-opened-message");
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_CREATE_ARGUMENT)) {
				String[] splitted = left.split(" ");
				
				// Exactly three space-separated words are required, and the third is the party
				// name; any other count sends help. Example: if left were "party create red", it
				// splits into three words, giving red.
				if(splitted.length != 3) {
					Assets.sendHelp(e.getPlayer());
					return;
				}
				
				String arg = splitted[2];
				
				// Being in any party blocks creating another. Names must also be unique, compared
				// case-sensitively by findByName.
				if(ChatParty.findPartyOf(e.getPlayer()) != null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "cant-do-while-in-party-message");
					return;
				}
				
				if(ChatParty.findByName(arg) != null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "a-party-with-that-name-exists-message");
					return;
				}
				
				// The constructor adds the sender as owner and registers the party.
				new ChatParty(arg, e.getPlayer().getUniqueId());
				Assets.sendMessageFromConfig(e.getPlayer(), "party-created-message");
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_JOIN_ARGUMENT)) {
				String[] splitted = left.split(" ");
				
				if(splitted.length != 3) {
					Assets.sendHelp(e.getPlayer());
					return;
				}
				
				String arg = splitted[2];
				
				if(ChatParty.findPartyOf(e.getPlayer()) != null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "cant-do-while-in-party-message");
					return;
				}
				
				ChatParty cp = ChatParty.findByName(arg);
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "party-not-found-message");
					return;
				}
				
				// Joining needs a pending invitation for this exact player. deleteInvite cancels
				// its expiry timer so the expired messages are not sent afterward.
				if(!cp.getInvited().contains(e.getPlayer())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "cant-join-without-invite-message");
					return;
				}
				
				cp.deleteInvite(e.getPlayer());
				cp.addMember(e.getPlayer());
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_INVITE_ARGUMENT)) {
				String[] splitted = left.split(" ");
				
				if(splitted.length != 3) {
					Assets.sendHelp(e.getPlayer());
					return;
				}
				
				String arg = splitted[2];
				
				ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-dont-have-a-party-message");
					return;
				}
				
				if(!cp.isOwner(e.getPlayer())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-are-not-owner-message");
					return;
				}
				
				// Null here means no online player was found for the given name.
				Player target = Bukkit.getPlayer(arg);
				
				if(target == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "player-not-found-message");
					return;
				}
				
				// Members and players already invited are refused, so the invited map never gets a
				// second timer for the same player.
				if(cp.getMembers().contains(target.getUniqueId())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "already-in-party-message");
					return;
				}
				
				if(cp.getInvited().contains(target)) {
					Assets.sendMessageFromConfig(e.getPlayer(), "already-invited-message");
					return;
				}
				
				cp.invite(target);
				Assets.sendMessageFromConfig(e.getPlayer(), "invited-message-to-owner");
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_MAKE_OWNER_ARGUMENT)) {
				String[] splitted = left.split(" ");
				
				if(splitted.length != 3) {
					Assets.sendHelp(e.getPlayer());
					return;
				}
				
				String arg = splitted[2];
				
				ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-dont-have-a-party-message");
					return;
				}
				
				if(!cp.isOwner(e.getPlayer())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-are-not-owner-message");
					return;
				}
				
				Player target = Bukkit.getPlayer(arg);
				
				if(target == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "player-not-found-message");
					return;
				}
				
				if(!cp.getMembers().contains(target.getUniqueId())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "player-not-in-party-message");
					return;
				}
				
				// setOwner tells both the old and the new owner. An owner naming themself also
				// passes the member check.
				cp.setOwner(target.getUniqueId());
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_KICK_PLAYER_ARGUMENT)) {
				String[] splitted = left.split(" ");
				
				if(splitted.length != 3) {
					Assets.sendHelp(e.getPlayer());
					return;
				}
				
				String arg = splitted[2];
				
				ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-dont-have-a-party-message");
					return;
				}
				
				if(!cp.isOwner(e.getPlayer())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-are-not-owner-message");
					return;
				}
				
				Player target = Bukkit.getPlayer(arg);
				
				if(target == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "player-not-found-message");
					return;
				}
				
				if(!cp.getMembers().contains(target.getUniqueId())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "player-not-in-party-message");
					return;
				}
				
				// Both notices go out before removeMember, which then broadcasts the leave message
				// to the party, the target included.
				Assets.sendMessageFromConfig(e.getPlayer(), "kicked-message-to-owner");
				Assets.sendMessageFromConfig(target, "kicked-message-to-player");
				cp.removeMember(target);
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_DISBAND_ARGUMENT)) {
				ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-dont-have-a-party-message");
					return;
				}
				
				if(!cp.isOwner(e.getPlayer())) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-are-not-owner-message");
					return;
				}
				
				// destroy notifies and removes every member and cancels any pending invitation
				// timers.
				cp.destroy();
				return;
			}
			
			if(left.toLowerCase(Locale.ENGLISH).startsWith(Assets.PARTY_LEAVE_ARGUMENT)) {
				ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
				
				if(cp == null) {
					Assets.sendMessageFromConfig(e.getPlayer(), "you-dont-have-a-party-message");
					return;
				}
				
				// Any member may leave. removeMember disbands the party for a sole member and,
				// when the owner leaves, hands ownership to a random remaining member.
				cp.removeMember(e.getPlayer());
				return;
			}
			
			// Any text after the command that matches no subcommand word gets the help lines.
			Assets.sendHelp(e.getPlayer());
		}
	}
	
	@EventHandler
	public void leave(PlayerQuitEvent e) {
		ChatParty cp = ChatParty.findPartyOf(e.getPlayer());
		
		if(cp == null) return;
		
		// When the quitting player is the only member, their quit disbands the party.
		if (cp.getMembers().size() == 1) {
			cp.removeMember(e.getPlayer());
			cp.destroy();
			return;
		} 
		
		if(cp.isOwner(e.getPlayer())) {
			// Ownership moves to a member drawn at random from the full list before the quitting
			// player is removed.
			int i = new Random().nextInt(cp.getMembers().size());
			cp.setOwner(cp.getMembers().get(i));
		}
		
		cp.removeMember(e.getPlayer());
	}

}
