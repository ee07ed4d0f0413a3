/*
 * Control panel for the time bomb block at a given position, letting the player pick a targeting
 * mode and send it to the server as a TimeBombActionPacket. m_7856_ lays out six radial buttons
 * for modes 1 to 6. Every mode but 5 sends at once and closes the screen, while mode 5 swaps the
 * ring for a text box with entity id completion and a confirm button that sends mode 5 with the
 * typed text. TAB and ENTER are handled while the box is visible and focused, and closing the
 * screen clears the bomb entity's isInteracting flag on the client.
 */
package chrono.gui;

import chrono.block.TimeBombEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.TimeBombActionPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class TimeBombScreen extends Screen {
    private final BlockPos pos;
    private EditBox filterInput;
    private Button confirmButton;
    /**
     * The untyped tail of the first matching id, or empty when nothing matches.
     */
    private String currentSuggestion = "";
    /**
     * Every registered entity type id as a namespace:path string, built once per screen.
     */
    private final List<String> allEntityIds;
    /**
     * Kept so the whole ring can be hidden together when switching to the custom filter.
     */
    private final List<TimeBombButton> radialButtons = new ArrayList<>();

    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("chrono", "textures/gui/time_bomb_bg.png");

    public TimeBombScreen(BlockPos pos) {
        super(Component.m_237113_("Time Bomb Control Panel"));
        this.pos = pos;

        // Grab all entities in the registry explicitly as Strings to use for auto-completion
        this.allEntityIds = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                .map(ResourceLocation::toString)
                .collect(Collectors.toList());
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Setup the text box for auto-completion
        this.filterInput = new EditBox(this.f_96547_, centerX - 80, centerY - 10, 160, 20, Component.m_237119_());
        this.filterInput.m_94194_(false); // Hide it initially
        // Runs on each text change: the first id the stream yields that starts with the typed text
        // gives its remaining characters, so typing minecraft:iron_g against minecraft:iron_golem
        // suggests olem. When nothing matches, the suggestion resets to empty so no stale hint
        // remains.
        this.filterInput.m_94151_(text -> {
            if (text.isEmpty()) {
                this.currentSuggestion = "";
            } else {
                this.currentSuggestion = allEntityIds.stream()
                        .filter(id -> id.startsWith(text))
                        .findFirst()
                        .map(id -> id.substring(text.length()))
                        .orElse("");
            }
            this.filterInput.m_94167_(this.currentSuggestion); // direct suggestion overlay
        });
        this.m_142416_(this.filterInput);

        this.confirmButton = Button.m_253074_(Component.m_237113_("CONFIRM"), b -> {
            // Blank or empty input sends nothing and leaves the screen open.
            String filterText = this.filterInput.m_94155_().trim();
            if (!filterText.isEmpty()) {
                // Sends mode 5 with the typed id, then closes, which also releases the bomb's
                // interaction flag.
                ChronoNetwork.CHANNEL.sendToServer(new TimeBombActionPacket(pos, 5, filterText));
                this.m_7379_();
            }
        }).m_252987_(centerX - 40, centerY + 20, 80, 20).m_253136_();
        this.confirmButton.f_93624_ = false; // Hide initially
        this.m_142416_(this.confirmButton);

        String[] tooltips = {"Friendly", "Hostile", "Neutral", "Players", "Custom Filter", "Everything"};
        int radius = 70;

        for (int i = 0; i < 6; i++) {
            // Six buttons 60 degrees apart, starting straight up: i = 0 gives -90 degrees (top)
            // and i = 1 gives -30 degrees (upper right), since screen y grows downward.
            double angle = Math.toRadians(i * 60 - 90);
            // Subtracting 24 centres the 48 pixel drawn icon on the circle point; the top button's
            // corner lands at centerX - 24, centerY - 94.
            int x = centerX + (int)(Math.cos(angle) * radius) - 24;
            int y = centerY + (int)(Math.sin(angle) * radius) - 24;

            // Captured per button, so each lambda sends its own mode 1 to 6, labelled by
            // tooltips[i].
            int mode = i + 1;
            TimeBombButton btn = new TimeBombButton(x, y, i * 16, 0, Component.m_237119_(),
                    (button) -> {
                        // Mode 5 is the custom filter and only opens text entry; the packet is
                        // sent later by the confirm button.
                        if (mode == 5) {
                            toggleCustomModeUI();
                        } else {
                            ChronoNetwork.CHANNEL.sendToServer(new TimeBombActionPacket(pos, mode, ""));
                            this.m_7379_();
                        }
                    },
                    Tooltip.m_257550_(Component.m_237113_(tooltips[i]))
            );

            this.radialButtons.add(btn);
            this.m_142416_(btn);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Handle TAB autocomplete and Enter keys directly
        if (this.filterInput.m_94213_() && this.filterInput.m_93696_()) {
            // TAB is consumed only when a suggestion exists; otherwise it falls through to default
            // handling.
            if (keyCode == 258 && !this.currentSuggestion.isEmpty()) { // TAB
                this.filterInput.m_94144_(this.filterInput.m_94155_() + this.currentSuggestion);
                return true;
            } else if (keyCode == 257) { // ENTER
                // ENTER runs the confirm button's press, so the same empty-text check applies.
                this.confirmButton.m_5691_();
                return true;
            }
        }
        // Other keys, or any key while the box is hidden or unfocused, get the default handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Switches into text entry; no code here switches back, so the ring stays hidden for the rest
     * of this screen.
     */
    private void toggleCustomModeUI() {
        this.filterInput.m_94194_(true);
        this.confirmButton.f_93624_ = true;
        this.filterInput.m_93692_(true); // Focus text box

        for (TimeBombButton btn : this.radialButtons) {
            btn.f_93624_ = false; // Hide the radial buttons while typing
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int textureSize = 64;
        int renderSize = 72;
        int x = (this.f_96543_ - renderSize) / 2;
        // Centres the 72 pixel background and lifts it 3 pixels: on a 320 by 240 screen, x = 124
        // and y = 81.
        int y = (this.f_96544_ - renderSize) / 2 - 3;

        // The 64 pixel texture is stretched to 72 pixels.
        graphics.m_280411_(BG_TEXTURE, x, y, renderSize, renderSize, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);

        // Widgets are drawn after the background so they sit on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The hint labels appear only in custom filter mode; the § codes colour the text.
        if (this.filterInput.m_94213_()) {
            graphics.m_280137_(this.f_96547_, "§6Type Entity Registry Name:", this.f_96543_ / 2, this.f_96544_ / 2 - 30, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "§8(e.g. iron_golem)", this.f_96543_ / 2, this.f_96544_ / 2 + 45, 0xFFFFFF);
        }
    }

    @Override
    public void m_7379_() {
        // Release the bomb's interaction flag when the screen closes
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            // Reads the block entity at the stored position in the client level; if it is no
            // longer a TimeBombEntity, the flag is left alone.
            BlockEntity be = this.f_96541_.f_91073_.m_7702_(this.pos);
            if (be instanceof TimeBombEntity timeBomb) {
                timeBomb.isInteracting = false;
            }
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }
}
