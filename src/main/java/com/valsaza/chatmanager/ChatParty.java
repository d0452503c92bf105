/*
 * Models one named chat party: a member list of UUIDs, one owner, and pending invitations that
 * expire on a scheduled timer. Every party created is added to the static parties registry, which
 * the lookups search and from which destroy removes it. Membership and ownership changes send
 * config messages, either to the whole party through broadcast or to single players through
 * Assets. Players are resolved from UUIDs with Bukkit.getPlayer at the moment a message is sent.
 */
package com.valsaza.chatmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mkremins.fanciful.FancyMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChatParty {

    /**
     * The registry is searched in insertion order by findByName and findPartyOf. It is
     * copy-on-write so the chat handler can read it while commands add or remove parties.
     */
    public static List<ChatParty> parties = new CopyOnWriteArrayList<>();
    private String name;
    private List<UUID> members = new CopyOnWriteArrayList<>();
    /**
     * Maps each invited player to the id of the scheduler task that expires the invitation, so
     * deleteInvite and destroy can cancel that task.
     */
    private HashMap<Player, Integer> invited = new HashMap<>();
    private UUID owner;

    public ChatParty(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        // The owner is added before the party is registered, so the joined message goes only to
        // the owner.
        addMember(owner);
        parties.add(this);
    }

    public void invite(Player p) {
        String accept = Core.getCfg().getString("invited-message-accept").replace("&", "§");
        new FancyMessage((Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString("invited-message-to-player") + " ").replace("&", "§").replace("%party%", getName()))
                .then(accept)
                .command("/" + Assets.MAIN_COMMAND + " " + Assets.PARTY_JOIN_ARGUMENT + " " + this.getName())
                .send(p);
        // After 600 ticks (30 seconds at the normal 20 ticks per second), the invitation is
        // dropped and both the invited player and the owner are told.
        int task = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Core.instance, () -> {
            invited.remove(p);
            Assets.sendMessageFromConfig(p, "invitation-expired-message-to-player");
            Assets.sendMessageFromConfig(Bukkit.getPlayer(owner), "invitation-expired-message-to-owner", p);
        }, 600L);
        invited.put(p, task);
    }

    public void deleteInvite(Player p) {
        Bukkit.getServer().getScheduler().cancelTask(invited.get(p));
        invited.remove(p);
    }

    public ArrayList<Player> getInvited() {
        return new ArrayList<>(invited.keySet());
    }

    public void destroy() {
        parties.remove(this);
        invited.values().forEach(Bukkit.getServer().getScheduler()::cancelTask);

        // Each member gets the disbanded message and is then removed. The loop runs over a copy of
        // the list.
        ArrayList<UUID> mclone = new ArrayList<>(members);
        mclone.forEach((m) -> {
            Assets.sendMessageFromConfig(Bukkit.getPlayer(m), "party-disbanded-message");
            members.remove(m);
        });

        owner = null;
    }

    public static ChatParty findByName(String name) {
        for (ChatParty cp : parties) {
            if (cp.getName().equals(name)) {
                return cp;
            }
        }

        return null;
    }

    public static ChatParty findPartyOf(Player p) {
        for (ChatParty cp : parties) {
            if (cp.getMembers().contains(p.getUniqueId())) {
                return cp;
            }
        }

        return null;
    }

    public void addMember(Player p) {
        addMember(p.getUniqueId());
    }

    public void removeMember(Player p) {
        removeMember(p.getUniqueId());
    }

    public void addMember(UUID id) {
        members.add(id);
        Assets.sendMessageFromConfig(this, "joined-party-message", Bukkit.getPlayer(id));
    }

    public void removeMember(UUID id) {
        // When only one member remains, leaving disbands the party instead of removing that
        // member.
        if (getMembers().size() == 1) {
            destroy();
            return;
        }

        if (isOwner(Bukkit.getPlayer(id))) {
            // hand ownership to one of the remaining members
            ArrayList<UUID> others = new ArrayList<>(getMembers());
            others.remove(id);
            // Example: with members A, B and C and owner A leaving, others holds B and C, and
            // nextInt(2) picks index 0 or 1.
            int i = new Random().nextInt(others.size());
            setOwner(others.get(i));
        }

        // The message is broadcast before removal, so the leaving player also sees it.
        Assets.sendMessageFromConfig(this, "player-left-party-message", Bukkit.getPlayer(id));
        members.remove(id);
    }

    public void broadcast(String message) {
        members.forEach((m) -> {
            Player p = Bukkit.getPlayer(m);
            p.sendMessage(message);
        });
    }

    public void message(Player p, String message) {
        members.forEach((m) -> {
            Player member = Bukkit.getPlayer(m);
            // Placeholders are filled in for each member from the configured format. & becomes §
            // before the message is inserted, so colour codes typed inside the chat message itself
            // are not converted.
            member.sendMessage(Assets.PARTY_MESSAGE_FORMAT
                    .replace("&", "§")
                    .replace("%party%", getName())
                    .replace("%player%", p.getName())
                    .replace("%message%", message));
        });
    }

    public boolean isOwner(Player p) {
        return p.getUniqueId().equals(owner);
    }

    public void setOwner(UUID owner) {
        Assets.sendMessageFromConfig(Bukkit.getPlayer(this.owner), "made-owner-message-to-prev");
        Assets.sendMessageFromConfig(Bukkit.getPlayer(owner), "made-owner-message-to-new");
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public List<UUID> getMembers() {
        return members;
    }

    public UUID getOwner() {
        return owner;
    }

    public Player getOwnerAsPlayer() {
        return Bukkit.getPlayer(owner);
    }
}
