package com.example.qi.wan.game.xy_365_base.uitl

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * The unread marks of the user centre's pages, as /menuRed returns them: an object keyed by page
 * id, e.g. {"1":"0","4":"2"}; "0" means nothing unread.
 */
@JsonAdapter(MenuRedBean.Reader::class)
class MenuRedBean(private val marks: Map<String, String> = emptyMap()) {

    fun values(): Map<String, String> = marks

    class Reader : JsonDeserializer<MenuRedBean> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MenuRedBean {
            val marks = LinkedHashMap<String, String>()
            if (json.isJsonObject) {
                for ((key, value) in json.asJsonObject.entrySet()) {
                    marks[key] = if (value.isJsonPrimitive) value.asString else value.toString()
                }
            }
            return MenuRedBean(marks)
        }
    }
}
