/*
 * Holds a Gson-mapped assets response in which four top-level JSON keys each map, through
 * @SerializedName, to their own nested class with the same eight account fields.
 */
package me.torvarex.app.network.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON yields null and callers must check
 * before reading amounts.
 */
data class AssetsInfo(
    @SerializedName("BALANCE")
    val balance: BALANCE?,
    @SerializedName("LDX")
    val ldx: LDX?,
    @SerializedName("LDE")
    val lde: LDE?,
    @SerializedName("PROCEEDS")
    val proceeds: PROCEEDS?,
) {
    data class BALANCE(
        val balanceAmt: Double?,
        val code: String?,
        val frozenAmt: Double?,
        val income: Int?,
        val status: String?,
        val typeCode: String?,
        val typeName: String?,
        val usableAmt: Double?,
    )

    /**
     * LDE, LDX and PROCEEDS repeat these fields as separate types, so a shape change must be
     * copied to all four.
     */
    data class LDE(
        val balanceAmt: Double?,
        val code: String?,
        val frozenAmt: Double?,
        val income: Int?,
        val status: String?,
        val typeCode: String?,
        val typeName: String?,
        val usableAmt: Double?,
    )

    data class LDX(
        val balanceAmt: Double?,
        val code: String?,
        val frozenAmt: Double?,
        val income: Int?,
        val status: String?,
        val typeCode: String?,
        val typeName: String?,
        val usableAmt: Double?,
    )

    data class PROCEEDS(
        val balanceAmt: Double?,
        val code: String?,
        val frozenAmt: Double?,
        val income: Int?,
        val status: String?,
        val typeCode: String?,
        val typeName: String?,
        val usableAmt: Double?,
    )
}
