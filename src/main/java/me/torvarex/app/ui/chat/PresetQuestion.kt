/*
 * Holds preset chat questions and parses them from a JSON array with Gson. When the source is
 * null, each parser falls back to its own built-in default list; JSON keys that are missing leave
 * the field null.
 */
package me.torvarex.app.ui.chat

import com.blankj.utilcode.util.GsonUtils

data class PresetQuestion(val code: String? = null, val title: String? = null, val content: String? = null) {

    companion object {

        /**
         * The default list has five entries with only title and content, so each code is null.
         * Only null triggers the fallback.
         */
        fun parseCommunity(src: String?): List<PresetQuestion> {
            return GsonUtils.fromJson(src ?: """[
     {
         "title": "领地介绍",
         "content": "领地是什么？我该如何玩转"
     },
     {
         "title": "数字资产介绍",
         "content": "我要快速了解数字资产是什么？"
     },
     {
         "title": "IDO介绍",
         "content": "什么是IDO，如何获取并参与联营？"
     },
     {
         "title": "MCE介绍",
         "content": "什么是MCE，详细了解他的玩法？"
     },
     {
         "title": "带货介绍",
         "content": "如何带货赚佣金？"
     }
 ]""", GsonUtils.getListType(PresetQuestion::class.java))

        }

        /**
         * The default list has two entries, and each carries a code besides its title and content.
         */
        fun parseManagement(src: String?): List<PresetQuestion> {
            return GsonUtils.fromJson(src ?: """[
    {
        "code": "SOCIETY_STAT",
        "title": "领地数据",
        "content": "查看「我的领地」相关数据"
    },
    {
        "code": "DISTRIBUTION_STAT",
        "title": "分销数据",
        "content": "查看「我的带货」相关数据"
    }
]""", GsonUtils.getListType(PresetQuestion::class.java))

        }

    }

}
