/*
 * Turns a block of option descriptions into SourceOption constructor text and prints one line for
 * each line of the block, each ending in a comma.
 */
package com.brimetix.hmdl.normalization.flow.sources

import org.apache.commons.lang3.StringUtils

object Sources {


  def main(args: Array[String]): Unit = {

 val doc =
   """
     |compression (default null): compression codec to use when saving to file. This can be one of the known case-insensitive shorten names (none, bzip2, gzip, lz4, snappy and deflate).
     |dateFormat (default yyyy-MM-dd): sets the string that indicates a date format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to date type.
     |timestampFormat (default yyyy-MM-dd'T'HH:mm:ss.SSSXXX): sets the string that indicates a timestamp format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to timestamp type.
     |encoding (by default it is not set): specifies encoding (charset) of saved json files. If it is not set, the UTF-8 charset will be used.
     |lineSep (default \n): defines the line separator that should be used for writing.""".stripMargin



  // The block starts with a newline, so the first element is empty; it falls to the default case
  // and prints as a lone comma.
  doc.split("\r?\n").map {
    line => {
    val kv= line.split(": ")
      kv match {
        // Only a line that splits into exactly two parts on ": " is rewritten; for example,
        // "compression (default null): compression codec..." gives the key "compression (default
        // null)".
        case Array(key,value) =>
            // name without the parenthesised part, and the default value taken from it
            val pair = """\([^)]+\)""".r.findFirstIn(key).map(s ⇒
              (
                key.replace(s, ""),
                StringUtils.replaceChars(s,"()","").replaceAll("default ","")
              )
             )
    // For that key the name is "compression " with its trailing space kept, and default prints as
    // Some("null"); a key without parentheses is used whole, and its default prints as None.
    val shownName = if(pair.nonEmpty) pair.get._1 else key

  s"""SourceOption(name= "$shownName",default = ${pair.map(_._2).map(s ⇒ "\""+s+"\"")},description = "$value")"""

        case _  ⇒ line
      }
   }
  }.map( _ + ",").foreach(println)

  }
}
