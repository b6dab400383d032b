/*
 * Links data-warehouse transforms to the upstream transforms they name by id, and derives lineage
 * from those links. fillTransforms matches each transform's transformRefs against the non-sink
 * map, depth first, and stores the matches in the transforms field. The lineage and graph builders
 * read that field, so it must be filled before they run. calculateBlood maps each computed and
 * measure column to the fields it reads, found either in its own table or in an upstream schema.
 * The companion's builders turn the reference links into ECharts options or into TableDep trees
 * rooted at source transforms.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.Utils._
import com.brimetix.hmdl.dw.transforms.{AbstractTransform, SinkTask, SourceTransform}
import net.liftweb.json._

import scala.collection.mutable.ListBuffer
import scala.xml.Node

abstract class AbstractTransformRef(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup]) extends
  AbstractTransform(xml, root, mapComputedGroup) {

  /**
   * Upstream transforms keyed by id, holding only ids listed in transformRefs. The map stays empty
   * until fillTransform runs, which is what hasFill tests.
   */
  protected var transforms: Map[String, AbstractTransform] = Map.empty
  /**
   * Cache for calculateBlood. An empty result is computed again on every call.
   */
  private var _bloods: Seq[BloodLineageIndex] = Seq.empty

  def hasFill: Boolean = transforms.nonEmpty

  def transformRefs: List[String]

  def fillTransform(to_fill: Map[String, AbstractTransform]): Unit = {
    transforms = to_fill.filterKeys(transformRefs.contains)
  }

  /**
   * Walks upstream level by level. Each round adds the calculateBlood of the reference transforms
   * reached so far, then moves on to their own upstream transforms, and a source ends a branch.
   * This transform's own lineage is not included. Self-links and duplicates are dropped at the
   * end.
   */
  def calculateBloodDeep: Seq[BloodLineageIndex] = {
    val result = ListBuffer.empty[BloodLineageIndex]
    var ts_list = transforms.values.toList
    while (ts_list.nonEmpty) {
      val ts_refs = ts_list.collect {
        case item: AbstractTransformRef => item
      }
      result ++= ts_refs.flatMap(_.calculateBlood)
      ts_list = ts_refs.flatMap(_.transforms.values)
    }
    result.filterNot(r => r.me == r.dependency).distinct
  }

  /**
   * Any exception while reading schemas or expressions is printed and gives an empty result, which
   * also leaves the cache empty.
   */
  def calculateBlood: Seq[BloodLineageIndex] = try {
    val names_this = fieldsList
    val cc_names = computed_columns.map(_.name).toSet
    val names_parent = transforms.mapValues(t => (t, t.read.schema.fieldNames))
    def blood(columns: Seq[ComputedColumn]): Seq[BloodLineageIndex] = {
      columns.flatMap(column => {
        val name = column.name
        val expression = column.expression
        // Example: for a column whose expression reads price and qty, where price is in fieldsList
        // and qty is only in the schema of upstream orders, the result is one self link to price
        // and one link to orders.qty. A field found nowhere gives no link.
        expression.fields.flatMap(f => {
          val _me = TableField(transformType, data_market, dw_subject, id, name, dw_level)
          if (!names_this.contains(f) && !cc_names.contains(f)) { // 来自于上游字段
            // collectFirst takes the first upstream schema holding the field, in map iteration
            // order, so a name present in several parents links to only one of them.
            names_parent.collectFirst {
              case (tableId, (t, fields)) if fields.contains(f) =>
                val d = TableField(t.transformType, t.data_market, t.dw_subject, tableId, f, t.dw_level)
                BloodLineageIndex(_me, d, expression)
            }.toList
          }
          else { // 自己的字段
            val d = TableField(transformType, data_market, dw_subject, id, f, dw_level)
            List(BloodLineageIndex(_me, d, expression))
          }
        })
      })
    }
    if (_bloods.isEmpty)
      _bloods = blood(computed_columns) ++ blood(measures_columns)
    _bloods
  } catch {
    case _: Throwable =>
      println(s"$id's BloodLineageIndex FAILED'")
      Seq.empty
  }

}

