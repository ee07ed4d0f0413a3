// Stand-in for Brigadier's com.mojang.brigadier.exceptions.BuiltInExceptions: the parser's errors.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
  private static Dynamic2CommandExceptionType two(String fmt) {
    return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(fmt, a, b)));
  }

  private static DynamicCommandExceptionType one(String fmt) {
    return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(fmt, a)));
  }

  private static SimpleCommandExceptionType simple(String text) {
    return new SimpleCommandExceptionType(new LiteralMessage(text));
  }

  private static final Dynamic2CommandExceptionType DOUBLE_TOO_SMALL = two("Double must not be less than %2$s, found %1$s");
  private static final Dynamic2CommandExceptionType DOUBLE_TOO_BIG = two("Double must not be more than %2$s, found %1$s");
  private static final Dynamic2CommandExceptionType FLOAT_TOO_SMALL = two("Float must not be less than %2$s, found %1$s");
  private static final Dynamic2CommandExceptionType FLOAT_TOO_BIG = two("Float must not be more than %2$s, found %1$s");
  private static final Dynamic2CommandExceptionType INTEGER_TOO_SMALL = two("Integer must not be less than %2$s, found %1$s");
  private static final Dynamic2CommandExceptionType INTEGER_TOO_BIG = two("Integer must not be more than %2$s, found %1$s");
  private static final DynamicCommandExceptionType LITERAL_INCORRECT = one("Expected literal %s");
  private static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
  private static final DynamicCommandExceptionType READER_INVALID_ESCAPE = one("Invalid escape sequence '%s' in quoted string");
  private static final DynamicCommandExceptionType READER_INVALID_BOOL = one("Invalid bool, expected true or false but found '%s'");
  private static final DynamicCommandExceptionType READER_INVALID_INT = one("Invalid integer '%s'");
  private static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
  private static final DynamicCommandExceptionType READER_INVALID_DOUBLE = one("Invalid double '%s'");
  private static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
  private static final DynamicCommandExceptionType READER_INVALID_FLOAT = one("Invalid float '%s'");
  private static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = simple("Expected float");
  private static final SimpleCommandExceptionType READER_EXPECTED_BOOL = simple("Expected bool");
  private static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = one("Expected '%s'");
  private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
  private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
  private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
      simple("Expected whitespace to end one argument, but found trailing data");

  /**
   * Brigadier also defines long-bound, long-reader, start-of-quote and dispatcher parse errors,
   * but this stub has none of them.
   */
  public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_SMALL; }
  public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_BIG; }
  public Dynamic2CommandExceptionType floatTooLow() { return FLOAT_TOO_SMALL; }
  public Dynamic2CommandExceptionType floatTooHigh() { return FLOAT_TOO_BIG; }
  public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_SMALL; }
  public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_BIG; }
  public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
  public SimpleCommandExceptionType readerExpectedEndOfQuote() { return READER_EXPECTED_END_OF_QUOTE; }
  public DynamicCommandExceptionType readerInvalidEscape() { return READER_INVALID_ESCAPE; }
  public DynamicCommandExceptionType readerInvalidBool() { return READER_INVALID_BOOL; }
  public DynamicCommandExceptionType readerInvalidInt() { return READER_INVALID_INT; }
  public SimpleCommandExceptionType readerExpectedInt() { return READER_EXPECTED_INT; }
  public DynamicCommandExceptionType readerInvalidDouble() { return READER_INVALID_DOUBLE; }
  public SimpleCommandExceptionType readerExpectedDouble() { return READER_EXPECTED_DOUBLE; }
  public DynamicCommandExceptionType readerInvalidFloat() { return READER_INVALID_FLOAT; }
  public SimpleCommandExceptionType readerExpectedFloat() { return READER_EXPECTED_FLOAT; }
  public SimpleCommandExceptionType readerExpectedBool() { return READER_EXPECTED_BOOL; }
  public DynamicCommandExceptionType readerExpectedSymbol() { return READER_EXPECTED_SYMBOL; }
  public SimpleCommandExceptionType dispatcherUnknownCommand() { return DISPATCHER_UNKNOWN_COMMAND; }
  public SimpleCommandExceptionType dispatcherUnknownArgument() { return DISPATCHER_UNKNOWN_ARGUMENT; }
  public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR; }
}
