// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType: marks an error kind.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
