/*
 * Scores how closely a DataFrame's columns follow a standard signal dictionary and builds
 * per-column profiles of its values. normalizationScore matches each column to the dictionary by
 * name and then by Spark type. For the fully matched columns it checks every value against the
 * dictionary's valid range. nullStat, numberStat, arrColumnsStat and enumColumnsStat each reduce
 * the frame to one small summary frame. deStruct and deMap lift struct fields and map keys into
 * top-level columns. RowUtil supplies the null-tolerant numeric reads used by scoring and
 * statistics.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline.dataTypeUtil
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.model._
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform.dataFrame
import org.apache.spark.sql.types.DataTypes.createArrayType
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Column, DataFrame, Row}

import scala.collection.JavaConversions._
import scala.util.Try

object BRIMETIXDataFrame extends Serializable {

  /**
   * Scores a two-row in-memory frame and prints the result. Of its four columns only veh_spd and
   * dbe_su_voltage_list are dictionary names, so the name share is 2/4 = 0.5.
   */
  def main(args: Array[String]): Unit = {
    Spark.debug = true
    val context = Spark.sqlContext

    import context.implicits._
    val frame = Seq((120, Seq[Long](2, 2, 4), Option.empty[String], true), (120, Seq[Long](2, 2, 3), Option("t"), false)).toDF("veh_spd", "dbe_su_voltage_list", "test", "b")
    val result = BRIMETIXDataFrame(frame).normalizationScore
    println(result)

  }

}

