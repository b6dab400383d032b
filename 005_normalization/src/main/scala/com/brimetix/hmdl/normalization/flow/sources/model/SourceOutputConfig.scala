package com.brimetix.hmdl.normalization.flow.sources.model

import net.liftweb.json.JsonAST._

/**
  * source connect type together with its option configs, renderable as JSON
  * @param header source connect type name
  * @param options option config detail
  */
case class SourceOutputConfig(header:String,options:List[SourceOutputOption]){
    /**
     * Renders as {"header": ..., "options": [...]}, keeping the list order.
     */
    def toJObject:JObject = JObject(List(JField("header",JString(header)),
      JField("options",JArray(options.map(_.toJObject())))))
}
