// Stand-in for Brigadier's BuiltInExceptions: the standard parse/dispatch errors (Minecraft's English wording).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(format, a, b)));
    }

    private final Dynamic2CommandExceptionType doubleTooSmall = dynamic2("Double must not be less than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType doubleTooBig = dynamic2("Double must not be more than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType floatTooSmall = dynamic2("Float must not be less than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType floatTooBig = dynamic2("Float must not be more than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType integerTooSmall = dynamic2("Integer must not be less than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType integerTooBig = dynamic2("Integer must not be more than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType longTooSmall = dynamic2("Long must not be less than %2$s, found %1$s");
    private final Dynamic2CommandExceptionType longTooBig = dynamic2("Long must not be more than %2$s, found %1$s");
    private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal %s");
    private final SimpleCommandExceptionType readerExpectedStartOfQuote = simple("Expected quote to start a string");
    private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType readerInvalidEscape = dynamic("Invalid escape sequence '%s' in quoted string");
    /**
     * Brigadier's own message reads Invalid bool, expected true or false but found, then the value
     * in single quotes; this stub uses the longer wording with quoted true and false.
     */
    private final DynamicCommandExceptionType readerInvalidBool = dynamic("Invalid boolean, expected 'true' or 'false' but found '%s'");
    private final DynamicCommandExceptionType readerInvalidInt = dynamic("Invalid integer '%s'");
    private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType readerInvalidLong = dynamic("Invalid long '%s'");
    private final SimpleCommandExceptionType readerExpectedLong = simple("Expected long");
    private final DynamicCommandExceptionType readerInvalidDouble = dynamic("Invalid double '%s'");
    private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType readerInvalidFloat = dynamic("Invalid float '%s'");
    private final SimpleCommandExceptionType readerExpectedFloat = simple("Expected float");
    /**
     * Brigadier's own text for this error is Expected bool, not Expected boolean.
     */
    private final SimpleCommandExceptionType readerExpectedBool = simple("Expected boolean");
    private final DynamicCommandExceptionType readerExpectedSymbol = dynamic("Expected '%s'");
    /**
     * Brigadier's own text for this error is just Unknown command; the stub uses the longer
     * wording, so any code matching on the message sees different text.
     */
    private final SimpleCommandExceptionType dispatcherUnknownCommand =
            simple("Unknown or incomplete command, see below for error");
    private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator =
            simple("Expected whitespace to end one argument, but found trailing data");

    public Dynamic2CommandExceptionType doubleTooLow() { return doubleTooSmall; }
    public Dynamic2CommandExceptionType doubleTooHigh() { return doubleTooBig; }
    public Dynamic2CommandExceptionType floatTooLow() { return floatTooSmall; }
    public Dynamic2CommandExceptionType floatTooHigh() { return floatTooBig; }
    public Dynamic2CommandExceptionType integerTooLow() { return integerTooSmall; }
    public Dynamic2CommandExceptionType integerTooHigh() { return integerTooBig; }
    public Dynamic2CommandExceptionType longTooLow() { return longTooSmall; }
    public Dynamic2CommandExceptionType longTooHigh() { return longTooBig; }
    public DynamicCommandExceptionType literalIncorrect() { return literalIncorrect; }
    public SimpleCommandExceptionType readerExpectedStartOfQuote() { return readerExpectedStartOfQuote; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return readerExpectedEndOfQuote; }
    public DynamicCommandExceptionType readerInvalidEscape() { return readerInvalidEscape; }
    public DynamicCommandExceptionType readerInvalidBool() { return readerInvalidBool; }
    public DynamicCommandExceptionType readerInvalidInt() { return readerInvalidInt; }
    public SimpleCommandExceptionType readerExpectedInt() { return readerExpectedInt; }
    public DynamicCommandExceptionType readerInvalidLong() { return readerInvalidLong; }
    public SimpleCommandExceptionType readerExpectedLong() { return readerExpectedLong; }
    public DynamicCommandExceptionType readerInvalidDouble() { return readerInvalidDouble; }
    public SimpleCommandExceptionType readerExpectedDouble() { return readerExpectedDouble; }
    public DynamicCommandExceptionType readerInvalidFloat() { return readerInvalidFloat; }
    public SimpleCommandExceptionType readerExpectedFloat() { return readerExpectedFloat; }
    public SimpleCommandExceptionType readerExpectedBool() { return readerExpectedBool; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return readerExpectedSymbol; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return dispatcherUnknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return dispatcherUnknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return dispatcherExpectedArgumentSeparator; }
}
