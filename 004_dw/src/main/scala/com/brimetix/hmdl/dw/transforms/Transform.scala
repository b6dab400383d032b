/*
 * Wraps a single referenced transform: reading takes the first entry of transforms and returns its
 * read Dataset.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.model._
import org.apache.spark.sql.{Dataset, Row}

import scala.xml.Node

/**
 * t_table_name/transform_ref
 */
case class Transform
(
  xml: Node,
  root: Node,
  mapComputedGroup: Map[String, ComputedColumnGroup]
) extends AbstractTransformRef(xml, root, mapComputedGroup) {
  val transform_ref = (xml \ "@transform_ref").text

  // Dataset[Row]
  override def fromRead: Dataset[Row] = transforms.head._2.read

  /**
   * Reports the one transform_ref attribute as its only dependency.
   */
  override def transformRefs: List[String] = List(this.transform_ref)

}