object AbstractTransformRef {
  /**
   * Each ref or sink gives one edge per id in transformRefs. Indexing transforms(r) throws unless
   * fillTransforms has filled that id. Sinks also add edges to their parent sinks, which must be
   * keys of sinks.
   */
  def tableDependenciesEChartOption(mapRefs: Map[String, AbstractTransformRef], sinks: Map[String, SinkTask], title: String = "数据血缘"): JObject = {
    val deps1 = (mapRefs.values ++ sinks.values).flatMap(v => {
      v.transformRefs.map(r => {
        val transform = v.transforms(r)
        TableTask(v.transformType, v.data_market, v.dw_subject, v.id, v.dw_level) -> TableTask(
          transform.transformType, transform.data_market, transform.dw_subject, r, transform.dw_level
        )
      })
    }).toList
    val dep2 = sinks.values.filter(_.parents.nonEmpty).flatMap(v => {
      v.parents.map(p => {
        val sinkTask = sinks(p)
        TableTask(v.transformType, v.data_market, v.dw_subject, v.id, v.dw_level) -> TableTask(
          sinkTask.transformType, sinkTask.data_market, sinkTask.dw_subject, p, sinkTask.dw_level)
      })
    }).toList
    val list = (deps1 ++ dep2).map {
      case (me, dependency) => BloodLineageTable(me, dependency)
    }.toList
    BloodLineageTableGraph(list, title).toEChartsOptionsJson
  }

  /**
   * The roots are the source transforms. A node's children are the reference transforms whose
   * transformRefs include its id, and value is the child count. The done set holds only source ids
   * and is passed down unchanged, so sources never appear as children.
   */
  def tableDependenciesTreeJObject(mapNotSinks: Map[String, AbstractTransform], sinks: Map[String, AbstractTransform]): JObject = {
    val all = (mapNotSinks ++ sinks).values
    def toObj(item: AbstractTransform, objects: List[JObject]): JObject = List(
      item.id.toField("name"),
      objects.length.toField("value"),
      JArray(objects).toField("children")
    ).toObj
    def _findDeps(id: String, done: Set[String]): List[JObject] = {
      val set = all.collect {
        case r: AbstractTransformRef => r
      }.filterNot(_ == null).filter(_.transformRefs.contains(id)).toSet.filter(item => !done.contains(item.id))
      if (set.isEmpty)
        List.empty
      else
        set.map(item => {
          toObj(item, _findDeps(item.id, done))
        }).toList
    }
    val sources = all.filter(_.isInstanceOf[SourceTransform])
    Seq(
      List("item".toField("trigger"), "mousemove".toField("triggerOn")).toObj.toField("tooltip"),
      List(
        JArray(sources.map(s => toObj(s, _findDeps(s.id, sources.map(_.id).toSet))).toList).toField("data"),
        "tree".toField("type"),
        "radial".toField("layout"),
        "emptyCircle".toField("symbol"),
        100.toField("initialTreeDepth"),
        JField("roam", JBool(true)),
        "descendant".toField("focus", "emphasis")
      ).toObj.toField("series")
    ).toObj
  }

  /**
   * Uses the same traversal as the tree builder above, but without the done filter, and returns
   * nested TableDep sets.
   */
  def tableDependenciesTree(mapNotSinks: Map[String, AbstractTransform],
                            sinks: Map[String, AbstractTransform]): Set[TableDep] = {
    val all = (mapNotSinks ++ sinks).values
    def _findDeps(id: String): Set[TableDep] = {
      val set = all.collect {
        case r: AbstractTransformRef => r
      }.filterNot(_ == null).filter(_.transformRefs.contains(id)).toSet
      if (set.isEmpty)
        Set.empty
      else
        set.map(item => {
          TableDep(item.id, _findDeps(item.id))
        })
    }
    val sources = all.filter(_.isInstanceOf[SourceTransform])
    sources.map(s => TableDep(s.id, _findDeps(s.id))).toSet
  }

  /**
   * Fills sinks and non-sinks depth first: each unfilled reference transform fills the non-sinks
   * it references, then stores them. Transforms that are already filled are skipped, so a shared
   * upstream is resolved once. A transform whose references match no key of mapNotSinks throws, as
   * does the cast for a non-source that is not a reference transform.
   */
  def fillTransforms(mapNotSinks: Map[String, AbstractTransform], sinks: Map[String, AbstractTransform]): Unit = {
    def fill(transform: AbstractTransform): Unit = {
      if (!transform.isInstanceOf[SourceTransform]) {
        val transformRef = transform.asInstanceOf[AbstractTransformRef]
        if (transformRef != null && !transformRef.hasFill) {
          val to_fill = mapNotSinks.filterKeys(transformRef.transformRefs.contains)
          fill_list(to_fill)
          transformRef.fillTransform(to_fill)
          if (!transformRef.hasFill) {
            throw new Exception(s"error for ${transform.id}")
          }
        }
      }
    }
    def fill_list(to_fill: Map[String, AbstractTransform]): Unit = {
      to_fill.values.foreach(transform => fill(transform))
    }
    fill_list(sinks ++ mapNotSinks)
  }
}

/**
 * A node of the lineage tree: a transform id and the transforms that reference it.
 */
case class TableDep(name: String, dep_list: Set[TableDep])

trait TSchema {
  def toDictionaryJSON(): Option[JObject]
}
