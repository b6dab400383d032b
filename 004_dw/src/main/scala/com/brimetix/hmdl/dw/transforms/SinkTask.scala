/*
 * Turns XML sink elements into tasks that read the one upstream transform each references and
 * output it according to the type attribute: dated csv, json or parquet directories, console
 * display, a TSink plugin loaded by class name, or a JDBC write. SinkTask.levels orders tasks into
 * dependency levels from their parents attribute. toDictionaryJSON describes a task together with
 * the schema read from its path. SinkTaskMeta collects the owner, market and subject attributes of
 * a meta_data child.
 */
package com.brimetix.hmdl.dw.transforms

import com.brimetix.hmdl.dw.DW
import com.brimetix.hmdl.dw.Utils.{
  CalendarUtils,
  DFUtils,
  NodeSeqUtils,
  SetUtils,
  StringUtil
}
import com.brimetix.hmdl.dw.model.{AbstractTransformRef, ComputedColumnGroup, TSchema}
import net.liftweb.json.JsonAST.{JArray, JField, JInt, JObject, JString, JValue}
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.functions.lit
import org.apache.spark.sql.DataFrame

import scala.collection.mutable.ListBuffer
import scala.xml.Node

trait TSink {
  def sink(dataFrame: DataFrame, parameters: Map[String, String]): Unit
}

class TestSink extends TSink {
  override def sink(dataFrame: DataFrame, parameters: Map[String, String]): Unit = {
    println("TestSink")
    parameters foreach println
    dataFrame.show(20, truncate = false)
  }
}

case class SinkTask(xml: Node,
                    root: Node,
                    mapComputedGroup: Predef.Map[String, ComputedColumnGroup])
    extends AbstractTransformRef(xml, root, mapComputedGroup)
    with TSchema {
  val path: String = (xml \ "@path").text
  val owner: String = (xml \ "@owner").text
  /**
   * A missing partition_count falls back to 1. A non-numeric value throws NumberFormatException
   * while the task is being built.
   */
  val partition_count: Int = (xml \ "@partition_count").textOpt.map(_.toInt).getOrElse(1)
  /**
   * The split does not trim entries, so "a, b" yields " b". A missing attribute gives an empty
   * set, which levels places in the first level.
   */
  val parents: Set[String] =
    (xml \ "@parents").textOpt.map(_.split(',').toList).getOrElse(Nil).toSet
  /**
   * The day offset passed to beforeDays when write builds the dated output path. It defaults to 1.
   */
  val sink_t_add: Int = (xml \ "@sink_t_add").textOpt.map(_.toInt).getOrElse(1)
  val _type: String = (xml \ "@type").text
  val transform_ref: String = (xml \ "@transform_ref").text
  /**
   * If two parameter elements share a key, toMap keeps the later one.
   */
  val parameters: Map[String, String] = (xml \ "parameter").map { p =>
    (p \ "@key").text -> (p \ "@value").text
  }.toMap
  def toDictionaryJSON(): Option[JObject] = {
    try {
      path
        .readSchema(_type)
        .map(_.schema)
        .map(
          schema =>
            JObject(
              List(
                JField("id", JString(id)),
                JField("owner", JString(owner)),
                JField("transform_type", JString(transformType.name)),
                JField("data_market", JString(data_market)),
                JField("dw_subject", JString(dw_subject)),
                JField("transform_ref", JString(transform_ref)),
                JField("path", JString(path)),
                JField("create_time", JInt(DW.today.getTimeInMillis)),
                JField("parents", JArray(parents.map(f => JString(f)).toList)),
                JField("type", JString(_type)),
                JField(
                  "schema",
                  JObject(
                    schema.fields
                      .map(field => JField(field.name, JString(field.dataType.typeName)))
                      .toList
                  )
                )
              )
          )
        )
    } catch {
      // Any Throwable, including one from readSchema, is reported and turned into None, so a
      // single bad schema does not abort dictionary generation.
      case e: Throwable =>
        println(s"${id}'s schema NOT generated'")
        None
    }
  }

  def show(cnt: Int = 20, truncate: Boolean): Unit = {
    println(s"id=${this.id}")
    this.read.printSchema()
    this.read.show(numRows = cnt, truncate = truncate)
  }

  override def transformRefs: List[String] = List(transform_ref)

  /**
   * Uses the read of the first referenced transform. headOption.get throws NoSuchElementException
   * when transforms is empty.
   */
  override protected def fromRead: DataFrame =
    this.transforms.headOption.get._2.read

  def write(): Unit = {
    val day = DW.today.beforeDays(sink_t_add).yyyyMMdd
    // A type not listed below throws MatchError.
    _type match {
      case "csv" =>
        read
          .repartition(partition_count)
          .write
          .option("header", "true")
          .csv(path.path_day(day).rmIfExist)
      case "json" =>
        read.repartition(partition_count).write.json(path.path_day(day).rmIfExist)
      case "parquet" =>
        read.repartition(partition_count).write.parquet(path.path_day(day).rmIfExist)
      case "show" =>
        this.read.printSchema()
        this.read.show(20, truncate = false)
      case "plugin" =>
        // For plugins, path holds a class name. newInstance needs an accessible no-argument
        // constructor, and the cast fails if the class does not implement TSink.
        require(StringUtils.isNotEmpty(path))
        Class
          .forName(path)
          .newInstance
          .asInstanceOf[TSink]
          .sink(this.read, this.parameters)
      case "mysql" =>
        // Every parameter becomes a JDBC option, including "mode", which also sets the save mode
        // (append when absent). The dw_ts column stamps each row with DW.today in milliseconds.
        parameters
          .foldLeft(
            this.read
              .withColumn("dw_ts", lit(DW.today.getTimeInMillis))
              .complex2Json
              .write
              .mode(parameters.getOrElse("mode", "append"))
              .format("jdbc")
          ) { (df, kv) =>
            df.option(kv._1, kv._2)
          }
          .save()

    }

  }

}

object SinkTask {
  // Groups tasks into successive levels; a task joins a level once all its parents are in earlier levels
  def levels(map: Map[String, SinkTask]): List[Map[String, SinkTask]] = {
    val result = ListBuffer.empty[Map[String, SinkTask]]
    // The loop ends only when every task has been placed. Parents that are not keys of map are not
    // waited for; parents must not form a cycle, otherwise each pass adds an empty level and it keeps running.
    while (result.map(_.size).sum != map.size) {
      // For example, with a (no parents), b (parents a) and c (parents b,x, where x is not a key),
      // the passes give {a}, then {b}, then {c}.
      val done_keys = result.flatMap(_.keySet).toSet
      val r = map
        .filter(m => !done_keys.contains(m._1))
        .filter(
          m => m._2.parents.isEmpty || done_keys.contains_all(m._2.parents.intersect(map.keySet))
        )
      result += r
    }
    result.toList
  }
}

case class SinkTaskMeta(owner: String, dataMarket: String, dwSubject: String) {
  def toJSON(): JValue =
    JObject(
      List(
        JField("owner", JString(owner)),
        JField("data_market", JString(dataMarket)),
        JField("dw_subject", JString(dwSubject))
      )
    )
}

object SinkTaskMeta {
  /**
   * A missing meta_data child or attribute yields empty strings, because text on an empty NodeSeq
   * is "".
   */
  def apply(xml: Node): SinkTaskMeta = {
    new SinkTaskMeta(
      owner = (xml \ "meta_data" \ "@owner").text,
      dataMarket = (xml \ "meta_data" \ "@data_market").text,
      dwSubject = (xml \ "meta_data" \ "@dw_subject").text
    )
  }
}
