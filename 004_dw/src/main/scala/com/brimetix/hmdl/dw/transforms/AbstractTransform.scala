/*
 * Builds a DataFrame from the subclass's fromRead and reshapes it using attributes of an XML node.
 * read drives the chain: it calls groupRead, which calls whereRead, which calls fromRead. Along
 * the way, computed columns are added, where filters rows, groups aggregate the measures, then
 * last_where filters and select projects. All settings are parsed into vals when the object is
 * built.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.{DwLevel, TransformType}
import com.brimetix.hmdl.dw.model._
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions._
import com.brimetix.hmdl.dw.Utils._

import scala.xml.Node

/**
  * 抽象的数据转换
  */
abstract class AbstractTransform(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup]) {
  /**
   * Falls back to DwLevel.tmp when the attribute is absent; valueOf fails on names DwLevel lacks.
   */
  val dw_level: DwLevel = xml \ "@dw_level" textOpt match {
    case Some(x) => DwLevel.valueOf(x)
    case None => DwLevel.tmp
  }
  val data_market: String = root \ "@data_market" text
  val dw_subject: String = root \ "@dw_subject" text
  val id: String = xml \ "@id" text
  val where: Option[String] = xml \ "@where" textOpt
  val group_where_list: scala.collection.immutable.Seq[ComputedColumn] = xml \ "group_where_list" \ "where" map (_ to_computed)
  val last_where: Option[String] = xml \ "@last_where" textOpt
  val select: Option[String] = xml \ "@select" textOpt
  val groups: List[String] = xml \ "@groups" textOpt match {
    // "a,b" becomes List("a","b"); names are not trimmed.
    case Some(x) => x.split(',').toList
    case None => Nil
  }
  val computed_columns_ref: Option[String] = xml \ "@computed_columns_ref" textOpt
  val computed_columns: Seq[ComputedColumn] = (xml \ "@computed_columns_ref" textOpt) match {
    // Map.apply throws NoSuchElementException when the ref is not a key of mapComputedGroup.
    case Some(ref) => mapComputedGroup(ref) computes

    case None => Seq.empty
  }
  val measures_columns: Seq[ComputedColumn] = xml \ "measures" \ "computed_column" map (_ to_computed)


  def transformType: TransformType = this match {
    case _: SinkTask => TransformType.sink
    case _: AbstractTransformRef => TransformType.transform_ref
    case _: SourceTransform => TransformType.source
  }

  var _fields = Set.empty[String]

  /**
   * Caches fromRead's field names on first call; an empty schema is re-read on every call.
   */
  def fieldsList: Set[String] = {
    if (_fields.isEmpty)
      _fields = fromRead.schema.fieldNames.toSet
    _fields
  }

  /**
    * 读取前置依赖
    */
  protected def fromRead: DataFrame


  /**
    * 根据配置读取源
    */
  def read: DataFrame = {
    val group = last_where.map(w => groupRead.filter(expr(w))).getOrElse(groupRead)
    // A select of "*" counts as absent and keeps every column.
    val sel = if (select == Some("*")) None else select
    sel.map(s => group.select(s.split(',').map(col): _*)).getOrElse(group)
  }

  protected def groupRead: DataFrame = {
    val df = whereRead
    if (groups.isEmpty) {
      df
    } else {
      if (group_where_list.nonEmpty) {
        // 每个条件分别聚合（度量列名加条件名后缀），再按分组列关联
        group_where_list.map(cc => {
          val name = cc.name
          val expression = cc.expr
          val group_df = df.where(expr(expression)).groupBy(groups.map(col): _*)
          // Conditions "a" and "b" with measure "cnt" give cnt_a and cnt_b; the inner join keeps
          // only groups present under every condition.
          val m_columns = measures_columns.map(c => expr(c.expr).as(s"${c.name}_$name"))
          group_df.agg(m_columns.head, m_columns.tail: _*)
        }).reduce((left, right) => left.join(right, groups, "inner"))
      } else {
        val group_df = df.groupBy(groups.map(col): _*)
        val m_columns = measures_columns.map(c => expr(c.expr).as(c.name))
        // head needs at least one measure column.
        group_df.agg(m_columns.head, m_columns.tail: _*)
      }
    }
  }

  protected def whereRead: DataFrame = {
    val df = fromRead
    // Columns are added in order, so later expressions and the where filter can use earlier ones.
    val compute_df = computed_columns.foldLeft(df)((df, cc) => df.withColumn(cc.name, expr(cc.expr)))
    where.map(w => compute_df.filter(expr(w))).getOrElse(compute_df)
  }

}

object AbstractTransform {
  val default_dw_level = DwLevel.tmp
}
