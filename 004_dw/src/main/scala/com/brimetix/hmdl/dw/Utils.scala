/*
 * Implicit helpers for building lift-json fields, objects and arrays from scalars, strings and
 * sequences, for reading XML config nodes into attributes and ComputedColumn values, and for
 * Calendar date arithmetic. The string helpers also reach the Hadoop FileSystem, which each call
 * takes from the configuration of the running Spark session. readSchema checks the path with
 * fileExist, lists its child directories with childFiles, and keeps the first one accepted by
 * is_day_path. It then reads that child through the csv, json or parquet reader on a one-element
 * sequence.
 */
package com.brimetix.hmdl.dw

import java.text.SimpleDateFormat
import java.util.{Calendar, Date}

import com.brimetix.hmdl.common.Spark
import com.brimetix.hmdl.dw.model.ComputedColumn
import net.liftweb.json._
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.types.ArrayType
import org.apache.spark.sql.{DataFrame, functions}

import scala.collection.mutable.ListBuffer
import scala.xml.{Node, NodeSeq}

object Utils {


  implicit class JArraySeqUtils(jArray: JArray){
    def toField(name: String):JField = JField(name, jArray)
  }

  implicit class JObjectSeqUtils(jObjects: Seq[JValue]){
    def toJArr: JArray = JArray(jObjects.toList)
  }

  implicit class JFieldSeqUtils(jObjects: Seq[JField]){
    def toField(name: String):JField = JField(name, JObject(jObjects.toList))
    def toObj:JObject = JObject(jObjects.toList)
  }

  implicit class JObjectUtils(jObject: JObject){
    def toArr: JArray = JArray(List(jObject))
  }

  implicit class JFieldeUtils(jField: JField){
    /**
     * Wraps the field in a one-field object and then names that object, so JField("x",
     * 1).toField("y") gives "y" -> {"x": 1}.
     */
    def toField(name: String):JField = jField.toObj.toField(name)
    def toObj: JObject = JObject(List(jField))
  }

  implicit class JValueUtils(jvalue: JValue){
    def toField(name: String,value:String):JField = JField(name,JString(value))
    def toField(name: String):JField = JField(name,jvalue)
  }

  implicit class DFUtils(dataFrame: DataFrame){
    /**
     * Replaces any existing target table; parameters must hold the Spark JDBC options, such as url
     * and dbtable.
     */
    def toMysql(parameters:Map[String,String]): Unit = {
      dataFrame.write
        .mode("overwrite")
        .format("jdbc")
        .options(parameters)
        .save()
    }
    /**
      * 将数组类型的列，转化为json
      */
    def complex2Json:DataFrame = {
      // cs1 holds the array-typed fields and cs2 the rest, so the result reorders columns: (a:
      // array, b: int) comes out as (b, a as a JSON string).
      var (cs1,cs2 ) = dataFrame.schema
        .partition(_.dataType.isInstanceOf[ArrayType])

      val frame = dataFrame.select(cs2.map(_.name)
        .map(functions.col) ++ cs1.map(_.name)
        .map { n =>
          functions.to_json(functions.col(n)).as(n)
        }: _*)

      // This action runs a Spark job and prints up to 20 rows untruncated.
      frame.show(20, false)
      frame
    }

  }

  implicit class NodeUtils(node: Node) {

    /**
     * Searches only direct children and throws NoSuchElementException when no child has the label.
     */
    def child_by_label(label: String): Node = node.child.find(_.label == label).get

    def child_seq(label: String): Seq[Node] = {
      node.child.filter(_.label == label)
    }

    def computed_columns: Seq[ComputedColumn] = {
      (node \ "computed_columns" \ "computed_column")
        .map(_.to_computed)
    }

    def to_computed: ComputedColumn = {
      new ComputedColumn(node.a_s("name"), node.a_s("expression"))
    }

    /**
     * Throws when the attribute is missing; a_s_opt returns None instead and reads only the first
     * node of the attribute value.
     */
    def a_s(key: String): String = {
      a_s_opt(key).get
    }

    def a_s_opt(key: String): Option[String] = {
      node.attribute(key).map(_.head).map(_.text)
    }

  }

  implicit class NodeSeqUtils(nodeSeq: NodeSeq) {
    /**
     * Gives None on an empty NodeSeq and otherwise the text of the first node only.
     */
    def textOpt: Option[String] = {
      nodeSeq.headOption.map(_.text)
    }
  }

  implicit class CalendarUtils(calendar: Calendar) {

    def thisMonth: Seq[Calendar] = {
      val days = calendar.get(Calendar.DAY_OF_MONTH)
      val day_begin = calendar.getMinimum(Calendar.DAY_OF_MONTH)
      // The range excludes the current day, so on day 5 it maps 1..4 to 4,3,2,1 days back, i.e.
      // days 1–4 of the month with the same time of day; on day 1 it is empty.
      Range(day_begin, days).map(days - _).map(beforeDays)
    }

    def beforeDays(days: Int): Calendar = {
      val tmp = Calendar.getInstance()
      // The 1000L makes the product Long. The code subtracts whole 24-hour spans, so a
      // daylight-saving change can shift the hour.
      tmp.setTimeInMillis(calendar.getTimeInMillis - days * 24 * 3600 * 1000L)
      tmp
    }

    def thisMonthAllDays: Seq[Calendar] = {
      val end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
      val day_begin = calendar.getMinimum(Calendar.DAY_OF_MONTH)
      // getActualMaximum follows the month length, e.g. 29 entries for February 2024; each copy
      // keeps the time of day.
      Range.inclusive(day_begin, end)
        .map { d =>
          val c = this.copy
          c.set(Calendar.DAY_OF_MONTH, d)
          c
        }
    }

    def prevMonthFirstDay: Calendar = {
      val tmp = this.copy
      // Setting the day to 1 before the month avoids rollover: from March 31, Feb 31 would become
      // March. In January, month -1 is normalized by the lenient Calendar to December of the year
      // before.
      tmp.set(Calendar.DAY_OF_MONTH, 1)
      tmp.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1)
      tmp
    }

