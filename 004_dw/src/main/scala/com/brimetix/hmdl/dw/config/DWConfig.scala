/*
 * Reads dw_compose.xml from the classpath into id-keyed maps of sources, transforms and sinks
 * across all dw elements. Dimensions and computed-column groups are collected first because the
 * constructors look them up. Each dw child is then mapped by its label, and both maps go to
 * AbstractTransformRef.fillTransforms. parseCompose also replaces the global metaSaveMaps, so that
 * var stays empty until it has run.
 */
package com.brimetix.hmdl.dw.config

import com.brimetix.hmdl.dw.Utils._
import com.brimetix.hmdl.dw.model.{AbstractTransformRef, ComputedColumnGroup, DWRunConfig, Dimension}
import com.brimetix.hmdl.dw.plugin.PluginTransform
import com.brimetix.hmdl.dw.transforms._

import scala.xml.{Elem, Node, XML}

/**
 * 解析后的数据源、转换和输出，均以id为键
 */
case class SourceTransformSinks(sources: Map[String, SourceTransform],
                                transformRefs: Map[String, AbstractTransformRef],
                                sinks: Map[String, SinkTask])

object DWConfig {
  /**
   * meta_save 下 parameter 的 jdbc 参数
   */
  var metaSaveMaps: Map[String, String] = Map.empty

  /**
   * 从classpath加载xml
   */
  def loadXml(name: String): Elem = XML.load(getClass.getResourceAsStream("/" + name))

  /**
   * dw_compose.xml: meta_save 和若干 dw(data_market, dw_subject)，
   * 每个 dw 下有 dimension、computed_columns、source、各类转换和 sink
   */
  def parseCompose(config: DWRunConfig): SourceTransformSinks = {
    val compose = loadXml("dw_compose.xml")
    metaSaveMaps = (compose \ "meta_save" \ "parameter").map(p => p.a_s("key") -> p.a_s("value")).toMap
    val dws = compose \ "dw"
    // dims is split on commas as written, so dims="vin,day" gives List(vin, day); with toMap a
    // repeated id keeps its last definition.
    val mapColumns = dws.flatMap(_ \ "dimension")
      .map(d => d.a_s("id") -> Dimension(d.a_s("id"), d.a_s("dims").split(',').toList)).toMap
    val mapComputedGroup = dws.flatMap(_ \ "computed_columns")
      .map(g => g.a_s("id") -> ComputedColumnGroup(g.a_s("id"), (g \ "computed_column").map(_.to_computed))).toMap

    // Labels not matched here, including source, sink and the whitespace text nodes among
    // root.child, give None and are skipped.
    def transformRef(x: Node, root: Node): Option[AbstractTransformRef] = x.label match {
      case "transform" => Some(Transform(x, root, mapComputedGroup))
      case "join" => Some(JoinTransform(x, root, mapComputedGroup, mapColumns))
      case "join_dimension" => Some(JoinDimension(x, root, mapComputedGroup, mapColumns))
      case "merge_dimension" => Some(MergeDimension(x, root, mapComputedGroup, mapColumns))
      case "transform_dimension" =>
        val t = TransformDimension(x, root, mapComputedGroup)
        // The map lookup throws if dimensions_columns_ref names no dimension.
        t.setDimensions(mapColumns(x.a_s("dimensions_columns_ref")).dims)
        Some(t)
      case "plugin" => Some(PluginTransform(x, root, mapComputedGroup))
      case _ => None
    }

    val sources = dws.flatMap(root => (root \ "source").map(x => SourceTransform(x, root, mapComputedGroup)))
      .map(s => s.id -> s).toMap
    val transformRefs = dws.flatMap(root => root.child.flatMap(transformRef(_, root)))
      .map(t => t.id -> t).toMap
    val sinks = dws.flatMap(root => (root \ "sink").map(x => SinkTask(x, root, mapComputedGroup)))
      .map(s => s.id -> s).toMap
    // In sources ++ transformRefs, a transform whose id equals a source's replaces that source.
    AbstractTransformRef.fillTransforms(sources ++ transformRefs, sinks)
    SourceTransformSinks(sources, transformRefs, sinks)
  }
}
