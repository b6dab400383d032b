/*
 * Wraps a Spark column expression, held in the inherited column_result, and applies Spark SQL
 * string functions to it. Most methods replace column_result in place and return this same object,
 * so calls can be chained. When Spark's result is a number, boolean or array, the expression is
 * handed to a BRIMETIXNumberColumn, BRIMETIXBooleanColumn or BRIMETIXCollectionColumn with the
 * same name. split, length and ascii also overwrite this object's own expression first, while
 * startsWith, endsWith and substr leave it unchanged.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import net.liftweb.json._
import org.apache.spark.sql.functions
import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.types.DataType

import scala.util.Try

case class BRIMETIXStringColumn(name: String) extends BRIMETIXColumn(name) {

  // Parses a JSON array whose elements are numeric strings or numbers into a list of doubles
  def string2DoubleArray = {

    // The UDF reads this column's current expression, and its output is passed to update on a
    // fresh collection column, so this object's column_result is not changed.
    val column = new BRIMETIXCollectionColumn(name)
    column.update(
      udf((value: String) => {
        // lift-json's extract needs an implicit Formats in scope.
        implicit val formats = DefaultFormats
        // Each element is first read as a string and parsed, so ["1.5","2"] gives 1.5, 2.0. If any
        // element fails, the whole value is re-parsed and read as numbers, as in [1.5, 2].
        // A null value gives null.
        Option(value).map(value => Try(parse(value).asInstanceOf[JArray].arr.map(_.extract[String].toDouble))
          .getOrElse(parse(value).asInstanceOf[JArray].arr.map(_.extract[Double])))
      }).apply(column_result)
    )
  }

  /**
   * Only the wrapper changes: the expression is shared as it is and no cast is added, so Spark
   * still sees the column's original type.
   */
  def toNumber = {
    val number_column = new BRIMETIXNumberColumn(name)
    number_column.column_result = this.column_result
    number_column
  }

  /**
   * pos is 1-based in Spark, so substring(2, 3) on "abcdef" gives "bcd".
   */
  def substring(pos: Int, len: Int) = {
    this.column_result = functions.substring(this.column_result, pos, len)
    this
  }

  /**
   * A positive count keeps the text left of that delimiter, and a negative count keeps the text to
   * its right: on "a.b.c" with ".", count 2 gives "a.b" and count -2 gives "b.c".
   */
  def substring_index(delim: String, count: Int) = {
    this.column_result = functions.substring_index(this.column_result, delim, count)
    this
  }

  /**
   * Characters map one to one by position, and matching characters with no counterpart are
   * dropped: translate("ab", "x") on "abc" gives "xc".
   */
  def translate(matchingString: String, replaceString: String) = {
    this.column_result = functions.translate(this.column_result, matchingString, replaceString)
    this
  }

  /**
   * pattern is a regular expression, so a literal "." must be escaped, because "." alone matches
   * every character.
   */
  def split(pattern: String) = {
    this.column_result = functions.split(this.column_result, pattern)
    val array_column = new BRIMETIXCollectionColumn(name)
    array_column.column_result = this.column_result
    array_column
  }

  /**
   * This object now holds the length expression too, so later string calls on it would work on a
   * number.
   */
  def length = {
    this.column_result = functions.length(this.column_result)
    val new_column = new BRIMETIXNumberColumn(name)
    new_column.column_result = this.column_result
    new_column
  }

  def ascii = {
    this.column_result = functions.ascii(this.column_result)
    val new_column = new BRIMETIXNumberColumn(name)
    new_column.column_result = this.column_result
    new_column
  }

  def base64 = {
    this.column_result = functions.base64(this.column_result)
    this
  }

  def decode(charset: String) = {
    this.column_result = functions.decode(this.column_result, charset)
    this
  }

  def encode(charset: String) = {
    this.column_result = functions.encode(this.column_result, charset)
    this
  }

  def initcap = {
    this.column_result = functions.initcap(this.column_result)
    this
  }

  /**
   * Gives a 1-based position, or 0 when substring is absent, but the result is still wrapped as a
   * string column.
   */
  def instr(substring: String) = {
    this.column_result = functions.instr(this.column_result, substring)
    this
  }

  /**
   * Spark's locate takes the substring first and the column second, the reverse of instr.
   */
  def locate(substr: String) = {
    this.column_result = functions.locate(substr, this.column_result)
    this
  }

  def locate(substr: String, pos: Int) = {
    this.column_result = functions.locate(substr, this.column_result, pos)
    this
  }

  def lower = {
    this.column_result = functions.lower(this.column_result)
    this
  }

  def lpad(len: Int, pad: String) = {
    this.column_result = functions.lpad(this.column_result, len, pad)
    this
  }

  def ltrim = {
    this.column_result = functions.ltrim(this.column_result)
    this
  }

  def ltrim(trimString: String) = {
    this.column_result = functions.ltrim(this.column_result, trimString)
    this
  }

  def md5 = {
    this.column_result = functions.md5(this.column_result)
    this
  }

  def regexp_extract(exp: String, groupIdx: Int) = {
    this.column_result = functions.regexp_extract(this.column_result, exp, groupIdx)
    this
  }

  def regexp_replace(pattern: String, replacement: String) = {
    this.column_result = functions.regexp_replace(this.column_result, pattern, replacement)
    this
  }

  def repeat(n: Int) = {
    this.column_result = functions.repeat(this.column_result, n)
    this
  }

  def reverse = {
    this.column_result = functions.reverse(this.column_result)
    this
  }

  def rpad(len: Int, pad: String) = {
    this.column_result = functions.rpad(this.column_result, len, pad)
    this
  }

  def rtrim = {
    this.column_result = functions.rtrim(this.column_result)
    this
  }

  def rtrim(trimString: String) = {
    this.column_result = functions.rtrim(this.column_result, trimString)
    this
  }

  def sha1 = {
    this.column_result = functions.sha1(this.column_result)
    this
  }

  /**
   * Spark accepts 224, 256, 384 or 512 bits, and 0 means 256.
   */
  def sha2(numBits: Int) = {
    this.column_result = functions.sha2(this.column_result, numBits)
    this
  }

  def trim = {
    this.column_result = functions.trim(this.column_result)
    this
  }

  def trim(trimString: String) = {
    this.column_result = functions.trim(this.column_result, trimString)
    this
  }

  def unbase64 = {
    this.column_result = functions.unbase64(this.column_result)
    this
  }

  def upper = {
    this.column_result = functions.upper(this.column_result)
    this
  }

  def startsWith(literal: String) = {
    // This starts from column_result, so earlier transforms in the chain apply here.
    val col = column_result.startsWith(literal)
    val normalColumn = new BRIMETIXBooleanColumn(name)
    normalColumn.column_result = col
    normalColumn
  }

  def endsWith(literal: String) = {
    val col = column_result.endsWith(literal)
    val normalColumn = new BRIMETIXBooleanColumn(name)
    normalColumn.column_result = col
    normalColumn
  }

  /**
   * Unlike substring, this builds a new string column and leaves this one unchanged.
   */
  def substr(startPos: Int, len: Int) = {
    val col = column_result.substr(startPos, len)
    val stringColumn = new BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  /**
   * The object stays a string column whatever the target type is.
   */
  def cast(to: DataType) = {
    this.column_result = column_result.cast(to)
    this
  }
  def cast(to: String) = {
    this.column_result = column_result.cast(to)
    this
  }

}
