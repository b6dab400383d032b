/*
 * Gathers implicit extensions for Spark work: wrappers that turn Scala functions into column UDFs,
 * Column helpers for JSON, CSV, array, time and bit-flag parsing, and DataFrame helpers for
 * frequency profiling, numeric summaries, range-based recommendation of signal mappings and CSV or
 * parquet output. A reflection helper flattens an object's non-null fields into a map that can be
 * renamed and exported as JSON. Row and String helpers read typed values and build epoch
 * milliseconds from comma-separated date parts. Several DataFrame methods just hand off to
 * Validation, Normalize, Uniform and Trip, and the DataFrame wrapper reads Spark.sqlContext each
 * time it is created.
 */
package com.brimetix.hmdl.normalization.utils
import java.lang.reflect.ParameterizedType
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.{Calendar, Date}

import com.brimetix.hmdl.normalization.Trip
import com.brimetix.hmdl.normalization.chain._
import com.brimetix.hmdl.normalization.model.{CanSignal, NaData, Validate, WriteModes, YunduSignal}
import com.brimetix.hmdl.normalization.research.Utils.FreqItemCounter
import com.brimetix.hmdl.normalization.research.{Constants, Spark, Utils}
import org.apache.commons.csv.{CSVFormat, CSVParser}
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Column, DataFrame, Dataset, Row, SQLContext, functions}
import org.json.{JSONArray, JSONObject}

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.io.Source
import scala.util.Try
object Transform {
  implicit class mapUtils(map: Map[String, Any]) {
    /**
     * Renames each key found in mapTo and keeps the rest; if two keys map to the same target, only
     * one of their entries survives.
     */
    def keysTo(mapTo: Map[String, String]) = {
      map.map {
        case (k, v) => {
          mapTo.getOrElse(k, k) -> v
        }
      }
    }
    /**
     * Indent factor 0 gives a single-line JSON text of the whole map.
     */
    def toJson() = {
      new JSONObject(map).toString(0)
    }
  }

  implicit class objUtils(obj: Any) {

    /**
     * Returns the first type argument of the class's generic superclass, looking one level higher
     * when the direct superclass is not parameterized; e.g. an instance of class X extends
     * Base[Foo] gives classOf[Foo]. If neither level is parameterized the cast throws
     * ClassCastException.
     */
    def generalType = {
      var genType = obj.getClass.getGenericSuperclass
      if (!genType.isInstanceOf[ParameterizedType]) genType = obj.getClass.getSuperclass.getGenericSuperclass
      val params = genType.asInstanceOf[ParameterizedType].getActualTypeArguments
      params(0).asInstanceOf[Class[_]]
    }

    /**
     * Flattens the fields, renames them with namesTo, keeps renamed fields as strings and packs
     * all other fields into one JSON text under "value"; e.g. namesTo = Map("spd" -> "speed") with
     * fields spd = 3 and x = 1 gives speed -> "3" plus a value entry holding x.
     */
    def fieldsToMapDeepAndRenameKeys(namesTo: Map[String, String]) = {
      val valuesMap = fieldsToMapDeep
        .keysTo(namesTo)
      // Only keys that are targets of namesTo count as normal, so a field already carrying a
      // target name is kept as well even though it was not renamed.
      val (normalMap, otherMap) = valuesMap.partition(v => namesTo.values.toSet.contains(v._1))
      normalMap.mapValues(_.toString) ++ Map("value" -> otherMap.toJson())
    }
    /**
     * Values of the listed primitive, boxed, String or Timestamp classes are kept as they are; any
     * other value is replaced by its own flattened fields, recursively.
     */
    def fieldsToMapDeep: Map[String, Any] = {
      try {
        val fields = fieldsToMap
        val (simple, complex) = fields.partition(kv => {
          Set(
            classOf[Int],
            classOf[Long],
            classOf[Float],
            classOf[Double],
            classOf[Boolean],
            classOf[java.lang.Integer],
            classOf[java.lang.Long],
            classOf[java.lang.Float],
            classOf[java.lang.Double],
            classOf[java.lang.Boolean],
            classOf[String],
            classOf[Timestamp]
          ).contains(kv._2.getClass)
        })
        if (complex.isEmpty) {
          simple
        } else {
          // Nested fields are added after the simple ones, so a nested key equal to a top-level
          // key overwrites it, and when two nested objects share a key only one value remains.
          simple ++ complex.values.flatMap(v => {
            v.fieldsToMapDeep
          })
        }

      } catch {
        case e: Throwable => {
          throw e
        }
      }
    }
    /**
     * Reads every declared field through reflection, unwrapping Option values and dropping fields
     * that are None or null; a Timestamp inside Some becomes its epoch milliseconds, while a bare
     * Timestamp stays a Timestamp.
     */
    def fieldsToMap() = {
      val clazz = obj.getClass
      clazz.getDeclaredFields
        .map(f => {
          // Case-class fields are private in bytecode, so without this f.get throws
          // IllegalAccessException.
          f.setAccessible(true)
          val name = f.getName
          val value = f.get(obj) match {
            case Some(v) => {
              v match {
                case t: Timestamp => t.getTime
                case _            => v
              }
            }
            case None => null
            case v    => v
          }
          (name, value)
        })
        .toMap
        .filterNot(_._2 == null) //NULL值过滤
        .mapValues(obj => obj)
    }
  }

