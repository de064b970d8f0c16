/*
 * Feature display flags that Gson maps from keys such as HomePage and AI; each flag defaults to
 * false.
 */
package me.torvarex.app.network.entity

import com.google.gson.annotations.SerializedName

data class ShowConfig (
    @SerializedName("HomePage")val homePage:Boolean=false,
    @SerializedName("IDO")val ido:Boolean=false,
    @SerializedName("ContentRelease")val contentRelease:Boolean=false,
    @SerializedName("AI")val ai:Boolean=false
)
