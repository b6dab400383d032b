/*
 * Computes data-quality statistics for a dataset and stores the resulting JSON reports in a MySQL
 * table named quality_execute. check loads the data through a caller-supplied loader and may
 * left-join a dictionary on vin. It runs each statistic enabled in the Configuration and renders
 * them all as one compact JSON string, leaving out disabled sections. The get and save methods
 * open a connection through Utils.getCon and read or insert rows of file path, optional day and
 * result text. File size is the sum of the Hadoop lengths of every file found by walking the input
 * path recursively.
 */
package com.brimetix.hmdl.quality

import java.util

import com.brimetix.hmdl.Utils
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.BRIMETIXDataFrame
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.model.{NormalizationResult, RangeInfo}
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.quality.model.{Configuration, CrossTabs}
import com.brimetix.hmdl.quality.yundu.CheckResult
import net.liftweb.json.JsonAST.{JArray, JField, JInt, JNothing, JObject, JString}
import net.liftweb.json.{compactRender, parse}
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.{col, concat_ws, expr, lit}
import org.apache.spark.sql.types.{DoubleType, IntegerType}
import org.json.JSONObject
import net.liftweb.json.JsonDSL._

object QualityExecute {

  /**
   * valid_percent is not wrapped explicitly; the JsonDSL implicits turn it into a JValue.
   */
  def rangeInfo2Json(r: RangeInfo) = {
    JObject(JField("field", JString(r.field)), JField("valid_percent", r.valid_percent), JField("valid_range", JString(r.valid_range)))
  }

  /**
   * Being implicit, a NormalizationResult can stand wherever a JValue is expected. Each RangeInfo
   * becomes one element of the percent_invalid_range array.
   */
  implicit def normalizationResult2Json(r: NormalizationResult) = {
    JObject(JField("percent_name", r.percent_name), JField("percent_type", r.percent_type), JField("percent_invalid_range", JArray(r.percent_invalid_range.toList.map(rangeInfo2Json(_)))))
  }

  /**
   * For each CrossTabs entry, rows are grouped by a key of "field=value" parts joined with "&".
   * The SQL text "aggFun(targetField)" is then evaluated per group and cast to double as
   * agg_value.
   */
  private def crossStat(df: DataFrame, crossTabs: Seq[CrossTabs]) = {
    JArray(crossTabs.map { case CrossTabs(tabs, targetField, aggFun) =>
      val data = Pipeline.dfUtil(df.groupBy(concat_ws("&", tabs.map(tab => {
        tab.separator match {
          // With a separator the value is bucketed. For example, 57 with separator 10 gives 5.7,
          // and the integer cast makes it 5, so the key part is "speed=5".
          case Some(sep) => concat_ws("=", lit(tab.fieldName), (col(tab.fieldName) / sep).cast(IntegerType)).as(tab.fieldName)
          case None => concat_ws("=", lit(tab.fieldName), col(tab.fieldName))
        }
      }): _*).as("agg")).agg(expr(s"$aggFun($targetField)").cast(DoubleType).as("agg_value"))).jsonData
      // The tabs, target field and aggregate function are echoed back beside the data so each
      // result can be matched to its request.
      JObject(JField("tabs", JArray(tabs.map(_.toJson).toList)), JField("targetField", JString(targetField)), JField("aggFun", JString(aggFun)), JField("data", data))
    }.toList)
  }

  /**
   * Every section is optional: a statistic runs only when its Configuration flag is set or, for
   * cross, when the cross list is non-empty.
   */
  def check(file_path: String, file2df: String => DataFrame, dic: Option[DataFrame] = None, config: Configuration = Configuration.empty): String = {
    // Cached because df feeds both the dictionary join and the frequency check on tsp_got_time.
    val df: DataFrame = file2df(file_path).cache()

    //统计归一化评分
    val frame: DataFrame = dic.map(df.join(_, Seq("vin"), "left_outer")).getOrElse(df).cache()
    // The statistics run on the flattened joined frame, while row_count and cross use the
    // unflattened joined frame.
    val dataFrame = new BRIMETIXDataFrame(frame).deStruct
    val normalizationScore = if (config.normalization) Option(dataFrame.normalizationScore) else None
    //各字段统计
    val numberStat = if (config.number) Option(dataFrame.numberStat) else None
    // Array column statistics are gated by the same number flag as numberStat.
    val arrColumnsStat = if (config.number) Option(dataFrame.arrColumnsStat) else None
    val enumColumnsStat = if (config.enum) Option(dataFrame.enumColumnsStat) else None
    val nullStat = if (config.null_check) Option(dataFrame.nullStat) else None

    //    file_info
    val row_count = if (config.row_count) Option(frame.count()) else None
    // Sums the byte lengths of all files under file_path, including those in nested directories.
    val len_m = if (config.file_size) Option(directory_size(recursiveListFiles(file_path))) else None

    //交叉统计
    val cross = if (config.cross.nonEmpty) Option(crossStat(frame, config.cross)) else None

    //信号频率
    val frequency = if (config.frequency) Option(SignalFrequencyCheck.signalFrequency(df, "tsp_got_time")) else None

    // Disabled sections become JNothing, which compactRender drops, so the output holds only the
    // computed keys.
    compactRender(JObject(JField("file_size", len_m.map(JInt(_)).getOrElse(JNothing))
      , JField("row_count", row_count.map(JInt(_)).getOrElse(JNothing))
      , JField("normalization_score", normalizationScore.map(normalizationResult2Json(_)).getOrElse(JNothing))
      , JField("null_stat", nullStat.map(Pipeline.dfUtil(_).jsonData).getOrElse(JNothing))
      , JField("number_stat", numberStat.map(Pipeline.dfUtil(_).jsonData).getOrElse(JNothing))
      , JField("arr_stat", arrColumnsStat.map(Pipeline.dfUtil(_).jsonData).getOrElse(JNothing))
      , JField("enum_stat", enumColumnsStat.map(Pipeline.dfUtil(_).jsonData).getOrElse(JNothing))
      , JField("frequency", frequency.map(Pipeline.dfUtil(_).jsonData).getOrElse(JNothing))
      , JField("cross", cross.getOrElse(JNothing))
    ))
  }

