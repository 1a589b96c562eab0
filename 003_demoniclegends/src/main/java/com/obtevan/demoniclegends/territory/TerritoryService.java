/*
 * Runs the server side of crew territories: it turns the player's position or typed "X Z" text
 * into TerritoryData.Chunk keys, works out which crew an entity acts for, and carries out the menu
 * actions sent through action, such as claiming, inviting, renaming and conquering. Persistent
 * state lives in TerritoryData.get(level), and NativeCrewBridge is synced before crews are read.
 * Two in-memory maps hold per-player session state and are cleared on logout. Forge listeners
 * cancel block changes, pistons, explosions and attacks between allies, start a siege when a crew
 * captain is killed, and advance sieges each server tick. Each handled action and the /territory
 * command end by sending a fresh snapshot through TerritoryNetwork.
 */
package com.obtevan.demoniclegends.territory;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.neronaimu.ImuEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerritoryService {
	/**
	 * Server tick of each player's last accepted action, which action uses to drop requests that
	 * follow within 4 ticks; a dropped request does not refresh its entry.
	 */
	private static final Map<UUID, Long> REQUESTS = new HashMap<>();
	/**
	 * Chunk each player's territory map is centred on; snapshot falls back to the player's own
	 * chunk when there is no entry or the entry is in another dimension.
	 */
	private static final Map<UUID, TerritoryData.Chunk> VIEWS = new HashMap<>();

	/**
	 * Null or blank text selects the player's current chunk. Otherwise the text is split on runs
	 * of commas or whitespace and must give exactly two integers, so "12, -3" becomes chunk 12,
	 * -3. Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
	 * so callers that catch IllegalArgumentException handle both bad input and out-of-range input.
	 * The dimension always comes from the player's current chunk.
	 */
	public static TerritoryData.Chunk coordinates(ServerPlayer player, String value) {
		if (value == null || value.isBlank()) return chunk(player);
		String[] parts = value.trim().split("[,\\s]+");
		if (parts.length != 2) throw new IllegalArgumentException();
		int x = Integer.parseInt(parts[0]), z = Integer.parseInt(parts[1]);
		// The widening to long keeps Math.abs(Integer.MIN_VALUE) from staying negative; 1874999 *
		// 16 = 29999984, the same bound claimAllowed uses for block coordinates.
		if (Math.abs((long) x) > 1874999L || Math.abs((long) z) > 1874999L) throw new IllegalArgumentException();
		return new TerritoryData.Chunk(chunk(player).dimension(), x, z);
	}

	public static boolean claimAllowed(ServerPlayer actor, TerritoryData.Chunk chunk) {
		// Chunk index 2 covers blocks 32 to 47 on that axis. Doing the arithmetic in long avoids
		// int overflow before the range test, and the casts to int run only after && has confirmed
		// the range.
		long minimum = (long) chunk.x() * 16, maximum = minimum + 15, north = (long) chunk.z() * 16, south = north + 15;
		// The chunk must be in the actor's dimension, and both its lowest and highest corner
		// blocks (at y 64) must pass the level's m_6857_().m_61937_ test, so a chunk that is only
		// partly inside fails.
		return chunk.dimension().equals(chunk(actor).dimension()) && Math.abs(minimum) <= 29_999_984 && Math.abs(north) <= 29_999_984 && actor.m_284548_().m_6857_().m_61937_(new BlockPos((int) minimum, 64, (int) north)) && actor.m_284548_().m_6857_().m_61937_(new BlockPos((int) maximum, 64, (int) south));
	}

	public static TerritoryData.Crew crew(Entity entity) {
		// Public entry point; starts the recursion depth at 0.
		return crew(entity, 0);
	}

	private static TerritoryData.Crew crew(Entity entity, int depth) {
		// The depth limit of 8 ends chains such as projectiles owned by projectiles, or OWNER_UUID
		// tags that point back and forth between entities. An entity outside a ServerLevel has no
		// crew.
		if (entity == null || depth > 8 || !(entity.m_9236_() instanceof ServerLevel level)) return null;
		TerritoryData data = TerritoryData.get(level);
		// Order of resolution: the native crew first, then the shooter, then the tame owner, then
		// the OWNER_UUID tag, and finally the player found by owner().
		TerritoryData.Crew native_crew = NativeCrewBridge.crew(data, entity);
		if (native_crew != null) return native_crew;
		if (entity instanceof Projectile projectile) {
			TerritoryData.Crew shooter = crew(projectile.m_19749_(), depth + 1);
			if (shooter != null) return shooter;
		}
		if (entity instanceof TamableAnimal animal) {
			TerritoryData.Crew companion = crew(animal.m_269323_(), depth + 1);
			if (companion != null) return companion;
		}
		String source_id = entity.getPersistentData().m_128461_("OWNER_UUID");
		// A malformed UUID makes UUID.fromString throw; the catch skips the tag and resolution
		// continues with owner().
		if (!source_id.isBlank()) {
			try {
				UUID source_uuid = UUID.fromString(source_id);
				// The UUID is first tried as a direct key in data.crew. Only if that finds nothing
				// is an entity with that UUID searched for in every loaded level.
				TerritoryData.Crew source_crew = data.crew(source_uuid);
				if (source_crew != null) return source_crew;
				for (ServerLevel source_level : level.m_7654_().m_129785_()) {
					Entity source = source_level.m_8791_(source_uuid);
					// Skipping the entity itself stops a tag that names its own UUID from
					// recursing into itself.
					if (source != null && source != entity) {
						TerritoryData.Crew source_entity_crew = crew(source, depth + 1);
						if (source_entity_crew != null) return source_entity_crew;
					}
				}
			} catch (IllegalArgumentException ignored) {
			}
		}
		ServerPlayer owner = owner(entity);
		return owner == null ? null : NativeCrewBridge.crew(data, owner);
	}

	public static TerritoryData.Chunk chunk(ServerPlayer player) {
		return chunk(player, player.m_20183_());
	}

	private static TerritoryData.Chunk chunk(ServerPlayer player, BlockPos position) {
		// The arithmetic shift floors toward negative infinity, so block x -1 maps to chunk -1 and
		// block 17 maps to chunk 1. The dimension key is the level's resource location as a
		// string.
		return new TerritoryData.Chunk(player.m_9236_().m_46472_().m_135782_().toString(), position.m_123341_() >> 4, position.m_123343_() >> 4);
	}

	public static boolean allied(Entity first, Entity second) {
		// Entities in different level objects are never allied, even if they share a crew.
		if (first == null || second == null || first.m_9236_() != second.m_9236_()) return false;
		TerritoryData.Crew a = crew(first), b = crew(second);
		// Crews are compared by identity, and two entities with no crew are not allied.
		return a != null && a == b;
	}

	/**
	 * Finds the player responsible for an entity: the player itself, the player avatar owner of a
	 * LegendEntity or ImuEntity, the owner of a projectile (found recursively), the player owner
	 * of a tamed animal, an online player named by OWNER_UUID, or a player whose entity id is
	 * stored in ZoanOwner. Returns null if none applies.
	 */
	private static ServerPlayer owner(Entity entity) {
		if (entity instanceof ServerPlayer player) return player;
		if (entity instanceof LegendEntity legend && legend.avatarOwner() instanceof ServerPlayer player) return player;
		if (entity instanceof ImuEntity imu && imu.avatarOwner() instanceof ServerPlayer player) return player;
		// A projectile whose owner is itself returns null here rather than recursing forever on
		// the same object.
		if (entity instanceof Projectile projectile) return projectile.m_19749_() == entity ? null : owner(projectile.m_19749_());
		if (entity instanceof TamableAnimal animal && animal.m_269323_() instanceof ServerPlayer player) return player;
		if (entity != null && entity.m_9236_() instanceof ServerLevel level) {
			String source = entity.getPersistentData().m_128461_("OWNER_UUID");
			if (!source.isEmpty()) {
				try {
					ServerPlayer player = level.m_7654_().m_6846_().m_11259_(UUID.fromString(source));
					if (player != null) return player;
				} catch (IllegalArgumentException ignored) {
				}
			}
		}
		// ZoanOwner is read as an integer entity id and looked up only in the entity's own level.
		if (entity != null && entity.getPersistentData().m_128441_("ZoanOwner") && entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_("ZoanOwner")) instanceof ServerPlayer player) return player;
		return null;
	}

	private static void tell(ServerPlayer player, String message) {
		player.m_5661_(Component.m_237113_(message), false);
	}

	/**
	 * Returns the pending siege that the killer may use on the target chunk, or null. The killer
	 * must be alive and pass m_5833_, the chunk must pass claimAllowed, and both the target and
	 * the killer's own chunk must belong to the defeated crew.
	 */
	public static TerritoryData.Siege conquest(ServerPlayer killer, TerritoryData.Chunk chunk) {
		if (killer == null || !killer.m_6084_() || killer.m_5833_() || !claimAllowed(killer, chunk)) return null;
		TerritoryData data = TerritoryData.get(killer.m_284548_());
		TerritoryData.Crew defeated = data.at(chunk), standing = data.at(chunk(killer)), attacker = NativeCrewBridge.crew(data, killer);
		// A killer who already belongs to a crew must be that crew's captain; a killer without a
		// crew passes this check.
		if (defeated == null || defeated != standing || defeated == attacker || (attacker != null && !attacker.captain.equals(killer.m_20148_()))) return null;
		TerritoryData.Chunk center = chunk(killer);
		long deltaX = (long) chunk.x() - center.x(), deltaZ = (long) chunk.z() - center.z();
		// The target must lie within 8 chunks of the killer: an offset of (5, 6) gives 61 and is
		// allowed, while (6, 6) gives 72 and is rejected.
		if (deltaX * deltaX + deltaZ * deltaZ > 64) return null;
		TerritoryData.Siege siege = data.sieges.get(defeated.id);
		// Only the player recorded as the siege's killer gets the siege back.
		return siege != null && siege.killer.equals(killer.m_20148_()) ? siege : null;
	}

	public static void action(ServerPlayer player, String kind, String text) {
		// Quietly drops requests from spectators, requests with missing fields, and text over 80
		// characters, without sending a snapshot.
		if (player == null || player.m_5833_() || kind == null || text == null || text.length() > 80) return;
		// Ignore requests arriving within 4 ticks of the previous one
		long now = player.f_8924_.m_129921_();
		long last = REQUESTS.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
		// Long.MIN_VALUE marks a player with no earlier request. With the last request at tick
		// 100, a request at 103 is dropped and one at 104 is accepted.
		if (last != Long.MIN_VALUE && now - last < 4) return;
		REQUESTS.put(player.m_20148_(), now);
		TerritoryData data = TerritoryData.get(player.m_284548_());
		// Syncing before the crew lookup lets the crew and captain values below reflect the
		// current native team state.
		NativeCrewBridge.sync(data, player.f_8924_);
		TerritoryData.Crew crew = NativeCrewBridge.crew(data, player);
		boolean captain = crew != null && crew.captain.equals(player.m_20148_());
		// An empty message sends nothing to chat, but it is still written into the snapshot.
		String message = "";
		switch (kind) {
			case "open" -> VIEWS.put(player.m_20148_(), chunk(player));
			case "refresh" -> {
			}
			case "view" -> {
				try {
					VIEWS.put(player.m_20148_(), coordinates(player, text));
				} catch (IllegalArgumentException ignored) {
					message = "Use chunk coordinates: X Z (between -1874999 and 1874999).";
				}
			}
			case "claim", "nearby" -> {
				if (crew == null) {
					// A player with no crew may start one only if the MinePiece team captain name
					// is blank or is their own name.
					String teamCaptain = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> variables.team_captain_name).orElse("");
					if (teamCaptain != null && !teamCaptain.isBlank() && !teamCaptain.equals(player.m_36316_().getName())) {
						message = "Your MinePiece captain must establish the crew territory first.";
						break;
					}
					String crewName = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> variables.pirates_crew_name).orElse("");
					// If no MinePiece crew name is set, the crew is named after the player, for
					// example "Steve Pirates".
					if (crewName == null || crewName.isBlank()) crewName = player.m_36316_().getName() + " Pirates";
					crew = data.create(player.m_20148_(), player.m_36316_().getName(), crewName);
					captain = true;
					NativeCrewBridge.bind(data, crew, player);
					NativeCrewBridge.sync(data, player.f_8924_);
				}
				if (!captain) {
					message = "Only the captain can expand the territory.";
					break;
				}
				TerritoryData.Chunk target;
				try {
					target = coordinates(player, text);
				} catch (IllegalArgumentException ignored) {
					message = "Enter valid chunk coordinates: X Z.";
					break;
				}
				if (!claimAllowed(player, target)) {
					message = "Select a whole chunk inside this dimension's world border.";
					break;
				}
				// The view moves to the target before the ownership and siege checks, so the map
				// re-centres even when the claim is refused.
				VIEWS.put(player.m_20148_(), target);
				TerritoryData.Crew owner = data.at(target);
				if (owner != null && owner != crew) {
					message = "This sea belongs to another crew. Defeat its captain and occupy it to conquer it.";
					break;
				}
				// While this crew's own territory is under siege, claims cannot change.
				if (data.sieges.containsKey(crew.id)) {
					message = "Defend the current occupation before changing claims.";
					break;
				}
				int claimed = 0;
				if (!kind.equals("claim")) {
					// Claim up to 15 free chunks, nearest to the target first
					List<TerritoryData.Chunk> selection = new ArrayList<>();
					// Candidate area is 17 by 17 chunks (289 in all) centred on the target.
					for (int dx = -8; dx <= 8; dx++)
						for (int dz = -8; dz <= 8; dz++) selection.add(new TerritoryData.Chunk(target.dimension(), target.x() + dx, target.z() + dz));
					// List.sort is stable, so chunks at equal distance keep their loop order,
					// lowest dx first and then lowest dz.
					selection.sort(Comparator.comparingInt(chunk -> (chunk.x() - target.x()) * (chunk.x() - target.x()) + (chunk.z() - target.z()) * (chunk.z() - target.z())));
					for (TerritoryData.Chunk chunk : selection) {
						// Stops after 15 new claims or when the crew's claim count reaches
						// capacity, whichever comes first.
						if (claimed >= 15 || crew.claims.size() >= crew.capacity()) break;
						// Each candidate is checked against the border again because the square
						// can reach past it. Any chunk that data.claim refuses is skipped without
						// being counted.
						if (claimAllowed(player, chunk) && data.claim(crew, chunk)) claimed++;
					}
				} else claimed = data.claim(crew, target) ? 1 : 0;
				message = claimed == 0 ? "No free capacity here. Recruit crew members or select unclaimed waters." : "Claimed " + claimed + " chunks. Territory: " + crew.claims.size() + " / " + crew.capacity() + ".";
			}
			case "unclaim" -> {
				try {
					TerritoryData.Chunk target = coordinates(player, text);
					// The && short-circuit means data.unclaim is called only when the player is
					// captain, and a captain always has a crew.
					message = captain && data.unclaim(crew, target) ? "Released chunk " + target.x() + ", " + target.z() + "." : "Only the captain can release an owned, uncontested chunk.";
					VIEWS.put(player.m_20148_(), target);
				} catch (IllegalArgumentException ignored) {
					message = "Enter valid chunk coordinates: X Z.";
				}
			}
			case "conquer15" -> {
				TerritoryData.Chunk target;
				try {
					target = coordinates(player, text);
				} catch (IllegalArgumentException ignored) {
					message = "Select a valid chunk to conquer.";
					break;
				}
				// The siege is checked before any crew is created, so a failed attempt leaves no
				// new crew behind.
				TerritoryData.Siege siege = conquest(player, target);
				if (siege == null) {
					message = "Defeat the defending captain, then stand inside that crew's territory to conquer nearby land.";
					break;
				}
				if (crew == null) {
					String teamCaptain = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> variables.team_captain_name).orElse("");
					if (teamCaptain != null && !teamCaptain.isBlank() && !teamCaptain.equals(player.m_36316_().getName())) {
						message = "Your crew captain must lead the conquest.";
						break;
					}
					// Unlike claiming, this crew's name ignores the MinePiece crew name, and no
					// sync follows the bind.
					crew = data.create(player.m_20148_(), player.m_36316_().getName(), player.m_36316_().getName() + " Pirates");
					NativeCrewBridge.bind(data, crew, player);
				}
				// A return of 0 means no chunks were taken; the message reads this as the siege
				// already used or the selection no longer available.
				int amount = data.conquer15(siege, crew, target);
				VIEWS.put(player.m_20148_(), target);
				message = amount > 0 ? "Conquered " + amount + " chunks. The remaining territory still belongs to its defending crew." : "This conquest has already been used or the selection is no longer available.";
			}
			case "invite" -> {
				// Takes the first online player whose name matches the trimmed text, ignoring
				// case.
				ServerPlayer invited = player.f_8924_.m_6846_().m_11314_().stream().filter(candidate -> candidate.m_36316_().getName().equalsIgnoreCase(text.trim())).findFirst().orElse(null);
				// Inviting fails with one shared message if the sender is not captain, the name
				// matches no online player, or the invited player already has a native crew.
				if (!captain || invited == null || NativeCrewBridge.crew(data, invited) != null) message = "The captain must enter an online player's name.";
				else if (data.invite(crew, invited.m_20148_())) {
					tell(invited, player.m_36316_().getName() + " invited you to " + crew.name + ". Open Territories [O] to accept.");
					message = "Invitation sent. Capacity increases only after acceptance.";
				} else message = "That player already has a crew or the crew is full.";
			}
			case "accept" -> {
				if (crew != null) message = "You already belong to a crew.";
				else {
					try {
						// The text must be a crew id, which the client gets from the Id field of
						// the snapshot's Invites list.
						message = data.accept(player.m_20148_(), player.m_36316_().getName(), UUID.fromString(text)) ? "Joined the crew. Territory capacity increased by 15." : "That invitation is no longer available.";
					} catch (IllegalArgumentException ignored) {
						message = "Choose an invitation from the menu.";
					}
				}
			}
			case "rename" -> {
				if (!captain || text.isBlank()) break;
				// Removes control characters and the section sign, then trims. Text made only of
				// such characters leaves an empty name.
				crew.name = text.replaceAll("[\\p{Cntrl}§]", "").trim();
				if (crew.name.length() > 40) crew.name = crew.name.substring(0, 40);
				// Called after changing crew.name directly, as death does after changing NPC data.
				data.m_77762_();
				message = "The crew now sails as " + crew.name + ".";
			}
			// When removeMember returns false, or the player has no crew, the reply is the
			// captain-leadership message.
			case "leave" -> message = crew != null && data.removeMember(crew, player.m_20148_()) ? "Left the crew. Existing claims are retained; new claims require available capacity." : "The captain must keep leadership of the territory.";
			case "kick" -> {
				if (!captain) break;
				// Members are matched by their stored name, ignoring case, not by UUID.
				UUID target = crew.members.entrySet().stream().filter(member -> member.getValue().equalsIgnoreCase(text.trim())).map(Map.Entry::getKey).findFirst().orElse(null);
				message = target != null && data.removeMember(crew, target) ? "Crew member removed." : "Enter a crew member's name; the captain cannot be removed.";
			}
			default -> {
				// Unknown kinds return without a message or snapshot, although the throttle entry
				// and the sync above have already happened.
				return;
			}
		}
		if (!message.isEmpty()) tell(player, message);
		// Every handled kind sends a snapshot, even one that broke out early; the final flag is
		// true only for "open".
		TerritoryNetwork.send(player, snapshot(player, message), kind.equals("open"));
	}

	/**
	 * Builds the tag the territory screen reads. A player with no crew gets the defaults
	 * "Unclaimed Seas", People 1, Limit 15 and Captain true.
	 */
	public static CompoundTag snapshot(ServerPlayer player, String message) {
		TerritoryData data = TerritoryData.get(player.m_284548_());
		TerritoryData.Crew crew = NativeCrewBridge.crew(data, player);
		TerritoryData.Chunk actual = chunk(player);
		// "Here" always describes the player's own chunk, even when the map shows another selected
		// chunk.
		TerritoryData.Crew owned = data.at(actual);
		TerritoryData.Chunk selected = VIEWS.getOrDefault(player.m_20148_(), actual);
		if (!selected.dimension().equals(actual.dimension())) selected = actual;
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("Name", crew == null ? "Unclaimed Seas" : crew.name);
		tag.m_128359_("Here", owned == null ? "Unclaimed" : owned.name);
		tag.m_128359_("Message", message);
		tag.m_128405_("X", selected.x());
		tag.m_128405_("Z", selected.z());
		tag.m_128405_("PlayerX", actual.x());
		tag.m_128405_("PlayerZ", actual.z());
		tag.m_128359_("Dimension", actual.dimension());
		tag.m_128405_("People", crew == null ? 1 : crew.people());
		tag.m_128405_("Npcs", crew == null ? 0 : crew.nativeNpcs.size());
		tag.m_128405_("Count", crew == null ? 0 : crew.claims.size());
		tag.m_128405_("Limit", crew == null ? 15 : crew.capacity());
		tag.m_128379_("Captain", crew == null || crew.captain.equals(player.m_20148_()));
		ListTag members = new ListTag();
		if (crew != null) for (Map.Entry<UUID, String> entry : crew.members.entrySet()) {
			CompoundTag item = new CompoundTag();
			item.m_128359_("Name", entry.getValue());
			item.m_128379_("Captain", entry.getKey().equals(crew.captain));
			members.add(item);
		}
		// Native members not already listed by name or UUID
		if (crew != null) for (Map.Entry<String, String> entry : crew.nativeMembers.entrySet()) {
			// Native entries are skipped when their key matches, ignoring case, a listed member's
			// name, or exactly matches a member's UUID string.
			if (crew.members.values().stream().anyMatch(name -> name.equalsIgnoreCase(entry.getKey())) || crew.members.keySet().stream().anyMatch(id -> id.toString().equals(entry.getKey()))) continue;
			CompoundTag item = new CompoundTag();
			item.m_128359_("Name", entry.getValue());
			item.m_128379_("Npc", crew.nativeNpcs.contains(entry.getKey()));
			members.add(item);
		}
		tag.m_128365_("Members", members);
		ListTag invites = new ListTag();
		// Invitations are kept per invited player as crew ids; ids whose crew no longer exists are
		// skipped.
		for (UUID id : data.invitations.getOrDefault(player.m_20148_(), new LinkedHashSet<>())) {
			TerritoryData.Crew inviter = data.crews.get(id);
			if (inviter == null) continue;
			CompoundTag item = new CompoundTag();
			item.m_128359_("Id", id.toString());
			item.m_128359_("Name", inviter.name);
			invites.add(item);
		}
		tag.m_128365_("Invites", invites);
		// Conquest availability is tested at the player's own chunk, not at the selected one.
		TerritoryData.Siege conquest = conquest(player, actual);
		tag.m_128379_("CanConquer15", conquest != null);
		tag.m_128359_("ConquestName", conquest == null ? "" : data.crews.get(conquest.territory).name);
		// 13x13 map around the selected chunk: 0 free, 1 own crew, 2 other crew
		int[] states = new int[13 * 13], conquerable = new int[13 * 13];
		for (int z = -6; z <= 6; z++) for (int x = -6; x <= 6; x++) {
			TerritoryData.Crew value = data.at(new TerritoryData.Chunk(selected.dimension(), selected.x() + x, selected.z() + z));
			// Row-major index: offset (-6, -6) gives 0, the centre gives 6 * 13 + 6 = 84, and (6,
			// 6) gives 168.
			int index = (z + 6) * 13 + x + 6;
			long relativeX = (long) selected.x() + x - actual.x(), relativeZ = (long) selected.z() + z - actual.z();
			states[index] = value == null ? 0 : value == crew ? 1 : 2;
			// The distance uses the player's own chunk, with the same 8-chunk radius as conquest,
			// so only cells the player could actually take are marked.
			conquerable[index] = conquest != null && relativeX * relativeX + relativeZ * relativeZ <= 64 && value != null && value.id.equals(conquest.territory) ? 1 : 0;
		}
		tag.m_128385_("Grid", states);
		tag.m_128385_("Conquerable", conquerable);
		int seconds = -1;
		String attacker = "";
		// Only the first siege found is reported, whether the player is its invader or their crew
		// is the defender.
		for (TerritoryData.Siege siege : data.sieges.values()) if (siege.killer.equals(player.m_20148_()) || (crew != null && siege.territory.equals(crew.id))) {
			// Rounds the remaining ticks up to whole seconds: progress 0 gives 3600, and progress
			// 71999 gives 1.
			seconds = (72000 - siege.progress + 19) / 20;
			ServerPlayer occupier = player.f_8924_.m_6846_().m_11259_(siege.killer);
			// "Invader" stands in for a siege killer who is offline.
			attacker = occupier == null ? "Invader" : occupier.m_36316_().getName();
			break;
		}
		tag.m_128405_("SiegeSeconds", seconds);
		tag.m_128359_("Invader", attacker);
		return tag;
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer victim) {
			TerritoryData data = TerritoryData.get(victim.m_284548_());
			data.interrupt(victim.m_20148_());
			TerritoryData.Crew crew = NativeCrewBridge.crew(data, victim);
			ServerPlayer killer = owner(event.getSource().m_7639_());
			if (crew != null && crew.captain.equals(victim.m_20148_()) && killer != null && !allied(victim, killer)) {
				data.contest(crew, killer.m_20148_());
				tell(killer, "Captain defeated. Enter " + crew.name + ", open Territories [O], and use Conquer 15 chunks. Holding the territory for one hour still grants full conquest.");
				// Only online players whose resolved crew is the defeated crew get the warning.
				for (ServerPlayer member : victim.f_8924_.m_6846_().m_11314_()) if (NativeCrewBridge.crew(data, member) == crew) tell(member, "Your captain fell. " + killer.m_36316_().getName() + " can occupy your territory. Defeat or drive the invader out!");
			}
		} else if (event.getEntity().m_9236_() instanceof ServerLevel level) {
			TerritoryData data = TerritoryData.get(level);
			if (data.knownNpcs.containsKey(event.getEntity().m_20148_())) {
				data.deadNpcs.add(event.getEntity().m_20148_());
				NativeCrewBridge.sync(data, level.m_7654_());
				data.m_77762_();
			}
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		MinecraftServer server = event.getServer();
		TerritoryData data = TerritoryData.get(server.m_129783_());
		if (server.m_129921_() % 100 == 0) NativeCrewBridge.sync(data, server);
		// The loop runs over a copy, so data.advance or data.conquer can change data.sieges during
		// iteration.
		for (TerritoryData.Siege siege : new ArrayList<>(data.sieges.values())) {
			ServerPlayer actor = server.m_6846_().m_11259_(siege.killer);
			TerritoryData.Crew territory = data.crews.get(siege.territory);
			// An invader who now belongs to the defending crew has the siege interrupted and is
			// skipped.
			if (actor != null && NativeCrewBridge.crew(data, actor) == territory) {
				data.interrupt(actor.m_20148_());
				continue;
			}
			// "Inside" means the invader's current chunk is owned by the defending crew. It is
			// false when the invader is offline or the crew is gone.
			boolean inside = actor != null && territory != null && territory.id.equals(data.owners.get(chunk(actor)));
			int progress = data.advance(siege, actor != null, actor != null && actor.m_6084_(), inside);
			if (progress < 0 || !inside) continue;
			// 72000 ticks of occupation conquer the whole territory
			if (siege.progress >= 72000) {
				TerritoryData.Crew crew = NativeCrewBridge.crew(data, actor);
				if (crew == null) crew = data.create(actor.m_20148_(), actor.m_36316_().getName(), actor.m_36316_().getName() + " Pirates");
				String former = territory.name;
				data.conquer(siege, crew);
				tell(actor, "Conquest complete! All of " + former + "'s claims now fly your flag. Captured land is retained even above normal capacity.");
			} else if (siege.progress % 1200 == 0) tell(actor, "Occupation: " + ((72000 - siege.progress + 1199) / 1200) + " minutes remaining.");
		}
	}

	public static boolean protectedAt(ServerPlayer player, BlockPos position) {
		return TerritoryProtection.denied(player.m_284548_(), position, player);
	}

	/**
	 * HIGHEST priority cancels before other listeners act on the break.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void breakBlock(BlockEvent.BreakEvent event) {
		if (event.getPlayer() instanceof ServerPlayer player && protectedAt(player, event.getPos())) event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void place(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (TerritoryProtection.denied(level, event.getPos(), event.getEntity())) event.setCanceled(true);
		// A multi-block placement is cancelled if any replaced position is protected, not only the
		// main position.
		if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) for (BlockSnapshot replacement : multi.getReplacedBlockSnapshots()) if (TerritoryProtection.denied(level, replacement.getPos(), event.getEntity())) {
			event.setCanceled(true);
			break;
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interact(PlayerInteractEvent.RightClickBlock event) {
		// Denies both block use and item use and returns FAIL, so neither the block nor the held
		// item reacts.
		if (event.getEntity() instanceof ServerPlayer player && TerritoryProtection.useDenied(player.m_284548_(), event.getPos(), player)) {
			event.setCanceled(true);
			event.setUseBlock(Event.Result.DENY);
			event.setUseItem(Event.Result.DENY);
			event.setCancellationResult(InteractionResult.FAIL);
		}
	}

	@SubscribeEvent
	public static void loaded(EntityJoinLevelEvent event) {
		// Only entities that NativeCrewBridge supports and for which m_5647_ is not null are
		// remembered.
		if (event.getLevel() instanceof ServerLevel level && NativeCrewBridge.supported(event.getEntity()) && event.getEntity().m_5647_() != null) NativeCrewBridge.remember(TerritoryData.get(level), event.getEntity());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void piston(PistonEvent.Pre event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		// Checks 15 positions along the piston direction, from 1 block behind to 13 blocks ahead.
		// The first claimed position cancels the whole move.
		for (int step = -1; step <= 13; step++) if (TerritoryProtection.claimed(level, event.getPos().m_5484_(event.getDirection(), step))) {
			event.setCanceled(true);
			break;
		}
	}

	@SubscribeEvent
	public static void friendlyFire(LivingAttackEvent event) {
		// allied returns false for a null source, so attacks with no source entity are never
		// cancelled here.
		if (allied(event.getSource().m_7639_(), event.getEntity())) event.setCanceled(true);
	}

	/**
	 * LOWEST priority runs after other listeners have edited the list. Only claimed positions are
	 * removed, and the explosion still hits everything else.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void explosion(ExplosionEvent.Detonate event) {
		if (event.getLevel() instanceof ServerLevel level) event.getAffectedBlocks().removeIf(position -> TerritoryProtection.claimed(level, position));
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Logging out is treated like dying for the siege by calling data.interrupt, and the
			// per-player session entries are dropped.
			TerritoryData.get(player.m_284548_()).interrupt(player.m_20148_());
			REQUESTS.remove(player.m_20148_());
			VIEWS.remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		// /territory works like the "open" action, minus the throttle: it syncs, centres the view
		// on the player's chunk and sends a snapshot with the open flag set. It returns 1.
		event.getDispatcher().register(Commands.m_82127_("territory").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			NativeCrewBridge.sync(TerritoryData.get(player.m_284548_()), player.f_8924_);
			VIEWS.put(player.m_20148_(), chunk(player));
			TerritoryNetwork.send(player, snapshot(player, ""), true);
			return 1;
		}));
	}

	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private TerritoryService() {
	}
}