case class BRIMETIXDataFrame(frame: DataFrame) {

  // Hard-coded sample of the standard signal dictionary
  def readStandardDictionary: DataFrame = {
    import frame.sqlContext.implicits._
    // Number-style ranges hold a lower and an upper bound joined by range_separator. Enumeration
    // and boolean ranges are comma-separated lists of accepted values.
    Seq(
      ("veh_spd", BRIMETIXDataType.number, "0_200"),
      ("alarm_common_soc_hop", BRIMETIXDataType.boolean_, "true,false"),
      ("veh_state", BRIMETIXDataType.enumeration, "0,1,2,3,4"),
      ("dbe_su_voltage_list", BRIMETIXDataType.number_array, "0_4")
    ).toDF("signal_english", "data_type", "valid_value_range")
  }

  /**
   * Returns two shares taken over all source columns (name matches, and name plus type matches)
   * and, per checked column, the share of rows whose value fails its range.
   */
  def normalizationScore: NormalizationResult = {
    import frame.sqlContext.implicits._

    // This is the denominator for the range shares. An empty frame produces no invalid rows, so
    // rangeResult is then empty and this count is never divided by.
    val df_count = frame.count()
    val standard = readStandardDictionary
    val sourceSchema = frame.schema

    //Read standard dictionary
    val normalNameTypes: Map[String, NameTypeValidRange] = standard.select("signal_english", "data_type", "valid_value_range").collectAsList().map(row => {
      val name = row.getString(0)
      val data_type = row.getString(1)
      val range = row.getString(2)
      (name, NameTypeValidRange(name, data_type, range))
    }).toMap

    // A column counts as type-matched only when its name is in the dictionary and its Spark
    // typeName is listed in validTypes for the dictionary type.
    val match_result: Seq[MatchResult] = sourceSchema.map((source: StructField) => {
      val name = source.name
      val dataType = source.dataType
      if (normalNameTypes.keySet.contains(name)) {
        val datatype = normalNameTypes(name)._type
        if (BRIMETIXDataType.validTypes(datatype).contains(dataType.typeName)) {
          MatchResult(name, nameMatch = true, typeMatch = true)
        } else {
          MatchResult(name, nameMatch = true, typeMatch = false)
        }
      } else {
        MatchResult(name, nameMatch = false, typeMatch = false)
      }
    })

    // A frame with no columns gives 0f/0, which is NaN for both shares.
    val percent_name = match_result.count(_.nameMatch).toFloat / sourceSchema.fieldNames.length
    val type_names = match_result.filter(m => m.nameMatch && m.typeMatch).map(_.fieldName)
    val percent_type = type_names.size.toFloat / sourceSchema.fieldNames.length

    // Emits one (field, valid) pair per row for each type-matched column, keeps only the invalid
    // pairs and counts them per field. A column that never fails therefore has no entry in the
    // map.
    val range_valid_count = frame.flatMap {
      row: Row => {
        type_names.map(normalNameTypes).map {
          case NameTypeValidRange(name, _type, range) =>
            _type match {
              case BRIMETIXDataType.number | BRIMETIXDataType.date_long =>
                // Throws a MatchError when the range does not split into exactly two parts, and
                // this fails the whole job.
                val Array(from, to) = range.split(BRIMETIXDataType.range_separator)
                // A null or non-numeric value counts as not valid.
                val n = row.numberOpt(name)
                (name, n.exists(n => n >= from.toDouble && n <= to.toDouble))
              case BRIMETIXDataType.number_array =>
                val Array(from, to) = range.split(BRIMETIXDataType.range_separator)
                // A null or unreadable array comes back empty, and forall over an empty sequence
                // is true, so such a row counts as valid. For example, [2,2,4] against 0_4 is
                // valid.
                val numberArrValues = row.numberArr(name)
                (name, numberArrValues.toStream.forall(n => n >= from.toDouble && n <= to.toDouble))
              case BRIMETIXDataType.enumeration =>
                val set = range.split(",").toSet
                (name, set.contains(row.getAs[String](name)))
              // String.valueOf turns a null into "null", which is not in the accepted list, so a
              // null boolean counts as invalid.
              case BRIMETIXDataType.boolean_ => (name, range.split(",").contains(String.valueOf(row.getAs[Any](name))))
              // A null VIN throws inside the Try and counts as invalid; otherwise only length 17
              // passes.
              case BRIMETIXDataType.vin => (name, Try(row.getAs[String](name).length == 17).getOrElse(false))
              // A dictionary type without a check here aborts the whole scoring run.
              case x => throw new Exception(s"nameMatched invalid $x")
            }
        }
      }
    }.toDF("field", "valid")
      .filter(!_.getAs[Boolean]("valid"))
      .groupBy("field").count()
      .collect()
      .map(r => (r.getAs[String]("field"), r.getAs[Long]("count")))
      .toMap

    // For example, 1 invalid row out of 2 gives a share of 0.5.
    val rangeResult = range_valid_count.map {
      case (key, count) =>
        RangeInfo(key, count.toFloat / df_count, normalNameTypes(key).range)
    }.toSeq

    NormalizationResult(percent_name, percent_type, rangeResult)

  }

  def nullStat: DataFrame = {
    // Sums 1 per null, so the single result row holds each column's null count under that column's
    // own name.
    val nullStat: Array[Column] = frame.schema.fieldNames.map(f => sum(when(col(f).isNull, lit(1)).otherwise(0)) as f)
    frame.agg(nullStat.head, nullStat.tail: _*)
  }

  def numberStat: DataFrame = {
    import frame.sqlContext.implicits._
    val numberFields = frame.schema.filter(f => dataTypeUtil(f.dataType).isNumber)
    val tmp = frame.select(numberFields.map(f => col(f.name)): _*)
    // Builds eight aggregates per numeric column, aliased name_agg, so later reads can find each
    // one by name.
    val aggColumns = numberFields.flatMap(field => Map(
      s"${field.name}_min" -> min(field.name),
      s"${field.name}_max" -> max(field.name),
      s"${field.name}_mean" -> mean(field.name),
      s"${field.name}_avg" -> avg(field.name),
      s"${field.name}_stddev" -> stddev(field.name),
      s"${field.name}_skewness" -> skewness(field.name),
      s"${field.name}_kurtosis" -> kurtosis(field.name),
      s"${field.name}_uniq" -> countDistinct(field.name))
    ).map {
      case (field_agg, column) => column.as(field_agg)
    }
    // The aggregation yields one row. numberOpt turns null aggregates, such as those over an
    // all-null column, into None.
    val row = tmp.select(aggColumns: _*).collect().head
    // Reshapes the single wide row into long form, with one row per column and aggregate.
    numberFields.flatMap(n => {
      Seq("min", "max", "mean", "avg", "stddev", "skewness", "kurtosis", "uniq").map(agg => {
        val agg_name = s"${n.name}_$agg"
        val value = row.numberOpt(agg_name)
        (n.name, agg, value)
      })
    }).toDF("field", "agg", "agg_value")
  }

  def arrColumnsStat: DataFrame = {
    //    arrName: String, statType: String, value: Double
    val context = frame.sparkSession.sqlContext
    import context.implicits._

    val fieldsArr = frame.schema.filter(f => dataTypeUtil(f.dataType).hasNumberElement)
    val allNames = fieldsArr.map(_.name)

    // Each aggregate averages a per-row array statistic across all rows, reading the fields of the
    // struct the UDF returns.
    val aggColumns: Seq[Column] = allNames.flatMap(name =>
      Seq(avg(name + ".min") as s"${name}_min",
        avg(name + ".max") as s"${name}_max",
        avg(name + ".mean") as s"${name}_mean",
        avg(name + ".stddev") as s"${name}_stddev",
        avg(name + ".skewness") as s"${name}_skewness",
        avg(name + ".kurtosis") as s"${name}_kurtosis"
      )
    )

    // Computes one array's statistics with commons-math. Any failure, including a null array,
    // yields None, which Spark stores as a null struct.
    val statistics = udf((values: Seq[Double]) => {
      Try {
        import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics
        val s = new DescriptiveStatistics(values.toArray)
        Option(ArrNumStat(s.getMin, s.getMax, s.getMean, s.getStandardDeviation, s.getSkewness, s.getKurtosis))
      }.getOrElse(Option.empty)
    })

    // Casting to array<double> lets one UDF serve int, long, float and double arrays. Keeping the
    // source name as the alias is what makes the name.min paths resolve.
    val stat = frame.select(allNames.map(name => statistics(col(name) cast createArrayType(DoubleType)) as name): _*
    ).select(aggColumns: _*).head()

    // A column whose every array is null averages to null, which becomes None.
    allNames.flatMap(name => Seq(
      (name, "min", stat.numberOpt(s"${name}_min")),
      (name, "max", stat.numberOpt(s"${name}_max")),
      (name, "mean", stat.numberOpt(s"${name}_mean")),
      (name, "stddev", stat.numberOpt(s"${name}_stddev")),
      (name, "skewness", stat.numberOpt(s"${name}_skewness")),
      (name, "kurtosis", stat.numberOpt(s"${name}_kurtosis"))
    )).toDF("arrName", "statType", "value")

  }

  def enumColumnsStat: DataFrame = {
    // Selects string and boolean columns, excluding any whose name contains "vin".
    val enumColumns = frame.schema.filter(sf => sf.dataType == StringType || sf.dataType == BooleanType).map(_.name).filterNot(_.contains("vin"))
    frame.freqItemsMy(enumColumns, freqIsMap = true)
  }


  /**
   * Replaces each struct column with its fields at top level. Backticks keep names containing dots
   * or spaces intact.
   */
  def deStruct: BRIMETIXDataFrame = {
    val columns = frame.schema.flatMap(field => field.dataType match {
      case _: StructType =>
        Seq(expr("`" + field.name + "`" + ".*"))
      case _ =>
        Seq(expr("`" + field.name + "`"))
    })
    BRIMETIXDataFrame(frame.select(columns: _*))
  }

  /**
   * Structs are flattened first, so a map that sat directly inside a struct is top-level by the
   * time deMap expands it.
   */
  def destruct: BRIMETIXDataFrame = {
    deStruct.deMap
  }

  /**
   * Runs a separate Spark job per map column to collect its distinct keys, and each key becomes a
   * column named after the key.
   */
  def deMap: BRIMETIXDataFrame = {
    val columns = frame.schema.flatMap(field => field.dataType match {
      case _: MapType =>
        // Star expansion works on structs only, so each distinct map key becomes a column.
        frame.select(explode(map_keys(col("`" + field.name + "`")))).distinct().collect()
          .map(k => col("`" + field.name + "`").getItem(k.get(0)).as(k.get(0).toString)).toSeq
      case _ =>
        Seq(expr("`" + field.name + "`"))
    })
    BRIMETIXDataFrame(frame.select(columns: _*))
  }

  def toDataFrame: DataFrame = {
    frame
  }

  implicit class RowUtil(row: Row) {
    /**
     * Returns -1 for an unknown name, and row.get(-1) then throws.
     */
    def idx(name: String): Int = row.schema.fieldNames.indexOf(name)

    /**
     * A null value or an unhandled type makes number throw a MatchError, and this turns that into
     * None.
     */
    def numberOpt(name: String): Option[Double] = Try(Option(number(name))).getOrElse(Option.empty)

    def number(name: String): Double = {
      // Only Int, Long, Float and Double are handled; any other type throws a MatchError.
      row.get(idx(name)) match {
        case value: Int => value.toDouble
        case value: Long => value.toDouble
        case value: Float => value.toDouble
        case value: Double => value
      }
    }

    def numberArr(name: String): Seq[Double] = {
      // An unknown name throws here, before the try, rather than returning empty.
      val sf = row.schema.find(_.name == name).get
      try {
        sf.dataType.asInstanceOf[ArrayType].elementType match {
          case DoubleType =>
            row.getSeq[Double](idx(name))
          case FloatType =>
            row.getSeq[Float](idx(name)).map(_.toDouble)
          case LongType =>
            row.getSeq[Long](idx(name)).map(_.toDouble)
          case IntegerType =>
            row.getSeq[Int](idx(name)).map(_.toDouble)
        }
      } catch {
        // A null array, a non-array column or any other element type yields an empty sequence.
        case _: Throwable => Seq.empty
      }
    }
  }

}
