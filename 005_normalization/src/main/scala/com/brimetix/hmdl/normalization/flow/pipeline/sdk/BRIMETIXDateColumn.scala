package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.functions

/**
 * Calls returning a date column mutate and return this instance. Calls returning a number column
 * build a new column with the same name and leave this one unchanged.
 */
case class BRIMETIXDateColumn(name:String) extends BRIMETIXColumn(name){
  def add_months(numMonths:Int):BRIMETIXDateColumn = {
    column_result = functions.add_months(column_result,numMonths)
    this
  }
  /**
   * Discards the wrapped expression. Spark evaluates the current date once per query, so every row
   * gets the same value.
   */
  def current_date:BRIMETIXDateColumn ={
    column_result = functions.current_date()
    this
  }

  def current_timestamp:BRIMETIXDateColumn ={
    column_result = functions.current_timestamp()
    this
  }
  def unix_timestamp:BRIMETIXNumberColumn={
    val col = functions.unix_timestamp(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * A negative count moves backwards, so date_add(-3) equals date_sub(3).
   */
  def date_add(days:Int):BRIMETIXDateColumn = {
    column_result = functions.date_add(column_result,days)
    this
  }

  def date_format(format:String):BRIMETIXDateColumn = {
    column_result = functions.date_format(column_result,format)
    this
  }

  def date_sub(days:Int):BRIMETIXDateColumn={
    column_result = functions.date_sub(column_result,days)
    this
  }

  /**
   * The unit comes first here and the result is a timestamp. For example, 'month' on 2015-07-27
   * 10:30 gives 2015-07-01 00:00:00.
   */
  def date_trunc(format:String):BRIMETIXDateColumn={
    column_result = functions.date_trunc(format,column_result)
    this
  }

  def dayofmonth:BRIMETIXNumberColumn = {
    val col =  functions.dayofmonth(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }

  /**
   * Spark numbers Sunday as 1 through Saturday as 7.
   */
  def dayofweek : BRIMETIXNumberColumn = {
    val col =  functions.dayofweek(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  def dayofyear:BRIMETIXNumberColumn = {
    val col =  functions.dayofyear(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Converts the number of seconds from unix epoch (1970-01-01 00:00:00 UTC) to a string
   * representing the timestamp of that moment in the current system time zone in the
   * yyyy-MM-dd HH:mm:ss format.
   */
  def from_unixtime:BRIMETIXDateColumn={
    column_result = functions.from_unixtime(column_result)
    this
  }
  /**
   * Converts the number of seconds from unix epoch (1970-01-01 00:00:00 UTC) to a string
   * representing the timestamp of that moment in the current system time zone in the given
   * format.
   */
  def from_unixtime(tz:String):BRIMETIXDateColumn = {
    column_result = functions.from_unixtime(column_result,tz)
    this
  }
  /**
   * Reads the value as UTC and renders it as wall-clock time in tz. For example, 10:00 UTC with
   * 'Asia/Tokyo' gives 19:00.
   */
  def from_utc_timestamp(tz:String):BRIMETIXDateColumn = {
    column_result = functions.from_utc_timestamp(column_result,tz)
    this
  }
  def hour :BRIMETIXNumberColumn={
    val col = functions.hour(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }


  def last_day:BRIMETIXDateColumn={
    column_result = functions.last_day(column_result)
    this
  }
  /**
   * Extracts the minutes as an integer from a given date/timestamp/string.
   */
  def minute:BRIMETIXNumberColumn={
    val col = functions.minute(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Extracts the month as an integer from a given date/timestamp/string.
   */
  def month:BRIMETIXNumberColumn={
    val col = functions.month(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Given a date column, returns the first date which is later than the value of the date column
   * that is on the specified day of the week.
   *
   * For example, `next_day('2015-07-27', "Sunday")` returns 2015-08-02 because that is the first
   * Sunday after 2015-07-27.
   *
   * Day of the week parameter is case insensitive, and accepts:
   * "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun".
   */
  def next_day(dayOfWeek:String):BRIMETIXDateColumn={
    column_result = functions.next_day(column_result,dayOfWeek)
    this
  }
  /**
   * Extracts the quarter as an integer from a given date/timestamp/string.
   */
  def quarter:BRIMETIXNumberColumn={
    // Ranges from 1 to 4. For example, 2015-07-27 falls in quarter 3.
    val col = functions.quarter(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Extracts the seconds as an integer from a given date/timestamp/string.
   */
  def second:BRIMETIXNumberColumn={
    val col = functions.second(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Converts the column into a `DateType`.
   */
  def to_date:BRIMETIXDateColumn={
    column_result = functions.to_date(column_result)
    this
  }
  /**
   * Converts to a timestamp by casting rules to `TimestampType`.
   */
  def to_timestamp:BRIMETIXDateColumn={
    column_result = functions.to_timestamp(column_result)
    this
  }
  /**
   * Assumes given timestamp is UTC and converts to given timezone.
   */
  def to_utc_timestamp(tz:String):BRIMETIXDateColumn={
    column_result = functions.to_utc_timestamp(column_result,tz)
    this
  }
  /**
   * Returns date truncated to the unit specified by the format.
   *
   * @param format: 'year', 'yyyy', 'yy' for truncate by year,
   *               or 'month', 'mon', 'mm' for truncate by month
   */
  def trunc(format:String):BRIMETIXDateColumn={
    // Unlike date_trunc, the column comes first and the result is a date. An unsupported format
    // yields null.
    column_result = functions.trunc(column_result,format)
    this
  }
  /**
   * Extracts the week number as an integer from a given date/timestamp/string.
   */
  def weekofyear:BRIMETIXNumberColumn={
    // Uses ISO 8601 weeks, which start on Monday; week 1 holds the year's first Thursday. So
    // 2021-01-01 is week 53.
    val col = functions.weekofyear(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
  /**
   * Extracts the year as an integer from a given date/timestamp/string.
   */
  def year:BRIMETIXNumberColumn={
    val col = functions.year(column_result)
    val numberColumn = new BRIMETIXNumberColumn(name)
    numberColumn.column_result = col
    numberColumn
  }
}
