/*
 * Wallet data with an optional nested cash code; promoter and income default to zero.
 */
package me.torvarex.app.network.entity

data class AccountWalletBean(
    val cash: Cash? = null,
    val promoter: Int? = 0,
    val income: Double? = 0.0
) {
    data class Cash(
        val code: String?,
    )
}
