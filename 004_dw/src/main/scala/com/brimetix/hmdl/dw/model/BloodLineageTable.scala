/*
 * Lays out table-to-table dependency pairs in columns and rows, and renders the result as chart
 * data. levels works on the TableTask objects shared by every pair and changes them in place. It
 * gives each task a depth one past its deepest dependency, a count of the pairs that depend on it,
 * and a row within its depth column. Both render methods of the graph class run levels first and
 * then read those fields. One builds a JSON object of positional node and edge arrays, and the
 * other builds a compact ECharts graph option string with absolute x/y coordinates.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.Utils.IntUtil
import com.brimetix.hmdl.dw.{TransformType, Utils}
import net.liftweb.json.JsonAST._

object BloodLineageTableGraph extends Serializable {

  def main(args: Array[String]): Unit = {
    val lineages = List[BloodLineageTable]()
    BloodLineageTableGraph.levels(lineages)
    lineages.foreach(println)
  }

  // Assigns each task its depth (longest dependency chain), its out-degree
  // and a vertical position within its depth column.
  def levels(list: List[BloodLineageTable]): Unit = {
    // Duplicates are kept, so a task that appears in several pairs is listed once per appearance;
    // equal tasks are found again later through equals.
    val fields = list.flatMap(l => List(l.me, l.dependency))
    var no_deep = fields.filter(_.deep.isEmpty)
    // Each pass settles only the tasks whose dependencies all have a depth already; a task that
    // still has an unset dependency waits for a later pass.
    while (no_deep.nonEmpty) {
      no_deep.foreach(f => {
        val deps = list.filter(_.me.equals(f)).map(_.dependency)
        // Counts the pairs that name f as their dependency, i.e. how many tasks read from f; this
        // count becomes out_degree.
        val deps_me_count = list.count(_.dependency.equals(f))
        if (deps.isEmpty)
          f.deep = Option(0)
        else if (deps.forall(_.deep.isDefined))
          // For example, dependencies at depths 0 and 2 give this task depth 3.
          f.deep = Option(deps.flatMap(_.deep).max + 1)
        f.out_degree = Option(deps_me_count)
      })
      no_deep = list.flatMap(l => List(l.me, l.dependency)).filter(_.deep.isEmpty)
    }
    // Columns are visited in ascending depth because a deeper column sorts by its dependencies'
    // y_value, and those dependencies sit in shallower columns that are already done.
    fields.groupBy(_.deep.getOrElse(0)).toSeq.sortBy(_._1)
      .foreach(fields_deep => {
        val deep = fields_deep._1
        if (deep == 0) {
          // groupBy(f => f) merges equal tasks so that each distinct task gets one row index, and
          // every instance in the group gets that index; rows at depth 0 follow tableId order.
          fields_deep._2.groupBy(f => f).toSeq.sortBy(_._1.tableId)
            .zipWithIndex.foreach(fields => {
            val i = fields._2
            fields._1._2.foreach(f => {
              f.y_value = Option(i)
            })
          })
        } else {
          // deeper tasks are ordered by the average position of their dependencies
          fields_deep._2.groupBy(f => f).toSeq.sortBy(fs => {
            val values = list.filter(l => l.me.equals(fs._1)).map(_.dependency).flatMap(_.y_value)
            // For example, dependencies at rows 0 and 3 give a sort key of 1.5, which places this
            // task between tasks whose keys are 1.0 and 2.0.
            values.sum.toFloat / values.size.toFloat
          }).zipWithIndex.foreach(fields => {
            val i = fields._2
            fields._1._2.foreach(f => {
              f.y_value = Option(i)
            })
          })
        }
      })
  }

}

case class BloodLineageTableGraph(lineages: List[BloodLineageTable], title: String = "数据血缘") {
  val size_base = 10

  /**
   * Calls levels on every run and overwrites the layout fields on the shared tasks; legend entries
   * come from category, and each node row is [name, value, category, height, deep, out_degree,
   * transform name].
   */
  def toEChartsOptionsJson(): JObject = {
    BloodLineageTableGraph.levels(this.lineages)
    val tasks = this.lineages.flatMap(l => List(l.me, l.dependency))
    val dw_levels = tasks.map(_.category).distinct
    val nodes = tasks.distinct
    def get_lineage_node(node: TableTask): LineageNode = {
      LineageNode(name = node.tableId, value = node.tableId, category = node.category, height = node.y_value.getOrElse(0),
        deep = node.deep.getOrElse(0), out_degree = node.out_degree.getOrElse(0), transformType = node.transform_type)
    }

    val results = List(
      Utils.SeqUtils(dw_levels).toField("dw_levels"),
      Utils.StringUtil(this.title).toField("title"),
      Utils.JArraySeqUtils(Utils.JObjectSeqUtils(nodes.map(get_lineage_node).map(nl => nl.toJObject)).toJArr).toField("nodes"),
      Utils.JArraySeqUtils(Utils.JObjectSeqUtils(this.lineages.map(l => LineageEdge(l.me.tableId, "", l.dependency.tableId)).map(le => le.toObject)).toJArr).toField("links")
    )
    Utils.JFieldSeqUtils(results).toObj
  }

  def toEChartsOptions(title: String = "数据血缘"): String = {
    BloodLineageTableGraph.levels(this.lineages)
    val fields = this.lineages.flatMap(l => List(l.me, l.dependency))
    val dw_levels = fields.map(_.dw_level.name).distinct
    val nodes = this.lineages.flatMap(l => List(l.me, l.dependency)).distinct
    // Keys are dependency tasks and values are the number of pairs that depend on each of them;
    // tasks that nothing depends on are absent and fall back to 1 below.
    val followSize = this.lineages.groupBy(_.dependency).mapValues(_.size)
    val results = List(
      Utils.StringUtil("left").toField("position", "label"),
      Utils.StringUtil(title).toField("text", "title"),
      Utils.JArraySeqUtils(Utils.JObjectUtils(Utils.JFieldeUtils(Utils.SeqUtils(dw_levels).toField("data")).toObj).toArr).toField("legend"),
      Utils.BooleanUtil(true).toField("animation"),
      JField("series", JArray(List(
        JObject(List(
          Utils.JFieldeUtils(Utils.JFieldSeqUtils(List(
            Utils.BooleanUtil(true).toField("show"),
            Utils.StringUtil("blue").toField("color"),
            Utils.DoubleUtil(0.3).toField("curveness")
          )).toField("normal")).toField("lineStyle"),
          Utils.BooleanUtil(true).toField("roam"),
          Utils.JArraySeqUtils(Utils.JObjectSeqUtils(dw_levels.map(name => Utils.JFieldeUtils(Utils.StringUtil(name).toField("name")).toObj)).toJArr).toField("categories"),
          Utils.StringUtil("none").toField("layout"),
          Utils.StringUtil("graph").toField("type"),
          Utils.StringUtil(title).toField("name"),
          JField("data", JArray(
            nodes.map(n => {
              // For example, 4 dependents give 40; 15 dependents give 150, which is capped to 100;
              // a task with no dependents gets 10.
              val sizeSymbol0: Int = followSize.getOrElse(n, 1) * size_base
              val sizeSymbol = if (sizeSymbol0 > 100) 100 else sizeSymbol0
              // Node coordinates come from the layout: x = (deep+1)*250 and y = (y_value+1)*200,
              // so a task at depth 2, row 0 is drawn at (750, 200); category is the index of the
              // task's level name in the legend list.
              JObject(List(
                BloodLineage.emphasis(n.toEmphasis),
                Utils.IntUtil(dw_levels.indexOf(n.dw_level.name)).toField("category"),
                JField("symbolSize", JInt(sizeSymbol)),
                JField("label", JObject(List(
                  JField("show", JBool(value = true)),
                  JField("color", JString("black")),
                  JField("fontSize", JInt(12))
                ))),
                JField("x", JInt((n.deep.getOrElse(0) + 1) * width_step)),
                JField("y", JInt((n.y_value.getOrElse(0) + 1) * height_step)),
                JField("name", JString(n.tableId)),
                JField("value", JString(n.tableId))
              ))
            })
          )),
          JField("links", JArray(this.lineages.map(l => JObject(
            List(
              JField("symbol", JArray(List(JString("arrow"), JString("none")))),
              JField("source", JString(l.me.tableId)),
              JField("target", JString(l.dependency.tableId))
            )
          )
          )))
        ))
      )))
    )
    compactRender(JObject(results))
  }

  /**
   * These are set while the object is constructed, before either render method can run, so
   * declaring them last is harmless.
   */
  val width_step = 250
  val height_step = 200
}

