/*
 * Holds the user-center screen's state in StateFlows and fills each one from its own ApiService
 * request, run through asResult with viewModelScope. Each fetch writes only successful results
 * into its flow. Apart from fetchUserData, which shows a toast, failures leave the previous value
 * in place. User info starts from the KVUtils cache and is written back there on refresh, and
 * fetchNftList reads that cache, so it uses whatever fetchUserData last saved.
 */
package me.torvarex.app.ui.user

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import me.torvarex.app.api.ApiService
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AccountWalletBean
import me.torvarex.app.network.entity.AssetsInfo
import me.torvarex.app.network.entity.DigitWalletBean
import me.torvarex.app.network.entity.NFTPriceBean
import me.torvarex.app.network.entity.NftDetailBean
import me.torvarex.app.network.entity.NftList
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.network.entity.UpInviteUserInfo
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.utils.KVUtils

@HiltViewModel
class UserCenterViewModel @Inject constructor(
    private val api: ApiService
) : BaseViewModel() {

    //当前用户信息
    val userCenterInfo = MutableStateFlow<UserInfo?>(KVUtils.getUserInfo())
    /**
     * Stays null until fetchAssetsInfo first succeeds.
     */
    val userAssetsInfo = MutableStateFlow<AssetsInfo?>(null)

    val nftPriceInfo = MutableStateFlow<NFTPriceBean?>(null)
    val nftList = MutableStateFlow<NftList?>(null)
    /**
     * Starts as an empty bean rather than null, and fetchWallet keeps it non-null.
     */
    val walletData = MutableStateFlow(AccountWalletBean())
    val digitWallet = MutableStateFlow(DigitWalletBean())

    /**
     * Mutable backing flows are private and exposed read-only below, so only this ViewModel can
     * change them.
     */
    private val _showcaseState = MutableStateFlow<SocietyDetailBean?>(null)
    private val _nftDetailState = MutableStateFlow<NftDetailBean?>(null)
    val showcaseState: StateFlow<SocietyDetailBean?> = _showcaseState
    val nftDetailState: StateFlow<NftDetailBean?> = _nftDetailState

    /**
     * Emits the new info, saves it to the cache, and only then posts the sticky
     * UpdateUserInfoEvent, so anything reacting to the event finds the fresh cached copy.
     */
    fun fetchUserData() {
        api.getCurrentUserInfo().asResult(viewModelScope).collect {
            onSuccess = {
                userCenterInfo.emit(it)
                KVUtils.saveUserInfo(it)
                AppBus.postSticky(UpdateUserInfoEvent())
            }
            // This is the only fetch with an error handler.
            onError = { code, msg ->
                netErrorToast(code, msg)
            }
        }
    }

    fun fetchWallet() {
        api.fetchWallet().asResult(viewModelScope).collect {
            onSuccess {
                // A null response is replaced with an empty AccountWalletBean.
                walletData.value = it ?: AccountWalletBean()
            }
        }
    }

    fun fetchAssetsInfo() {
        api.getAssets().asResult(viewModelScope).collect {
            onSuccess {
                userAssetsInfo.emit(it)
            }
        }
    }

    fun fetchDigitWallet() {
        api.getDigitWallet().asResult(viewModelScope).collect {
            onSuccess {
                digitWallet.emit(it)
            }
        }
    }

    /**
     * Suspends until the data arrives and drives loadingState meanwhile; runCatching turns any
     * thrown failure into null, so callers must handle null.
     */
    suspend fun fetchUpInviteUserInfo(): UpInviteUserInfo? {
        return kotlin.runCatching {
            api.fetchUpInviteUserInfo().asResult(viewModelScope)
                .bindLoading(loadingState)
                .awaitData()
        }.getOrNull()
    }

    fun fetchNftPrice() {
        // The result of fetchNFTDetail is what fills nftPriceInfo.
        api.fetchNFTDetail().asResult(viewModelScope).collect {
            onSuccess {
                nftPriceInfo.value = it
            }
        }
    }

    fun fetchNftList() {
        val userKey = KVUtils.getUserInfo()?.userKey ?: ""
        // Asks for the first page only, at 20 items per page.
        val params = mapOf(
            "pageNum" to 1,
            "pageSize" to 20,
            "isPage" to true,
            "useKey" to userKey
        )
        api.getNftList(params).asResult(viewModelScope).collect {
            onSuccess {
                nftList.emit(it)
            }
        }
    }

    fun fetchShowcaseState() {
        api.fetchShowcaseState().asResult(viewModelScope).collect {
            onSuccess {
                _showcaseState.value = it
            }
        }
    }

    fun fetchNftInfo() {
        // The goods code comes from the value stored in KVUtils under this key, so it must have
        // been saved first.
        val params = mapOf(
            "goodsCode" to KVUtils.getString("user_assets_nft_code", "")
        )
        api.getNftDetail(params).asResult(viewModelScope).collect {
            onSuccess {
                _nftDetailState.value = it
            }
        }
    }
}
