/*
 * Assembles machine code in two passes. assemble lets the code object append opcodes, symbol
 * operands, labels and literals to a list, then gives each label's symbol an address counted from
 * the machine's free position read at construction. load writes the words into cam.program from
 * cam.free, turning symbols into Addresses and skipping labels, then advances cam.free. It must
 * follow assemble, because symbols get their locations there.
 */
package com.dormelin.camlog.cam;

import com.dormelin.camlog.utl.UTL;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ASM {
  
  private List prog=new ArrayList();
  private CAM cam;
  private int base, location;
    
  public ASM(CAM cam) {
    this.cam=cam;
    location=base=cam.free;
  }
  
  public CAM.Address assemble(CCC.Abstract absObj) {
    Symbol x=absObj.absCode(prog,cam);
    
    // Labels take no word, so a label gets the address of the word that follows it.
    for(Iterator i=prog.iterator(); i.hasNext(); ) {
      Object o=i.next();
      if(o instanceof Label)
	((Label)o).sym.location=location;
      else
	location++;
    }
    
    return cam.new Address(x.location);
  }
  
  public void load() {
    cam.alloc(location);
    location=cam.free;
    
    // Each non-label item takes one word, in the same order assemble counted them.
    for(Iterator i=prog.iterator(); i.hasNext(); ) {
      Object insn=i.next();
      if(insn instanceof CAM.Opcode)
	cam.program[location++]=insn;
      else if(insn instanceof Symbol)
	cam.program[location++]=cam.new Address(((Symbol)insn).location);
      else if(!(insn instanceof Label)) {
	// try to copy it as a literal
	cam.program[location++]=insn;
      }
    }
    
    cam.free=location;
  }
  
  public void listing(PrintWriter out) {
    out.print("\n===ASM==========================");
    
    int loc=base;
    String indent=UTL.fillRight(loc+"",5)+"         ";
    
    // A label only sets the prefix of the next opcode line; operands and literals print on the
    // current line but still advance the address.
    for(Iterator i=prog.iterator(); i.hasNext(); ) {
      Object o=i.next();
      if(o instanceof Label) {
	indent=UTL.fillRight(loc+"",5)+UTL.fillRight(o.toString(),9);
      }
      else if(o instanceof CAM.Opcode) {
	out.print("\n"+indent+UTL.fillRight(o.toString(),7));
	indent=UTL.fillRight((++loc)+"",5)+"         ";
      }
      else {
	out.print(" "+o);
	indent=UTL.fillRight((++loc)+"",5)+"         ";
      }
    }
    out.println("\n===ASM==========================\n");
  }
  
  
  static public class Symbol {
    
    static int fresh=0;
    
    private int no;
    String name=null;
    int location;
    
    /**
     * The default name is lbl_ followed by a counter shared by all symbols.
     */
    Symbol() {
      this.no=fresh++;
      name="lbl_"+no;
    }
    
    public Symbol(String name) {
      this();
      if(name!=null) this.name=name;
    }
    
    public String toString() { return name; }
  }
  
  
  static public class Label {
    Symbol sym;
    public Label(Symbol s) { sym=s; }
    public String toString() { return sym+":"; }
  }
  
}