case class BloodLineageTable(me: TableTask, dependency: TableTask) {
  override def toString(): String = List[String](
    s"${me} => ${dependency}"
  ).mkString("")

  override def equals(obj: Any): Boolean = {
    val o = obj.asInstanceOf[BloodLineageTable]
    me == o.me && dependency == o.dependency
  }

  /**
   * XOR makes a pair and its swapped pair hash alike; equals still tells them apart, because it
   * compares each side in position.
   */
  override def hashCode(): Int = me.hashCode() ^ dependency.hashCode()
}

object BloodLineage {
  /**
   * The toField calls wrap from the inside out, giving emphasis → label → {show, border,
   * background, padding, rich, formatter}, where formatter is the given text.
   */
  def emphasis(text: String): JField = {
    Utils.JFieldeUtils(Utils.JFieldSeqUtils(List(
      Utils.BooleanUtil(true).toField("show"),
      IntUtil(1).toField("borderWidth"),
      Utils.StringUtil("black").toField("borderColor"),
      Utils.StringUtil("white").toField("backgroundColor"),
      Utils.SequenceUtils(Seq(3, 3)).toField("padding"),
      Utils.JFieldeUtils(Utils.JFieldSeqUtils(List(
        Utils.StringUtil("left").toField("textAlign"),
        Utils.SequenceUtils(Seq(3, 3)).toField("padding")
      )).toField("lbl")).toField("rich"),
      Utils.StringUtil(text).toField("formatter")
    )).toField("label")).toField("emphasis")
  }
}

case class LineageNode(name: String, value: String, category: String, height: Int, deep: Int, out_degree: Int, transformType: TransformType) {
  /**
   * Despite its name, it returns a positional JArray, and the chart side reads it by index in the
   * order listed.
   */
  def toJObject = net.liftweb.json.JArray(
    List(
      Utils.StringUtil(this.name).toJString,
      Utils.StringUtil(this.value).toJString,
      Utils.StringUtil(this.category).toJString,
      IntUtil(this.height).toJInt,
      IntUtil(this.deep).toJInt,
      IntUtil(this.out_degree).toJInt,
      Utils.StringUtil(this.transformType.name).toJString
    )
  )
}

case class LineageEdge(source: String, value: String, target: String) {
  /**
   * Returns a positional array of [source, value, target].
   */
  def toObject = net.liftweb.json.JArray(
    List(
      Utils.StringUtil(this.source).toJString,
      Utils.StringUtil(this.value).toJString,
      Utils.StringUtil(this.target).toJString
    )
  )
}
