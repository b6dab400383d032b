/*
 * Groups a pipeline's source, its field definitions (empty by default) and its output into one
 * value.
 */
package com.brimetix.hmdl.normalization.flow.model

import com.brimetix.hmdl.normalization.flow.fields.Fields
import com.brimetix.hmdl.normalization.flow.outputs.Output
import com.brimetix.hmdl.normalization.flow.sources.Source

case class PipeLine(source:Source
                    ,fields:List[Fields]= List.empty[Fields]
                    ,output:Output) {

}
