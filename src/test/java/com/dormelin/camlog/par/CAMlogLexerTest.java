package com.dormelin.camlog.par;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.StringReader;

import org.junit.Test;

public class CAMlogLexerTest {

  /** Each token as type:text, blank-separated. */
  static String tokens(String source) throws TokenStreamException {
    CAMlogLexer lexer = new CAMlogLexer(new StringReader(source));
    StringBuffer s = new StringBuffer();
    for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken())
      s.append(t.getType()).append(':').append(t.getText()).append(' ');
    return s.toString().trim();
  }

  @Test
  public void mapsWordsNumbersAndStrings() throws TokenStreamException {
    assertEquals("4:context 5:option 8:Failure 26:def 27:in 31:type 9:fact 9:n_1 9:define 25:010",
                 tokens("context option Failure def in type fact n_1 define 010"));
    assertEquals("6:\"a\"b\n\t\\ 6:\"", tokens("\"a\\\"b\\n\\t\\\\\" \"\""));
  }

  @Test
  public void mapsSymbolsAndOperatorsToTheirBuiltinNames() throws TokenStreamException {
    assertEquals("7:; 7:;* 10:: 11:(: 23:( 12:) 13:, 14:-> 15:~ 16:< 20:` 21:[ 22:] 24:| 28:= 29:. 30:>",
                 tokens("; ;* : (: ( ) , -> ~ < ` [ ] | = . >"));
    assertEquals("18:plus 18:minus 19:times 19:divide 19:mod 19:length",
                 tokens("+ - * / % #"));
    assertEquals("17:lessequal 17:greaterequal 17:less 17:greater 17:equal 17:notequal",
                 tokens("<= >= << >> == !="));
    assertEquals("16:< 9:n 30:> 18:minus 25:1", tokens("<n>-1"));
  }

  @Test
  public void skipsCommentsAndCountsLinesAndColumns() throws TokenStreamException {
    CAMlogLexer lexer = new CAMlogLexer(new StringReader("// one\n  a // two\n\tb/c"));
    Token a = lexer.nextToken(), b = lexer.nextToken(), div = lexer.nextToken();
    assertEquals("a 2/3", a.getText() + " " + a.getLine() + "/" + a.getColumn());
    assertEquals("b 3/2", b.getText() + " " + b.getLine() + "/" + b.getColumn());
    assertEquals("divide 3/3", div.getText() + " " + div.getLine() + "/" + div.getColumn());
    lexer.nextToken();
    assertEquals(Token.EOF_TYPE, lexer.nextToken().getType());
  }

  @Test
  public void rejectsStrayCharactersAndOpenStrings() {
    for (String[] bad : new String[][] {
           {"x\n  $", "line 2/3: unexpected character '$'"},
           {"x !", "line 1/3: unexpected character '!'"},
           {"x \"ab\\", "line 1/3: unterminated string"}}) {
      try {
        tokens(bad[0]);
        fail(bad[0]);
      } catch (TokenStreamException e) {
        assertEquals(bad[1], e.getMessage());
      }
    }
  }
}
