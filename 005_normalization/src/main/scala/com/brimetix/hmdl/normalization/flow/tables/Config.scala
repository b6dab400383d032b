/*
 * Describes the options of a table that turns tsp binary data into normalization data, as a map
 * from the TSP class's simple name to a SourceOutputConfig whose two options each carry a default.
 */
package com.brimetix.hmdl.normalization.flow.tables

import com.brimetix.hmdl.normalization.flow.sources.model.{SourceOutputConfig, SourceOutputOption}
import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption.{field_to_parse, parse_file_id}

object Config {

  /**
   * The key comes from getSimpleName, so it is "TSP" and tracks any rename of that class.
   */
  val tsp = Map(classOf[TSP].getSimpleName -> SourceOutputConfig(
    "Translate tsp binary data to normalization data",
    List(
      SourceOutputOption(parse_file_id, "used as template to parse the binary data", Some("C:\\Users\\developer\\code\\bigdata-parser\\src\\main\\resources\\parser.xml")),
      SourceOutputOption(field_to_parse, "the field containing the tsp binary data,example [1,2,3]", Some("value"))
    )))

}
