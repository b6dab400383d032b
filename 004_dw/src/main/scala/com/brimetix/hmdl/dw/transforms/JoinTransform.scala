/*
 * Reads each referenced transform and joins them pairwise left to right on a shared column list,
 * keeping the left side's columns plus only the right side's extra ones.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.Utils.NodeSeqUtils
import com.brimetix.hmdl.dw.model._
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.{Dataset, Row}

import scala.xml.Node

/**
 * join = table1的所有字段 + 匹配table1的table2的部分字段
 */
case class JoinTransform
(
  xml: Node,
  root: Node,
  mapComputedGroup: Map[String, ComputedColumnGroup],
  mapColumns: Map[String, Dimension]
) extends AbstractTransformRef(xml, root, mapComputedGroup) {
  val join_columns_ref = (xml \ "@join_columns_ref").text
  val join_type = (xml \ "@join_type").textOpt.getOrElse("inner")
  val transform_refs: scala.collection.immutable.Seq[String] = (xml \ "@transform_refs").text.split(',').toList
  var join_columns = mapColumns(join_columns_ref).dims

  // Dataset[Row]
  override def fromRead: Dataset[Row] = {
    // Refs with no matching transform are skipped; reduce throws if none remain.
    transform_refs.flatMap(transforms.get).map(_.read).reduce((df1, df2) => {

      /**
       * df1 (a,b,c) join df2(a,b,d)
       * 1: df1 + df2的 差集字段 + join 字段 => df2_columns
       */
      val df2_columns = ((df2.schema.fieldNames.toSet diff df1.schema.fieldNames.toSet) ++ this.join_columns).toList
      df1.join(df2.select(df2_columns.map(col): _*), this.join_columns, this.join_type)
        // 合并字段
        .select((df1.schema.fieldNames ++ df2.schema.fieldNames).toSet.toSeq.map(col): _*)
    })
  }

  override def transformRefs: List[String] = this.transform_refs.toList

}
