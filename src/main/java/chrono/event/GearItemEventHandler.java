/*
 * Keeps four gear bonuses (attack damage, armor, armor toughness and maximum health) applied to
 * server-side players as flat additive attribute modifiers. The amounts come from the player's
 * persistent data and only count while the player carries either of two entity tags. On every
 * twentieth tick, onPlayerTick calls refreshAttributes, which works out each amount and passes it
 * to updateModifier. updateModifier compares that amount with the modifier already on the
 * attribute, so an unchanged value does nothing and a changed one replaces the modifier under its
 * fixed UUID.
 */
package chrono.event;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class GearItemEventHandler {

    // Fixed modifier UUIDs so each gear bonus replaces itself instead of stacking
    private static final UUID ATTACK_UUID = UUID.fromString("12345678-1111-1111-1111-117111111111");
    private static final UUID ARMOR_UUID = UUID.fromString("12345678-2222-2222-2222-227222222222");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("12345678-3333-3333-3333-337333333333");
    private static final UUID HEALTH_UUID = UUID.fromString("12345678-4444-4444-4444-447444444444");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only on a server-side level, so attributes are never
        // changed on the client copy of the player.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            // Refresh once every 20 ticks
            if (event.player.f_19797_ % 20 == 0) {
                refreshAttributes(event.player);
            }
        }
    }

    public static void refreshAttributes(Player player) {
        // Either tag on its own enables the bonuses.
        boolean hasTag = player.m_19880_().contains("Clockwork_Activate") || player.m_19880_().contains("Clockwork_Technobubble");
        // A missing key reads as 0 from the compound tag, so an unset gear value means no bonus.
        CompoundTag tag = player.getPersistentData();

        // Stored gear values apply only while an Activate/Technobubble tag is present
        double attack = hasTag ? tag.m_128459_("Chrono_Gear_Attack") : 0;
        double armor = hasTag ? tag.m_128459_("Chrono_Gear_Armor") : 0;
        double toughness = hasTag ? tag.m_128459_("Chrono_Gear_Toughness") : 0;
        double health = hasTag ? tag.m_128459_("Chrono_Gear_Health") : 0;

        updateModifier(player, Attributes.f_22281_, ATTACK_UUID, "Gear Attack", attack);
        updateModifier(player, Attributes.f_22284_, ARMOR_UUID, "Gear Armor", armor);
        updateModifier(player, Attributes.f_22285_, TOUGHNESS_UUID, "Gear Toughness", toughness);
        updateModifier(player, Attributes.f_22276_, HEALTH_UUID, "Gear Health", health);
    }

    private static void updateModifier(Player player, Attribute attribute, UUID uuid, String name, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;

        // The modifier is looked up by its UUID.
        boolean hasModifier = instance.m_22111_(uuid) != null;

        if (amount <= 0) {
            // No bonus: drop the modifier and clamp health to the reduced maximum.
            if (hasModifier) {
                instance.m_22120_(uuid);
                if (attribute == Attributes.f_22276_ && player.m_21223_() > player.m_21233_()) {
                    player.m_21153_(player.m_21233_());
                }
            }
        } else {
            double previous = hasModifier ? Objects.requireNonNull(instance.m_22111_(uuid)).m_22218_() : 0;
            // A change in either direction replaces the modifier. For example, a previous health
            // bonus of 4 with a new amount of 2 heals max(0, -2) = 0, and the min call then clamps
            // current health to the lowered maximum.
            if (!hasModifier || previous != amount) {
                // Removing the modifier first keeps the add from clashing with a modifier that
                // still has the same UUID.
                instance.m_22120_(uuid);
                instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.ADDITION));

                if (attribute == Attributes.f_22276_ && !player.m_9236_().f_46443_) {
                    // Raising maximum health also heals by the increase, capped at the new
                    // maximum; e.g. 14 of 20 with a bonus of 4 becomes 18 of 24.
                    player.m_21153_(Math.min(player.m_21223_() + (float) Math.max(0, amount - previous), player.m_21233_()));
                }
            }
        }
    }
}