  implicit class CalendarUtils(value: Calendar) {
    def toYYYYMM = value.getTimeInMillis.toYYYYMM
    def toYYYYMMDD = value.getTimeInMillis.toYYYYMMDD
  }

  /**
   * Both formats use the JVM default time zone, so the same millisecond value can give different
   * strings on differently configured hosts.
   */
  implicit class LongUtils(value: Long) {
    def toYYYYMM = new SimpleDateFormat("yyyyMM").format(new Date(value))
    def toYYYYMMDD = new SimpleDateFormat("yyyyMMdd").format(new Date(value))
  }

  /**
   * One wrapper per function signature, since udf needs the concrete argument and result types;
   * each turns the function into a UDF and applies it to col.
   */
  implicit class funcUtilsStr2LongOpt(f: String => Option[Long]) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsStr2Str(f: String => String) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsStringArr(f: String => Array[String]) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsDoubleArr(f: String => Array[Double]) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsLongArr(f: String => Array[Long]) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsIntArr(f: String => Array[Int]) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class funcUtilsL(f: Long => String) {
    def toUDF(col: Column) = udf(f).apply(col)
  }
  implicit class column(column: Column) {
    def timestamp2Long = udf { t: Timestamp =>
      t.getTime
    }.apply(column)
    /**
     * Whole seconds of this column minus to; the integer division truncates toward zero, so 1999
     * ms gives 1 and -1999 ms gives -1.
     */
    def diff_seconds(to: Column) = udf { (from: Timestamp, t2: Timestamp) =>
      ((from.getTime - t2.getTime) / (1000)).toInt
    }.apply(column, to)
    /**
     * Fractional hours of this column minus to, e.g. 5400000 ms gives 1.5.
     */
    def diff_hours(to: Column) = udf { (from: Timestamp, t2: Timestamp) =>
      ((from.getTime - t2.getTime).toDouble / 1000 / 3600)
    }.apply(column, to)
    /**
     * Emits 1 when any array element satisfies op and 0 otherwise, e.g. [0.5, 3.0] with _ > 2
     * gives 1.
     */
    def array_exist(op: Double => Boolean) = {
      udf { value: collection.mutable.Seq[Double] =>
        if (value.exists(op)) 1 else 0
      }.apply(column)
    }
    /**
     * Puts v in place of nulls and leaves other values unchanged.
     */
    def nullThen(v: Any) = {
      when(column.isNull, v).otherwise(column)
    }
    def firstItem() = {
      column.getItem(0)
    }
    /**
     * Spark's slice: start is 1-based and a negative start counts from the end of the array.
     */
    def slice(start: Int, length: Int): Column = {
      org.apache.spark.sql.functions.slice(column, start, length)
    }
    /**
     * Yields other only on rows where this column is not null, and null elsewhere.
     */
    def doNotNull(other: Column) = {
      when(column.isNull, lit(null)).otherwise(other)
    }
    def size() = {
      org.apache.spark.sql.functions.size(column)
    }
    /**
     * Adds the "$." root when missing, so "a.b" is looked up as "$.a.b" while "$.a" is used as
     * given.
     */
    def getJsonObject(path: String) = functions.get_json_object(
      column,
      if (path.startsWith("$")) path else s"$$.${path}"
    )

    /**
     * path is a top-level key, not a JSON path; a null or unparsable string, a missing key or a
     * non-numeric element all yield an empty sequence.
     */
    def getJsonDoubleArr(path: String) = udf { s: String =>
      try {
        new JSONObject(s).getJSONArray(path).map(_.toString.toDouble).toSeq
      } catch {
        case e: Throwable =>
          Seq.empty
      }
    }.apply(column)

    /**
     * Turns a JSON array of objects into one output row per object; null, empty or unparsable text
     * gives an empty array, which explode drops along with its row.
     */
    def flatJsonArr() = {
      explode(funcUtilsStringArr { s: String =>
        try {
          if(s == null || StringUtils.isEmpty(s)) {
            Array.empty[String]
          } else {
            // Collapses doubled quotes first, as found in CSV-escaped JSON, and casts each element
            // to JSONObject, so an array holding non-objects falls into the catch.
            new JSONArray(s.replaceAll("\"{2}","\"")).map(_.asInstanceOf[JSONObject].toString)
              .toArray
          }
        } catch {
          case e: Throwable =>
            Array.empty[String]
        }
      }.toUDF(column))
    }

    /**
     * Returns the 0-based itemIndex-th object of a JSON array as text, or null for null or empty
     * input.
     */
    def getJsonArrItem(itemIndex: Int) = {
      funcUtilsStr2Str({ s: String =>
        if (StringUtils.isEmpty(s)) {
          null
        } else {
          new JSONArray(s).map(_.asInstanceOf[JSONObject].toString).toList(itemIndex)
        }
      }).toUDF(column)
    }

    /**
     * Strips surrounding brackets and splits on commas, e.g. "[1.5,2]" gives [1.5, 2.0]; null
     * stays null.
     */
    def toArrDouble = {
      funcUtilsDoubleArr({ v =>
        if (v == null) null else StringUtils.strip(v, "[]").split(",").map(_.toDouble)
      })
        .toUDF(column)
    }
    def trim(trimString: String) = {
      functions.trim(column, trimString)
    }
    /**
     * Splits on the whole separator string; empty tokens are dropped unless preserveAll is set,
     * e.g. "a,,b" with "," gives [a, b] or [a, "", b]. Null input gives null.
     */
    def split(separator: String, preserveAll: Boolean = false) = {
      udf { s: String =>
        val splits = StringUtils.splitByWholeSeparatorPreserveAllTokens(s, separator)
        if (preserveAll || splits == null) splits else splits.filter(StringUtils.isNotEmpty)
      }.apply(column)
    }

    /**
     * Parses each string of an array column, putting invalidTo where parsing fails, e.g. ["1",
     * "x"] gives [1, Long.MinValue] by default; a null array stays null.
     */
    def toArrLong(invalidTo: Long = Long.MinValue) = {
      udf { strSeq: Seq[String] =>
        {
          if (strSeq == null) null else strSeq map (s => Try(s.toLong).getOrElse(invalidTo))
        }

      }.apply(column)
    }

    /**
     * Same parsing as toArrDouble but to Int, e.g. "[3,4]" gives [3, 4].
     */
    def toArrInt = {
      funcUtilsIntArr({ v =>
        if (v == null) null else StringUtils.strip(v, "[]").split(",").map(_.toInt)
      })
        .toUDF(column)
    }

    def replaceAll(pattern: String, replacement: String) =
      functions.regexp_replace(column, pattern, replacement)
    /**
     * Formats epoch milliseconds in the JVM default time zone with a space between the date and
     * time parts.
     */
    def yyyyMMddHHmmss() =
      funcUtilsL({ v =>
        new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date(v))
      }).toUDF(column)
    def yyyyMMdd() =
      funcUtilsL({ v =>
        new SimpleDateFormat("yyyyMMdd").format(new Date(v))
      }).toUDF(column)
    /**
     * hh is the 12-hour clock, so values run from 01 to 12 with no AM/PM marker.
     */
    def hh() =
      funcUtilsL({ v =>
        new SimpleDateFormat("hh").format(new Date(v))
      }).toUDF(column)
    /**
     * Divides, truncates through the Long cast and multiplies back, e.g. 1234 with value 100 gives
     * 1200.
     */
    def round(value: Long) = ((column / value).cast(LongType)) * value
    /**
     * Replaces the three NaData markers zero, except and invalid with null.
     */
    def nullInvalid() =
      when(column === NaData.zero || column === NaData.except || column === NaData.invalid, lit(null))
        .otherwise(column)
    /**
     * Like nullInvalid, but the caller's value takes the place of NaData.zero.
     */
    def nullif(value: Int) =
      when(column === value || column === NaData.except || column === NaData.invalid, lit(null))
        .otherwise(column)
    /**
     * Parses a base-2 string, e.g. "101" gives 5; text that is not binary makes the UDF throw.
     */
    def binary2Int() = udf { s: String =>
      Integer.parseInt(s, 2)
    }.apply(column)