    def copy: Calendar = {
      // getInstance uses the default time zone, not the zone of the source calendar.
      val tmp = Calendar.getInstance()
      tmp.setTimeInMillis(calendar.getTimeInMillis)
      tmp
    }

    def yyyyMMdd: String = {
      new SimpleDateFormat("yyyyMMdd").format(new Date(calendar.getTimeInMillis))
    }

  }

  implicit class SequenceUtils(seq: Seq[Int]) {
    def toField(name: String): JField = JField(name, JArray(seq.map(s => JInt(s)).toList))
  }

  implicit class SeqUtils(seq: Seq[String]) {
    def toField(name: String): JField = JField(name, JArray(seq.map(s => JString(s)).toList))

    def parquet: DataFrame = {
      try {
        Spark.sqlcontext.read.parquet(seq: _*)
      } catch {
        case e: Throwable => throw e
      }
    }

    /**
     * The first line of each file supplies the column names.
     */
    def csv: DataFrame = Spark.sqlcontext.read.option("header", "true").csv(seq: _*)

    def json: DataFrame = Spark.sqlcontext.read.json(seq: _*)

  }

  implicit class SetUtils(set: Set[String]) {
    def contains_all(other: Set[String]): Boolean = {
      // True when other is a subset of set; an empty other always gives true.
      set.intersect(other) == other
    }
  }

  def main(args: Array[String]): Unit = {
    println("D:\\数据\\insure_test".path_any_child)
  }

  implicit class IntUtil(value: Int) {
    def toJInt: JInt = JInt(value)

    def toField(name: String): JField = {
      JField(name, JInt(value))
    }
  }

  implicit class BooleanUtil(value: Boolean) {
    def toField(name: String): JField = {
      JField(name, JBool(value))
    }
  }

  implicit class DoubleUtil(value: Double) {
    def toField(name: String): JField = {
      JField(name, JDouble(value))
    }
  }

  implicit class AnyUtil[T](value: T) {
    /**
     * A null value gives None.
     */
    def toOpt: Option[T] = Option(value)
  }

  implicit class StringUtil(value: String) {

    def emptyTo(other: String): String = {
      // Only null and "" count as empty; whitespace is kept.
      if (value == null || value == "") other else value
    }

    def toField(names: String*): JField = {
      // Nests outward from the first name: "v".toField("a","b") gives "b" -> {"a": "v"}. An empty
      // names list throws on head.
      names.tail.foldLeft(value.toField(names.head))((f, name) => f.toField(name))
    }

    def toField(name: String): JField = {
      JField(name, JString(value))
    }

    def fields: scala.collection.immutable.Seq[String] = {
      // A leading separator gives a leading empty string: " a,b" yields "", "a", "b".
      value.split("\\W+").toList
    }

    def toJString: JValue = {
      JString(value)
    }

    def readSchema(_type:String): Option[DataFrame] = {
    // None when the path is missing or has no day child; a type other than csv, json or parquet
    // throws MatchError.
    value.path_any_child.map(path=>{
      _type match {
        case "csv" => Seq(path).csv
        case "json"=> Seq(path).json

        case "parquet" => Seq(path).parquet
      }
    })

    }
    def path_any_child: Option[String] ={
      if(value.fileExist()){
        value.childFiles().find(_.is_day_path)
      }else{
        None
      }
    }
    def childFiles(): List[String] ={
      val system = FileSystem.get(Spark.session.sparkContext.hadoopConfiguration)

      val p = new Path(value)
      val iter = system.listStatusIterator(p)
      val result = new ListBuffer[String]
      while (iter.hasNext){
        val status = iter.next()
        if(status.isDirectory){
          // Only directories are kept, and the "file:" scheme is stripped so local paths come back
          // in plain form.
          result += status.getPath.toString.replace("file:","")
        }
      }
      result.toList
    }
    /**
     * The whole path must match, so it must end in day= followed by exactly eight digits.
     */
    def is_day_path: Boolean = value.matches(".*day=\\d{8}")
    def fileExist(): Boolean ={
      val system = FileSystem.get(Spark.session.sparkContext.hadoopConfiguration)

      val p = new Path(value)
      system.exists(p)
    }

    def yyyymmdd2Calender: Calendar = {
      val date = new SimpleDateFormat("yyyyMMdd").parse(value)
      val calendar = Calendar.getInstance
      calendar.setTimeInMillis(date.getTime)
      calendar
    }

    def parquet: DataFrame = Spark.sqlcontext.read.parquet(value)

    def rmIfExist(): String = {

      val system = FileSystem.get(Spark.session.sparkContext.hadoopConfiguration)

      val p = new Path(value)
      if (system.exists(p)) {
        // Deletes recursively and returns the path so it can feed a write.
        system.delete(p, true)
      }
      value
    }

    def rmBrackets: String = {
      value.replaceAll("\\[|\\]","")
    }

    /**
     * The lookarounds return bracket contents without brackets: "a[x]b[y]" gives x, y; "[]" yields
     * nothing.
     */
    def words: Array[String] = {
      """(?<=\[)[^\]]+(?=\])""".r.findAllMatchIn(value)
        .map(t => value.substring(t.start, t.end))
        .toArray
    }

    def path_day(day: String): String = {
      // java.io.File resolves the path against the local working directory, not the Hadoop
      // FileSystem.
      new java.io.File(value,"day="+day).getAbsolutePath
    }
  }

}
