/*
 * Holds build details and last-commit details as plain strings in one value.
 */
package me.torvarex.app.utils

data class DevInfo(
    val branchName: String,
    val lastCommitNumber: String,
    val lastCommitMessage: String,
    val lastCommitAuthor: String,
    val lastCommitTime: String,
    val buildTime: String,
    val buildType: String
)
