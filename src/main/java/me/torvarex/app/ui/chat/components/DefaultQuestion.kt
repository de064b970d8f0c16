/*
 * Holds three fixed question texts, each read through content.
 */
package me.torvarex.app.ui.chat.components

enum class DefaultQuestion(val content: String) {
    QUESTION_1("什么是领地平台？它的核心价值是什么？"),
    QUESTION_2("领地平台内的数字资产有哪些权益，该如何使用？"),
    QUESTION_3("领地平台的AI助手有哪些功能？如何使用？")
}
