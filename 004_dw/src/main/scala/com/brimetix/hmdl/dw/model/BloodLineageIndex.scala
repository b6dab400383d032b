/*
 * Lays out a field-level lineage graph and renders it as JSON for an ECharts graph chart. Each
 * BloodLineageIndex is one edge from a field (me) to the field it is derived from (dependency).
 * levels writes deep, out_degree and y_value onto the shared TableField objects. Both renderers
 * call levels first and then read those values to place nodes. Positions come from deep (column)
 * and y_value (row), so the chart uses no automatic layout.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.Utils._
import net.liftweb.json.JsonAST._

object BloodLineageIndexGraph {
  def main(args: Array[String]): Unit = {
    // Runs the layout on an empty list, so nothing is printed.
    val lineages=List[BloodLineageIndex]()
    levels(lineages)
    lineages.foreach(println)
  }


  //根据节点依赖关系,初步分析节点的层级和排序
  def levels(list: List[BloodLineageIndex]): Unit = {
    // A node appears here once for each edge it takes part in.
    val fields = list.flatMap(l => List(l.me, l.dependency))
    var no_deep = fields.filter(f => f.deep.isEmpty)
    // Repeats passes until every node has a depth. A node gets a depth only after all of its
    // dependencies have one, so depths fill in outward from the sources. For example, if A depends
    // on B and B on C, then C gets 0, B gets 1 and A gets 2.
    while (no_deep.nonEmpty) {
      no_deep.foreach(f => {
        //查找此key所依赖的key,
        val deps = list.filter(l => l.me.equals(f)).map(l => l.dependency)
        // Counts the edges that use f as a source, that is, how many fields are derived from it.
        val deps_me_count = list.count(l => l.dependency.equals(f))
        //如果依赖关系为空或者依赖的关系深度都已经有了
        if (deps.isEmpty) {
          f.deep = Option(0)
        } else if (deps.forall(f => f.deep.isDefined)) {
          f.deep = Option(deps.flatMap(_.deep).max + 1)
        }
        //设置出度数量
        //get dependency_me count
        f.out_degree = Option(deps_me_count)
      })
      // Rebuilt from the mutated nodes, so the loop ends once every depth is set.
      no_deep = list.flatMap(l => List(l.me, l.dependency)).filter(f => f.deep.isEmpty)
    }
    //只需要按照字段的deep和上一级的y轴位置确定即可
    fields.groupBy(f => f.deep.getOrElse(0)).toSeq.sortBy(f => f._1).foreach {
      case (deep, fields) =>
        if (deep == 0) {
          // Depth-0 nodes are ranked by field name, and equal nodes share one rank. For example,
          // fields b and a get rows 1 and 0.
          fields
            .groupBy(f => f)
            .toSeq
            .sortBy(f => f._1.field)
            .zipWithIndex
            .foreach { case ((field, fields), i: Int) => fields.foreach(f => f.y_value = Option(i)) }
        } else {
          //根据上游节点的y轴的平均值进行排序,可以更好地减少交叉和弯曲度
          fields
            .groupBy(f => f)
            .toSeq
            .sortBy(f => {
              // Ranks a node by the mean row of its dependencies. For example, dependencies at
              // rows 0 and 2 give 1.0.
              val values = list.filter(l => l.me.equals(f._1)).map(_.dependency).flatMap(_.y_value)
              values.sum.toFloat / values.size
            })
            .zipWithIndex
            .foreach { case ((field, fields), i: Int) => fields.foreach(f => f.y_value = Option(i)) }
        }
    }
  }
}

/**
 *
 * @param lineages   仅有直接血源关系的数组
 */
