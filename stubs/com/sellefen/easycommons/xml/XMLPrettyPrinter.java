/*
 * Stand-in for the easycommons XML helper, which cannot be had here; the tests use it to print
 * documents. It hands the work on to JDOM's pretty format.
 */
package com.sellefen.easycommons.xml;

import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class XMLPrettyPrinter {

  private XMLPrettyPrinter() {
  }

  /** The document as indented XML text. */
  public static String prettyPrint( final org.w3c.dom.Document document ) {
    return new XMLOutputter( Format.getPrettyFormat() ).outputString( new DOMBuilder().build( document ) );
  }

}
