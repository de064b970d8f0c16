// Stand-in for the app's backend (see StubServer): the user centre's wallet and digital assets.
package stubserver

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DigitalAsset(val goodsCode: String, val coverUrl: String = "")

/** One user's wallet: cash account (null until opened), income and the digital asset wallet on a chain. */
class Wallet {
    var cashCode: String? = null
    var promoter = 0
    var income = 0.0
    var chainName = ""
    var chainAddress = ""
    val assets = CopyOnWriteArrayList<DigitalAsset>()

    fun account() = mapOf("cash" to cashCode?.let { mapOf("code" to it) }, "promoter" to promoter, "income" to income)

    fun digital() = mapOf(
        "assetsList" to assets.map { mapOf("goodsCode" to it.goodsCode, "coverUrl" to it.coverUrl) },
        "chainAddress" to chainAddress, "chainName" to chainName, "holdCount" to assets.size,
        "opened" to chainAddress.isNotEmpty(),
    )
}

/** Wallets by userKey, as the tests fill them. */
class UserCenterState {
    val wallets = ConcurrentHashMap<String, Wallet>()
    fun wallet(user: User): Wallet = wallets.getOrPut(user.userKey) { Wallet() }
}

private val userCenterStates = WeakHashMap<Backend, UserCenterState>()
val Backend.userCenter: UserCenterState get() = synchronized(userCenterStates) { userCenterStates.getOrPut(this) { UserCenterState() } }

internal fun Backend.userCenterRoutes() {
    route("POST", "nxcloud-app-bfi/c/app-c/v1/account/wallet") { _, session -> ok(userCenter.wallet(session!!.user).account()) }
    route("POST", "nxcloud-app-bfi/c/app-c/v1/account/digitWallet") { _, session -> ok(userCenter.wallet(session!!.user).digital()) }
}
