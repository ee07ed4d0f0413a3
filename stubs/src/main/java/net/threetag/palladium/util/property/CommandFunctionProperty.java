// Stand-in for Palladium's net.threetag.palladium.util.property.CommandFunctionProperty: only what the mod uses.
package net.threetag.palladium.util.property;

import java.util.List;

import net.minecraft.commands.CommandFunction;
import net.minecraft.server.MinecraftServer;

public class CommandFunctionProperty extends PalladiumProperty<CommandFunctionProperty.CommandFunctionParsing> {
    public CommandFunctionProperty(String key) {
        super(key);
    }

    // Command lines kept as text; this stand-in has no command parser, so no function is built.
    public static class CommandFunctionParsing {
        private final List<String> lines;

        public CommandFunctionParsing(List<String> lines) {
            this.lines = List.copyOf(lines);
        }

        public List<String> getLines() {
            return lines;
        }

        public CommandFunction getCommandFunction(MinecraftServer server) {
            return null;
        }
    }
}
