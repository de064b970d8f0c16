/*
 * Shows a bottom-sheet region picker in which provinces from addressMap are listed on the left and
 * the chosen province's children on the right; choosing a row and confirming passes a
 * SelectRegionResult to the caller and closes the sheet. The init block builds a ComposeView and
 * hosts RegionChooseContent in the popup. RegionChooseContent keeps the current province key, the
 * child list shown, the picked city and a flag for single-child provinces, and the confirm handler
 * reads all of these. ProvinceItem and CityItem draw single rows and report taps back through
 * their onClick lambdas.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.AddressBean
import me.torvarex.app.network.entity.City
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * The selected callback is not stored as a field; it is only captured by the lambda built in init,
 * which wraps it so that every confirmed pick also dismisses the popup.
 */
class RegionChooseDialog(
    context: Context, val addressMap: Map<String, AddressBean>,
    selected: (SelectRegionResult) -> Unit
) : BottomSheetPopup(context) {
    init {
        val view = ComposeView(context)
        view.setContent {
            // The wrapper forwards the result first and then calls dismiss(), so the caller
            // receives the region before the sheet closes; the close icon calls dismiss() alone,
            // so no result is sent.
            RegionChooseContent(selected = {
                selected(it)
                dismiss()
            }, onDismiss = { dismiss() })
        }
        setContentView(view.inPopupWindow(context))
    }
    @Composable
    private fun RegionChooseContent(
        selected: (SelectRegionResult) -> Unit,
        onDismiss: () -> Unit
    ) {
        // The first key of addressMap is selected at start, so an empty map makes first() throw;
        // the right list then starts as that province's childList.
        val leftCheckKey = rememberMutableStateOf(addressMap.keys.first())
        val rightChildList = rememberMutableStateOf(addressMap[leftCheckKey.value]!!.childList)
        // special, provinceCode and provinceName are written while the right list is built and
        // read by the confirm button, so they always describe the province currently shown on the
        // right.
        val special = rememberMutableStateOf(false)
        val favoriteCity = rememberMutableStateOf(City())
        val provinceCode = rememberMutableStateOf("")
        val provinceName = rememberMutableStateOf("")

        // The sheet takes 68% of the available height, and the confirm button is drawn over the
        // bottom of this Box rather than below the lists.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.68f)
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(colorResource(id = R.color.white))
        ) {
            CommonTopBg()
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .fillMaxWidth()
                ) {
                    Text(
                        text = "选择地区",
                        modifier = Modifier.align(Alignment.Center),
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500
                    )
                    Image(
                        painter = painterResource(id = R.mipmap.ic_close),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .size(24.dp)
                            .align(Alignment.TopEnd)
                            .noRippleClick { onDismiss() }
                    )
                }
                SpacerV(24.dp)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    // The province column takes 30% of the row width; the 60dp bottom content
                    // padding here and on the city list lets the last rows scroll clear of the
                    // 48dp confirm button.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(0.3f)
                            .background(
                                colorResource(id = R.color.color_server_type_unselected_bg)
                            )
                            .navigationBarSafePadding(),
                        contentPadding = PaddingValues(
                            bottom = 60.dp
                        )
                    ) {
                        // Provinces are listed in the map's own iteration order, so that order
                        // decides which key comes first.
                        val keyList = addressMap.keys.toList()
                        items(keyList) { key ->
                            ProvinceItem(
                                title = addressMap[key]?.name ?: "",
                                isSelected = leftCheckKey.value == key
                            ) {
                                // Switching province swaps the right list and resets the pick to
                                // City(), so a city chosen under the previous province is not
                                // carried over into the result.
                                leftCheckKey.value = key
                                rightChildList.value = addressMap[key]!!.childList
                                favoriteCity.value = City()
                            }
                        }
                    }
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .navigationBarSafePadding(),
                        contentPadding = PaddingValues(
                            bottom = 60.dp
                        )
                    ) {
                        // A single city means that level is skipped and its districts are listed instead
                        val realCityList = if (rightChildList.value.size == 1) {
                            special.value = true
                            provinceCode.value = rightChildList.value[0].code
                            provinceName.value = rightChildList.value[0].name

                            // Each district is copied into a City with only code, name and pid, so
                            // CityItem and favoriteCity can treat both levels with one type.
                            rightChildList.value[0].childList.map {
                                City(
                                    code = it.code,
                                    name = it.name,
                                    pid = it.pid
                                )
                            }
                        } else {
                            // With zero or several children the flag is cleared and the children
                            // are shown as cities, so a province with no children shows an empty
                            // list and the button stays disabled.
                            special.value = false
                            rightChildList.value
                        }
                        // Rows are keyed by city code, so codes must be unique within one list,
                        // since Compose rejects duplicate keys in a lazy list.
                        items(realCityList, key = { city -> city.code }) { city ->
                            CityItem(
                                city = city,
                                isSelected = favoriteCity.value.code == city.code
                            ) {
                                // Only one city can be picked at a time, and the row whose code
                                // matches favoriteCity is drawn as selected.
                                favoriteCity.value = city
                            }
                        }
                    }
                }
            }

            // The confirm button is enabled only after a row has been picked, which is when
            // favoriteCity holds a non-empty code.
            val isRegionChosen = favoriteCity.value.code.isNotEmpty()
            // In the normal case the pick becomes the city and the district fields are empty
            // strings; when special is set, the single child becomes the city and the pick becomes
            // the district, so for the example above choosing D2 gives city C and district D2.
            CommonConfirmBtn(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .navigationBarSafePadding()
                    .fillMaxWidth()
                    .height(48.dp)
                    .align(Alignment.BottomCenter),
                enable = isRegionChosen,
                content ="选好了" ,
                onClick = {
                    selected(
                        SelectRegionResult(
                            provinceCode = addressMap[leftCheckKey.value]!!.code,
                            provinceName = addressMap[leftCheckKey.value]!!.name,
                            cityCode = if (special.value) provinceCode.value else favoriteCity.value.code,
                            cityName = if (special.value) provinceName.value else favoriteCity.value.name,
                            districtCode = if (special.value) favoriteCity.value.code else "",
                            districtName = if (special.value) favoriteCity.value.name else "",
                        )
                    )
                }
            )
        }
    }

    /**
     * A selected province row gets a white background, a narrow indicator image and larger
     * semibold text; unselected rows are transparent, so the column's unselected background shows
     * through.
     */
    @Composable
    fun ProvinceItem(
        title: String,
        isSelected: Boolean,
        onClick: () -> Unit,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(
                    color = colorResource(
                        id = if (isSelected) R.color.white else R.color.transparent
                    )
                )
                .padding(end = 8.dp)
                .noRippleClick {
                    onClick()
                },
            contentAlignment = Alignment.CenterStart
        ) {
            if (isSelected) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_server_category_indicator),
                    contentDescription = "",
                    modifier = Modifier.size(4.dp, 20.dp)
                )
            }
            // The title is kept to one line and ellipsized, because the column is only 30% wide.
            Text(
                text = title,
                modifier = Modifier.padding(start = 16.dp),
                color = colorResource(id = if (isSelected) R.color.color_000000 else R.color.color_555555),
                fontSize = if (isSelected) 16.sp else 14.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.W400,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    /**
     * A city row shows the name and, when selected, a check icon pushed to the far end by
     * SpaceBetween; the font size and weight change the same way as in ProvinceItem.
     */
    @Composable
    fun CityItem(
        city: City,
        isSelected: Boolean,
        onClick: () -> Unit,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(colorResource(id = R.color.color_FFFFFF))
                .padding(horizontal = 16.dp)
                .noRippleClick { onClick() },
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = city.name,
                    modifier = Modifier.padding(start = 16.dp),
                    color = colorResource(id = if (isSelected) R.color.color_000000 else R.color.color_555555),
                    fontSize = if (isSelected) 16.sp else 14.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.W400
                )
                if (isSelected) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_common_list_checked),
                        contentDescription = "",
                        modifier = Modifier.size(24.dp, 24.dp)
                    )
                }
            }
        }
    }

    /**
     * Holds the region returned by the dialog as codes and names for three levels, with both
     * district fields left as empty strings when no district level was shown.
     */
    data class SelectRegionResult(
        val provinceCode: String,
        val provinceName: String,
        val cityCode: String,
        val cityName: String,
        val districtCode: String,
        val districtName: String,
    )

}
