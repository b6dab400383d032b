/*
 * Builds Spark DataFrame transforms from XML configuration. JoinDimension inner-joins the outputs
 * of several referenced transforms. MergeDimension reshapes the output of one referenced
 * transform: it unpacks each nested list column, aggregates it, and packs the results back into
 * lists. Both look up their dimension names with mapColumns(dimensions_columns_ref), which throws
 * if that key is absent.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.model._
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql._
import org.apache.spark.sql.functions._

import scala.xml._

case class JoinDimension(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup], mapColumns: Map[String, Dimension]) extends AbstractTransformRef(xml, root, mapComputedGroup) {

    val dimensions_columns_ref = (xml \ "@dimensions_columns_ref").text

    val dimensions: List[String] = mapColumns(dimensions_columns_ref).dims

    val transform_refs: List[String] = (xml \ "@transform_refs").text.split(',').toList

    override def transformRefs: List[String] = transform_refs

    override protected def fromRead: DataFrame = {
        // Refs missing from transforms are skipped silently, and reduce throws if none are found.
        transform_refs.flatMap(transforms.get).map(_.read).reduce[DataFrame] {
            case (df1: DataFrame, df2: DataFrame) => {
                // Deduplicating field names through a Set keeps one copy of each shared column
                // name but does not keep column order.
                df1.join(df2, Seq(Columns.dims), "inner").select((df1.schema.fieldNames ++ df2.schema.fieldNames).toSet.toSeq.map(col): _*)
            }
        }

    }
}

case class MergeDimension(xml: Node, root: Node, mapComputedGroup: Map[String, ComputedColumnGroup], mapColumns: Map[String, Dimension]) extends AbstractTransformRef(xml, root, mapComputedGroup) {

    val dimensions_columns_ref = (xml \ "@dimensions_columns_ref").text

    val dimensions: List[String] = mapColumns(dimensions_columns_ref).dims

    val transform_ref = (xml \ "@transform_ref").text

    val merges: scala.collection.immutable.Seq[Merge] = (xml \ "merges" \\ "merge").map { a => Merge.parse(a) }

    override def transformRefs: List[String] = List(transform_ref)

    // Each merge explodes its column, aggregates per group and collects the rows back into a list of structs
    override def read: DataFrame = {
        val df = super.read
        merges.map { case Merge(column, groups, aggMap) =>
            // explode drops rows whose array is null or empty, so a row holding two list elements
            // becomes two rows.
            val all = dimensions.map(col) ++ List(explode(col(column)).as(column))
            val columns_agg = aggMap.map { case ComputedColumn(name, expression) => expr(expression).as(name) }
            // The struct fields are flattened, aggregated per dimensions plus groups, then
            // collected back into a list of structs named after column. Calling columns_agg.head
            // throws if the merge has no computed_column.
            df
              .select(all: _*).select((dimensions ++ List(s"$column.*")).map(expr): _*)
              .groupBy((dimensions ++ groups).map(col): _*).agg(columns_agg.head, columns_agg.tail: _*)
              .groupBy(dimensions.map(col): _*).agg(collect_list(struct((groups ++ aggMap.map(_.name)).map(col): _*)).as(column))
        }.reduce[DataFrame] {
            // The inner join drops dimension keys that are absent from any merge result.
            case (df1: DataFrame, df2: DataFrame) => df1.join(df2, dimensions, "inner")
        }
    }

    /**
     * Only the first entry of transforms is used.
     */
    override protected def fromRead: DataFrame = transforms.head._2.read
}

case class Merge(column: String, groups: List[String], aggMap: Seq[ComputedColumn])

object Merge extends Serializable {

    def parse(xml: Node): Merge = Merge(
        column = (xml \ "@column").text,
        groups = (xml \ "@groups").text.split(',').toList.filter(StringUtils.isNotEmpty),
        aggMap = (xml \\ "computed_column").map(a => ComputedColumn((a \ "@name").text, (a \ "@expression").text))
    )
}
