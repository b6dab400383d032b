/*
 * Builds typed column wrappers for a pipeline SDK from a column whose type is not yet known. Each
 * method except substr calls the matching org.apache.spark.sql.functions helper and stores the
 * Spark Column it returns in column_result of a new wrapper (JSON, number, string, collection,
 * date or boolean), built with this instance's alias. Most methods take all their inputs as
 * arguments and leave this instance unchanged. json_tuple and substr instead read this instance's
 * column_result as their input. when writes its result into this instance and returns it.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.{Column, functions}

/**
 * 空值列-未申明类型的列
 */
case class BRIMETIXNullColumn(alias:String) extends BRIMETIXColumn(alias) {
//==================================String==================================
  def from_json(e: Column, schema: Column): BRIMETIXJsonColumn = {
    // from_json parses the string column e using a schema that is itself given as a Column.
    // Because e is an argument, the JSON is not read from this instance's column_result.
    val json_col = functions.from_json(e, schema)
    // The new wrapper is built with this instance's alias, so the typed result carries the same
    // alias. Every method below except when repeats this step.
    val jsonColumn = new BRIMETIXJsonColumn(alias)
    // Assigning after construction replaces whatever column_result the new wrapper started with.
    // The wrapper then holds exactly the expression built on the line before.
    jsonColumn.column_result=json_col
    jsonColumn
  }

  /**
   * The options map is passed unchanged to Spark's JSON reader. Apart from that, this overload
   * behaves like the two-argument one.
   */
  def from_json(e: Column, schema: Column, options: java.util.Map[String, String]): BRIMETIXJsonColumn = {
    val json_col = functions.from_json(e, schema, options)
    val jsonColumn = new BRIMETIXJsonColumn(alias)
    jsonColumn.column_result = json_col
    jsonColumn
  }

  def levenshtein(l: Column, r: Column):BRIMETIXNumberColumn = {
    // levenshtein is the edit distance between l and r. For example, "kitten" against "sitting"
    // gives 3, so the result goes into a number wrapper.
    val levenshtein_col = functions.levenshtein(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=levenshtein_col
    numberColumn
  }

  def regexp_replace(e: Column, pattern: Column, replacement: Column): BRIMETIXStringColumn = {
    // pattern and replacement are Columns, so both can differ from row to row. For example, "a1b2"
    // with pattern "[0-9]" and replacement "" gives "ab".
    val col = functions.regexp_replace(e, pattern, replacement)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  //==================================Array==================================
  def array_except(col1: Column, col2: Column): BRIMETIXCollectionColumn = {
    // Keeps the elements of col1 that are not in col2 and drops duplicates. For example, [1,2,2,3]
    // except [3] gives [1,2].
    val arr_col = functions.array_except(col1, col2)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=arr_col
    arrayColumn
  }

  def array_intersect(col1: Column, col2: Column): BRIMETIXCollectionColumn = {
    // Keeps the elements present in both arrays, without duplicates. For example, [1,2,3] and
    // [2,3,4] give [2,3].
    val arr_col = functions.array_intersect(col1, col2)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=arr_col
    arrayColumn
  }

  def array_repeat(left: Column, right: Column): BRIMETIXCollectionColumn = {
    // Repeats left as many times as right says. For example, left "x" with right 3 gives
    // ["x","x","x"].
    val arr_col = functions.array_repeat(left, right)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=arr_col
    arrayColumn
  }

  def array_union(col1: Column, col2: Column): BRIMETIXCollectionColumn = {
    // Merges both arrays and drops duplicates. For example, [1,2] and [2,3] give [1,2,3].
    val arr_col = functions.array_union(col1, col2)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=arr_col
    arrayColumn
  }

  def arrays_overlap(a1: Column, a2: Column): BRIMETIXCollectionColumn = {
    // arrays_overlap is true when the arrays share a non-null element, so [1,2] and [2,5] give
    // true. Its result is still wrapped as a collection, like the array methods around it.
    val arr_col = functions.arrays_overlap(a1, a2)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=arr_col
    arrayColumn
  }

  def map_from_arrays(keys: Column, values: Column): BRIMETIXCollectionColumn = {
    // Pairs keys and values by position, so keys [a,b] with values [1,2] give {a:1, b:2}. Spark
    // fails at evaluation if the arrays differ in length or a key is null.
    val col = functions.map_from_arrays(keys, values)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=col
    arrayColumn
  }

  def sequence(start: Column, stop: Column, step: Column): BRIMETIXCollectionColumn = {
    // Steps from start to stop inclusive, so start 1, stop 10, step 3 give [1,4,7,10].
    val col = functions.sequence(start, stop, step)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=col
    arrayColumn
  }

  def sequence(start: Column, stop: Column): BRIMETIXCollectionColumn = {
    // Without a step, Spark counts up by 1 when start <= stop and down by 1 otherwise. For
    // example, start 3 and stop 1 give [3,2,1].
    val col = functions.sequence(start, stop)
    val arrayColumn = new BRIMETIXCollectionColumn(alias)
    arrayColumn.column_result=col
    arrayColumn
  }

  //==================================DateTime==================================
  def datediff(end: Column, start: Column): BRIMETIXNumberColumn = {
    // Days from start to end, so the argument order matters. A start that is one week after end
    // gives -7.
    val col = functions.datediff(end, start)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=col
    numberColumn
  }

  def from_utc_timestamp(ts: Column, tz: Column): BRIMETIXDateColumn = {
    // Reads ts as a UTC time and shows it as wall-clock time in zone tz. Because tz is a Column,
    // each row can use a different zone.
    val col = functions.from_utc_timestamp(ts, tz)
    val dateColumn = new BRIMETIXDateColumn(alias)
    dateColumn.column_result=col
    dateColumn
  }

  def months_between(end: Column, start: Column): BRIMETIXNumberColumn = {
    // This overload rounds the fraction to 8 digits. When both dates fall on the same day of the
    // month, the result is a whole number such as 3.0.
    val col = functions.months_between(end, start)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=col
    numberColumn
  }

  def months_between(end: Column, start: Column, roundOff: Boolean): BRIMETIXNumberColumn = {
    // With roundOff false, the fractional month keeps full double precision and is not rounded to
    // 8 digits.
    val col = functions.months_between(end, start, roundOff)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=col
    numberColumn
  }

  def to_utc_timestamp(ts: Column, tz: Column): BRIMETIXDateColumn = {
    // The reverse of from_utc_timestamp: reads ts as wall-clock time in zone tz and converts it to
    // UTC.
    val col = functions.to_utc_timestamp(ts, tz)
    val dateColumn = new BRIMETIXDateColumn(alias)
    dateColumn.column_result=col
    dateColumn
  }

  //==================================Boolean==================================
  def nanvl(col1: Column, col2: Column): BRIMETIXBooleanColumn = {
    // nanvl gives col1 unless it is NaN, and col2 in that case. For example, NaN and 0.0 give 0.0;
    // the result is wrapped as a boolean column.
    val col = functions.nanvl(col1, col2)
    val normalColumn = new BRIMETIXBooleanColumn(alias)
    normalColumn.column_result=col
    normalColumn
  }

  //==================================Collection==================================
  def array(cols: Column*): BRIMETIXCollectionColumn = {
    // Builds one array per row from the given columns, which must share a type. Calling it with no
    // columns gives an empty array.
    val col = functions.array(cols: _*)
    val collectionColumn = new BRIMETIXCollectionColumn(alias)
    collectionColumn.column_result=col
    collectionColumn
  }

  def arrays_zip(e: Column*):BRIMETIXCollectionColumn = {
    // Zips the arrays position by position into structs. For example, [1,2] and [a,b] give
    // [{1,a},{2,b}]; a shorter array is padded with null.
    val col = functions.arrays_zip(e: _*)
    val collectionColumn = new BRIMETIXCollectionColumn(alias)
    collectionColumn.column_result=col
    collectionColumn
  }

  def map(cols: Column*): BRIMETIXCollectionColumn = {
    // The arguments alternate key, value, key, value. An odd number of columns fails when Spark
    // analyses the expression.
    val col = functions.map(cols: _*)
    val collectionColumn = new BRIMETIXCollectionColumn(alias)
    collectionColumn.column_result=col
    collectionColumn
  }

  def map_concat(cols: Column*): BRIMETIXCollectionColumn = {
    // Merges the maps in argument order into a single map.
    val col = functions.map_concat(cols: _*)
    val collectionColumn = new BRIMETIXCollectionColumn(alias)
    collectionColumn.column_result=col
    collectionColumn
  }

  //==================================Normal==================================

  def coalesce(e: Column*): BRIMETIXBooleanColumn = {
    // Gives the first non-null argument, so (null, 5, 7) gives 5. It is wrapped as a boolean
    // column whatever the argument types are.
    val col = functions.coalesce(e: _*)
    val normalColumn = new BRIMETIXBooleanColumn(alias)
    normalColumn.column_result=col
    normalColumn
  }

  def least(exprs: Column*): BRIMETIXStringColumn = {
    // least skips nulls and is null only when every input is null. For example, (3, null, 1) gives
    // 1; it is wrapped as a string column.
    val col = functions.least(exprs: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  def greatest(exprs: Column*): BRIMETIXStringColumn = {
    // greatest follows the same null rule as least, so (3, null, 1) gives 3.
    val col = functions.greatest(exprs: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  def least(columnName: String, columnNames: String*): BRIMETIXStringColumn = {
    // Takes column names instead of Columns. The separate first parameter makes at least one name
    // required.
    val col = functions.least(columnName, columnNames: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  def json_tuple(fields: String*):BRIMETIXStringColumn = {
    // Unlike most methods here, the JSON input is this instance's own column_result. Each name in
    // fields becomes one extracted value, and a field missing from the JSON gives null.
    val col = functions.json_tuple(column_result, fields: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  //==================================String==================================
  def concat(exprs: Column*): BRIMETIXStringColumn = {
    // concat gives null if any input is null. For example, "a", null, "b" gives null.
    val col = functions.concat(exprs: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  def concat_ws(sep: String, exprs: Column*): BRIMETIXStringColumn = {
    // concat_ws skips null inputs instead of returning null. For example, separator "-" with "a",
    // null, "b" gives "a-b".
    val col = functions.concat_ws(sep,exprs: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  def format_string(format: String, arguments: Column*): BRIMETIXStringColumn = {
    // format uses printf-style placeholders filled from arguments in order. For example, "%s-%d"
    // with "a" and 5 gives "a-5".
    val col = functions.format_string(format, arguments: _*)
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  //==================================Number==================================
  def hash(arguments: Column*): BRIMETIXNumberColumn = {
    // Combines all arguments into a single 32-bit integer hash, so equal inputs always give equal
    // values.
    val col = functions.hash(arguments: _*)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=col
    numberColumn
  }

  def pmod(dividend: Column, divisor: Column): BRIMETIXNumberColumn = {
    // pmod keeps the result non-negative for a positive divisor. For example, -7 pmod 3 gives 2,
    // whereas % would give -1.
    val pmod_col = functions.pmod(dividend, divisor)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pmod_col
    numberColumn
  }

  def pow(l: Column, r: Column): BRIMETIXNumberColumn = {
    // Always gives a double, so 2 to the power 10 gives 1024.0.
    val pow_col = functions.pow(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(l: Column, rightName: String): BRIMETIXNumberColumn = {
    // In the String overloads below, Spark looks up the named column. The Double overloads use a
    // literal instead, and all of them build the same power expression.
    val pow_col = functions.pow(l, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(leftName: String, r: Column): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(leftName, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(leftName: String, rightName: String): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(leftName, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(l: Double, rightName: String): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(l, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(leftName: String, r: Double): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(leftName, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(l: Column, r: Double): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def pow(l: Double, r: Column): BRIMETIXNumberColumn = {
    val pow_col = functions.pow(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=pow_col
    numberColumn
  }

  def atan2(y: Column, x: Column): BRIMETIXNumberColumn = {
    // The y argument comes first. For example, y 1 and x 1 give about 0.785 radians, and every
    // result lies between -π and π.
    val atan2_col = functions.atan2(y, x)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(y: Column, xName: String): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(y, xName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(yName: String, x: Column): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(yName, x)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(yName: String, xName: String): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(yName, xName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  /**
   * yValue is a literal, so only x varies from row to row.
   */
  def atan2(yValue: Double, x: Column): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(yValue, x)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(yValue: Double, xName: String): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(yValue, xName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(y: Column, xValue: Double): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(y, xValue)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def atan2(yName: String, xValue: Double): BRIMETIXNumberColumn = {
    val atan2_col = functions.atan2(yName, xValue)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=atan2_col
    numberColumn
  }

  def hypot(l: Column, r: Column): BRIMETIXNumberColumn = {
    // hypot is the square root of l² + r², so 3 and 4 give 5.0. Spark avoids the intermediate
    // overflow a plain formula could hit.
    val hypot_col = functions.hypot(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(l: Column, rightName: String): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(l, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(leftName: String, r: Column): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(leftName, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(leftName: String, rightName: String): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(leftName, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(l: Column, r: Double): BRIMETIXNumberColumn = {
    // A Double here is turned into a literal column, so every row uses the same r.
    val hypot_col = functions.hypot(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(leftName: String, r: Double): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(leftName, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(l: Double, r: Column): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(l, r)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  def hypot(l: Double, rightName: String): BRIMETIXNumberColumn = {
    val hypot_col = functions.hypot(l, rightName)
    val numberColumn = new BRIMETIXNumberColumn(alias)
    numberColumn.column_result=hypot_col
    numberColumn
  }

  //==================================String==================================
  def substr(startPos: Column, len: Column): BRIMETIXStringColumn = {
    // The input is the result built so far, at first the column named by the alias. Spark's substr
    // is 1-based, so substr(1, 3) on "abcdef" gives "abc".
    val col = column_result.substr(startPos, len)
    // A new string wrapper is returned, so this instance's column_result stays the same after
    // substr.
    val stringColumn = new BRIMETIXStringColumn(alias)
    stringColumn.column_result=col
    stringColumn
  }

  //==================================Normal==================================

  /**
   * 条件转换
   * @param value 所依据的不是spark sql column，而是目标数据的该column的依据列的value
   */
  def when(condition: Column, value:Any):BRIMETIXNullColumn = {
    // Unlike the other methods, this one overwrites this instance's result and returns this
    // instead of building a new column. Spark's when applies only to a column built by
    // functions.when, so each call starts one and replaces whatever result was stored before.
    this.column_result = functions.when(condition, value)
    // Because this same instance comes back, any other reference to it also sees the new when
    // result.
    this
  }

}
