/*
 * Integer codes for the token kinds of the CAMlog grammar, from keywords such as def and in to
 * operators and punctuation.
 */
package com.dormelin.camlog.par;

public interface CAMlogParserTokenTypes {
	/**
	 * Values are distinct but not contiguous, so match on these names instead of assuming a dense
	 * range.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_context = 4;
	int LITERAL_option = 5;
	int STRING = 6;
	int SEMI = 7;
	int LITERAL_Failure = 8;
	int IDENTIFIER = 9;
	int RELATIONALOPERATOR = 17;
	int ADDITIVEOPERATOR = 18;
	int MULTIPLICATIVEOPERATOR = 19;
	int INTEGER = 25;
	int LITERAL_def = 26;
	int LITERAL_in = 27;
	int LITERAL_type = 31;
	int WHITESPACE = 32;
	int COMMENT = 33;
	int NEWLINE = 34;
	int LEFTALTPAREN = 35;
	int LEFTPAREN = 36;
	int RIGHTPAREN = 37;
	int COMMA = 38;
	int TILDE = 39;
	int ARROW = 40;
	int LAMBDA = 41;
	int APPLY = 42;
	int COLON = 43;
	int DOT = 44;
	int BANG = 45;
	int BACKTICK = 46;
	int EQUALS = 47;
	int LEFTBRACKET = 48;
	int RIGHTBRACKET = 49;
	int VERTICALBAR = 50;
	int ESC = 51;
	int DIGIT = 52;
}
