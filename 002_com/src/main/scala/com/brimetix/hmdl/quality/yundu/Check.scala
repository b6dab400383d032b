/*
 * Runs data-quality checks on Hadoop sequence files of binary packets, loading each file as a
 * DataFrame of flattened JSON. run walks every configured check, swaps a dated sub-directory for
 * today's date, passes a dictionary table read over JDBC alongside, and saves each outcome as a
 * CheckResult; main checks one fixed path in debug mode.
 */
package com.brimetix.hmdl.quality.yundu

import java.util.{Calendar, Properties}

import com.brimetix.hmdl.quality.{QualityConfig, QualityExecute}
import com.brimetix.hmdl.quality.model.QualityCheck
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.research.Utils.StringUtility
import com.brimetix.hmdl.normalization.utils.Transform.CalendarUtils
import com.brimetix.hmdl.parser.ParserA101TU.parsePacket
import com.brimetix.hmdl.parser.ParserUtils.byteUtil
import net.liftweb.json.JsonAST._
import net.liftweb.json.parse
import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.spark.sql.DataFrame

object Check {
  val check_path = "D:\\数据\\yundu_a101_3days_extract\\20201206\\FlumeData.1607184000358"

  def main(args: Array[String]): Unit = {
    Spark.debug = true
    println(
      QualityExecute.check(check_path, file2df)
    )

  }

  def run(): Unit =
    QualityConfig.getConfigs().foreach {
      case QualityCheck(file_path, _, _, config) =>
        val yyyyMMdd = CalendarUtils(Calendar.getInstance()).toYYYYMMDD
        // a dated sub directory is replaced by today's date
        val file_path_date = StringUtility(file_path).subDirDatePattern.map(prefix => StringUtility(file_path).joinPath(s"${prefix}=${yyyyMMdd}")).getOrElse(file_path)
        // Some only when the path has a dated sub-directory, so the saved result carries a day
        // only in that case.
        val dayOpt = StringUtility(file_path).subDirDatePattern.map(_ => yyyyMMdd)
        val result = QualityExecute.check(file_path_date, file2df, Option(dicDF()), config)
        QualityExecute.saveCheckResult(CheckResult(file_path, dayOpt, result))
    }

  /**
   * Reads the whole car_overview table afresh on each call; the driver class is set explicitly.
   */
  def dicDF(url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
            user: String = "root",
            password: String = "<PASSWORD>"
           ): DataFrame = {
    val context = Spark.sqlContext()
    val properties = new Properties();
    properties.setProperty("url", url)
    properties.setProperty("user", user)
    properties.setProperty("password", password)
    properties.setProperty("driver", "com.mysql.cj.jdbc.Driver") //防止找不到driver
    context.read.jdbc(url, "car_overview", properties) //表名[库名.表名]
  }


  /**
   * Keys are ignored; copyBytes takes a copy trimmed to the valid length, because Hadoop reuses
   * the writable between records. One record can yield zero or more packets. Rows go to JSON, are
   * flattened by leafJson and re-read, so the schema is inferred from the flattened form.
   */
  def file2df(file: String): DataFrame = {
    val context = Spark.sqlContext()
    import com.brimetix.hmdl.normalization.research.Utils._
    import context.implicits._
    context.read.json(
      Spark.session().sparkContext.sequenceFile(file, classOf[LongWritable], classOf[BytesWritable])
        .flatMap { case (_, w) => parsePacket(w.copyBytes.map(_.toUnsigned)) }
        .toDF.toJSON.map(json => StringUtility(json).leafJson(Map.empty, Map.empty))
    )
  }

}

case class CheckResult(file_path: String, dayOpt: Option[String], result: String) {
  /**
   * A missing day becomes JNothing, which lift-json leaves out when rendering; result must be
   * valid JSON text or parse throws.
   */
  def toJValue: JObject = {
    JObject(
      JField("file_path", JString(file_path)) ::
        JField("day", dayOpt.map(JString).getOrElse(JNothing)) ::
        JField("result", parse(result)):: Nil)
  }
}