    def toInt() = column.cast(IntegerType)
    def toLong() = column.cast(LongType)
    def toDouble() = column.cast(DoubleType)
    /**
     * Returns the first capture group of regex.
     */
    def extract(regex: String) = regexp_extract(column, regex, 1)
    def scale(offset: Double, scale: Double) = {
      Uniform.scale(offset, scale).apply(column)
    }
    /**
     * Parses s with the given SimpleDateFormat pattern in the default time zone and returns epoch
     * milliseconds; unparsable text throws.
     */
    def strTime2Long(fmt: String) = udf { s: String =>
      new SimpleDateFormat(fmt).parse(s).getTime
    }.apply(column)
    def dateArr2ts() = {
      funcUtilsStr2LongOpt(_.dateArr2ts()).toUDF(column)
    }

    /**
     * Bit idx is the alarm at position idx of CanSignal.generalAlarmSignals.
     */
    def parseGeneralAlarms(): Map[CanSignal, Column] = {
      // One UDF per bit index; e.g. a value of 5 (binary 101) marks the alarms at indexes 0 and 2
      // and no others.
      def alarmCol(idx: Int) = {
        udf { v: Int =>
          bitSetted(v, idx)
        }.apply(column)
      }
      CanSignal.generalAlarmSignals.zipWithIndex.map {
        case (alarm, idx) => {
          alarm -> alarmCol(idx)
        }
      }.toMap
    }

