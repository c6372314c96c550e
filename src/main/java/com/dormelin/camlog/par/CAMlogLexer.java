/*
 * Turns a character stream into tokens for the parser, one token per call. It keeps one character
 * in c, and a second in lookahead only when the comment check has peeked at it. nextToken skips
 * blanks and // comments, records where the token starts, and dispatches on its first character to
 * words, integers, strings or symbols. A two-character symbol is recognised by looking at c after
 * the first character has been taken. Every take moves through next, which counts columns so that
 * the first character of a line is column 1, and these positions go into tokens and errors.
 */
package com.dormelin.camlog.par;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer for CAMlog sources, handing CAMlogParser the token types of CAMlogParserTokenTypes and the
 * literal numbers that the parser matches directly. Operator tokens carry the names of the
 * builtins they stand for, so "+" is ADDITIVEOPERATOR "plus".
 */
public class CAMlogLexer implements TokenStream, CAMlogParserTokenTypes {

  private Reader in;
  private int c = -2;            // current character, -1 at end of input, -2 before the first
  private int lookahead = -2;    // the character after c once peek has read it, else -2
  private int line = 1, column = 0;
  private int tokline, tokcol;   // where the token being read starts

  public CAMlogLexer(Reader in) {
    this.in = in;
  }

  public Token nextToken() throws TokenStreamException {
    // The first character is read on the first call, so constructing the lexer reads nothing.
    if (c == -2)
      next();
    skipBlanksAndComments();
    tokline = line;
    tokcol = column;
    Token tok = token();
    tok.setLine(tokline);
    tok.setColumn(tokcol);
    return tok;
  }

  private Token token() throws TokenStreamException {
    // At end of input every further call gives another EOF token with empty text.
    if (c < 0)
      return new CommonToken(Token.EOF_TYPE, "");
    if (Character.isLetter((char) c))
      return word();
    // Only runs of digits form an INTEGER, so a leading '-' is always read as the minus operator.
    if (Character.isDigit((char) c)) {
      StringBuffer s = new StringBuffer();
      while (c >= 0 && Character.isDigit((char) c))
        s.append(take());
      return new CommonToken(INTEGER, s.toString());
    }
    if (c == '"')
      return string();
    char ch = take();
    switch (ch) {
      // ";" and ";*" share the type SEMI and differ only in their text.
      case ';': return c == '*' ? symbol(SEMI, ";*") : new CommonToken(SEMI, ";");
      case ':': return new CommonToken(10, ":");
      case '(': return c == ':' ? symbol(11, "(:") : new CommonToken(23, "(");
      case ')': return new CommonToken(12, ")");
      case ',': return new CommonToken(13, ",");
      case '-': return c == '>' ? symbol(14, "->") : new CommonToken(ADDITIVEOPERATOR, "minus");
      case '~': return new CommonToken(15, "~");
      case '<':
        if (c == '=') return symbol(RELATIONALOPERATOR, "lessequal");
        // "<<" and ">>" are the strict comparisons, so "3 << 2" tests 3 < 2; a lone "<" or ">" is
        // a separate token.
        if (c == '<') return symbol(RELATIONALOPERATOR, "less");
        return new CommonToken(16, "<");
      case '>':
        if (c == '=') return symbol(RELATIONALOPERATOR, "greaterequal");
        if (c == '>') return symbol(RELATIONALOPERATOR, "greater");
        return new CommonToken(30, ">");
      case '=': return c == '=' ? symbol(RELATIONALOPERATOR, "equal") : new CommonToken(28, "=");
      case '!':
        if (c == '=') return symbol(RELATIONALOPERATOR, "notequal");
        // A '!' not followed by '=' falls through to the error below.
        break;
      case '`': return new CommonToken(20, "`");
      case '[': return new CommonToken(21, "[");
      case ']': return new CommonToken(22, "]");
      case '|': return new CommonToken(24, "|");
      case '.': return new CommonToken(29, ".");
      case '+': return new CommonToken(ADDITIVEOPERATOR, "plus");
      case '*': return new CommonToken(MULTIPLICATIVEOPERATOR, "times");
      case '/': return new CommonToken(MULTIPLICATIVEOPERATOR, "divide");
      case '%': return new CommonToken(MULTIPLICATIVEOPERATOR, "mod");
      case '#': return new CommonToken(MULTIPLICATIVEOPERATOR, "length");
    }
    throw error("unexpected character '" + ch + "'");
  }

  /** Consumes the second character of a two-character symbol. */
  private Token symbol(int type, String text) throws TokenStreamException {
    take();
    return new CommonToken(type, text);
  }

  private Token word() throws TokenStreamException {
    StringBuffer s = new StringBuffer();
    // A word starts with a letter, checked by token(), and goes on with letters, digits and
    // underscores. Keywords match case-sensitively, so "Failure" is a keyword and "failure" an
    // identifier.
    while (c >= 0 && (Character.isLetterOrDigit((char) c) || c == '_'))
      s.append(take());
    String w = s.toString();
    int type =
      w.equals("context") ? LITERAL_context :
      w.equals("option") ? LITERAL_option :
      w.equals("Failure") ? LITERAL_Failure :
      w.equals("def") ? LITERAL_def :
      w.equals("in") ? LITERAL_in :
      w.equals("type") ? LITERAL_type :
      IDENTIFIER;
    return new CommonToken(type, w);
  }

  /** The text keeps the opening quote, which the parser drops, and loses the closing one. */
  private Token string() throws TokenStreamException {
    StringBuffer s = new StringBuffer().append(take());
    while (c != '"') {
      if (c < 0)
        throw error("unterminated string");
      char ch = take();
      // After a backslash, n and t become newline and tab and any other character stands for
      // itself, so \" puts a quote and \\ a backslash into the text; a backslash at end of input
      // is an error.
      if (ch == '\\') {
        if (c < 0)
          throw error("unterminated string");
        ch = take();
        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch;
      }
      s.append(ch);
    }
    // Consumes the closing quote without appending it.
    take();
    return new CommonToken(STRING, s.toString());
  }

  private void skipBlanksAndComments() throws TokenStreamException {
    while (true) {
      // A single '/' is the divide operator, so peek checks the second character without consuming
      // it; a comment stops before its newline, which the whitespace branch then takes.
      if (c >= 0 && Character.isWhitespace((char) c))
        take();
      else if (c == '/' && peek() == '/')
        while (c >= 0 && c != '\n')
          take();
      else
        return;
    }
  }

  private TokenStreamException error(String what) {
    return new TokenStreamException("line " + tokline + "/" + tokcol + ": " + what);
  }

  /**
   * Reads at most one character beyond c; lookahead may hold -1 for end of input, which is
   * distinct from -2 for "nothing peeked".
   */
  private int peek() throws TokenStreamException {
    if (lookahead == -2)
      lookahead = read();
    return lookahead;
  }

  /** Returns the current character and moves to the next one, counting lines and columns. */
  private char take() throws TokenStreamException {
    char ch = (char) c;
    if (c == '\n') {
      line++;
      column = 0;
    }
    next();
    return ch;
  }

  /**
   * A peeked character is used before any new read, so peeking never loses input; the column is
   * counted even when end of input is read.
   */
  private void next() throws TokenStreamException {
    if (lookahead != -2) {
      c = lookahead;
      lookahead = -2;
    } else {
      c = read();
    }
    column++;
  }

  /**
   * The IOException is wrapped, so callers see a TokenStreamException just as they do for a syntax
   * error.
   */
  private int read() throws TokenStreamException {
    try {
      return in.read();
    } catch (IOException e) {
      throw new TokenStreamException(e);
    }
  }
}
