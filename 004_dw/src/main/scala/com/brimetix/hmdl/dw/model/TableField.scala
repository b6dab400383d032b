/*
 * Two case classes describe warehouse nodes at two grains: a single field of a table, and a whole
 * table. Both start with empty mutable depth, out-degree and y_value slots. The emphasis text and
 * JSON show a missing depth or out-degree as 0, while toString shows a missing depth or y_value as
 * -1. Equality and hashing ignore those mutable slots, so a node stays findable in a set or map
 * after its values are filled in.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.{DwLevel, TransformType}
import net.liftweb.json.{JField, JInt, JObject, JString, JValue}

case class TableField(
                       transform_type: TransformType,
                       dw_market: String,
                       dw_subject: String,
                       tableId: String,
                       field: String,
                       dw_level: DwLevel = DwLevel.tmp,
                       var deep: Option[Int] = Option.empty,
                       var out_degree: Option[Int] = Option.empty,
                       var y_value: Option[Int] = Option.empty
                     ) {
  /**
   * Joins market, subject and level name with dots: market "m", subject "s" and a level named "L"
   * give "m.s.L".
   */
  def category = List(dw_market, dw_subject, dw_level.name).mkString(".")

  def name = List(tableId, field).mkString(".")

  /**
   * Wraps each labelled line as {lbl|...} and joins the lines with newlines.
   */
  def toEmphasis = {
    List(
      s"表格:${tableId}",
      s"指标:${field}",
      s"层级:${dw_level.name}",
      s"深度:${deep.getOrElse(0)}",
      s"出度:${out_degree.getOrElse(0)}"
    ).map(v => s"{lbl|${v}}").mkString("\n")
  }

  /**
   * The JSON leaves out y_value, market and subject.
   */
  def toJSON(): JValue = {
    JObject(
      List(
        JField("tableId", JString(tableId)),
        JField("field", JString(field)),
        JField("dw_level", JString(dw_level.name)),

        JField("deep", JInt(BigInt(deep.getOrElse(0)))),
        JField("out_degree", JInt(BigInt(out_degree.getOrElse(0))))
      ))
  }

  override def toString() = {
    s"${dw_level}.${tableId}.${field}.${deep.getOrElse(-1)}.${y_value.getOrElse(-1)}"
  }

  /**
   * Compares tableId and field only, so fields that differ only in level, depth or y_value are
   * equal; hashCode matches this.
   */
  override def equals(obj: Any) = {
    val o = obj.asInstanceOf[TableField]
    o.tableId == tableId && o.field == field
  }

  override def hashCode(): Int = {
    tableId.hashCode ^ field.hashCode
  }
}

case class TableTask(
                      transform_type: TransformType,
                      dw_market: String,
                      dw_subject: String,
                      tableId: String,
                      dw_level: DwLevel,
                      var deep: Option[Int] = Option.empty,
                      var out_degree: Option[Int] = Option.empty,
                      var y_value: Option[Int] = Option.empty
                    ) {
  def category = List(dw_market, dw_subject, dw_level.name).mkString(".")

  def toEmphasis = {
    List(
      s"表格:${tableId}",
      s"层级:${dw_level.name}",
      s"深度:${deep.getOrElse(0)}",
      s"出度:${out_degree.getOrElse(0)}"
    ).map(v => s"{lbl|${v}}").mkString("\n")
  }

  def toJSON(): JValue = {
    JObject(
      List(
        JField("tableId", JString(tableId)),
        JField("dw_level", JString(dw_level.name)),
        JField("deep", JInt(BigInt(deep.getOrElse(0)))),
        JField("out_degree", JInt(BigInt(out_degree.getOrElse(0))))
      ))
  }

  override def toString() = {
    s"${dw_level}.${tableId}.${deep.getOrElse(-1)}.${y_value.getOrElse(-1)}"
  }

  /**
   * Compares tableId only, so two tasks for the same table at different levels are equal.
   */
  override def equals(obj: Any) = {
    val o = obj.asInstanceOf[TableTask]
    o.tableId == tableId
  }

  override def hashCode(): Int = {
    tableId.hashCode
  }
}
