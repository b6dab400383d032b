/*
 * Aggregates measures at two levels: rows are grouped by dimensions plus group columns to compute
 * each measure expression, then regrouped by dimensions alone so each dimension key holds a list
 * of group-and-measure structs. Input comes from the one referenced transform, and setDimensions
 * must run before groupRead reads the dimensions.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.model.{AbstractTransformRef, Columns, ComputedColumnGroup}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.{col, collect_list, concat_ws, expr, struct}

import scala.xml.Node

/**
 * @description: 根据相关维度进行分组度量聚合
 */
case class TransformDimension(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup]) extends AbstractTransformRef(xml, root, mapComputedGroup) {
  val transform_ref = (xml \ "@transform_ref").text
  var dimensions = List[String]()
  var transform_df: Option[AbstractTransformRef] = Option.empty[AbstractTransformRef]

  def setDimensions(dimensions: List[String]): Unit = {
    this.dimensions = dimensions
  }

  override def transformRefs: List[String] = List[String](transform_ref)

  /**
   * transformRefs declares one ref, so the head of transforms is that source.
   */
  override protected def fromRead: DataFrame = transforms.head._2.read

  override protected def groupRead: DataFrame = {
    val df = whereRead
    val group_columns = (dimensions ++ groups).map(g => col(g))
    val dim_columns = dimensions.map(col)
    val group_df = df.groupBy(group_columns: _*)

    val m_columns = measures_columns.map(c => expr(c.expr).as(c.name))
    val measture_column = struct((groups ++ measures_columns.map(_.name)).map(col): _*)
    // agg calls head, so measures_columns must not be empty; concat_ws skips null dimension values
    // when building the dims key.
    group_df.agg(m_columns.head, m_columns.tail: _*).groupBy(dim_columns: _*)
      .agg(collect_list(measture_column).as(id))
      .withColumn(Columns.dims, concat_ws(Columns.separator, dim_columns: _*))
      .select(List(Columns.dims, id).map(col): _*)

  }
}
