package com.brimetix.hmdl.normalization.research.fields

import com.brimetix.hmdl.normalization.research.fields.FieldCategory.FieldCategory
import org.apache.spark.sql.types.{DataType, DataTypes}

case class Field(cls: FieldCategory = FieldCategory.qb, group: String = "default", eng_name: String, desc: String
                 = "", dataType: DataType = DataTypes.StringType, names: Seq[String] = Seq.empty)

object Field {

  val all = GB.fields

  /**
   * names.head throws for any field left with the default empty names.
   */
  def categories(): scala.collection.immutable.Seq[String] = all.filter(f => f.dataType == DataTypes.StringType).map(_.names.head)

  /**
   * Fields of any other data type appear in neither list.
   */
  def numbers(): scala.collection.immutable.Seq[String] = all.filter(f => f.dataType == DataTypes.IntegerType || f.dataType == DataTypes.DoubleType).map(_.names.head)

  def main(args: Array[String]): Unit = {

  }
}
