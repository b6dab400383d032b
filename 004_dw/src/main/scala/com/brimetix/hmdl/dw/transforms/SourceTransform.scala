/*
 * Builds a Spark DataFrame from the source described by an XML node, either through a plugin class
 * or by reading csv, json or parquet files, and can export that source's schema as a JSON
 * dictionary entry. The path, type, days and parameter settings are read once at construction.
 * fromRead expands days into dated paths before picking a reader, while toDictionaryJSON reads the
 * schema from the unexpanded path.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.model._
import scala.xml.Node

import com.brimetix.hmdl.dw.Utils._
import com.brimetix.hmdl.dw.plugin.TSource
import com.brimetix.hmdl.dw.{DW, DwLevel}
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.DataFrame
import net.liftweb.json.JsonAST._
import org.apache.spark.sql.types.StructField

case class SourceTransform(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup]) extends AbstractTransform(xml, root, mapComputedGroup) with TSchema {

  /**
   * Falls back to ods when the node has no dw_level attribute.
   */
  override val dw_level = (xml \ "@dw_level").textOpt.map(DwLevel.valueOf(_)).getOrElse(DwLevel.ods)

  val path = (xml \ "@path").text
  val _type = (xml \ "@type").text
  val days = (xml \ "@days").textOpt

  /**
   * If a key repeats, toMap keeps the last value given.
   */
  val parameters = (xml \ "parameter").map(p => (p \ "@key").text -> (p \ "@value").text).toMap[String, String]

  override def fromRead: DataFrame = {
    if (_type == "plugin") {
      require(StringUtils.isNotEmpty(path))
      // Here path holds a class name; the class needs a no-argument constructor, and its instance
      // gets the parameter map.
      Class.forName(path).newInstance().asInstanceOf[TSource].read(parameters)
    } else {
      // "days" is either a single entry (a day offset, "this month" or "prev month") or a "begin-end" range of day offsets
      val path_list: Seq[String] = days.map(ds => {
        // A value with two or more dashes matches neither case and raises a MatchError.
        ds.split('-') match {
          case Array(day) => {
            day.toLowerCase() match {
              case "this month" => CalendarUtils(DW.today).thisMonth.map(CalendarUtils(_).yyyyMMdd).map(path.path_day)
              case "prev month" => CalendarUtils(CalendarUtils(DW.today).prevMonthFirstDay).thisMonthAllDays.map(CalendarUtils(_).yyyyMMdd).map(path.path_day)
              // For example, "3" becomes the date three days before today as yyyyMMdd, which is
              // then substituted into the path.
              case _ => Seq(path.path_day(CalendarUtils(CalendarUtils(DW.today).beforeDays(day.toInt)).yyyyMMdd))
            }
          }
          // Range excludes its end, so "1-4" yields offsets 1, 2 and 3, and only days whose file
          // exists are kept.
          case Array(begin, end) => Range(begin.toInt, end.toInt).map(DW.today.beforeDays).map(CalendarUtils(_).yyyyMMdd).map(path.path_day).filter(StringUtil(_).fileExist());
        }
      }).getOrElse(Seq(path))

      // Any other type raises a MatchError.
      _type match {
        case "csv" => path_list.csv
        case "json" => path_list.json
        case "parquet" => path_list.parquet
      }
    }
  }

  def toDictionaryJSON(): Option[JObject] = {
    try {
      path.readSchema(_type).map(_.schema).map(schema => {
        JObject(List(
          JField("id", JString(id)),
          JField("transform_type", JString(transformType.name)),
          JField("data_market", JString(data_market)),
          JField("dw_subject", JString(dw_subject)),
          JField("dw_level", JString(dw_level.name)),
          JField("path", JString(this.path)),
          JField("create_time", JInt(DW.today.getTimeInMillis())),
          JField("type", JString(this._type)),
          JField("schema", JObject(schema.fields.map {
            case StructField(name, dataType, _, _) => JField(name, JString(dataType.typeName))
          }.toList))
        ))
      })
    } catch {
      // Any failure, including a failed schema read, is reported and turned into None.
      case t: Throwable => {
        println(this.id + "'s schema NOT generated" + "'")
        None
      }
    }
  }

}
