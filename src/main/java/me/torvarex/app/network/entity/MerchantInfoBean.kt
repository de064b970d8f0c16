/*
 * Holds a merchant summary: activity, goods and shop counts, a cover image and society
 * identifiers, plus a nested location.
 */
package me.torvarex.app.network.entity

data class MerchantInfoBean(
    val activityCount: Int? = 0,
    val coverImage: String? = "",
    val goodsCount: Int? = 0,
    val managementEntityCode: String? = "",
    val merchantInfo: MerchantInfo? = MerchantInfo(),
    val shopCount: Int? = 0,
    val societyCode: String? = "",
    val societyId: String? = "",
    val societyName: String? = "",
    val societyType: String? = ""
) {
    /**
     * Location with address parts and coordinates; each field is nullable but defaults to empty
     * text or 0.0.
     */
    data class MerchantInfo(
        val address: String? = "",
        val cityName: String? = "",
        val districtName: String? = "",
        val latitude: Double? = 0.0,
        val longitude: Double? = 0.0,
        val provinceName: String? = ""
    )
}