case class BloodLineageIndexGraph(lineages: List[BloodLineageIndex],
                                  title: String = "数据指标"
                                 ) {
  /**
   * Multiplied by a node's follower count to size its symbol in toEChartsOptions.
   */
  val size_base = 15 //节点大小
  val max_width = 1000 //节点最远横向距离
  val max_height = 1000

  val width_step = 200
  val height_step = 200

  /**
   * Builds a data-only JObject holding the distinct categories, the title, nodes with depth, row
   * and out-degree (0 when unset), and links keyed by field name.
   */
  def toEChartsOptionsJson(): JObject = {
    BloodLineageIndexGraph.levels(lineages)
    val index_list = lineages.flatMap(l => List(l.me, l.dependency))
    val dw_levels = index_list.map(f => f.category)
      .distinct
    val nodes = index_list.distinct
    List(
      dw_levels.toField("dw_levels"),
      title.toField("title"),
      nodes.map(n => LineageNode(n.name, n.field, n.category, n.y_value.getOrElse(0), n.deep.getOrElse(0), n.out_degree.getOrElse(0), n.transform_type).toJObject).toJArr.toField("nodes"),
      lineages.map(l => LineageEdge(l.me.name, l.expression, l.dependency.name).toObject).toJArr.toField("links")
    ).toObj
  }

  //生成Eecharts的关系图结构
  def toEChartsOptions: Option[String] = {
    try {
      BloodLineageIndexGraph.levels(lineages)
      //层级信息生成图例,展现的时候显示来龙去脉
      val fields = lineages.flatMap(l => List(l.me, l.dependency))
      val dw_levels = fields.map(f => f.dw_level.name)
        .distinct
      //节点在Y轴和X轴上的间距
      val height_step = 100
      // With layout none, ECharts uses these coordinates as given. Depth 2 and row 0 put a node at
      // x 750, y 100.
      val deep_step = 250
      val nodes = lineages.flatMap(l => List(l.me, l.dependency))
        .distinct
      // Counts edges per dependency node. Nodes that nothing derives from fall back to 1, so a
      // symbol's size is 15 or 15 times its follower count.
      val followSize = lineages.groupBy(_.dependency)
        .mapValues(v => v.length)

      //Graph 关系图
      val json = compactRender(
        JObject(List(
          "left".toField("position", "label"),
          JField("title", JObject(List(JField("text", JString(s"指标体系"))))),
          JField("legend", JArray(List(JObject(List(JField("data", JArray(dw_levels.map(JString)))))))),
          JField("animation", JBool(true)),
          JField("series",
            JArray(List(JObject(List(
              JField("roam", JBool(true)),
              dw_levels.map(f => f.toField("name").toObj).toJArr.toField("categories"),
              JField("layout", JString("none")),
              JField("type", JString("graph")),
              JField("name", JString(s"指标体系")),
              JField("data", JArray(nodes.map(n => JObject(List(
                BloodLineage.emphasis(n.toEmphasis),
                dw_levels.indexOf(n.dw_level.name).toField("category"),
                JField("symbolSize", JInt(followSize.getOrElse(n, 1) * size_base)),
                JField("label", JObject(List(
                  JField("show", JBool(true)),
                  JField("color", JString("black")),
                  JField("fontSize", JInt(12))
                ))),
                JField("x", JInt((n.deep.getOrElse(0) + 1) * deep_step)),
                JField("y", JInt((n.y_value.getOrElse(0) + 1) * height_step)),
                JField("name", JString(n.field)),
                JField("value", JString(n.tableId))
              ))))),
              JField("links", JArray(lineages.map(l => JObject(List(
                BloodLineage.emphasis(s"{lbl|${l.expression}}"),
                JField("data", l.toJSON),
                JField("symbol", JArray(List(JString("arrow"), JString("none")))),
                JField("source", JString(l.me.field)),
                JField("target", JString(l.dependency.field))
              )))))
            ))))
          )
        ))
      )
      Option(json)
    } catch {
      // Any failure while building the JSON yields None instead of an exception.
      case _: Throwable => None
    }
  }
}

/**
 * 根据SQL解析出的直接血源
 *
 * @param me         字段
 * @param dependency 来源字段
 * @param expression 表达式
 */
case class BloodLineageIndex(me: TableField,
                             dependency: TableField,
                             expression: String = ""
                            ) {
  /**
   * Carries the expression as the link's data in toEChartsOptions.
   */
  def toJSON: JValue = {
    JObject(List(JField("expression", JString(expression))))
  }

  override def toString: String = me + " => " + dependency

  /**
   * Equality uses only the two endpoints and ignores the expression. Two edges between the same
   * fields with different expressions therefore count as equal.
   */
  override def equals(obj: Any): Boolean = {
    val o = obj.asInstanceOf[BloodLineageIndex]
    this.me == o.me && this.dependency == o.dependency
  }

  /**
   * XOR of the endpoint hashes, so A => B and B => A hash alike, while equals still tells them
   * apart.
   */
  override def hashCode(): Int =
    this.me.hashCode() ^ this.dependency.hashCode()
}
