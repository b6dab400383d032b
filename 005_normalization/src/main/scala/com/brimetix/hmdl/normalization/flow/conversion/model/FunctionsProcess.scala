/*
 * Builds a catalogue of functions from a bundled documentation text, keeping only functions listed
 * in funcCategories and tagging each with its category label. functionsWithCategory reads the
 * resource and matches every doc-comment-plus-def pair with one regex. Each match becomes a
 * FuncConversion with a name, a description and parameters. A second pass then attaches the
 * category. main runs this and prints the result.
 */
package com.brimetix.hmdl.normalization.flow.conversion.model

import com.brimetix.hmdl.normalization.flow.model.FuncConversion
import org.apache.commons.lang3.StringUtils

import scala.io.Source
import scala.util.matching.Regex

object FunctionsProcess {

  /**
   * Ignores its arguments.
   */
  def main(args: Array[String]): Unit = {
    val conversions = functionsWithCategory()
    println(conversions)
  }

  /**
   * Rereads the resource on every call; the result is empty if no parsed name appears in
   * funcCategories.
   */
  def functionsWithCategory(): List[FuncConversion] = {
    val allDoc = Source.fromInputStream(getClass.getResourceAsStream("/data/functions.txt")).mkString
    // Example of a documented function entry as found in the resource
    val docString =
      """/**
        |   * (Scala-specific) Parses a column containing a JSON string into a `StructType` with the
        |   * specified schema. Returns `null`, in the case of an unparseable string.
        |   *
        |   * @param e a string column containing JSON data.
        |   * @param schema the schema to use when parsing the json string
        |   * @param options options to control how the json is parsed. Accepts the same options as the
        |   *                json data source.
        |   *
        |   * @group collection_funcs
        |   * @since 2.1.0
        |   */
        |  def from_json(e: Column, schema: StructType, options: Map[String, String])""".stripMargin

    // groups: 1 = doc comment body, 2 = function name, 3 = parameter list
    val r: Regex = """\/\*\*([^/]+)\/\s+def (\w+)\(([^)]+)\)""".r
    // A match needs a doc body with no '/' inside it, then only whitespace before "def name(",
    // then a parameter list with no ')'.
    val funcConversions = r.findAllMatchIn(allDoc).map(m => {
      val doc = m.group(1)
      val func_paras = m.group(3)
      // In the sample entry, " * (Scala-specific) Parses a column..." loses its surrounding spaces
      // and asterisks, and a bare " *" line becomes empty and is dropped.
      val doc_lines = doc.split("\r\n")
      // The description ends at the first line containing '@' anywhere, not only at a tag. Wrapped
      // lines are joined with a space.
      val func_desc = doc_lines.takeWhile(x => !x.contains("@"))
        .map(s => StringUtils.strip(s, "* ")).filterNot(s => StringUtils.isEmpty(s)).mkString(" ")

      // Each "@param name text" gives one entry, with the text running up to the next '@'. For
      // example, "@param e a string column containing JSON data." gives ("e", "a string column
      // containing JSON data."). A repeated name keeps its last text.
      val parameterDescriptions: Map[String, String] = """@param ([^ ]+) ([^@]+)""".r.findAllMatchIn(doc)
        .map(mm => {
          val parameter_name = StringUtils.strip(mm.group(1), ": ")
          // Ends are trimmed of CR, LF, '*' and spaces, and inner runs of those collapse to one
          // space, joining wrapped lines such as the options text.
          val parameter_desc = StringUtils.strip(mm.group(2), "\r\n* ").replaceAll("[ *\n\r]+", " ")
          (parameter_name, parameter_desc)
        }).toMap

      // Splits only where ", " precedes a lowercase letter, so "options: Map[String, String]"
      // stays whole and the sample gives three pieces. A piece that doesn't split into exactly two
      // parts on ": " throws MatchError.
      val parameterTypes = func_paras.split(", (?=[a-z])").map(x => {
        val Array(name, _type) = x.split(": ")
        (name, _type)
      }).toMap

      val intersect = parameterDescriptions.keySet intersect parameterTypes.keySet

      // Three disjoint groups: documented without a type, documented and typed, and typed without
      // documentation. They are combined as sets, so the list need not follow signature order.
      val parameters: List[Parameter] = (parameterDescriptions.keySet.diff(intersect)
        .map(k => Parameter(k, Option(parameterDescriptions(k)), Option.empty)) ++
        parameterDescriptions.keySet.intersect(intersect)
          .map(k => Parameter(k, Option(parameterDescriptions(k)), Option(parameterTypes(k)))) ++
        parameterTypes.keySet.diff(intersect)
          .map(k => Parameter(k, Option.empty, Option(parameterTypes(k))))).toList
      FuncConversion(m.group(2), parameters, description = Option(func_desc))
    }).toList
    // from_json maps to "JSON" and is kept; a name with no entry gets None and is filtered out.
    funcConversions.map(f => f.copy(category = funcCategories.get(f.name))).filter(f => f.category.isDefined)
  }

