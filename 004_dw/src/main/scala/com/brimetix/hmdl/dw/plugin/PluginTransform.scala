/*
 * Runs an XML-configured plugin step: it reads the referenced transform, a plugin class name and
 * key/value parameters. It then loads that class by name and passes the upstream DataFrame through
 * it.
 */
package com.brimetix.hmdl.dw.plugin

import com.brimetix.hmdl.dw.model.{AbstractTransformRef, ComputedColumnGroup}
import org.apache.spark.sql.DataFrame

import scala.xml.Node

case class PluginTransform(xml: Node,root:Node,mapComputedGroup:Map[String,ComputedColumnGroup]) extends AbstractTransformRef(xml,root,mapComputedGroup) {
  val transform_ref: String = (xml \ "@transform_ref").text
  val full_class_name: String = (xml \ "@full_class_name").text
  /**
   * If a key repeats, toMap keeps the later value.
   */
  val plugin_parameters= (xml \ "plugin_parameter").map(p=>((p\ "@key").text, (p \ "@value").text)).toMap

  // Instantiates the configured plugin class and applies it to the upstream result
  override def read:DataFrame= {
    // The class needs a public no-argument constructor and must implement TPluginTransform, or
    // this call throws.
    Class.forName(full_class_name).newInstance().asInstanceOf[TPluginTransform].transform(super.read,plugin_parameters)
  }
  override def transformRefs: List[String] = List(transform_ref)
  override protected def fromRead: DataFrame = {
    transforms.head._2.read
  }
}
