/*
 * Declares the chrono sound events as deferred registry entries. Each constant registers a name
 * with SOUND_EVENTS and gives a lambda that builds the SoundEvent from a chrono ResourceLocation
 * with the same path. The lambdas run only when the registry processes SOUND_EVENTS, so the
 * RegistryObject fields exist from class load but calling get on one before registration fails.
 */
package chrono.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundsRegistry {

    /**
     * Every id is placed in the chrono namespace, so the path time_beast_tp becomes
     * chrono:time_beast_tp.
     */
    private static ResourceLocation soundId(String path) {
        return new ResourceLocation("chrono", path);
    }

    /**
     * Static fields initialise in the order they are written. This one must stay above every
     * register call below, or those calls would run against a null register while the class loads.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS,
            "chrono"
    );

    /**
     * The name passed to register and the path given to soundId are written twice and kept
     * identical. If one is changed without the other, the entry's registry name and its event
     * location differ.
     */
    public static final RegistryObject<SoundEvent> CUSTOM_TELEPORT = SOUND_EVENTS.register(
            "time_beast_tp",
            () -> SoundEvent.m_262824_(soundId("time_beast_tp"))
    );

    /**
     * Like every entry here, this is a separate name registered once. Registering the same name
     * twice under one DeferredRegister is rejected, so each string must stay unique in this class.
     */
    public static final RegistryObject<SoundEvent> CUSTOM_HURT = SOUND_EVENTS.register(
            "time_beast_hurt",
            () -> SoundEvent.m_262824_(soundId("time_beast_hurt"))
    );

    public static final RegistryObject<SoundEvent> CUSTOM_ATTACK = SOUND_EVENTS.register(
            "time_beast_attack",
            () -> SoundEvent.m_262824_(soundId("time_beast_attack"))
    );

    /**
     * The maltruant_ entries all share the chrono namespace, so chrono:maltruant_attack and
     * chrono:maltruant_hurt are told apart only by their path.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_ATTACK = SOUND_EVENTS.register(
            "maltruant_attack",
            () -> SoundEvent.m_262824_(soundId("maltruant_attack"))
    );

    public static final RegistryObject<SoundEvent> MALTRUANT_HURT = SOUND_EVENTS.register(
            "maltruant_hurt",
            () -> SoundEvent.m_262824_(soundId("maltruant_hurt"))
    );

    public static final RegistryObject<SoundEvent> MALTRUANT_TP = SOUND_EVENTS.register(
            "maltruant_tp",
            () -> SoundEvent.m_262824_(soundId("maltruant_tp"))
    );

    /**
     * beam and shot_beam are separate ids, chrono:beam and chrono:shot_beam, even though one name
     * contains the other.
     */
    public static final RegistryObject<SoundEvent> BEAM = SOUND_EVENTS.register(
            "beam",
            () -> SoundEvent.m_262824_(soundId("beam"))
    );

    public static final RegistryObject<SoundEvent> SHOT_BEAM = SOUND_EVENTS.register(
            "shot_beam",
            () -> SoundEvent.m_262824_(soundId("shot_beam"))
    );

    /**
     * The trailing 1 and 2 are part of the id strings, so these are two separate events,
     * chrono:maltruant_slowtime1 and chrono:maltruant_slowtime2.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_SLOWTIME1 = SOUND_EVENTS.register(
            "maltruant_slowtime1",
            () -> SoundEvent.m_262824_(soundId("maltruant_slowtime1"))
    );

    public static final RegistryObject<SoundEvent> MALTRUANT_SLOWTIME2 = SOUND_EVENTS.register(
            "maltruant_slowtime2",
            () -> SoundEvent.m_262824_(soundId("maltruant_slowtime2"))
    );

    /**
     * The registered names end in 1 to 3, while the fields end in P1 to P3. Only the strings form
     * the ids, for example chrono:maltruant_bgm1 for MALTRUANT_BGM_P1.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P1 = SOUND_EVENTS.register(
            "maltruant_bgm1",
            () -> SoundEvent.m_262824_(soundId("maltruant_bgm1"))
    );

    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P2 = SOUND_EVENTS.register(
            "maltruant_bgm2",
            () -> SoundEvent.m_262824_(soundId("maltruant_bgm2"))
    );

    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P3 = SOUND_EVENTS.register(
            "maltruant_bgm3",
            () -> SoundEvent.m_262824_(soundId("maltruant_bgm3"))
    );

    /**
     * The supplier runs when the registry fires, not here. The field only holds a handle that
     * resolves to this event after that.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_DEAD = SOUND_EVENTS.register(
            "maltruant_dead",
            () -> SoundEvent.m_262824_(soundId("maltruant_dead"))
    );
    public static final RegistryObject<SoundEvent> TIME_PORTAL = SOUND_EVENTS.register(
            "time_portal",
            () -> SoundEvent.m_262824_(soundId("time_portal"))
    );

    /**
     * The fields spell EX0 with a zero, but the registered names use exo with the letter o, which
     * gives ids such as chrono:exo_skull_hurt.
     */
    public static final RegistryObject<SoundEvent> EX0_SKULL_HURT = SOUND_EVENTS.register(
            "exo_skull_hurt",
            () -> SoundEvent.m_262824_(soundId("exo_skull_hurt"))
    );

    public static final RegistryObject<SoundEvent> EX0_SKULL_HIT = SOUND_EVENTS.register(
            "exo_skull_hit",
            () -> SoundEvent.m_262824_(soundId("exo_skull_hit"))
    );

    public static final RegistryObject<SoundEvent> EX0_SKULL_CHARGE = SOUND_EVENTS.register(
            "exo_skull_charge",
            () -> SoundEvent.m_262824_(soundId("exo_skull_charge"))
    );

    public static final RegistryObject<SoundEvent> EX0_SKULL_WALK = SOUND_EVENTS.register(
            "exo_skull_walk",
            () -> SoundEvent.m_262824_(soundId("exo_skull_walk"))
    );

    /**
     * The four subdora entries each register under their own lower-case name, and that name is
     * also the soundId path.
     */
    public static final RegistryObject<SoundEvent> SUBDORA_KICK = SOUND_EVENTS.register(
            "subdora_kick",
            () -> SoundEvent.m_262824_(soundId("subdora_kick"))
    );

    public static final RegistryObject<SoundEvent> SUBDORA_HURT = SOUND_EVENTS.register(
            "subdora_hurt",
            () -> SoundEvent.m_262824_(soundId("subdora_hurt"))
    );

    public static final RegistryObject<SoundEvent> SUBDORA_JUMP = SOUND_EVENTS.register(
            "subdora_jump",
            () -> SoundEvent.m_262824_(soundId("subdora_jump"))
    );

    public static final RegistryObject<SoundEvent> SUBDORA_INVISIBLE = SOUND_EVENTS.register(
            "subdora_invisible",
            () -> SoundEvent.m_262824_(soundId("subdora_invisible"))
    );

    /**
     * The id keeps its underscores exactly as written, chrono:clockwork_gear_inject, because
     * ResourceLocation paths are compared as plain strings.
     */
    public static final RegistryObject<SoundEvent> CLOCKWORK_GEAR_INJECT = SOUND_EVENTS.register(
            "clockwork_gear_inject",
            () -> SoundEvent.m_262824_(soundId("clockwork_gear_inject"))
    );

    /**
     * emp and emp_charge are two separate entries, and each supplier builds its own SoundEvent
     * from its own path.
     */
    public static final RegistryObject<SoundEvent> EMP = SOUND_EVENTS.register(
            "emp",
            () -> SoundEvent.m_262824_(soundId("emp"))
    );

    public static final RegistryObject<SoundEvent> TURN_ON = SOUND_EVENTS.register(
            "turn_on",
            () -> SoundEvent.m_262824_(soundId("turn_on"))
    );

    public static final RegistryObject<SoundEvent> EMP_CHARGE = SOUND_EVENTS.register(
            "emp_charge",
            () -> SoundEvent.m_262824_(soundId("emp_charge"))
    );

    /**
     * The id is exactly the string stuned, giving chrono:stuned. Changing the string changes the
     * id that anything resolving it must use.
     */
    public static final RegistryObject<SoundEvent> STUNED = SOUND_EVENTS.register(
            "stuned",
            () -> SoundEvent.m_262824_(soundId("stuned"))
    );

    public static final RegistryObject<SoundEvent> SHAKE_ROCK = SOUND_EVENTS.register(
            "shake_rock",
            () -> SoundEvent.m_262824_(soundId("shake_rock"))
    );
    /**
     * The two bomb_ entries differ only after the prefix, giving chrono:bomb_activate and
     * chrono:bomb_interaction.
     */
    public static final RegistryObject<SoundEvent> BOMB_ACTIVATE = SOUND_EVENTS.register(
            "bomb_activate",
            () -> SoundEvent.m_262824_(soundId("bomb_activate"))
    );
    public static final RegistryObject<SoundEvent> BOMB_INTERACTION  = SOUND_EVENTS.register(
            "bomb_interaction",
            () -> SoundEvent.m_262824_(soundId("bomb_interaction"))
    );
    /**
     * The id is timebeast_bgm, without the underscore used in the time_beast_ entries above, so it
     * is chrono:timebeast_bgm.
     */
    public static final RegistryObject<SoundEvent> TIMEBEAST_BGM = SOUND_EVENTS.register(
            "timebeast_bgm",
            () -> SoundEvent.m_262824_(soundId("timebeast_bgm"))
    );

    /**
     * Six kirara_hoshi entries follow. The two trade entries are separate ids ending in _1 and _2.
     */
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_HURT = SOUND_EVENTS.register(
            "kirara_hoshi_hurt",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_hurt"))
    );
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_TRADE_1 = SOUND_EVENTS.register(
            "kirara_hoshi_trade_1",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_trade_1"))
    );
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_TRADE_2 = SOUND_EVENTS.register(
            "kirara_hoshi_trade_2",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_trade_2"))
    );
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_ATTACK = SOUND_EVENTS.register(
            "kirara_hoshi_attack",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_attack"))
    );
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_DIE = SOUND_EVENTS.register(
            "kirara_hoshi_die",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_die"))
    );
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_ABILITY = SOUND_EVENTS.register(
            "kirara_hoshi_ability",
            () -> SoundEvent.m_262824_(soundId("kirara_hoshi_ability"))
    );
    public static final RegistryObject<SoundEvent> PING = SOUND_EVENTS.register(
            "ping",
            () -> SoundEvent.m_262824_(soundId("ping"))
    );
    /**
     * A new sound is added the same way: a static field below SOUND_EVENTS with matching register
     * name and soundId path.
     */
    public static final RegistryObject<SoundEvent> TIME_REBORN_REWIND  = SOUND_EVENTS.register(
            "time_reborn_rewind",
            () -> SoundEvent.m_262824_(soundId("time_reborn_rewind"))
    );
}
