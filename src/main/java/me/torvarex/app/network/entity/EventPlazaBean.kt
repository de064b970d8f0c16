/*
 * Models one page of event plaza posts: a list plus a separate total, each post nesting its event,
 * media, liking users and coordinates. Every property is nullable but defaults to an empty string,
 * empty list, zero or a fresh nested instance, so omitted constructor arguments never yield null.
 */
package me.torvarex.app.network.entity

/**
 * Nothing here ties total to the size of list.
 */
data class EventPlazaBean(
        val list: List<EventPlazaContent>? = emptyList(),
        val total: Int? = 0

) {
    data class EventPlazaContent(
            val activity: EventContent? = EventContent(),
            val address: String? = "",
            val avatar: String? = "",
            val code: String? = "",
            val isLike: Int? = 0,
            val likeCount: String? = "",
            val likeUser: List<LikeUser>? = emptyList(),
            val location: Location? = Location(),
            val mediaRes: List<MediaRe>? = emptyList(),
            val mediaType: String? = "",
            val nickName: String? = "",
            val shareCount: String? = "",
            val title: String? = "",
            val userKey: String? = ""
    ) {
        /**
         * Width and height are strings, so callers must parse them before sizing media.
         */
        data class MediaRe(
                val height: String? = "",
                val path: String? = "",
                val width: String? = ""
        )
        data class EventContent(
                val code: String? = "",
                val contentCode: String? = "",
                val endTime: String? = "",
                val endTimeFormat: String? = "",
                val isLimit: Int? = 0,
                val limitNumber: Int? = 0,
                val name: String? = "",
                val startTime: String? = "",
                val startTimeFormat: String? = "",
                val status: String? = ""
        )
        data class LikeUser(
                val avatar: String? = ""
        )
        /**
         * Defaults give 0.0, 0.0, a real point, so an omitted location matches one at that spot.
         */
        data class Location(
                val latitude: Double? = 0.0,
                val longitude: Double? = 0.0
        )
    }
}
