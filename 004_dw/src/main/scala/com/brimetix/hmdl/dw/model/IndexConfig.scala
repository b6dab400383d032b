/*
 * Turns an input DataFrame into one index table per IndexConfig: derived columns are added, rows
 * filtered, measures aggregated per dimension and group combination, then gathered into a list per
 * dimension key. The companion orders configs into levels so each level reads only fields that the
 * input or earlier levels supply.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.Utils.{SetUtils, StringUtil}
import org.apache.spark.sql.{Column, DataFrame, functions}

import scala.collection.mutable.ArrayBuffer

/**
  *
  * @param dimensions       维度，最终聚合的输出字段，group by这些字段，多个字段用“,”拼接
  * @param id               索引仓库id
  * @param computed_columns 计算过程中的衍生字段，可基于input、dimensions、groups和已经存在的computed columns计算得到
  * @param where            过滤条件
  * @param groups           聚合列，不计入最终输出，只在计算的过程中有效
  * @param measures_columns 聚合计算后的输出字段，放到id字段的list<struct>里，struct的字段包括了group和measures以及自定义的字段
  */
case class IndexConfig(dimensions: List[String],
                       id: String,
                       computed_columns: Seq[ComputedColumn] = Seq.empty,
                       where: Option[String] = Option("true"),
                       groups: Seq[String] = Seq.empty,
                       measures_columns: Seq[ComputedColumn] = Seq.empty) {

  //计算该index需要哪些输入字段
  // Its own computed columns are made in calculate before they are read, so they are not inputs.
  val input_fields: Set[String] = (computed_columns.map(_.expression) ++ where.toList ++ groups ++ measures_columns.map(_.expression)
    ).flatMap(_.words)
    .toSet -- computed_columns.map(_.name)

  //计算后输出的字段
  val where_rm: Option[String] = where.map(_.rmBrackets)
  val groups_rm: Seq[String] = groups.map(_.rmBrackets)
  val out_fields: Set[String] = (groups_rm ++ measures_columns.map(_.name)).toSet


  def calculate(frame: DataFrame): DataFrame = {
    //应用计算字段
    val computed_df = computed_columns.foldLeft(frame)((df, cc) =>
      df.withColumn(cc.name, functions.expr(cc.expr)))
    //应用过滤
    val where_df = where_rm.map(expr => computed_df.filter(functions.expr(expr))).getOrElse(computed_df)

    //分组计算
    val group_columns: Seq[Column] = (dimensions ++ groups_rm).map(functions.col)
    val dim_columns: Seq[Column] = dimensions.map(d => functions.col(d))
    val group_df = where_df.groupBy(group_columns: _*)

    val m_columns = measures_columns.map(c => functions.expr(c.expr).as(c.name))
    val measture_column = functions.struct((groups_rm ++ measures_columns.map(_.name)).map(n => functions.col(n)): _*)

    // Two aggregations: with dimensions [city] and groups [day], rows (A, day 1, cnt 3) and (A,
    // day 2, cnt 5) become one row A whose id column holds [{1,3},{2,5}], keyed by the joined
    // dimension values.
    group_df.agg(m_columns.head, m_columns.tail: _*)
      .groupBy(dim_columns: _*)
      .agg(functions.collect_list(measture_column).as(id))
      .withColumn(Columns.dims, functions.concat_ws(Columns.separator, dim_columns: _*))
      .select(List(Columns.dims, id).map(functions.col): _*)
  }
}

object IndexConfig {
  def main(args: Array[String]): Unit = {
    println(ComputedColumn("", "[a]").expr)
    println(Set("c2", "c1").contains_all(Set("c1", "c2")))
  }

  /**
    * 根据输入以及index之间的依赖关系，对index排序，获得并行计算顺序
    */
  def levels(inputConfig: InputConfig,
             indexList: Seq[IndexConfig]): List[Seq[IndexConfig]] = {
    var configs = indexList
    val levels = new ArrayBuffer[Seq[IndexConfig]]()
    //第一级的可用字段，即input表的原始字段，通过computed_columns的计算，添加新的字段作为下一级的可用字段
    var fields = inputConfig.output_fields
    while (configs.nonEmpty) {
      // An index joins this level once every field it reads is available; e.g. with input {a},
      // where X reads a and outputs m and Y reads m, X lands in the first level and Y in the
      // second.
      val (level, next) = configs.partition(ic => fields.contains_all(ic.input_fields))
      // Stops with an IllegalArgumentException when no remaining index can run, as with a cycle or
      // a field that nothing produces.
      require(level.nonEmpty, s"indexes ${next.map(_.id).mkString(",")} read fields that no input or index provides")
      levels += level
      configs = next
      // Adds the group and measure names of every level so far; re-adding earlier ones changes
      // nothing, since the set is a union.
      fields = fields ++ levels.flatMap(_.map(_.out_fields)).flatten
    }
    levels.toList
  }
}
