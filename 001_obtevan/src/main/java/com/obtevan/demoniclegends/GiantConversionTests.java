/*
 * Game tests for demonic giant conversion and combat, each run in a force-loaded arena 8192 blocks
 * along x from its test structure and 220 blocks up. Tests spawn giants, regular mobs and
 * high-health pigs frozen with AI and gravity off. Each test then unfreezes what it needs and
 * checks entity state at set ticks or once a persistent-data counter reaches a value. Each test
 * ends by calling release to unforce its chunks and then marking success. The shared HOLDERS
 * counts keep a chunk forced while any running test still uses it.
 */
package com.obtevan.demoniclegends;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@GameTestHolder("demoniclegends")
@PrefixGameTestTemplate(false)
public final class GiantConversionTests {
    private static final Logger LOG = LoggerFactory.getLogger("GiantConversionTests");
    // Running tests holding each forced chunk: the tests of a batch run at once and their arenas
    // overlap, so a chunk is released only by the last of them.
    private static final Map<Long, Integer> HOLDERS = new HashMap<>();

    // Force-loads the chunks around a spot far off the test structure and returns a point high above it.
    private static Vec3 arena(GameTestHelper helper) {
        // Absolute position of the structure's origin. The arena is placed 8192 blocks along x
        // from it, well clear of the structure.
        BlockPos origin = helper.m_177449_(new BlockPos(0, 0, 0));
        int x = origin.m_123341_() + 8192;
        int z = origin.m_123343_();
        // Forces a 9 by 9 square of chunks centred on the arena: for x = 8200 the centre chunk is
        // 512, so chunks 508 to 516 are held on each axis. Each chunk's count is raised before
        // forcing, so overlapping arenas share the chunk.
        for (int cx = (x >> 4) - 4; cx <= (x >> 4) + 4; cx++) {
            for (int cz = (z >> 4) - 4; cz <= (z >> 4) + 4; cz++) {
                HOLDERS.merge(ChunkPos.m_45589_(cx, cz), 1, Integer::sum);
                helper.m_177100_().m_8602_(cx, cz, true);
                // Loads the chunk now, so entities can be added in it straight away.
                helper.m_177100_().m_6325_(cx, cz);
            }
        }
        // The coordinates are whole numbers, so release can cast them back to int and reach the
        // same chunks.
        return new Vec3(x, 220, z);
    }

    // Releases the chunks forced by arena around the returned point.
    private static void release(GameTestHelper helper, Vec3 base) {
        int x = (int) base.f_82479_;
        int z = (int) base.f_82481_;
        for (int cx = (x >> 4) - 4; cx <= (x >> 4) + 4; cx++) {
            for (int cz = (z >> 4) - 4; cz <= (z >> 4) + 4; cz++) {
                // Returning null from the remapper deletes the key and makes merge return null, so
                // a chunk is unforced only when its count reaches zero. For a chunk held by two
                // tests, the first release leaves a count of 1 and the second removes the key.
                if (HOLDERS.merge(ChunkPos.m_45589_(cx, cz), -1, (a, b) -> a + b == 0 ? null : a + b) == null)
                    helper.m_177100_().m_8602_(cx, cz, false);
            }
        }
    }

    private static LegendEntity legend(GameTestHelper helper, Profile profile, Vec3 pos) {
        // Spawned hovering with gravity and AI off, so it stays in place until a test turns AI on.
        // Equipment is set before the entity is added to the level.
        LegendEntity entity = DemonicLegends.TYPES.get(profile).get().m_20615_(helper.m_177100_());
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        entity.m_20242_(true);
        entity.m_21557_(true);
        entity.initializeEquipment();
        helper.m_177100_().m_7967_(entity);
        return entity;
    }

