/*
 * Builds the catalogue of input-source settings for the pipeline. Each kind of source gets a
 * SourceOutputConfig made of a one-line purpose and an ordered list of SourceOutputOption entries,
 * each with a name, help text, an optional default and flags such as required and is_upload.
 * configs keys these entries by the simple class name of each source class, so a lookup by a
 * source's getSimpleName finds its option list. Every member is a def, so each call builds new
 * lists, and sequence and valueClasses run a fresh Pipeline.classUtil scan for the names of
 * WritableComparable subtypes each time.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.normalization.flow.sources.model.{SourceOutputConfig, SourceOutputOption}
import org.apache.hadoop.io.{BytesWritable, WritableComparable}

/**
 * Holds no state of its own. A caller that reads configs in a loop rebuilds all eight option lists
 * every time, including the class scan inside sequence, so it is worth keeping the returned map if
 * it is read often.
 */
object Config {
  /**
   * Keys come from getSimpleName, which drops the package, so CSV is stored under "CSV" and not
   * under its full name; a lookup by a fully qualified name finds nothing. The eight simple names
   * are distinct, so the map has eight entries; if two classes ever shared a simple name, the
   * later pair would replace the earlier one.
   */
  def configs: Map[String, SourceOutputConfig] = Map[String, SourceOutputConfig](
    classOf[CSV].getSimpleName -> csv,
    classOf[JSON].getSimpleName -> json,
    classOf[Excel].getSimpleName -> excel,
    classOf[JDBCMySQL].getSimpleName -> jdbcMySql,
    classOf[TSP].getSimpleName -> tsp,
    classOf[Sequence].getSimpleName -> sequence,
    classOf[Parquet].getSimpleName -> parquet,
    classOf[Standard].getSimpleName -> standard
  )