    def not() = {
      functions.not(column)
    }

    def notContains(other: Any) = {
      functions.not(column.contains(other))
    }

    /**
     * Parses the text as CSV and returns the fields of its first record only; a parse failure or
     * text with no record is printed and rethrown, failing the Spark task.
     */
    def parseCSV(format: CSVFormat = CSVFormat.EXCEL) = {
      funcUtilsStringArr{v: String =>{
        try {
          CSVParser.parse(v, format).getRecords.toList.head.iterator().toArray
        } catch {
          case e: Throwable =>{

            e.printStackTrace()
            throw e
          }
        }
      }}.toUDF(column)
    }

    /**
     * Names element idx of the array column after names(idx).
     */
    def splitArrayToColumns(names: Seq[String]) = {
      names.zipWithIndex.map {
        case (name, idx) => column.getItem(idx).as(name)
      }
    }

    /**
     * Unquotes numeric fields, e.g. "\"-1.5\"" becomes -1.5, then parses the first CSV record;
     * returns None, stored by Spark as null, for rows to be dropped.
     */
    def text2csv(excludeRegex: String) = udf { value: String =>
      // 去掉数值两侧的双引号
      val converted = value.replaceAll(
        "\"((-)?\\d+(\\.\\d+)?)\"",
        "$1"
      )
      // excludeRegex is matched as a literal substring of the raw value, not as a regular
      // expression.
      if (value.contains(excludeRegex)) {
        //脏数据 整行非法
        None
      } else {
        Some(
          CSVParser
            .parse(converted, CSVFormat.EXCEL)
            .getRecords
            .toList
            .head
            .iterator()
            .toArray
        )
      }
    }.apply(column)
  }

  /**
   * True when bit idx of value is set, e.g. value 6 and idx 1 give 6 & 2 = 2, so true; Java masks
   * the shift count to its low five bits.
   */
  def bitSetted(value: Int, idx: Int) = {
    (value & (1 << idx)) == (1 << idx)
  }

  implicit class dataFrameNa(dataFrame: Dataset[NaData]) {
    def trip() = Trip.toTrip(dataFrame)
  }

  /**
   * A new wrapper, and a new read of Spark.sqlContext, is created at each implicit conversion, so
   * no state carries over between calls.
   */
  implicit class dataFrame(df: DataFrame) {
    val context: SQLContext = Spark.sqlContext

    /**
     * Per group, returns the value of the first and last row when ordered by orderBy, as columns
     * value_min and value_max; e.g. group g with rows (t=1,a), (t=2,b), (t=3,c) gives g, a, c.
     * Ties in orderBy leave the pick among tied rows open.
     */
    def firstLastInGroup(groupBy: String, orderBy: String, value: String) = {
      import context.implicits._
      val win = Window
        .partitionBy(groupBy)
        .orderBy(orderBy)
      val _df = df
        .withColumn("row_number", row_number().over(win))
      // row_number starts at 1 in every group, so row_number_min is always 1 and row_number_max is
      // the group's row count.
      val df_group = _df
        .groupBy(groupBy)
        .agg(min(col("row_number")).as("row_number_min"), max(col("row_number")).as("row_number_max"))
      val df_join = _df
        .join(df_group, Seq(groupBy), "inner")
        .select(
          groupBy,
          value,
          "row_number",
          "row_number_min",
          "row_number_max"
        )
      val df_min = df_join
        .filter($"row_number" === $"row_number_min")
        .select(
          col(groupBy),
          col(value).as(s"${value}_min")
        )
      val df_max = df_join
        .filter($"row_number" === $"row_number_max")
        .select(
          col(groupBy),
          col(value).as(s"${value}_max")
        )
      df_min
        .join(df_max, Seq(groupBy), "inner")
        .select(
          groupBy,
          s"${value}_min",
          s"${value}_max"
        )

    }
    /**
     * Puts the columns named in seq first, in seq's order, then all others alphabetically; e.g.
     * fields b, x, a, c with seq = [x, c] give x, c, a, b. Names in seq that are not columns are
     * ignored.
     */
    def columnsFirst(seq: Seq[String]) = {
      val sorted = df.schema.fieldNames
        .sortWith {
          case (first, second) => {
            val fidx = seq.indexOf(first)
            val sidx = seq.indexOf(second)
            if (fidx >= 0 && sidx >= 0) {
              fidx < sidx
            } else if (fidx < 0 && sidx < 0) {
              first < second
            } else {
              // One side listed, one not: the listed index is at least 0 and the other is -1, so
              // the listed column sorts first.
              fidx > sidx
            }
          }
        }
        .toList

      df.select(sorted.map(col): _*)
    }

    /**
     * Default support 0.00001 lets each column's counter hold up to 100000 items.
     */
    def freqItemsMy(
        cols: Seq[String],
        support: Double = 0.00001,
        freqIsMap: Boolean = false): DataFrame = {
      singlePassFreqItems(cols, support, freqIsMap)
    }

    /**
     * Profiles every column in cols in one pass over the rows and returns one row per column: its
     * name, the size of the counter's baseMap and that map as the freq field.
     */
    def singlePassFreqItems(
        cols: Seq[String],
        support: Double,
        freqIsMap: Boolean = false): DataFrame = {
      val context = Spark.sqlContext
      import context.implicits._
      require(
        support >= 1e-5 && support <= 1.0,
        s"Support must be in [1e-4, 1], but got $support.")
      // number of max unique items to keep counts for
      val numCols = cols.length
      // Counter capacity is the floor of 1 / support, e.g. 0.001 gives 1000.
      val sizeOfMap = (1 / support).toInt
      val countMaps = Seq
        .tabulate(numCols)(i => new FreqItemCounter(sizeOfMap))

      // Column i of each row feeds counter i, so counters line up with cols by position.
      val rows = df.select(cols.map(col): _*).rdd
      val freqItems: Seq[FreqItemCounter] = rows
        .treeAggregate(countMaps)(
          // aggregate 把 区内数据聚集一起
          (counts: Seq[FreqItemCounter], row: Row) => {
            for (i <- 0 until numCols) {

              val thisMap = counts(i)
              val key = row.get(i)
              thisMap.add(key, 1L)
            }
            // The counters are updated in place and returned; treeAggregate hands each partition
            // its own copy of the zero value.
            counts
          },
          (baseCounts: Seq[FreqItemCounter], counts: Seq[FreqItemCounter]) => {
            for (i <- 0 until numCols) {
              // Partition results are merged pairwise into the left-hand counters.
              baseCounts(i).merge(counts(i))
            }
            baseCounts
          }
        )

      // Map form: keys are rendered as strings, null keys as "NULL".
      if (freqIsMap) {
        val justItems = freqItems.zipWithIndex
          .map{case(m, idx) => NameFreq(cols(idx), m.baseMap.size, m.baseMap.toMap.map{case(k, v) => (if(k == null ) "NULL" else k.toString) -> v})}
        justItems.toDF("name","count", "freq")
      } else {

        // String form: entries sorted by key text and joined as key:count with "/", e.g. a baseMap
        // of a -> 2, b -> 1 gives count 2 and freq "a:2/b:1".
        val justItems = freqItems.zipWithIndex.map(
          m_idx =>
            (
              cols(m_idx._2),
              m_idx._1.baseMap.size,
              m_idx._1.baseMap
                .map(kv => (if(kv._1 == null) "NULL" else kv._1.toString, kv._2))
                .toList
                .sortBy(_._1)
                .map(kv => s"${kv._1}:${kv._2}")
                .mkString("/")))
        justItems.toDF("name","count", "freq")

      }
    }

    /**
     * Writes the string-column profile to path_category and the numeric summary to path_numbers,
     * each through saveCsvTo.
     */
    def explore(path: String) = {
      println("exploreCategory...")
      df.exploreCategory().saveCsvTo(path + "_category")
      println("exploreNumbers...")
      df.exploreNumbers().saveCsvTo(path + "_numbers")

    }
    def exploreCategory(): DataFrame = {
      // Only StringType columns are profiled here.
      val strings = df.schema.filter(_.dataType == StringType).map(_.name)
      df.freqItemsMy(strings, Constants.support).select("name","count", "freq")
    }

    def exploreNumbers() = {
      // Only Integer and Double columns are summarized; Long, Float and other numeric types are
      // left out.
      val numbers = df.schema
        .filter(f => f.dataType == IntegerType || f.dataType == DoubleType)
        .map(_.name)
      df.select(numbers.map(col): _*)
        .summary("min", "mean", "max", "count", "stddev", "5%", "95%")
    }

    /**
     * Appends columns after all existing ones; a column whose name already exists is added as a
     * second column, not a replacement.
     */
    def withColumns(columns: Seq[Column]) = {
      df.select(df.schema.fieldNames.map(col).toSeq ++ columns: _*)
    }

    def recommendMappingByName(recommendCount: Int): DataFrame = {
      import context.implicits._
      Uniform
        .similarity(
          df.schema.fieldNames.toSeq,
          recommendCount
        )
        .toDF()
    }

    /**
     * For each numeric column, suggests up to recommendCount reference signals whose known value
     * range contains the column's observed min and max, ranked by how much of that range the
     * column covers. String columns count as numeric when all non-null values in the first
     * recordCount rows parse as numbers. With has_transformed, reference ranges go through
     * Normalize.offsetScales first and the numeric types must match.
     */
    def recommendMappingByValue(
        recordCount: Int = 1000,
        recommendCount: Int = 3,
        has_transformed: Boolean = false): DataFrame = {
      import context.implicits._
      val schema = df.schema
      // Only this sample reaches the driver and is used to detect types; the min and max below are
      // computed over the whole DataFrame.
      val rows = df.takeAsList(recordCount)
      def getMinMaxValues = {
        Validation.value_ranges.map {
          case (s, r) =>
            val min = if (has_transformed) {
              Normalize.offsetScales
                .get(s)
                .map(os => {
                  os.calc(r.min)
                })
                .getOrElse(r.min)
            } else r.min
            val max = if (has_transformed) {
              Normalize.offsetScales
                .get(s)
                .map(os => {
                  os.calc(r.max)
                })
                .getOrElse(r.max)
            } else r.max
            s -> (r.numericType, min, max)

        }
      }
      // Integer and Long columns are taken as LongType, String columns by sampling, and every
      // other type, Double included, is skipped.
      def getNumberFieldList = {
        schema
          .zipWithIndex
          .map {
            case (field, idx) => {
              field.dataType match {
                case IntegerType | LongType => Option((field.name, LongType))
                case StringType =>
                  getNumberType(rows.map(_.get(idx)).filter(_ != null).distinct).map(n => (field.name, n))
                case _ => Option.empty[(String, NumericType)]
              }
            }
          }.filter(_.isDefined).map(_.get)
      }
      val ranges = getMinMaxValues
      val numberFields =
        getNumberFieldList
      // Each field is cast to its detected type, so a numeric String column is compared by value
      // and its min and max come back as Long or Double.
      val numbers = df.select(numberFields.map { case (n, numericType) => col(n).cast(numericType).as(n) }: _*)
      val row_max =
        // agg with a map names its outputs max(n) and min(n), which row.l and row.d read back
        // below.
        numbers.agg(numberFields.map {
            case (n, _) => (n, "max")
          }.toMap)
          .head

      val row_min =
        numbers.agg(numberFields.map {
            case (n, _) => (n, "min")
          }.toMap)
          .head
      val mergeMinMax =
        numberFields.map {
          case (n, numericType) => {
            val max = numericType match {
              // A column whose values are all null gives None here.
              case LongType => row_max.l(s"max(${n})").map(_.toDouble)
              case _        => row_max.d(s"max(${n})")
            }

            val min = numericType match {
              case LongType => row_min.l(s"min(${n})").map(_.toDouble)
              case _        => row_min.d(s"min(${n})")
            }
            (n, numericType, min, max)
          }
        }

      def getMaxSimilaryFields(
        fieldName: String,
        fieldNumericType: NumericType,
        fieldMinMax:Option[(Double, Double)]) = {
        def percent(min: Double, max: Double): Double = {
          fieldMinMax.map {
            case (fMin, fMax) => {
              (fMax - fMin) / (max - min)
            }
          }.getOrElse(0.0)
        }
        def distance(min: Double, max: Double) = {
          fieldMinMax.map {
            case (fMin, fMax) => {
              math.abs(fMax - fMin - (max - min))
            }
          }.getOrElse(0.0)
        }
        // Keeps references whose range encloses the field's range; a field without both a min and
        // a max matches nothing.
        ranges.filter{
          case (_,(numericType, min, max)) => {
            fieldMinMax.exists{
              case (fMin, fMax) =>{
                fMin >= min && fMax <= max
              }
            } &&
            (if (has_transformed) fieldNumericType==numericType else true)
          }
        }.toSeq.sortWith{
          // Orders by coverage ratio descending, then by smaller span difference; e.g. field [0,
          // 50] against A [0, 100] (0.5) and B [0, 200] (0.25) puts A at level 0 and B at level 1.
          case ((_,(_, min1, max1)),(_,(_, min2, max2))) => {
            val p1 = percent(min1, max1)
            val p2 = percent(min2, max2)
            val d1 = distance(min1,max1)
            val d2 = distance(min2,max2)
            (if(p1 == p2) d2.compare(d1) else p1.compare(p2)) > 0

          }
        }.take(recommendCount)
          .zipWithIndex
          .map{
            // level is the 0-based rank of the recommendation.
            case ((s,(_, min, max)), idx) => (fieldName, s, idx, fieldMinMax.map(_._1), fieldMinMax.map(_._2), min, max)
          }
      }

      val seq = mergeMinMax
        .flatMap {
          case (n, numericType, min, max) => {
            // The zip gives Some((min, max)) only when both bounds exist.
            getMaxSimilaryFields(
              n,
              numericType,
              min.toList.zip(max.toList).headOption
            )
          }
        }
      seq
        .toDF(
          "field",
          "recommend",
          "level",
          "f_min",
          "f_max",
          "r_min",
          "r_max"
        )
        .orderBy("field", "level")

    }

    def validateGBFields(): DataFrame = {
      Validation.validateGBFields(df)
    }

    /**
     * Writes one partition as CSV with a header in gb2312 encoding, to the path returned by
     * rmIfExist; with partitionBy, one subdirectory per key value is written.
     */
    def saveCsvTo(path: String, partitionBy: Seq[String] = Seq.empty) = {
      val write = df.repartition(1).write
      if(partitionBy.isEmpty){
        write
          .option("header", "true")
          .option("encoding", "gb2312")
          .csv(Utils.StringUtility(path).rmIfExist)
      } else {
        write.partitionBy(partitionBy: _*)
          .option("header", "true")
          .option("encoding", "gb2312")
          .csv(Utils.StringUtility(path).rmIfExist)
      }
    }

    /**
     * When the path exists, overwrite removes it and writes df, ignore returns without writing,
     * and append or merge rewrite the union of df and the stored data; a missing path is simply
     * written with partitionCount partitions.
     */
    def save(filePath: String,
             partitionCount: Int = 1,
             writeMode: WriteModes.WriteMode = WriteModes.overwrite,
             opAfterUnion: Option[DataFrame => DataFrame] = None): Unit = {
      val existFile = Utils.StringUtility(filePath).existFile
      if (existFile) writeMode match {
        case WriteModes.overwrite =>
          Utils.StringUtility(filePath).rmIfExist
        case WriteModes.ignore =>
          return
        case WriteModes.append | WriteModes.merge =>
          // Stored columns are reordered to df's order because union matches columns by position.
          val union = df
            .union(
              Trip
                .loadData(context, Seq(filePath))
                .select(df.schema.fieldNames.head, df.schema.fieldNames.tail: _*)
            )
          // The result is checkpointed before the old files are removed, since it reads them.
          val dataFrame =
            opAfterUnion.map(f => f(union)).getOrElse(union).repartition(partitionCount).localCheckpoint()
          Utils.StringUtility(filePath).rmIfExist
          dataFrame
            .write
            .parquet(filePath)
          return
      }

      df.repartition(partitionCount)
        .write
        .parquet(filePath)
    }
    def invalidProcessing(validate: Validate): DataFrame = {
      Validation.invalidProcessing(df, validate)
    }
    def normalize(): DataFrame = {
      Normalize.normalize(df)
    }
    def uniformNaming(mapping: Seq[(CanSignal, Column)]): DataFrame =
      Uniform.uniformNaming(df, mapping)
    /**
     * Parses the "value" column, one text line per row, into CSV fields, drops rows containing
     * excludeRegex, and names field i after names(i); e.g. names [a, b] and the line x,"12" give a
     * = x, b = 12.
     */
    def text2csv(excludeRegex: String, names: Seq[String]): DataFrame = {
      import context.implicits._
      val columns = names.zipWithIndex.map {
        case (name: String, idx) => $"value".getItem(idx).as(name)
      }
      df.select(
          $"value"
            .text2csv(excludeRegex).as("value")
        )
        .filter($"value".isNotNull)
        .select(columns: _*)
    }

  }

  /**
   * Classifies each sample value as Long, else Double, else String, then returns LongType when all
   * are Long, DoubleType when all are Long or Double, and None for an empty sample or any
   * non-numeric value; e.g. "1", "2.5" give DoubleType.
   */
  private def getNumberType(values: mutable.Buffer[Any]):Option[NumericType] = {
    //找出schema
    val allNumber =
      values
        .map(value => Try {
          java.lang.Long.parseLong(value.toString)
          Option(LongType)
        }.getOrElse {
          Try {
            java.lang.Double.parseDouble(value.toString)
            Option(DoubleType)
          }.getOrElse {
            Option(StringType)
          }
        })

    if (allNumber.isEmpty) {
      None
    } else if (allNumber.forall(_.contains(LongType))) {
      Some(LongType)
    } else if (allNumber.forall(v => v.contains(LongType) || v.contains(DoubleType))) {
      Some(DoubleType)
    } else {
      None
    }
  }

  implicit class string(str: String){
    /**
     * Reads exactly six comma-separated parts, the year as two digits, and returns epoch
     * milliseconds in the default time zone; any other count of parts raises a MatchError.
     */
    def dateArr2ts() = {
      str.split(",") match {
        case Array(y, month, d, h, m, s) => {
          // Only two-digit years from 19 to 30 are accepted; anything else gives None.
          if (y.toInt > 18 && y.toInt <= 30) {
            val calendar = Calendar.getInstance()
            // Calendar months are 0-based, hence the minus one; the year part y becomes 2000 + y.
            calendar.set(y.toInt + 2000, month.toInt - 1, d.toInt, h.toInt, m.toInt, s.toInt)
            Some(calendar.getTimeInMillis)
          } else {
            None
          }
        }
      }
    }
  }

  implicit class row(r: Row){
    /**
     * Reads the named field as Double: null or empty string give None, Long and Double are
     * converted, and any other value is read with getInt.
     */
    def d(name: String) = {
      val idx = r.schema.fieldNames.indexOf(name)
      r.get(idx) match {
        case null | "" => Option.empty[Double]
        case _: Double => Some(r.getDouble(idx))
        case _: Long => Some(r.getLong(idx).toDouble)
        case _ => Some(r.getInt(idx).toDouble)

      }
    }
    /**
     * Reads the named field as Long, parsing strings; null and other types give None, while a
     * non-numeric string throws.
     */
    def l(name: String) = {
      val idx = r.schema.fieldNames.indexOf(name)
      r.get(idx) match {
        case _: Long => Some(r.getLong(idx))
        case _: Int => Some(r.getInt(idx).toLong)
        case v: String => Some(java.lang.Long.parseLong(r.getString(idx)))
        case _ => Option.empty[Long]

      }
    }
    /**
     * Like l but returns 0 for null or any non-integral value instead of None.
     */
    def l0(name: String) = {
      val idx = r.schema.fieldNames.indexOf(name)
      r.get(idx) match {
        case _: Long => r.getLong(idx)
        case _: Int => r.getInt(idx).toLong
        case _ => 0L
      }
    }
  }

  /**
   * Debug entry point: reads a local text file, strips a leading and trailing "|" from each line,
   * flattens the JSON through toLeafObject with YunduSignal's mappings, and prints the speed field
   * and the flattened JSON.
   */
  def main(args: Array[String]): Unit = {
    import net.liftweb.json._
    Spark.debug = true
    // Evaluated only for its side effect; the value is discarded.
    Spark.sqlContext
    Source.fromFile("D:\\\u6570\u636e\\test\\json\\debug\\check.txt").getLines().foreach { line =>
      val strip = StringUtils.removeEnd(StringUtils.removeStart(line, "|"), "|")
      val value = Utils.JObjectUtility.toLeafObject(
        parse(strip).asInstanceOf[JObject],
        YunduSignal.nameMapings,
        YunduSignal.normalize_list
      )
      val str = compactRender(value)
      implicit val formats = DefaultFormats
      println((parse(str) \ "speed").extractOpt[Double])
      println(str)
    }
  }
}
