/*
 * Reads and writes per-path quality check configurations in MySQL through Utils' JDBC helpers.
 * getConfigs joins each quality_config row with one quality_file_schema entry for its path to
 * build a QualityCheck. saveCheck replaces a path's config after normalising the page's JSON with
 * config_from_json. getsearch pulls one statistic per day from the results stored in
 * quality_execute. When Utils.getCon yields None, the methods return an empty list, 0, null or an
 * empty JSON array.
 */
package com.brimetix.hmdl.quality

import java.util.Properties

import com.brimetix.hmdl.Utils
import com.brimetix.hmdl.normalization.search.FieldSearch
import com.brimetix.hmdl.quality.model.{Configuration, QualityCheck}
import net.liftweb.json.JsonAST.{JArray, JDouble, JField, JNothing, JObject, JString}
import net.liftweb.json.{compactRender, parse}

/**
 * 检验配置：每个路径一条，保存在 quality_config，文件 schema 取自 quality_file_schema
 */
object QualityConfig {

  def getMysqlOptions(): Properties = FieldSearch.getMysqlOptions()

  def getConfigs(url: String = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
                 , user: String = "root", password: String = "<password>"): List[QualityCheck] =
    Utils.getCon(url, user, password).toList.flatMap { con =>
      // The subquery takes at most one schema per path (LIMIT 1); a path without one gets a null
      // string, which Option turns into None.
      Utils.getList(
        query =
          "SELECT c.file_path, c.create_time, c.config, (SELECT s.`schema` FROM quality_file_schema s WHERE s.file_path = c.file_path LIMIT 1) AS `schema` FROM quality_config c"
        , con = con
        , set = _ => ()
        , convert = r => QualityCheck(r.getString("file_path"), r.getLong("create_time"), Option(r.getString("schema")), config_from_json(r.getString("config")))
      )
    }

  def getChecks(): List[QualityCheck] = getConfigs()

  // 保存（覆盖）路径的检验配置
  def saveCheck(file_path: String, configuration: String, url: String, user: String, password: String): Int =
    Utils.getCon(url, user, password).map { con =>
      // REPLACE overwrites any earlier row for the path and stamps create_time with the current
      // epoch milliseconds. The stored config is the re-serialised Configuration, not the raw
      // input. The method returns Utils.update's result, or 0 without a connection.
      Utils.update("REPLACE INTO quality_config(file_path,create_time,config) VALUES(?,?,?)", con, { ps =>
        ps.setString(1, file_path)
        ps.setLong(2, System.currentTimeMillis())
        ps.setString(3, config_from_json(configuration).toJson)
      })
    }.getOrElse(0)

  def qualitySetSave(pro: Properties, file_path: String, config: String): Int =
    // Same as saveCheck, taking url, user and password from the Properties keys of those names.
    saveCheck(file_path, config, pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))

  // 交叉统计可选的字段：路径保存的 schema，没有时为 null
  def qualitySetCross(pro: Properties, file_path: String): String =
    Utils.getCon(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password")).flatMap { con =>
      Utils.getOne("SELECT `schema` FROM quality_file_schema WHERE file_path=?", con, _.setString(1, file_path), _.getString("schema"))
    }.orNull

  // 页面传来的配置中 separator 为字符串，"" 表示不分段
  def config_from_json(json: String): Configuration =
    Configuration(compactRender(parse(json).transformField {
      case JField("separator", JString(s)) => JField("separator", if (s.isEmpty) JNothing else JDouble(s.toDouble))
    }))

  /**
   * 路径在 from..to（yyyy-MM-dd 或 yyyyMMdd）各天的检验结果中，取统计 stat 里字段 field 的行；agg 为 null 时取全部聚合
   */
  def getsearch(pro: Properties, file_path: String, stat: String, field: String, agg: String, from: String, to: String): String =
    compactRender(JArray(Utils.getCon(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password")).toList.flatMap { con =>
      Utils.getList(
        query = "SELECT day, result FROM quality_execute WHERE file_path=? AND day BETWEEN ? AND ? ORDER BY day"
        , con = con
        , set = { ps =>
          ps.setString(1, file_path)
          // Removing the dashes lets both date forms compare as yyyyMMdd strings against day;
          // BETWEEN includes both ends.
          ps.setString(2, from.replace("-", ""))
          ps.setString(3, to.replace("-", ""))
        }
        , convert = r => JObject(JField("day", JString(r.getString("day"))), JField(stat, JArray((parse(r.getString("result")) \ stat).children
          .filter(e => e \ "field" == JString(field) && (agg == null || e \ "agg" == JString(agg))))))
      )
    }))
}