  /**
   * Keys must equal the def name exactly, case included, as in "bitwiseNOT".
   */
  val funcCategories = Map("from_json" -> "JSON", "get_json_object" -> "JSON", "json_tuple" -> "JSON", "schema_of_json" -> "JSON", "to_json" -> "JSON", "array" -> "集合", "array_contains" -> "集合", "array_distinct" -> "集合", "array_except" -> "集合", "array_intersect" -> "集合", "array_join" -> "集合", "array_max" -> "集合", "array_min" -> "集合", "array_position" -> "集合", "array_remove" -> "集合", "array_repeat" -> "集合", "array_sort" -> "集合", "array_union" -> "集合", "arrays_overlap" -> "集合", "arrays_zip" -> "集合", "element_at" -> "集合", "explode" -> "集合", "explode_outer" -> "集合", "flatten" -> "集合", "length" -> "集合", "map" -> "集合", "map_concat" -> "集合", "map_from_arrays" -> "集合", "map_from_entries" -> "集合", "map_keys" -> "集合", "map_values" -> "集合", "posexplode" -> "集合", "posexplode_outer" -> "集合", "sequence" -> "集合", "shuffle" -> "集合", "size" -> "集合", "slice" -> "集合", "sort_array" -> "集合", "struct" -> "集合", "not" -> "逻辑", "when" -> "逻辑", "coalesce" -> "其他", "isnan" -> "其他", "isnull" -> "其他", "lit" -> "其他", "nanvl" -> "其他", "add_months" -> "日期", "current_date" -> "日期", "current_timestamp" -> "日期", "date_add" -> "日期", "date_format" -> "日期", "date_sub" -> "日期", "date_trunc" -> "日期", "datediff" -> "日期", "dayofmonth" -> "日期", "dayofweek" -> "日期", "dayofyear" -> "日期", "from_unixtime" -> "日期", "from_utc_timestamp" -> "日期", "hour" -> "日期", "last_day" -> "日期", "minute" -> "日期", "month" -> "日期", "months_between" -> "日期", "next_day" -> "日期", "quarter" -> "日期", "second" -> "日期", "to_date" -> "日期", "to_timestamp" -> "日期", "to_utc_timestamp" -> "日期", "trunc" -> "日期", "unix_timestamp" -> "日期", "weekofyear" -> "日期", "year" -> "日期", "abs" -> "数值", "acos" -> "数值", "asin" -> "数值", "atan" -> "数值", "atan2" -> "数值", "bin" -> "数值", "bitwiseNOT" -> "数值", "bround" -> "数值", "ceil" -> "数值", "conv" -> "数值", "cos" -> "数值", "cosh" -> "数值", "degrees" -> "数值", "exp" -> "数值", "expm1" -> "数值", "factorial" -> "数值", "floor" -> "数值", "format_number" -> "数值", "greatest" -> "数值", "hex" -> "数值", "hypot" -> "数值", "least" -> "数值", "log" -> "数值", "log10" -> "数值", "log1p" -> "数值", "log2" -> "数值", "negate" -> "数值", "pmod" -> "数值", "pow" -> "数值", "radians" -> "数值", "rand" -> "数值", "randn" -> "数值", "rint" -> "数值", "round" -> "数值", "shiftLeft" -> "数值", "shiftRight" -> "数值", "shiftRightUnsigned" -> "数值", "signum" -> "数值", "sin" -> "数值", "sinh" -> "数值", "sqrt" -> "数值", "tan" -> "数值", "tanh" -> "数值", "toDegrees" -> "数值", "toRadians" -> "数值", "unhex" -> "数值", "concat" -> "文本", "concat_ws" -> "文本", "decode" -> "文本", "encode" -> "文本", "format_string" -> "文本", "hash" -> "文本", "initcap" -> "文本", "instr" -> "文本", "levenshtein" -> "文本", "locate" -> "文本", "lower" -> "文本", "lpad" -> "文本", "ltrim" -> "文本", "md5" -> "文本", "regexp_extract" -> "文本", "regexp_replace" -> "文本", "repeat" -> "文本", "reverse" -> "文本", "rpad" -> "文本", "rtrim" -> "文本", "sha1" -> "文本", "sha2" -> "文本", "split" -> "文本", "substring" -> "文本", "substring_index" -> "文本", "translate" -> "文本", "trim" -> "文本", "unbase64" -> "文本", "upper" -> "文本")

}
