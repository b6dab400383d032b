/*
 * Serves quality-check data as JSON text. It reads and writes through a MySQL database and takes
 * the JDBC URL, user and password as parameters with defaults. Results from QualityExecute and
 * QualityConfig are wrapped in lift-json values and rendered with compactRender. readFile looks up
 * a stored schema for a file path; on a miss it runs an external script and queries once more.
 * main builds and stores such a schema through readSchemaSave, from the file's columns plus the
 * dictionary's columns.
 */
package com.brimetix.hmdl.quality.yundu

import com.brimetix.hmdl.Utils
import com.brimetix.hmdl.Utils.getCon
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.quality.{QualityConfig, QualityExecute}
import net.liftweb.json.JsonAST.{JArray, JNothing, JString}
import net.liftweb.json.compactRender
import org.apache.spark.sql.types.{StringType, StructType}

object Web {
  /**
   * 获取文件的校验结果
   */
  def getCheckResultFiles(
                           url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false" +
                             "&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
                           user: String = "root",
                           password: String = "<password>"
                         ): String = compactRender(JArray(QualityExecute.getCheckResultFiles(url, user, password).map(JString)))

  /**
   * When QualityExecute yields None for the path, JNothing is rendered in place of a result.
   */
  def getCheckResult(
                      file_path: String,
                      url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false" +
                        "&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
                      user: String = "root",
                      password: String = "<password>"
                    ): String = compactRender(QualityExecute.getCheckResult(file_path, url, user, password).getOrElse(JNothing))

  /**
   * 获取配置的校验
   */
  def getChecks: String = compactRender(JArray(QualityConfig.getChecks().map(check => check.toJValue)))

  // 保存检验配置
  def saveCheck(
                 file_path: String,
                 configuration: String,
                 url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false" +
                   "&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
                 user: String = "root",
                 password: String = "<password>"
               ): Unit = QualityConfig.saveCheck(file_path, configuration, url, user, password)

  /**
   * 读取文件
   */
  def readFile(
                file_path: String,
                url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false" +
                  "&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
                user: String = "root",
                password: String = "<password>"
              ): Option[String] =
    // getCon gives an Option, so with no connection readFile returns None and the script is never
    // run.
    getCon(url, user, password).flatMap { con =>
      // Reads the schema column of the row for file_path; the orElse branch runs only when this
      // lookup finds nothing.
      Utils.getOne("SELECT * FROM quality_file_schema WHERE file_path=?", con, _.setString(1, file_path), _.getString("schema")).orElse {
        // 尚未保存：调用脚本生成 schema 后再查询
        Runtime.getRuntime.exec(Array("quality_read_schema_save.sh", file_path)).waitFor()
        // If no row is found after the script, the result is None.
        getCon(url, user, password).flatMap(Utils.getOne("SELECT * FROM quality_file_schema WHERE file_path=?", _, _.setString(1, file_path), _.getString("schema")))
      }
    }

  // 读取文件与字典的数值/字符串字段（不含 vin），生成 schema 并保存
  private def readSchemaSave(
               file_path: String,
               url: String = "jdbc:mysql://db.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false" +
                 "&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
               user: String = "root",
               password: String = "<password>"
             ): Unit =
    // Nothing is read or written unless a connection is obtained.
    getCon(url, user, password).map { con =>

      // Keeps numeric and string columns whose names do not contain "vin" as a substring, so
      // "province" is dropped as well as "vin".
      val fields_file = Check.file2df(file_path).schema
        .filter { sf =>
          (Pipeline.dataTypeUtil(sf.dataType).isNumber || sf.dataType == StringType) && (!sf.name.contains("vin"))
        }
      val dic_fields = Check.dicDF().schema
        .filter { sf =>
          (Pipeline.dataTypeUtil(sf.dataType).isNumber || sf.dataType == StringType) && (!sf.name.contains("vin"))
        }

      // File fields come first, then dictionary fields, in one StructType; a name found in both
      // appears twice.
      val schema = compactRender(Pipeline.structTypeUtil(StructType(fields_file ++ dic_fields)).schema2Json)
      // Parameter 1 is the path and parameter 2 is the rendered schema JSON; schema is back-quoted
      // in the column list.
      Utils.update("INSERT INTO quality_file_schema(file_path,`schema`) VALUES(?,?)", con, { p =>
        p.setString(1, file_path)
        p.setString(2, schema)
      })
      schema
    }

  /**
   * Prints one check result first, then expects 1 or 4 arguments; any other count throws a
   * MatchError.
   */
  def main(args: Array[String]): Unit = {
    println(getCheckResult("D:\\数据\\yundu_a101_3days_extract\\20201206\\FlumeData.1607184000358"))
    args match {
      case Array(file_path) => readSchemaSave(file_path)
      case Array(file_path, url, user, password) => readSchemaSave(file_path, url, user, password)
    }
  }
}
