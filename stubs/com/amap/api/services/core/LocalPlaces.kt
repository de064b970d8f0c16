// Stand-in for the AMap search SDK (the search service can't be had): the in-process table of
// places every search answers from, filled with a small table of places (TABLE) that tests may add
// to with add(); searches filter it by keyword, category and distance.
package com.amap.api.services.core

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LocalPlaces {
    /**
     * The shipped places, one a line: id | latitude | longitude | name | address | category path |
     * province | city | district. The category paths hold the category names the searches ask for.
     */
    private val TABLE = """
        B0001|39.9087|116.3975|天安门广场|东长安街|风景名胜;风景名胜相关;广场|北京市|北京市|东城区
        B0002|39.9139|116.4110|王府井百货|王府井大街255号|购物服务;购物相关场所;商场|北京市|北京市|东城区
        B0003|39.9219|116.4432|三里屯太古里|三里屯路19号|购物服务;购物相关场所;商场|北京市|北京市|朝阳区
        B0004|39.9209|116.4440|三里屯烤鸭店|三里屯路11号|餐饮服务;餐饮相关场所;中餐厅|北京市|北京市|朝阳区
        B0005|39.9154|116.4563|国贸写字楼|建国门外大街1号|商务住宅;商务写字楼|北京市|北京市|朝阳区
        B0006|39.9990|116.3264|清华大学|双清路30号|科教文化服务;学校;高等院校|北京市|北京市|海淀区
        B0007|39.9834|116.3157|中关村咖啡馆|海淀大街3号|餐饮服务;餐饮相关场所;咖啡厅|北京市|北京市|海淀区
        S0001|31.2397|121.4998|东方明珠|世纪大道1号|风景名胜;风景名胜相关;观景点|上海市|上海市|浦东新区
        S0002|31.2352|121.5055|陆家嘴中心|陆家嘴环路1000号|商务住宅;商务写字楼|上海市|上海市|浦东新区
        S0003|31.2365|121.5018|陆家嘴小笼馆|陆家嘴环路168号|餐饮服务;餐饮相关场所;中餐厅|上海市|上海市|浦东新区
        S0004|31.2304|121.4737|人民广场|人民大道120号|交通设施服务;交通服务相关;地铁站|上海市|上海市|黄浦区
        S0005|31.2351|121.4827|南京东路步行街|南京东路300号|购物服务;购物相关场所;步行街|上海市|上海市|黄浦区
        Z0001|22.5405|113.9345|深圳湾公园|滨海大道|风景名胜;风景名胜相关;公园|广东省|深圳市|南山区
        Z0002|22.5333|113.9511|南山科技园|科技中一路|公司企业;产业园区|广东省|深圳市|南山区
        Z0003|22.5340|113.9530|科技园茶餐厅|科技南十二路8号|餐饮服务;餐饮相关场所;茶餐厅|广东省|深圳市|南山区
        Z0004|22.5431|114.0579|福田市民中心|福中三路|政府机构;社区中心|广东省|深圳市|福田区
        Z0005|22.5366|114.0540|福田花园小区|福华路66号|商务住宅;住宅区;住宅小区|广东省|深圳市|福田区
        H0001|30.2590|120.1300|西湖断桥|北山街|风景名胜;风景名胜相关;景点|浙江省|杭州市|西湖区
        H0002|30.2635|120.1286|湖滨面馆|北山街28号|餐饮服务;餐饮相关场所;面馆|浙江省|杭州市|西湖区
        H0003|30.2740|120.1230|黄龙体育中心|黄龙路1号|体育休闲服务;体育休闲服务场所;体育场馆|浙江省|杭州市|西湖区
    """

    private val places = TABLE.trimIndent().lines().filter { it.isNotBlank() }.map { line ->
        val f = line.split('|')
        PoiItemV2(f[0], LatLonPoint(f[1].toDouble(), f[2].toDouble()), f[3], f[4], f[5], f[6], f[7], f[8])
    }.toMutableList()

    @Synchronized
    fun add(vararg items: PoiItemV2) {
        places.addAll(items)
    }

    @Synchronized
    fun clear() {
        places.clear()
    }

    @Synchronized
    fun all(): List<PoiItemV2> = places.toList()

    /** Great-circle distance in metres between two points. */
    fun distanceMeters(a: LatLonPoint, b: LatLonPoint): Double {
        val r = 6371000.0
        val lat1 = Math.toRadians(a.latitude)
        val lat2 = Math.toRadians(b.latitude)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        return 2 * r * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /** The place closest to point within radius metres, or null. */
    fun nearest(point: LatLonPoint, radius: Float): PoiItemV2? =
        all().map { it to distanceMeters(point, it.latLonPoint) }
            .filter { it.second <= radius }
            .minByOrNull { it.second }?.first
}
