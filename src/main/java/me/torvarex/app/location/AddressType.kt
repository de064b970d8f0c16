/*
 * Holds one compile-time constant: place category names joined into a single string, with a pipe
 * character between each pair of names.
 */
package me.torvarex.app.location

object AddressType {

    /**
     * 高德地图地址类型信息
     */
    const val type =
        "汽车服务相关|汽车销售|汽车维修|摩托车服务|餐饮相关场所|购物相关场所|生活服务场所|体育休闲服务场所|医疗保健服务场所|住宿服务相关|风景名胜相关|产业园区|商务写字楼|工业大厦建筑物|商住两用楼宇|住宅区|别墅|住宅小区|宿舍|社区中心|科教文化服务|交通服务相关|金融保险服务|公司企业|普通地名|自然地名|交通地名|地名门牌|道路门牌|楼栋号|室内设施"
}
