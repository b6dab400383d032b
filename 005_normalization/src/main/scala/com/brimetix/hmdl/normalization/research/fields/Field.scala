/*
 * Describes research fields with Spark data types and splits the fields from GB into string-typed
 * names and numeric names, each field named by its first alias.
 */
package com.brimetix.hmdl.normalization.research.fields

import com.brimetix.hmdl.normalization.research.fields.FieldCategory.FieldCategory
import org.apache.spark.sql.types.{DataType, DataTypes}

case class Field(category: FieldCategory = FieldCategory.qb, group: String = "default", code: String = "", description: String
                 = "", dataType: DataType = DataTypes.StringType, aliases: Seq[String] = Seq.empty, title: String = "", key: String = "", label: String = "")

object Field {

  val all = GB.fields

  /**
   * aliases.head throws for any field left with the default empty names.
   */
  def categories(): scala.collection.immutable.Seq[String] = all.filter(f => f.dataType == DataTypes.StringType).map(_.aliases.head)

  /**
   * Only IntegerType and DoubleType count, so a field of any other non-string type, such as
   * LongType, appears in neither this list nor categories().
   */
  def numbers(): scala.collection.immutable.Seq[String] = all.filter(f => f.dataType == DataTypes.IntegerType || f.dataType == DataTypes.DoubleType).map(_.aliases.head)

  def main(args: Array[String]): Unit = {

  }
}