  /**
   * Describes the source that reads a parquet file from a single location.
   */
  def parquet: SourceOutputConfig = {
    // The only option is file_id, flagged is_upload; unlike the csv, json, excel and tsp entries
    // it does not set required = true, so it keeps whatever default SourceOutputOption gives that
    // flag.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the parquet file", default = Some("D:\\数据\\test\\a101_tu\\FlumeData.1607001797237"), is_upload = true)
    )
    SourceOutputConfig("used to read the parquet", options)
  }

  /**
   * Describes the sequence-file source, which takes a value class and a file location.
   */
  def sequence: SourceOutputConfig = {
    // The valueClass help text is built when this method runs by joining the scanned
    // WritableComparable subtype names with commas; if the scan finds none, the text ends right
    // after "valid values: ". The default is the simple name of BytesWritable, that is
    // "BytesWritable".
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.valueClass, description = s"valid values: ${Pipeline.classUtil(classOf[WritableComparable[_]]).allSubTypes().mkString(",")}", default = Some(classOf[BytesWritable].getSimpleName)),
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the parquet file", default = Some("D:\\数据\\test\\a101_tu\\FlumeData.1607001797237"), is_upload = true)
    )
    // As with parquet, neither option here sets required, so both rely on SourceOutputOption's
    // default for that flag.
    SourceOutputConfig("used to read the sequence", options)
  }

  /**
   * Narrows the scanned subtype names to the value classes accepted here. The result can hold at
   * most one element.
   */
  def valueClasses: Set[String] = {
    // Keeps only names equal to "BytesWritable". For example, a scan returning Text, BytesWritable
    // and IntWritable gives Set("BytesWritable"); a scan without it gives an empty set. The
    // comparison with a string literal and the declared Set[String] show that the scan yields
    // plain names, not Class objects.
    Pipeline.classUtil(classOf[WritableComparable[_]]).allSubTypes().filter(_ == "BytesWritable").toSet
  }

  /**
   * Describes the source that turns tsp binary records, stored in a sequence file, into normal
   * data; it needs both a data file and a parse definition file.
   */
  def tsp: SourceOutputConfig = {
    // Three options: valueClass defaults to "BytesWritable" and is not required, while file_id and
    // parse_file_id are both required and flagged is_upload, so a run needs the data file and the
    // parser definition together.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.valueClass, description = "value class of the sequence file", default = Some(classOf[BytesWritable].getSimpleName)),
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the parquet file", default = Some("D:\\数据\\test\\a101_tu\\FlumeData.1607001797237"), required = true, is_upload = true),
      SourceOutputOption(name = SourceOutputOption.parse_file_id, description = "path to the parquet file", default = Some("C:\\Users\\user\\code\\bigdata-parser\\src\\main\\resources\\parser.xml"), required = true, is_upload = true)
    )
    // The purpose text states the BytesWritable-only limit that valueClasses also expresses, so a
    // change to the accepted value classes should update both.
    SourceOutputConfig("used to read and translate the tsp binary data to normal data,sequence file of value class of BytesWritable is support", options)
  }

  /**
   * Describes the Excel source: one required file plus reader settings.
   */
  def excel: SourceOutputConfig = {
    // Nine options; only file_id is required and flagged is_upload. The other names are literal
    // strings and not SourceOutputOption constants, so renaming one here changes the key that
    // callers see. Every default is a string, for example header "true", excerptSize "10" and
    // dataAddress "A1", so consumers must parse booleans and numbers themselves.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the excel file", default = Some("D:\\数据\\A1(1).xlsx"), required = true, is_upload = true),
      SourceOutputOption(name = "dataAddress", description = "data address", default = Option("A1")),
      SourceOutputOption(name = "header", description = "excel has header", default = Option("true")),
      SourceOutputOption(name = "treatEmptyValuesAsNulls", description = "whether to treat empty values as null", default = Option("true")),
      SourceOutputOption(name = "usePlainNumberFormat", description = "If true, format the cells without rounding and scientific notations", default = (Option("false"))),
      SourceOutputOption(name = "inferSchema", description = "infer schema", default = Option("false")),
      SourceOutputOption(name = "timestampFormat", description = "timestamp format", default = Option("yyyy-MM-dd HH:mm:ss")),
      SourceOutputOption(name = "excerptSize", description = "If set and if schema inferred, number of rows to infer schema from", default = Option("10")),
      SourceOutputOption(name = "sheetName", description = "sheet name", default = Option("Sheet1"))
    )
    // The returned list keeps the order above, with file_id first.
    SourceOutputConfig("used to connect the excel", options)
  }

  /**
   * Describes the source that loads a standard dictionary table over JDBC.
   */
  def standard: SourceOutputConfig = {
    // All five options are required: connection URL, user, password, driver class and the table
    // read under standard_table. The connection keys reuse the same SourceOutputOption constants
    // as jdbcMySql, so code reading connection settings can treat both sources alike.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.jdbc_url, description = "used to connect to Acme Standard Dictionary", default = Option("jdbc:mysql://db.example:3306/sample_db?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false&useSSL=false&rewriteBatchedStatements=true"), required = true),
      SourceOutputOption(name = SourceOutputOption.user, description = "user name used to connect to Acme Standard Dictionary", default = Option("root"), required = true),
      SourceOutputOption(name = SourceOutputOption.password, description = "password used to connect to Acme Standard Dictionary", default = Option("<password>"), required = true),
      SourceOutputOption(name = SourceOutputOption.driver, description = "driver used to connect to Acme Standard Dictionary", default = Option("com.mysql.cj.jdbc.Driver"), required = true),
      SourceOutputOption(name = SourceOutputOption.standard_table, description = s"Acme Standard Dictionary table name", default = Option("signal_collection_bak115"), required = true)
    )
    // Only the purpose text and the standard_table option set this source apart from the plain
    // JDBC one.
    SourceOutputConfig("Loads Acme Standard Dictionary", options)
  }

  /**
   * Describes a general JDBC query source.
   */
  def jdbcMySql: SourceOutputConfig = {
    // All five options are required. The tables help text interpolates the name of the sql option,
    // so renaming SourceOutputOption.sql also changes this text. tables takes names separated by
    // commas; the default lists one table, the one named in the default query.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.jdbc_url, description = "used to connect to JDBC", default = Option("jdbc:mysql://db.example:3306/sample_db?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false&useSSL=false&rewriteBatchedStatements=true"), required = true),
      SourceOutputOption(name = SourceOutputOption.user, description = "user name used to connect to JDBC", default = Option("root"), required = true),
      SourceOutputOption(name = SourceOutputOption.password, description = "password used to connect to JDBC", default = Option("<password>"), required = true),
      SourceOutputOption(name = SourceOutputOption.sql, description = "used to query the JDBC database", default = Option("SELECT * FROM event_curr LIMIT 100"), required = true),
      SourceOutputOption(name = SourceOutputOption.tables, description = s"the tables corresponding the ${SourceOutputOption.sql} separated by ,", default = Option("event_curr"), required = true)
    )
    // Unlike standard, this source takes a free query and the list of tables it touches, not a
    // single table name.
    SourceOutputConfig("used to connect the JDBC database", options)
  }

  /**
   * Describes the JSON file source: one required file plus parser settings.
   */
  def json: SourceOutputConfig = {

    // Twenty-one options, and only file_id is required and flagged is_upload. The entries named
    // PERMISSIVE, DROPMALFORMED and FAILFAST have no default; they list the values that the mode
    // entry accepts, and mode defaults to PERMISSIVE. All the other defaults are given as strings.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the json file", default = Some("D:\\数据\\pipeline\\json\\sample_json.txt"), required = true, is_upload = true),
      SourceOutputOption(name = "primitivesAsString ", description = "infers all primitive values as a string type", default = Some("false")),
      SourceOutputOption(name = "prefersDecimal ", description = "infers all floating-point values as a decimal type. If the values do not fit in decimal, then it infers them as doubles.", default = Some("false")),
      SourceOutputOption(name = "allowComments ", description = "ignores Java/C++ style comment in JSON records", default = Some("false")),
      SourceOutputOption(name = "allowUnquotedFieldNames ", description = "allows unquoted JSON field names", default = Some("false")),
      SourceOutputOption(name = "allowSingleQuotes ", description = "allows single quotes in addition to double quotes", default = Some("true")),
      SourceOutputOption(name = "allowNumericLeadingZeros ", description = "allows leading zeros in numbers (e.g. 00012)", default = Some("false")),
      SourceOutputOption(name = "allowBackslashEscapingAnyCharacter ", description = "allows accepting quoting of all character using backslash quoting mechanism", default = Some("false")),
      SourceOutputOption(name = "allowUnquotedControlChars ", description = "allows JSON Strings to contain unquoted control characters (ASCII characters with value less than 32, including tab and line feed characters) or not.", default = Some("false")),
      SourceOutputOption(name = "mode ", description = "allows a mode for dealing with corrupt records during parsing.", default = Some("PERMISSIVE")),
      SourceOutputOption(name = "PERMISSIVE ", description = "when it meets a corrupted record, puts the malformed string into a field configured by columnNameOfCorruptRecord, and sets other fields to null. To keep corrupt records, an user can set a string type field named columnNameOfCorruptRecord in an user-defined schema. If a schema does not have the field, it drops corrupt records during parsing. When inferring a schema, it implicitly adds a columnNameOfCorruptRecord field in an output schema.", default = None),
      SourceOutputOption(name = "DROPMALFORMED ", description = "ignores the whole corrupted records.", default = None),
      SourceOutputOption(name = "FAILFAST ", description = "throws an exception when it meets corrupted records.", default = None),
      SourceOutputOption(name = "columnNameOfCorruptRecord ", description = "allows renaming the new field having malformed string created by PERMISSIVE mode. This overrides spark.sql.columnNameOfCorruptRecord.", default = Some("is the value specified in spark.sql.columnNameOfCorruptRecord")),
      SourceOutputOption(name = "dateFormat ", description = "sets the string that indicates a date format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to date type.", default = Some("yyyy-MM-dd")),
      SourceOutputOption(name = "timestampFormat ", description = "sets the string that indicates a timestamp format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to timestamp type.", default = Some("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")),
      SourceOutputOption(name = "multiLine ", description = "parse one record, which may span multiple lines, per file", default = Some("false")),
      SourceOutputOption(name = "encoding ", description = "allows to forcibly set one of standard basic or extended encoding for the JSON files. For example UTF-16BE, UTF-32LE. If the encoding is not specified and multiLine is set to true, it will be detected automatically.", default = Some("by it is not set")),
      SourceOutputOption(name = "lineSep ", description = "defines the line separator that should be used for parsing.", default = Some("covers all \r, \r\n and \n")),
      SourceOutputOption(name = "samplingRatio ", description = "defines fraction of input JSON objects used for schema inferring.", default = Some("is 1.0")),
      SourceOutputOption(name = "dropFieldIfAllNull ", description = "whether to ignore column of all null values or empty array/struct during schema inference.", default = Some("false"))
    )
    // The purpose text is all that callers get besides the option list; nothing here reads the
    // file.
    SourceOutputConfig("Loads JSON file and returns the result as a DataFrame", options)
  }

  /**
   * Describes the CSV file source: one required file plus reader settings.
   */
  def csv: SourceOutputConfig = {
    // Twenty-eight options, and only file_id is required and flagged is_upload. Single-character
    // settings such as sep, quote and escape default to one-character strings, and numeric limits
    // are also strings, for example maxColumns "20480" and maxCharsPerColumn "-1". As in json,
    // PERMISSIVE, DROPMALFORMED and FAILFAST have no default and list the values that mode
    // accepts.
    val options: List[SourceOutputOption] = List[SourceOutputOption](
      SourceOutputOption(name = SourceOutputOption.file_id, description = "path to the csv file", default = Some("D:\\数据\\pipeline\\LA9AEPG21JHLJK510.csv"), required = true, is_upload = true),
      SourceOutputOption(name = "sep", description = "sets a single character as a separator for each field and value.", default = Some(",")),
      SourceOutputOption(name = "encoding", description = "decodes the CSV files by the given encoding type.", default = Some("UTF-8")),
      SourceOutputOption(name = "quote", description = "sets a single character used for escaping quoted values where the separator can be part of the value. If you would like to turn off quotations, you need to set not null but an empty string. This behaviour is different from com.databricks.spark.csv.", default = Some("\"")),
      SourceOutputOption(name = "escape", description = "sets a single character used for escaping quotes inside an already quoted value.", default = Some("\\")),
      SourceOutputOption(name = "charToEscapeQuoteEscaping", description = "sets a single character used for escaping the escape for the quote character. The default value is escape character when escape and quote characters are different, \0 otherwise.", default = Some("\0")),
      SourceOutputOption(name = "comment", description = "sets a single character used for skipping lines beginning with this character. By default, it is disabled.", default = Some("#")),
      SourceOutputOption(name = "header", description = "uses the first line as names of columns.", default = Some("false")),
      SourceOutputOption(name = "enforceSchema", description = "If it is set to true, the specified or inferred schema will be forcibly applied to datasource files, and headers in CSV files will be ignored. If the option is set to false, the schema will be validated against all headers in CSV files in the case when the header option is set to true. Field names in the schema and column names in CSV headers are checked by their positions taking into account spark.sql.caseSensitive. Though the default value is true, it is recommended to disable the enforceSchema option to avoid incorrect results.", default = Some("true")),
      SourceOutputOption(name = "inferSchema", description = "infers the input schema automatically from data. It requires one extra pass over the data.", default = Some("false")),
      SourceOutputOption(name = "samplingRatio", description = "defines fraction of rows used for schema inferring.", default = Some("1.0")),
      SourceOutputOption(name = "ignoreLeadingWhiteSpace", description = "a flag indicating whether or not leading whitespaces from values being read should be skipped.", default = Some("false")),
      SourceOutputOption(name = "ignoreTrailingWhiteSpace", description = "a flag indicating whether or not trailing whitespaces from values being read should be skipped.", default = Some("false")),
      SourceOutputOption(name = "nullValue", description = "sets the string representation of a null value. Since 2.0.1, this applies to all supported types including the string type.", default = Some("")),
      SourceOutputOption(name = "emptyValue", description = "sets the string representation of an empty value.", default = Some("")),
      SourceOutputOption(name = "nanValue", description = "sets the string representation of a non-number value.", default = Some("NaN")),
      SourceOutputOption(name = "positiveInf", description = "sets the string representation of a positive infinity value.", default = Some("Inf")),
      SourceOutputOption(name = "negativeInf", description = "sets the string representation of a negative infinity value.", default = Some("-Inf")),
      SourceOutputOption(name = "dateFormat", description = "sets the string that indicates a date format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to date type.", default = Some("yyyy-MM-dd")),
      SourceOutputOption(name = "timestampFormat", description = "sets the string that indicates a timestamp format. Custom date formats follow the formats at java.text.SimpleDateFormat. This applies to timestamp type.", default = Some("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")),
      SourceOutputOption(name = "maxColumns", description = "defines a hard limit of how many columns a record can have.", default = Some("20480")),
      SourceOutputOption(name = "maxCharsPerColumn", description = "defines the maximum number of characters allowed for any given value being read. By default, it is -1 meaning unlimited length", default = Some("-1")),
      SourceOutputOption(name = "mode", description = "allows a mode for dealing with corrupt records during parsing. It supports the following case-insensitive modes.", default = Some("PERMISSIVE")),
      SourceOutputOption(name = "PERMISSIVE", description = "when it meets a corrupted record, puts the malformed string into a field configured by columnNameOfCorruptRecord, and sets other fields to null. To keep corrupt records, an user can set a string type field named columnNameOfCorruptRecord in an user-defined schema. If a schema does not have the field, it drops corrupt records during parsing. A record with less/more tokens than schema is not a corrupted record to CSV. When it meets a record having fewer tokens than the length of the schema, sets null to extra fields. When the record has more tokens than the length of the schema, it drops extra tokens.", default = None),
      SourceOutputOption(name = "DROPMALFORMED", description = "ignores the whole corrupted records.", default = None),
      SourceOutputOption(name = "FAILFAST", description = "throws an exception when it meets corrupted records.", default = None),
      SourceOutputOption(name = "columnNameOfCorruptRecord", description = "allows renaming the new field having malformed string created by PERMISSIVE mode. This overrides spark.sql.columnNameOfCorruptRecord.", default = Some("is the value specified in spark.sql.columnNameOfCorruptRecord")),
      SourceOutputOption(name = "multiLine", description = "parse one record, which may span multiple lines.", default = Some("false"))
    )
    // The returned list keeps the order above, so the file option comes first, then the parser
    // settings.
    SourceOutputConfig("Loads CSV file and returns the result as a DataFrame", options)
  }

  /**
   * Entry point that prints the result of the class scan for Source and touches none of the
   * configs built above.
   */
  def main(args: Array[String]): Unit = {
    // Prints the simple names of the Source subtypes found by classUtil, joined with commas, so
    // they can be checked against the keys of configs.
    println(Pipeline.classUtil(classOf[Source]).allSubTypes().mkString(","))
  }

}
