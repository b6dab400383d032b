package com.brimetix.hmdl.normalization.flow.outputs

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.normalization.flow.sources.model.{SourceOutputConfig, SourceOutputOption}

object Config {

  // 预览或者结果文件的后缀
  def extensionMap: Map[String, String] = Map(
    classOf[CSV].getSimpleName -> "csv",
    classOf[JSON].getSimpleName -> "json",
    classOf[Excel].getSimpleName -> "xlsx",
    classOf[Parquet].getSimpleName -> "parquet",
    classOf[JsonDetail].getSimpleName -> "json"
  )

  /**
   * 获取JSON格式的配置项列表
   */
  def configs: Map[String, SourceOutputConfig] = Map(
    classOf[CSV].getSimpleName -> csv,
    classOf[JSON].getSimpleName -> json,
    classOf[Excel].getSimpleName -> excel,
    classOf[JDBCMySQL].getSimpleName -> jdbcMySql,
    classOf[Parquet].getSimpleName -> parquet,

    // 格式化成JSON展示的结果
    classOf[JsonDetail].getSimpleName -> json_detail,
  )

  def json_detail: SourceOutputConfig = SourceOutputConfig(
    "used to write to the canvas",
    List[SourceOutputOption](
      SourceOutputOption(
        SourceOutputOption.compat_render, "true to compat render the json", Some("true")
      ),
    )
  )

  def parquet: SourceOutputConfig = SourceOutputConfig(
    "used to write to the parquet file",
    List[SourceOutputOption](
      SourceOutputOption(
        SourceOutputOption.file_name, "path to the parquet file", Some("output.parquet")
      ),
    )
  )

  def excel: SourceOutputConfig = SourceOutputConfig(
    "output to the excel",
    List[SourceOutputOption](
      SourceOutputOption(
        SourceOutputOption.file_name, "file name of to output", Some("output.xlsx"),required = true
      ),
    )
  )

  def jdbcMySql: SourceOutputConfig = {
    SourceOutputConfig(
      "used to save data to the JDBC database",
      List[SourceOutputOption](
        SourceOutputOption(
          SourceOutputOption.jdbc_url,
          "used to connect to JDBC", Option("jdbc:mysql://db.example:3306/sample_db?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false&useSSL=false&rewriteBatchedStatements=true"), required = true
        ),
        SourceOutputOption(
          SourceOutputOption.user,
          "user name used to connect to JDBC", Option("root"), required = true
        ),
        SourceOutputOption(
          SourceOutputOption.password,
          "password used to connect to JDBC", Option("<password>"), required = true
        ),
        SourceOutputOption(
          SourceOutputOption.table,
          s"the table to save to", Option("event_curr_test"), required = true
        ),
      )
    )
  }

  /**
   *
   * 除mode外其他字段可以直接通过 df.write.option(key, value)传入
   */
  def json: SourceOutputConfig = SourceOutputConfig(
    "Loads JSON file and returns the result as a DataFrame",
    List[SourceOutputOption](
      SourceOutputOption(
        SourceOutputOption.file_name, "file name of to output", Some("output.json"), required = true
      ),
      SourceOutputOption(
        "compression", "compression codec to use when saving to file. This can be one of the known case-insensitive shorten names (none, bzip2, gzip, lz4, snappy and deflate).", Some("null")
      ),
      SourceOutputOption(
        "dateFormat", "sets the string that indicates a date format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to date type.", Some("yyyy-MM-dd")
      ),
      SourceOutputOption(
        "timestampFormat", "sets the string that indicates a timestamp format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to timestamp type.", Some("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
      ),
      SourceOutputOption(
        "encoding", "specifies encoding (charset) of saved json files. If it is not set, the UTF-8 charset will be used.", Some("by it is not set")
      ),
      SourceOutputOption(
        "lineSep", "defines the line separator that should be used for writing.", Some("\n")
      ),
    )
  )

  /**
   * 除mode外其他字段可以直接通过 df.write.option(key, value)传入
   */
  def csv: SourceOutputConfig = SourceOutputConfig(
    "Output to CSV file",
    List[SourceOutputOption](
      SourceOutputOption(SourceOutputOption.file_name, "file name of to output", Some("output.csv"), required = true),
      SourceOutputOption("sep", "sets a single character as a separator for each field and value.", Some(",")),
      SourceOutputOption("quote", "sets a single character used for escaping quoted values where the separator can be part of the value. If an empty string is set, it uses u0000 (null character).", Some("\"")),
      SourceOutputOption("escape", "sets a single character used for escaping quotes inside an already quoted value.", Some("\"")),
      SourceOutputOption("charToEscapeQuoteEscaping", "sets a single character used for escaping the escape for the quote character. The default value is escape character when escape and quote characters are different, \u0000 otherwise.", Some("\u0000")),
      SourceOutputOption("escapeQuotes", "a flag indicating whether values containing quotes should always be enclosed in quotes. Default is to escape all values containing a quote character.", Some("true")),
      SourceOutputOption("quoteAll", "a flag indicating whether all values should always be enclosed in quotes. Default is to only escape values containing a quote character.", Some("false")),
      SourceOutputOption("header", "writes the names of columns as the first line.", Some("false")),
      SourceOutputOption("nullValue", "sets the string representation of a null value.", Some("empty string")),
      SourceOutputOption("emptyValue", "sets the string representation of an empty value.", Some("\"\"")),
      SourceOutputOption("encoding", "specifies encoding (charset) of saved csv files. If it is not set, the UTF-8 charset will be used.", Some("by it is not set")),
      SourceOutputOption("compression", "compression codec to use when saving to file. This can be one of the known case-insensitive shorten names (none, bzip2, gzip, lz4, snappy and deflate).", Some("null")),
      SourceOutputOption("dateFormat", "sets the string that indicates a date format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to date type.", Some("yyyy-MM-dd")),
      SourceOutputOption("timestampFormat", "sets the string that indicates a timestamp format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to timestamp type.", Some("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")),
      SourceOutputOption("ignoreLeadingWhiteSpace", "a flag indicating whether or not leading whitespaces from values being written should be skipped.", Some("true")),
      SourceOutputOption("ignoreTrailingWhiteSpace", "a flag indicating defines whether or not trailing whitespaces from values being written should be skipped.", Some("true")),
    )
  )

  /**
   * 目前支持的值类型，先从比较类型开始
   */
  def valueClasses: Set[String] = Pipeline.classUtil(classOf[org.apache.hadoop.io.WritableComparable[_]])
    .allSubTypes().filter(x =>
    x == "BytesWritable"
  ).toSet

}