  /**
   * Reads every row of quality_execute. A NULL day becomes None through Option.
   */
  def getCheckResults(url: String = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
                      , user: String = "root", password: String = "<password>") = {
    // Rows are gathered for each connection that getCon yields and flattened into one list.
    Utils.getCon(url, user, password).toList.flatMap { con =>
      Utils.getList(
        query =
          "SELECT * FROM quality_execute"
          , con = con
          , set = _ => ()
          , convert = r => CheckResult(file_path = r.getString("file_path"), dayOpt = Option(r.getString("day")), result = r.getString("result"))
      )
    }
  }

  /**
   * Returns each distinct file path that has at least one stored result.
   */
  def getCheckResultFiles(url: String = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
                          , user: String = "root", password: String = "<password>") = {
    Utils.getCon(url, user, password).toList.flatMap { con =>
      Utils.getList(
        query =
          "SELECT distinct file_path FROM quality_execute"
          , con = con
          , set = _ => ()
          , convert = r => r.getString("file_path")
      )
    }
  }

  /**
   * Each stored row becomes an object with day (omitted when NULL) and result parsed back from
   * text. Lift's parse throws if a stored result is not valid JSON.
   */
  def getCheckResult(file_path: String, url: String = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
                     , user: String = "root", password: String = "<password>") = {
    Utils.getCon(url, user, password).map { con =>
      JArray(
        Utils.getList(
          query =
            "SELECT * FROM quality_execute WHERE file_path = ?"
          , con = con
          , set = _.setString(1, file_path)
          , convert = r => JObject(JField("day", Option(r.getString("day")).map(JString(_)).getOrElse(JNothing)), JField("result", parse(r.getString("result")))
          )
        ))
    }
  }

  /**
   * Always inserts a new row, so repeated checks of one file accumulate rows.
   */
  def saveCheckResult(checkResult: CheckResult, url: String = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
                      , user: String = "root", password: String = "<password>") = {
    Utils.getCon(url, user, password).map { con =>
      Utils.update(
        insert =
          "INSERT INTO quality_execute(file_path,day,result) VALUES(?,?,?)"
        , con = con
        , set = ps => {
          ps.setString(1, checkResult.file_path)
          // An absent day is written as SQL NULL through orNull.
          ps.setString(2, checkResult.dayOpt.orNull)
          ps.setString(3, checkResult.result)
        }
      )
    }
  }

  /**
   * @param fileArray 获取到的目录下的文件信息
   * @return 返回文件大小
   *         统计目录下的文件夹的大小
   */
  def directory_size(fileArray: Array[Path]): Long = {
    var size: Long = 0
    for (f <- fileArray) {
      // Each path's length comes from a getFileStatus call on the filesystem taken from Spark's
      // Hadoop configuration.
      size += FileSystem.get(Spark.session.sparkContext.hadoopConfiguration).getFileStatus(new Path(f.toString)).getLen
    }
    return size
  }

  /**
   * 递归列出此根目录下的所有文件
   */
  def recursiveListFiles(file_path: String): Array[Path] = {
    // getFileStatus throws if file_path does not exist, before any listing happens.
    val status = FileSystem.get(Spark.session.sparkContext.hadoopConfiguration).getFileStatus(new Path(file_path))
    var fileArray = Array[Path]()
    val inputPath = new Path(status.getPath.toString)
    // Listing uses a fresh Hadoop Configuration rather than Spark's, so path resolution here can
    // differ from the status lookup above.
    val conf = new org.apache.hadoop.conf.Configuration()
    val fs = inputPath.getFileSystem(conf)
    val statuses = fs.listStatus(inputPath)

    /**
     * 判断所给路径是否为文件夹
     * 判断所给路径是否为文件
     */
    for (s <- statuses) {
      // Directories are descended recursively. Only regular files are collected, and other entry
      // kinds are skipped.
      if (s.isDirectory) {
        fileArray ++= recursiveListFiles(s.getPath.toString)
      } else if (s.isFile) {
        fileArray :+= s.getPath
      }
    }
    fileArray
  }

  /**
   * 构造嵌套JSON
   *
   */
  def map2JSON2(map: util.HashMap[String, util.ArrayList[JSONObject]]) = {
    // Wraps the map as a JSONObject whose values are the lists of objects.
    new JSONObject(map)
  }

  def key2JSON(name: String): util.ArrayList[JSONObject] = {
    // Builds the JSON text by concatenating name into a {"name": ...} literal and returns it as a
    // one-element list.
    val nObject: JSONObject = new JSONObject("{\"name\":\"" + name + "\"}")
    val js_list = new util.ArrayList[JSONObject]()
    js_list.add(nObject)
    js_list
  }

  /**
   * transform java.util.HashMap to JSON
   *
   */
  def map2JSON(map: util.HashMap[String, String]) = new JSONObject(map)
}
