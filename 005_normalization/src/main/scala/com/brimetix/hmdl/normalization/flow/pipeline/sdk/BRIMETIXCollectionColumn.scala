/*
 * Wraps a Spark column of arrays (or maps) under a fixed name and offers array and map operations,
 * each building a new Spark expression from `column_result`. Methods that keep a collection type
 * write the new expression back into `column_result` and return this same object, so calls chain
 * on shared state. Methods whose result has another type copy the expression into a fresh Boolean,
 * number, string or JSON wrapper with the same name. The UDF methods (`parseTBOX`,
 * `array_max_diff`, the index methods, `rangeTransformArray`) run Scala code per row.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import java.io.File

import com.brimetix.hmdl.normalization.research.Utils.DoubleUtility
import com.brimetix.hmdl.parser.ParserTemplate
import org.apache.spark.sql.functions
import org.apache.spark.sql.functions.udf

import scala.util.Try

case class BRIMETIXCollectionColumn(name: String) extends BRIMETIXColumn(name) {

  /**
   * 通过协议模版和二进制码流生成报文
   * @param protocolFile 协议模版文件夹
   */
  def parseTBOX(protocolFile: File): BRIMETIXJsonColumn = {
    val column = BRIMETIXJsonColumn(name)
    // The integer sequence is turned into an array and handed, with the template folder, to the
    // parser, which produces the JSON text for this row.
    column.update(udf((tbox: Seq[Int]) => {
      ParserTemplate.parse2Json(tbox.toArray, protocolFile)
    }).apply(column_result))
  }
  /**
   * 通过协议模版和二进制码流生成报文
   * @param protocolXml 协议模版XML内容
   */
  def parseTBOX(protocolXml: String): BRIMETIXJsonColumn = {
    val column = BRIMETIXJsonColumn(name)
    // Same as the file-based overload, but the template comes as XML text instead of a folder.
    column.update(udf((tbox: Seq[Int]) => {
      ParserTemplate.parse2Json(tbox.toArray, protocolXml)
    }).apply(column_result))
  }
  /**
   * 求数组中元素最大值与最小值的差值
   */
  def array_max_diff : BRIMETIXNumberColumn = {
    val column = BRIMETIXNumberColumn(name)
    // For example [2.0, 7.0, 4.0] gives 7.0 - 2.0 = 5.0.
    column.update(udf((values: Seq[Double]) => {
      // An empty array has no max or min, so it gives null.
      if (values.isEmpty) None else Option(values.max - values.min)
    }).apply(column_result))
  }
  def array_min_index: BRIMETIXNumberColumn = {
    val column = BRIMETIXNumberColumn(name)
    // Gives the 0-based position of the smallest value, and the first one on ties: [3.0, 1.0, 1.0]
    // gives 1. An empty array throws inside the UDF.
    column.update(udf((values: Seq[Double]) => {
      val zippedArray = values.zipWithIndex
      val minElementAndIndex = zippedArray.minBy(_._1)
      minElementAndIndex._2
    }).apply(column_result))
  }

  def array_max_index: BRIMETIXNumberColumn = {
    val column = BRIMETIXNumberColumn(name)
    // Gives the 0-based position of the largest value, and the first one on ties. An empty array
    // throws here too.
    column.update(udf((values: Seq[Double]) => {
      val zippedArray = values.zipWithIndex
      val maxElementAndIndex = zippedArray.maxBy(_._1)
      maxElementAndIndex._2
    }).apply(column_result))
  }
  /**
   * 将[from_min, from_max]区间内的值线性映射到[to_min, to_max]，区间外的值为None，出错时返回空数组
   */
  def rangeTransformArray(from_min : Int , from_max : Int, to_min: Int, to_max : Int,precision : Int) : BRIMETIXCollectionColumn = {
    // Writes to a new wrapper, so this column's expression is left unchanged.
    val col = BRIMETIXCollectionColumn(name)
    col.column_result = udf((values: Seq[Double]) => {
      // Any exception, such as from a null input array, makes the whole row an empty array.
      Try {
        values.map(value => {
          if (value >= from_min && value <= from_max) {
            // For example, mapping [0, 100] to [0, 10] with precision 1: scale is 10.0 / 100 =
            // 0.1, so 55 becomes 5.5 and 150 becomes a null element.
            val scale = (to_max - to_min).toDouble / (from_max - from_min)
            val v = scale * (value - from_min) + to_min
            Option(DoubleUtility(v).roundTo(precision))
          } else {
            Option.empty
          }
        })
      }getOrElse(Seq.empty)
    }).apply(column_result)
    col
  }
  /**
   * 判断数组中是否包含value的值
   * @param value 值
   */
  def array_contains(value: Any) : BRIMETIXBooleanColumn = {
    // Spark's `array_contains` gives null, not false, when the array itself is null.
    val col = functions.array_contains(column_result,value)
    val booleanColumn = BRIMETIXBooleanColumn(name)
    booleanColumn.column_result = col
    booleanColumn
  }
  def array_distinct : BRIMETIXCollectionColumn = {
    // Replaces this object's expression in place; later calls see the deduplicated array.
    this.column_result = functions.array_distinct(column_result)
    this
  }
  def array_join(delimiter: String, nullReplacement: String): BRIMETIXStringColumn = {
    // Null elements are written as `nullReplacement`. The overload below leaves them out.
    val col = functions.array_join(this.column_result,delimiter, nullReplacement)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def array_join(delimiter: String): BRIMETIXStringColumn = {
    val col = functions.array_join(this.column_result,delimiter)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }
  def array_max: BRIMETIXNumberColumn = {
    val col = functions.array_max(this.column_result)
    val numberColumn = BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }

  def array_min: BRIMETIXNumberColumn = {
    val col = functions.array_min(column_result)
    val numberColumn = BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  def array_position(value: Any) : BRIMETIXNumberColumn = {
    // Spark positions are 1-based, and 0 means the value was not found.
    val col = functions.array_position(column_result,value)
    val numberColumn = BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  def array_remove(value: Any): BRIMETIXCollectionColumn = {
    this.column_result = functions.array_remove(column_result,value)
    this
  }

  def array_repeat(count: Int): BRIMETIXCollectionColumn = {
    // Repeats the whole array value, so the result is an array of arrays with `count` entries.
    this.column_result = functions.array_repeat(column_result,count)
    this
  }
  def array_sort: BRIMETIXCollectionColumn = {
    // Spark's `array_sort` sorts ascending and puts null elements last.
    this.column_result = functions.array_sort(column_result)
    this
  }

  def element_at(value: Any): BRIMETIXStringColumn = {
    // For arrays, `value` is a 1-based index, and a negative index counts from the end. For maps,
    // it is a key. The result is typed as a string column whatever the element type.
    val col = functions.element_at(column_result,value)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def explode: BRIMETIXStringColumn = {
    // Emits one row per element. Rows with null or empty arrays produce no rows; `explode_outer`
    // keeps them as a null row.
    val col = functions.explode(column_result)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def explode_outer: BRIMETIXStringColumn = {
    val col = functions.explode_outer(column_result)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def flatten: BRIMETIXCollectionColumn = {
    this.column_result = functions.flatten(column_result)
    this
  }

  def length: BRIMETIXNumberColumn = {
    // Spark's length takes strings or binary only; the element count of an array is its size.
    val col = functions.size(column_result)
    val numberColumn = BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }

  def map_from_entries: BRIMETIXCollectionColumn = {
    this.column_result = functions.map_from_entries(column_result)
    this
  }

  def map_keys: BRIMETIXCollectionColumn = {
    this.column_result = functions.map_keys(column_result)
    this
  }

  def map_values: BRIMETIXCollectionColumn = {
    this.column_result = functions.map_values(column_result)
    this
  }

  def posexplode: BRIMETIXStringColumn = {
    // Produces two output columns, the position and the element, though the result is wrapped as a
    // single string column.
    val col = functions.posexplode(this.column_result)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def posexplode_outer: BRIMETIXStringColumn = {
    val col = functions.posexplode_outer(this.column_result)
    val stringColumn = BRIMETIXStringColumn(name)
    stringColumn.column_result = col
    stringColumn
  }

  def shuffle: BRIMETIXCollectionColumn = {
    this.column_result = functions.shuffle(column_result)
    this
  }

  def slice(start: Int, length: Int): BRIMETIXCollectionColumn = {
    // `start` is 1-based, and a negative start counts from the end.
    this.column_result = functions.slice(column_result,start, length)
    this
  }

  def struct: BRIMETIXCollectionColumn = {
    this.column_result = functions.struct(column_result)
    this
  }

  def size(): BRIMETIXNumberColumn = {
    // This also overwrites this object's own expression with the size, so the wrapper no longer
    // holds the array afterwards.
    this.column_result = functions.size(column_result)
    val numberColumn = BRIMETIXNumberColumn(name)
    numberColumn.column_result = this.column_result
    numberColumn
  }

  def sort_array: BRIMETIXCollectionColumn = {
    // With ascending order, Spark's `sort_array` puts nulls first.
    this.column_result = functions.sort_array(column_result)
    this
  }

  def sort_array(asc: Boolean): BRIMETIXCollectionColumn = {
    this.column_result = functions.sort_array(column_result,asc)
    this
  }
  def isin(list: Any*): BRIMETIXBooleanColumn = {
    // Compares the whole array value against each listed value, not its elements.
    val col = column_result.isin(list: _*)
    val normalColumn = BRIMETIXBooleanColumn(name)
    normalColumn.column_result = col
    normalColumn

  }
}