    private static Mob regular(GameTestHelper helper, String name, Vec3 pos) {
        Mob entity = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("minepiece", name)).m_20615_(helper.m_177100_());
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        entity.m_20242_(true);
        entity.m_21557_(true);
        helper.m_177100_().m_7967_(entity);
        return entity;
    }

    private static Pig pig(GameTestHelper helper, Vec3 pos) {
        var entity = EntityType.f_20510_.m_20615_(helper.m_177100_());
        // Max health is raised before health is set, because health is capped at the maximum. At
        // 2048 the pig survives the hits, so tests read damage as 2048 minus its health.
        entity.m_21051_(Attributes.f_22276_).m_22100_(2048.0D);
        entity.m_21153_(2048.0F);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        entity.m_21557_(true);
        entity.m_20242_(true);
        helper.m_177100_().m_7967_(entity);
        return entity;
    }

    @GameTest(m_177046_ = "arena", m_177043_ = "20_giant_conversion", m_177042_ = 400)
    public static void automaticPairOnlyRegularNearImuko(GameTestHelper helper) {
        Vec3 base = arena(helper);
        LegendEntity imuko = legend(helper, Profile.IMUKO, base);
        Mob dorry = regular(helper, "dorry", base.m_82520_(-12, 0, -8));
        Mob brogy = regular(helper, "brogy", base.m_82520_(12, 0, -8));
        Mob outside = regular(helper, "dorry", base.m_82520_(70, 0, 0));
        var pig = pig(helper, base.m_82520_(0, 0, 8));
        // Gives the Dorry a known health, so the converted giant can be checked for the same value
        // later.
        dorry.m_21153_(200);
        // Only Imuko gets AI, so any conversion must come from its automatic cast.
        imuko.m_21557_(false);

        // Waits until Imuko's cast counter reaches 1, then checks the cast's results on that tick.
        helper.m_177425_().m_177552_(() -> helper.m_246336_(imuko.getPersistentData()
                .m_128451_("GiantConversionCasts") == 1,
                "Imuko did not automatically cast near regular giants"))
        .m_177562_(() -> {
            helper.m_246336_(imuko.action() == 5, "Caster summon pose not active");
            List<ConversionPentagram> portals = helper.m_177100_().m_45976_(ConversionPentagram.class,
                    imuko.m_20191_().m_82400_(50));
            // There must be exactly two circles, none within 4 blocks of Imuko, and each within
            // 0.01 of one giant's spawn point.
            helper.m_246336_(portals.size() == 2 && portals.stream().noneMatch(p ->
                    p.m_20182_().m_82554_(imuko.m_20182_()) < 4), "Conversion circle spawned under Imuko");
            helper.m_246336_(portals.stream().anyMatch(p -> p.m_20182_()
                    .m_82554_(base.m_82520_(-12, 0, -8)) < 0.01D) && portals.stream()
                    .anyMatch(p -> p.m_20182_().m_82554_(base.m_82520_(12, 0, -8)) < 0.01D),
                    "Conversion circles are not under each giant");
            // Giants already in a conversion must not be eligible for a second one, and a pig
            // cannot be converted at all.
            helper.m_246336_(!ConversionPentagram.eligible(dorry)
                    && !ConversionPentagram.eligible(brogy), "Duplicate conversion allowed");
            helper.m_246336_(ConversionPentagram.begin(imuko, pig) == null,
                    "Converted a pig");
        })
        .m_177546_(45, () -> {
            // Checked 45 ticks after the cast: both giants must be more than 5 blocks below arena
            // height.
            helper.m_246336_(dorry.m_20186_() < base.f_82480_ - 5
                    && brogy.m_20186_() < base.f_82480_ - 5, "Regular giants did not sink");
            // The Dorry 70 blocks away must still be alive and eligible, which shows the cast
            // reached only giants in range.
            helper.m_246336_(pig.m_6084_() && outside.m_6084_()
                    && ConversionPentagram.eligible(outside), "Out-of-range or unrelated mob converted");
            // Freezes Imuko again, so it casts on nothing more while the test waits for the giants
            // to rise.
            imuko.m_21557_(true);
        })
        .m_177552_(() -> helper.m_246336_(imuko.getPersistentData()
                .m_128451_("GiantsConverted") == 2,
                "Waiting for both demonic giants to rise"))
        .m_177562_(() -> {
            // Counts demonic giants in a 50-block box around Imuko. With the originals removed,
            // there must be exactly two.
            List<LegendEntity> demonic = helper.m_177100_().m_6443_(LegendEntity.class, imuko.m_20191_()
                    .m_82400_(50), entity -> entity.profile().demonicGiant());
            helper.m_246336_(demonic.size() == 2,
                    "Conversion did not produce exactly two giants");
            helper.m_246336_(dorry.m_213877_() && brogy.m_213877_(),
                    "Original giants duplicated");
            for (LegendEntity giant : demonic) {
                // Risen giants must be back at arena height, with physics, vulnerability and AI
                // restored.
                helper.m_246336_(giant.m_20186_() == base.f_82480_
                        && !giant.f_19794_ && !giant.m_20147_() && !giant.m_21525_(),
                        "Risen giant stuck or frozen");
                helper.m_246336_(giant.m_7307_(imuko) && !giant.isFactionEnemy(imuko)
                        && giant.isFactionEnemy(pig), "Incorrect demonic allegiance");
                helper.m_246336_(giant.getParts().length >= 40
                        && giant.getParts().length <= 64, "Fitted multipart model missing");
                if (giant.profile() == Profile.DORRY) {
                    // The original Dorry was set to 200 health, so the converted Dorry must have
                    // the same amount.
                    helper.m_246336_(giant.m_21223_() == 200, "Conversion lost health percentage");
                }
                giant.m_21557_(true);
                giant.m_146870_();
            }
            LOG.info("GIANT_CONVERSION automatic cast=1 converted=2 originals removed; "
                    + "regular-only/range/sink/rise/health verified");
            imuko.m_146870_();
            outside.m_146870_();
            pig.m_146870_();
            release(helper, base);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "arena", m_177043_ = "21_giant_allies", m_177042_ = 150)
    public static void demonicCombatAndHardAllyProtection(GameTestHelper helper) {
        Vec3 base = arena(helper);
        LegendEntity dorry = legend(helper, Profile.DORRY, base);
        LegendEntity brogy = legend(helper, Profile.BROGGY, base.m_82520_(4, 0, 0));
        LegendEntity imuko = legend(helper, Profile.IMUKO, base.m_82520_(-4, 0, 0));
        var enemy = pig(helper, base.m_82520_(0, 1, -7));
        // At tick 3, each pairing of Dorry or Broggy with another ally is tried. Targeting must be
        // refused, an attack must not start, and a 10000 hit from the ally's mob damage source
        // must leave health unchanged.
        helper.m_177306_(3L, () -> {
            for (LegendEntity a : new LegendEntity[] {dorry, brogy}) {
                for (LegendEntity b : new LegendEntity[] {dorry, brogy, imuko}) {
                    if (a == b) continue;
                    a.m_6710_(b);
                    helper.m_246336_(a.m_5448_() == null && !a.m_6549_(b.m_6095_())
                            && !a.m_7327_(b), "Ally accepted as enemy");
                    float health = b.m_21223_();
                    b.m_6469_(a.m_269291_().m_269333_(a), 10000);
                    helper.m_246336_(b.m_21223_() == health, "Ally direct hit caused damage");
                }
            }
            imuko.m_6710_(dorry);
            helper.m_246336_(imuko.m_5448_() == null, "Imuko attacked own demonic giant");
            float imuHealth = imuko.m_21223_(), brogyHealth = brogy.m_21223_();
            // A power 8 explosion caused by Dorry with no block interaction; the nearby allies
            // must take no damage from it.
            helper.m_177100_().m_254849_(dorry, base.f_82479_, base.f_82480_ + 2,
                    base.f_82481_, 8.0F, Level.ExplosionInteraction.NONE);
            helper.m_246336_(imuko.m_21223_() == imuHealth
                    && brogy.m_21223_() == brogyHealth,
                    "Native explosion hurt conversion allies");
            // The pig may have been caught in the explosion, so its health and hurt cooldown are
            // reset. The attack then starts from 2048 health, and its hit is not absorbed by the
            // cooldown.
            enemy.m_21153_(2048.0F);
            enemy.f_19802_ = 0;
            dorry.m_6710_(enemy);
            helper.m_246336_(dorry.m_7327_(enemy), "Demonic native attack failed to start");
        });
        // By tick 65 the pig must have lost health and Dorry's animation trigger counter must be
        // above zero, tying the damage to an animated attack.
        helper.m_177306_(65L, () -> {
            helper.m_246336_(enemy.m_21223_() < 2048.0F && dorry.getPersistentData()
                    .m_128451_("MinePieceAnimationTriggers") > 0,
                    "Demonic giant did not deal native animated combat damage");
            LOG.info("GIANT_COMBAT native damage={} animationTriggers={} protected allies=2",
                    2048.0F - enemy.m_21223_(), dorry.getPersistentData()
                            .m_128451_("MinePieceAnimationTriggers"));
            for (var entity : new LegendEntity[] {dorry, brogy, imuko}) entity.m_146870_();
            enemy.m_146870_();
            release(helper, base);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "arena", m_177043_ = "22_conversion_abort", m_177042_ = 120)
    public static void interruptedPortalRestoresOriginal(GameTestHelper helper) {
        Vec3 base = arena(helper);
        LegendEntity imuko = legend(helper, Profile.IMUKO, base);
        Mob original = regular(helper, "dorry", base.m_82520_(10, 0, 0));
        // Sets AI, gravity and vulnerability back on before the conversion starts, so after the
        // abort each flag should be back at these values.
        original.m_21557_(false);
        original.m_20242_(false);
        original.m_20331_(false);
        ConversionPentagram portal = ConversionPentagram.begin(imuko, original);
        helper.m_177306_(45L, () -> {
            // After 45 ticks the original has sunk more than 5 blocks. Discarding the portal
            // mid-sink must return it to arena height with its flags as set above, checked on the
            // same tick.
            helper.m_246336_(original.m_20186_() < base.f_82480_ - 5, "No sinking before abort");
            portal.m_146870_();
            helper.m_246336_(original.m_6084_() && original.m_20186_() == base.f_82480_
                    && !original.f_19794_ && !original.m_21525_() && !original.m_20068_()
                    && !original.m_20147_(), "Abort did not restore original flags/position");
            imuko.m_146870_();
            original.m_146870_();
            release(helper, base);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "arena", m_177043_ = "23_conversion_reload", m_177042_ = 240)
    public static void conversionResumesSavedPortalInBothStages(GameTestHelper helper) {
        Vec3 base = arena(helper);
        LegendEntity imuko = legend(helper, Profile.IMUKO, base);
        Mob original = regular(helper, "brogy", base.m_82520_(12, 0, 0));
        // A one-element array, so the scheduled lambdas can swap in the reloaded copy of the
        // portal.
        ConversionPentagram[] portal = new ConversionPentagram[] {
                ConversionPentagram.begin(imuko, original)
        };
        // Reloads at tick 40 and again at tick 88, once in each conversion stage, to show that
        // saved state resumes in both.
        helper.m_177306_(40L, () -> portal[0] = reload(helper, portal[0]));
        helper.m_177306_(88L, () -> portal[0] = reload(helper, portal[0]));
        helper.m_177306_(132L, () -> {
            // At tick 132 the portal must still exist with an age of at least 130. Exactly one
            // Broggy must exist, with the original removed and the conversion counter at 1.
            helper.m_246336_(!portal[0].m_213877_() && portal[0].age() >= 130,
                    "Pentagram closed before the finished transformation remained visible");
            List<LegendEntity> demons = helper.m_177100_().m_6443_(LegendEntity.class, imuko.m_20191_()
                    .m_82400_(50), e -> e.profile() == Profile.BROGGY);
            helper.m_246336_(demons.size() == 1 && original.m_213877_()
                    && imuko.getPersistentData().m_128451_("GiantsConverted") == 1,
                    "Reload duplicated/lost conversion");
            LegendEntity saved = demons.get(0);
            helper.m_246336_(!saved.f_19794_ && !saved.m_20147_() && !saved.m_21525_(),
                    "Saved portal did not release giant");
            saved.m_21557_(true);
            LOG.info("GIANT_RELOAD resumed before/after replacement, exactly one demonic Broggy");
            saved.m_146870_();
            imuko.m_146870_();
        });
        helper.m_177306_(164L, () -> {
            // By tick 164 the finished pentagram must have removed itself.
            helper.m_246336_(portal[0].m_213877_(),
                    "Completed pentagram did not close after tick 160");
            release(helper, base);
            helper.m_177412_();
        });
    }

    // Saves the portal, unloads it and spawns a fresh copy from the saved tag.
    private static ConversionPentagram reload(GameTestHelper helper, ConversionPentagram old) {
        // The saved tag, UUID and age are read before removal, so the loaded copy can be compared
        // against them.
        CompoundTag save = old.m_20240_(new CompoundTag());
        UUID id = old.m_20148_();
        int age = old.age();
        // Removed as if its chunk unloaded, matching what a real reload does to the entity.
        old.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        ConversionPentagram loaded = DemonicLegends.PENTAGRAM.get()
                .m_20615_(helper.m_177100_());
        loaded.m_20258_(save);
        // Loading the saved tag must restore both the UUID and the age clock.
        helper.m_246336_(loaded.m_20148_().equals(id) && loaded.age() == age,
                "Portal lost clock/identity");
        // The level must accept the copy under the same UUID.
        helper.m_246336_(helper.m_177100_().m_7967_(loaded), "Portal reload rejected");
        return loaded;
    }


    @GameTest(m_177046_ = "arena", m_177043_ = "25_demonic_pursuit", m_177042_ = 260)
    public static void bothGiantsAutomaticallyPursueAndFight(GameTestHelper helper) {
        Vec3 base = arena(helper);
        // The giants start 64 blocks apart, and each pig sits 50 blocks along z from its giant, so
        // reaching the target takes real movement.
        LegendEntity[] giants = new LegendEntity[] {
                legend(helper, Profile.DORRY, base.m_82520_(-32, 0, 0)),
                legend(helper, Profile.BROGGY, base.m_82520_(32, 0, 0))};
        var enemies = new Pig[] {
                pig(helper, base.m_82520_(-32, 1, -50)), pig(helper, base.m_82520_(32, 1, -50))};
        Vec3[] starts = new Vec3[] {giants[0].m_20182_(), giants[1].m_20182_()};
        // AI is enabled at tick 3. By tick 220 each giant must have moved more than 20 blocks,
        // logged basic attacks and animation triggers, and damaged its own pig.
        helper.m_177306_(3L, () -> {
            for (var giant : giants) giant.m_21557_(false);
        });
        helper.m_177306_(220L, () -> {
            for (int i = 0; i < 2; i++) {
                LegendEntity giant = giants[i];
                double moved = giant.m_20182_().m_82554_(starts[i]);
                int attacks = giant.getPersistentData().m_128451_("MinePieceBasicAttacks");
                helper.m_246336_(moved > 20.0D && attacks > 0 && giant.getPersistentData()
                        .m_128451_("MinePieceAnimationTriggers") > 0 && enemies[i].m_21223_() < 2048,
                        "Demonic giant failed automatic pursuit/fighting: " + giant.profile()
                                + " moved=" + moved + " attacks=" + attacks
                                + " targetHP=" + enemies[i].m_21223_());
                LOG.info("DEMONIC_PURSUIT {} moved={} nativeAttacks={} targetHP={}",
                        giant.profile(), moved, attacks, enemies[i].m_21223_());
                giant.m_21557_(true);
                giant.m_146870_();
                enemies[i].m_146870_();
            }
            release(helper, base);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "arena", m_177043_ = "24_conversion_orphan", m_177042_ = 100)
    public static void orphanedLockRecoversAfterReload(GameTestHelper helper) {
        Vec3 base = arena(helper);
        LegendEntity imuko = legend(helper, Profile.IMUKO, base);
        Mob original = regular(helper, "dorry", base.m_82520_(10, 0, 0));
        ConversionPentagram portal = ConversionPentagram.begin(imuko, original);
        // Removes the portal as if unloaded and never adds it back, leaving the original locked
        // with no portal.
        portal.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        helper.m_177306_(50L, () -> {
            // Within 50 ticks the original must be freed and eligible again, back at arena height
            // with its spawn flags. AI and gravity stay off, physics is back on, and it is no
            // longer invulnerable.
            helper.m_246336_(original.m_6084_() && ConversionPentagram.eligible(original)
                    && !original.f_19794_ && !original.m_20147_() && original.m_21525_()
                    && original.m_20068_() && original.m_20186_() == base.f_82480_,
                    "Orphaned original left underground/locked");
            imuko.m_146870_();
            original.m_146870_();
            release(helper, base);
            helper.m_177412_();
        });
    }
}
