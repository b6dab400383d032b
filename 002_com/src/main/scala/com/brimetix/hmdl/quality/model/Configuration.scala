/*
 * Describes which data-quality checks to run and converts that choice to and from JSON with
 * lift-json. Configuration holds one on/off flag per check plus a list of cross-tabulations. Each
 * cross-tabulation is a CrossTabs: a group of CrossTab fields with a target field and an aggregate
 * name. toJValue builds the JSON tree, and toJson renders it compactly. The companion apply parses
 * the same shape back from a string. The defaults differ by direction: the constructor sets every
 * flag to true, while parsing sets a missing or non-boolean flag to false.
 */
package com.brimetix.hmdl.quality.model
import net.liftweb.json._

case class Configuration(
    normalization: Boolean = true,
    number: Boolean = true,
    enum: Boolean = true,
    frequency: Boolean = true,
    row_count: Boolean = true,
    file_size: Boolean = true,
    null_check: Boolean = true,
    cross: Seq[CrossTabs] = Seq()
) {
  def toJson: String = compactRender(toJValue)
  def toJValue: JObject = {
    JObject(
      JField("normalization", JBool(normalization)) ::
        JField("number", JBool(number)) ::
        JField("enum", JBool(enum)) ::
        JField("frequency", JBool(frequency)) ::
        JField("row_count", JBool(row_count)) ::
        JField("file_size", JBool(file_size)) ::
        JField("null_check", JBool(null_check)) ::
        JField("cross", JArray(cross.map(_.toJson()).toList)) :: Nil
    )
  }
}

object Configuration {
  /**
   * parse throws on malformed text. A missing "cross", or one that fails to extract, becomes an
   * empty list. For example, {"number":true} yields number = true with every other flag false.
   */
  def apply(config: String): Configuration = {
    implicit val formats = DefaultFormats
    val jValue = parse(config)
    Configuration(
      normalization = (jValue \ "normalization").extractOrElse[Boolean](false),
      number = (jValue \ "number").extractOrElse[Boolean](false),
      enum = (jValue \ "enum").extractOrElse[Boolean](false),
      frequency = (jValue \ "frequency").extractOrElse[Boolean](false),
      row_count = (jValue \ "row_count").extractOrElse[Boolean](false),
      file_size = (jValue \ "file_size").extractOrElse[Boolean](false),
      null_check = (jValue \ "null_check").extractOrElse[Boolean](false),
      cross = (jValue \ "cross").extractOpt[List[CrossTabs]].getOrElse(Seq[CrossTabs]())
    )
  }
  /**
   * Built from the constructor defaults, so every flag is true and cross is empty.
   */
  val empty: Configuration = Configuration()
}

case class NormalizationCheck(
    nameCheck: Boolean = true,
    typeCheck: Boolean = true,
    valueCheck: Boolean = true
)

case class NumberStatistics(
    min: Boolean = true,
    max: Boolean = true,
    median: Boolean = true,
    variance: Boolean = true,
    skewness: Boolean = true,
    kurtosis: Boolean = true,
    count: Boolean = true,
    nullCount: Boolean = true,
    invalidCount: Boolean = true,
    uniqueCount: Boolean = true
)

case class CrossTab(fieldName: String, separator: Option[Double] = None) {
  /**
   * A None separator becomes JNothing, which compactRender omits, so the key is left out instead
   * of being written as null.
   */
  def toJson(): JObject = {
    JObject(
      JField("fieldName", JString(fieldName)) ::
        JField("separator", separator.map(JDouble).getOrElse(JNothing)) :: Nil
    )
  }
}

case class CrossTabs(tabs: Seq[CrossTab],
                     targetField: String = "vin",
                     aggFun: String = "count") {
  def toJson(): JObject = {
    JObject(
      JField("tabs", JArray(tabs.map(_.toJson()).toList)) ::
        JField("targetField", JString(targetField)) ::
        JField("aggFun", JString(aggFun)) :: Nil
    )
  }
}
